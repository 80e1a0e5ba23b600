package launcher.core.runtime;

/**
 * The states a server passes through while the launcher runs it. The lower-case names are shown to
 * the user, as in "Server is already running".
 */
public enum ServerState {
    STOPPED,
    STARTING,
    RUNNING;

    /**
     * Returns true only when the server is neither running nor starting.
     */
    public boolean canStart() {
        return this == STOPPED;
    }
}
