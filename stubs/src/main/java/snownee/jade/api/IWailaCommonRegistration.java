// Stand-in for Jade's IWailaCommonRegistration: only what this mod calls.
package snownee.jade.api;

/** What a plugin registers on both sides. */
public interface IWailaCommonRegistration {
    IBlockOperations blockOperations();
}
