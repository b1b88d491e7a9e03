// Stand-in for Jade's IWailaPlugin: only what this mod calls.
package snownee.jade.api;

/** A mod's Jade plugin: Jade calls register, then, on a client, registerClient. */
public interface IWailaPlugin {
    void register(IWailaCommonRegistration registration);

    void registerClient(IWailaClientRegistration registration);
}
