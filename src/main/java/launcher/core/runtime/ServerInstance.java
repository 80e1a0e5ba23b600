package launcher.core.runtime;

import java.nio.file.Path;

import launcher.models.Game;

/**
 * One server folder that the launcher can run, with the state of its process. RuntimeManager keeps
 * one instance per folder.
 */
public class ServerInstance {

    private final Path serverDirectory;
    private final Game game;
    private volatile ServerState state = ServerState.STOPPED;
    private volatile Process process;

    ServerInstance(Path serverDirectory, Game game) {
        this.serverDirectory = serverDirectory;
        this.game = game;
    }

    /**
     * Returns the server folder, where the server runs.
     */
    public Path getServerDirectory() {
        return serverDirectory;
    }

    /**
     * Returns the game of the server, which picks its launch command.
     */
    public Game getGame() {
        return game;
    }

    ServerState getState() {
        return state;
    }

    void setState(ServerState state) {
        this.state = state;
    }

    Process getProcess() {
        return process;
    }

    void setProcess(Process process) {
        this.process = process;
    }
}
