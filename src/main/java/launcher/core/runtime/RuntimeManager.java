package launcher.core.runtime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import launcher.core.ServerConfigurationService;
import launcher.core.runtime.launch.LaunchCommand;
import launcher.core.runtime.launch.LaunchCommandFactory;
import launcher.core.runtime.launch.LaunchCommandProvider;
import launcher.models.ServerConfig;

/**
 * Starts server processes and stops them all when the launcher closes. One per program, holding
 * one instance per server folder, so a dashboard opened again sees the same state.
 */
public final class RuntimeManager {

    private static final Logger LOGGER = Logger.getLogger(RuntimeManager.class.getName());
    private static final RuntimeManager INSTANCE = new RuntimeManager();

    private final Map<Path, ServerInstance> instances = new ConcurrentHashMap<>();
    private final ServerConfigurationService configService = new ServerConfigurationService();

    private RuntimeManager() {
    }

    /**
     * Returns the program's one RuntimeManager.
     */
    public static RuntimeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the folder's instance, creating it with the game detected from the folder.
     *
     * @throws IOException when the folder does not exist
     */
    public ServerInstance getOrCreateInstance(Path serverDirectory) throws IOException {
        if (!Files.isDirectory(serverDirectory)) {
            throw new IOException("Server folder not found: " + serverDirectory);
        }
        return instances.computeIfAbsent(serverDirectory.toAbsolutePath().normalize(),
                dir -> new ServerInstance(dir, configService.detectGame(dir)));
    }

    /**
     * Returns the instance of a server that was just created, with the config's game.
     */
    public ServerInstance createInstance(Path serverDirectory, ServerConfig config) {
        return instances.computeIfAbsent(serverDirectory.toAbsolutePath().normalize(),
                dir -> new ServerInstance(dir, config.getGame()));
    }

    /**
     * Returns the state of the instance's server process.
     */
    public ServerState getState(ServerInstance instance) {
        return instance.getState();
    }

    /**
     * Starts the server's process in its folder, its output going to the launcher's console. The
     * future completes once the process runs, and fails when the server is already running, has
     * nothing to launch or cannot start.
     */
    public synchronized CompletableFuture<Void> start(ServerInstance instance) {
        if (!instance.getState().canStart()) {
            return CompletableFuture.failedFuture(new IllegalStateException(
                    "Server is already " + instance.getState().toString().toLowerCase()));
        }
        LaunchCommandProvider provider = LaunchCommandFactory.getProvider(instance);
        if (provider == null) {
            return CompletableFuture.failedFuture(new IOException(
                    "No launcher for " + instance.getGame().getDisplayName() + " servers"));
        }
        if (!provider.canLaunch(instance)) {
            return CompletableFuture.failedFuture(new IOException(
                    "Nothing to launch in " + instance.getServerDirectory() + " (no server.jar or start script)"));
        }
        instance.setState(ServerState.STARTING);
        return CompletableFuture.runAsync(() -> {
            try {
                LaunchCommand command = provider.createLaunchCommand(instance);
                ProcessBuilder builder = new ProcessBuilder(command.command())
                        .directory(command.workingDirectory().toFile())
                        .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                        .redirectError(ProcessBuilder.Redirect.INHERIT);
                builder.environment().putAll(command.environment());
                Process process = builder.start();
                instance.setProcess(process);
                instance.setState(ServerState.RUNNING);
                LOGGER.info("Started " + command.command() + " in " + command.workingDirectory());
                process.onExit().thenRun(() -> {
                    instance.setState(ServerState.STOPPED);
                    LOGGER.info("Server in " + instance.getServerDirectory() + " exited with code " + process.exitValue());
                });
            } catch (IOException e) {
                instance.setState(ServerState.STOPPED);
                throw new CompletionException(e);
            }
        });
    }

    /**
     * Stops every server process the launcher started, with its child processes; completes when
     * they have all exited.
     */
    public CompletableFuture<Void> shutdown() {
        List<CompletableFuture<ProcessHandle>> exits = new ArrayList<>();
        for (ServerInstance instance : instances.values()) {
            Process process = instance.getProcess();
            if (process != null && process.isAlive()) {
                LOGGER.info("Stopping server in " + instance.getServerDirectory());
                process.descendants().forEach(child -> {
                    child.destroy();
                    exits.add(child.onExit());
                });
                process.destroy();
                exits.add(process.toHandle().onExit());
            }
        }
        return CompletableFuture.allOf(exits.toArray(new CompletableFuture[0]));
    }
}
