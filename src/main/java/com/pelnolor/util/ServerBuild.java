package com.pelnolor.util;

/**
 * Decides whether a server's build is older than this client's.
 */
public final class ServerBuild {

    /** The last build that sent no version tail. */
    public static final String LAST_WITHOUT_TAIL = "0.9.227";

    private ServerBuild() {
        // static only
    }

    /**
     * Whether the server is older than this client, given whether it sent a version tail, its
     * protocol and build, and ours.
     */
    public static boolean older(boolean tailSent, int serverProtocol, String serverBuild, int clientProtocol,
            String clientBuild) {
        // A server that sent no tail predates the tail and so is older.
        if (!tailSent) {
            return true;
        }
        // A lower protocol is older whatever the build. Otherwise the builds decide, even when the
        // server's protocol is higher.
        if (serverProtocol < clientProtocol) {
            return true;
        }
        String theirs = UpdateCheck.leading(serverBuild);
        String ours = UpdateCheck.leading(clientBuild);
        // A build that cannot be read is not taken as older.
        if (theirs == null || ours == null) {
            return false;
        }
        // Equal builds are not older; only a build that sorts before ours is.
        return UpdateCheck.compare(theirs, ours) < 0;
    }
}
