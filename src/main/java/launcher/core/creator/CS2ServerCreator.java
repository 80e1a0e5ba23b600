/*
 * Builds a CS2 server folder under the launcher's CS2 game directory on a background thread and
 * reports progress through the caller's callback. createServer picks one of two pipelines. The
 * client-hosted one finds an existing CS2 install and writes configs and launch scripts that point
 * at it. The dedicated one downloads the server through SteamCMD, adds Metamod:Source and
 * SourceMod, can compile plugins and copy plugin configs, then writes the same kinds of files.
 * Both pipelines end by writing launcher.properties and HOW_TO_CONNECT.txt and logging connection
 * details. createServerDirectory must run before those files are written, because it fills in a
 * missing server name that they read.
 */
package launcher.core.creator;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javafx.application.Platform;

import launcher.core.NetworkUtils;
import launcher.core.ServerManager;
import launcher.core.cs2.CS2ConfigFileGenerator;
import launcher.core.cs2.CS2LaunchScriptGenerator;
import launcher.core.cs2.CS2SteamFinder;
import launcher.core.cs2.SourceModDownloader;
import launcher.core.cs2.SourcePawnCompiler;
import launcher.core.cs2.SteamCMDManager;
import launcher.models.CS2ServerConfig;
import launcher.models.CreationResult;
import launcher.models.Game;
import launcher.models.GameMode;
import launcher.models.ServerConfig;
import launcher.ui.dialog.CompilationErrorDialog;

/**
 * CS2-specific server creator.
 * Supports two modes:
 * 1. Client-hosted: Server runs within CS2 client installation
 * 2. Dedicated: Standalone portable server
 */
public class CS2ServerCreator implements GameServerCreator {
    private static final Logger LOGGER = Logger.getLogger(CS2ServerCreator.class.getName());

    /**
     * These helpers belong to one instance, and the factory builds a new creator on every
     * getCreator call, so no helper state is shared between two creations.
     */
    private final CS2ConfigFileGenerator configGenerator = new CS2ConfigFileGenerator();
    private final CS2LaunchScriptGenerator scriptGenerator = new CS2LaunchScriptGenerator();
    private final SourceModDownloader sourceModDownloader = new SourceModDownloader();
    private final SourcePawnCompiler sourcePawnCompiler = new SourcePawnCompiler();
    private final SteamCMDManager steamCmdManager = new SteamCMDManager();

    @Override
    public CompletableFuture<CreationResult> createServer(ServerConfig config,
                                                           Consumer<CreationProgress> progressCallback) {
        // No executor is passed, so the work runs on the common ForkJoinPool, and every progress
        // callback fires from that pool thread, not from the JavaFX thread.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Determine server type based on configuration
                boolean useDedicatedServer = config instanceof CS2ServerConfig cs2Config
                        && cs2Config.isUseDedicatedServer();

                // A config that is not a CS2ServerConfig, or one with the dedicated flag off,
                // takes the client-hosted path, which reads no CS2-specific fields apart from the
                // game mode in the metadata and info file.
                if (useDedicatedServer) {
                    return createDedicatedServer(config, progressCallback);
                } else {
                    return createClientHostedServer(config, progressCallback);
                }

            } catch (IOException e) {
                // An IOException from either pipeline becomes a failure result instead of an
                // exceptionally completed future, so callers only need to inspect the
                // CreationResult.
                LOGGER.log(Level.SEVERE, "Server creation failed", e);
                return CreationResult.failure("File operation failed: " + e.getMessage(), e);
            } catch (Exception e) {
                // Runtime errors from the helpers, the generators or the dialog wait also end as a
                // failure result that carries the exception as its cause.
                LOGGER.log(Level.SEVERE, "Unexpected error during server creation", e);
                return CreationResult.failure("Unexpected error: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Creates a client-hosted server.
     */
    private CreationResult createClientHostedServer(ServerConfig config,
                                                     Consumer<CreationProgress> progressCallback) throws IOException {
        // Step 1: Find CS2 installation
        progressCallback.accept(new CreationProgress(0.1, "Locating CS2 installation...",
                CreationProgress.CreationPhase.PREPARING));

        // A null return is the only not-found signal checked here. The path found is later given
        // to the script generator and stored as cs2-install-path.
        Path cs2InstallPath = CS2SteamFinder.findCS2Installation();
        if (cs2InstallPath == null) {
            return CreationResult.failure("CS2 installation not found. Please ensure CS2 is installed via Steam.");
        }

        // Step 2: Create server directory
        progressCallback.accept(new CreationProgress(0.2, "Creating server directory...",
                CreationProgress.CreationPhase.PREPARING));

        // The directory is made only after the install lookup succeeds, so a missing CS2 install
        // leaves nothing on disk.
        Path serverDir = createServerDirectory(config);

        // Step 3: Generate configuration files
        progressCallback.accept(new CreationProgress(0.4, "Generating server configuration...",
                CreationProgress.CreationPhase.CONFIGURING));

        configGenerator.generate(serverDir, config);

        // Step 4: Generate launch scripts
        progressCallback.accept(new CreationProgress(0.6, "Creating launch scripts...",
                CreationProgress.CreationPhase.CONFIGURING));

        // Client-hosted scripts are generated against the located CS2 install. The dedicated
        // pipeline instead uses generatePortableScripts, which takes no install path.
        scriptGenerator.generate(serverDir, config, cs2InstallPath);

        // Step 5: Save server metadata
        progressCallback.accept(new CreationProgress(0.8, "Saving server metadata...",
                CreationProgress.CreationPhase.CONFIGURING));

        // false stores server-type client-hosted and portable=false.
        saveServerMetadata(serverDir, config, cs2InstallPath, false);

        // Step 6: Generate connection info file
        progressCallback.accept(new CreationProgress(0.9, "Generating connection instructions...",
                CreationProgress.CreationPhase.FINALIZING));

        createConnectionInfoFile(serverDir, config, false);

        progressCallback.accept(new CreationProgress(1.0, "Server created successfully!",
                CreationProgress.CreationPhase.FINALIZING));

        // Logging runs only after every file has been written, so a failure in any earlier step
        // skips it.
        logServerCreationSuccess(config, serverDir);
        return CreationResult.success(serverDir);
    }

    /**
     * Creates a portable dedicated server with Metamod:Source and SourceMod installed.
     */
    private CreationResult createDedicatedServer(ServerConfig config,
                                                  Consumer<CreationProgress> progressCallback) throws IOException {
        // The cast holds because createServer sends only CS2ServerConfig instances with the
        // dedicated flag set to this method.
        CS2ServerConfig cs2Config = (CS2ServerConfig) config;

        // Step 1: Create server directory
        progressCallback.accept(new CreationProgress(0.02, "Creating server directory...",
                CreationProgress.CreationPhase.PREPARING));

        // Unlike the client-hosted path, the directory is made first, because SteamCMD installs
        // straight into it.
        Path serverDir = createServerDirectory(config);

        // Step 2: Download CS2 Dedicated Server via SteamCMD
        progressCallback.accept(new CreationProgress(0.05, "Downloading CS2 Dedicated Server via SteamCMD...",
                CreationProgress.CreationPhase.DOWNLOADING));

        LOGGER.info("Downloading CS2 dedicated server to: " + serverDir);

        try {
            // Each SteamCMD status line is passed on with progress fixed at 0.05, so only the text
            // changes while the install runs, and the bar then jumps to 0.5 once it returns.
            steamCmdManager.installCS2DedicatedServer(serverDir, status -> {
                progressCallback.accept(new CreationProgress(0.05, status,
                        CreationProgress.CreationPhase.DOWNLOADING));
            });
        } catch (IOException e) {
            // A download failure gets its own message here, not the generic file-operation message
            // that createServer would give.
            return CreationResult.failure("Failed to download CS2 dedicated server: " + e.getMessage(), e);
        }

        progressCallback.accept(new CreationProgress(0.5, "CS2 Dedicated Server downloaded!",
                CreationProgress.CreationPhase.DOWNLOADING));

        // Step 3: Download Metamod:Source
        progressCallback.accept(new CreationProgress(0.52, "Downloading Metamod:Source...",
                CreationProgress.CreationPhase.DOWNLOADING));

        sourceModDownloader.downloadMetamod(serverDir, progress -> {
            // A downloader progress p from 0.0 to 1.0 maps into the slice from 0.52 to 0.60. For
            // example, p = 0.5 gives 0.52 + 0.04 = 0.56.
            double mappedProgress = 0.52 + (progress * 0.08);
            progressCallback.accept(new CreationProgress(mappedProgress, "Downloading Metamod:Source...",
                    CreationProgress.CreationPhase.DOWNLOADING));
        });

        // Step 4: Download SourceMod
        progressCallback.accept(new CreationProgress(0.6, "Downloading SourceMod...",
                CreationProgress.CreationPhase.DOWNLOADING));

        sourceModDownloader.downloadSourceMod(serverDir, progress -> {
            // The same mapping shifted to the slice from 0.60 to 0.68. For example, p = 0.25 gives
            // 0.62, and a finished download reaches 0.68, the value the patch step reports next.
            double mappedProgress = 0.60 + (progress * 0.08);
            progressCallback.accept(new CreationProgress(mappedProgress, "Downloading SourceMod...",
                    CreationProgress.CreationPhase.DOWNLOADING));
        });

        progressCallback.accept(new CreationProgress(0.68, "Patching gameinfo.gi for Metamod...",
                CreationProgress.CreationPhase.CONFIGURING));
        // Runs after both downloads, because it edits the downloaded server's gameinfo.gi so that
        // Metamod is loaded.
        sourceModDownloader.patchGameInfoForDedicatedServer(serverDir);

        // Step 5: Compile SourcePawn plugins - if source provided
        if (cs2Config.getSourcemodSourcePath() != null && cs2Config.isCompileSourcemodPlugins()) {
            // Compilation runs only when a source path is set and compiling is enabled. A null
            // path skips this step even if the flag is on.
            progressCallback.accept(new CreationProgress(0.7, "Compiling plugins...",
                    CreationProgress.CreationPhase.CONFIGURING));

            // The compiler writes into serverDir after SourceMod has already been unpacked there.
            SourcePawnCompiler.BatchCompileResult compileResult =
                    sourcePawnCompiler.compileAll(cs2Config.getSourcemodSourcePath(), serverDir);

            LOGGER.info("Plugin compilation complete: " + compileResult.getSuccessCount() +
                    " succeeded, " + compileResult.getFailureCount() + " failed");

            // Save compilation output for troubleshooting
            Path compileLog = serverDir.resolve("compile_log.txt");
            // The log is written before the user chooses, so it exists whether creation goes on or
            // is cancelled. writeString replaces any earlier log in the folder.
            Files.writeString(compileLog, compileResult.getFullOutput());

            if (compileResult.getFailureCount() > 0) {
                LOGGER.warning("Some plugins failed to compile. See: " + compileLog);
            }

            // The user sees the results and decides: Continue goes on without the failed plugins,
            // Cancel ends creation.
            CompletableFuture<CompilationErrorDialog.UserChoice> choice = new CompletableFuture<>();
            // The dialog has to be built on the JavaFX thread, so it is posted there with
            // runLater, and this background thread blocks on join until the user picks. The dialog
            // appears whenever compilation ran, even with zero failures.
            Platform.runLater(() -> choice.complete(CompilationErrorDialog.show(null, compileResult)));
            if (choice.join() == CompilationErrorDialog.UserChoice.CANCEL) {
                // Cancel returns a failure but leaves the directory, the downloaded files and
                // compile_log.txt on disk.
                return CreationResult.failure("Server creation cancelled after plugin compilation. See: " + compileLog);
            }

            // The total is the size of the result list. For example, 4 successes out of 5 results
            // reads "4/5 successful".
            progressCallback.accept(new CreationProgress(0.78, "Plugins compiled (" +
                    compileResult.getSuccessCount() + "/" + compileResult.getResults().size() + " successful)",
                    CreationProgress.CreationPhase.CONFIGURING));
        }

        // Step 6: Copy plugin configs - if provided
        if (cs2Config.getSourcemodConfigPath() != null &&
                Files.exists(cs2Config.getSourcemodConfigPath())) {
            // This step is skipped without any message when the config path is null or does not
            // exist.
            progressCallback.accept(new CreationProgress(0.8, "Copying plugin configs...",
                    CreationProgress.CreationPhase.CONFIGURING));

            copyPluginConfigs(cs2Config.getSourcemodConfigPath(), serverDir);
        }

        // Step 7: Generate server configuration
        progressCallback.accept(new CreationProgress(0.85, "Generating server configuration...",
                CreationProgress.CreationPhase.CONFIGURING));

        // This is the same generator the client-hosted path uses, so both server types get the
        // same set of configuration files.
        configGenerator.generate(serverDir, config);

        // Step 8: Generate portable launch scripts
        progressCallback.accept(new CreationProgress(0.88, "Creating portable launch scripts...",
                CreationProgress.CreationPhase.CONFIGURING));

        // The portable scripts take no install path, because the dedicated server's own files sit
        // inside serverDir.
        scriptGenerator.generatePortableScripts(serverDir, config, true);

        // Step 9: Save server metadata
        progressCallback.accept(new CreationProgress(0.92, "Saving server metadata...",
                CreationProgress.CreationPhase.CONFIGURING));

        // The dedicated server is its own install, so cs2-install-path records serverDir.
        saveServerMetadata(serverDir, config, serverDir, true); // Use serverDir as install path

        // Step 10: Generate connection info file
        progressCallback.accept(new CreationProgress(0.96, "Generating connection instructions...",
                CreationProgress.CreationPhase.FINALIZING));

        // true adds the note that the folder can be copied to another Windows or Linux machine.
        createConnectionInfoFile(serverDir, config, true);

        progressCallback.accept(new CreationProgress(1.0, "Dedicated server created successfully!",
                CreationProgress.CreationPhase.FINALIZING));

        logServerCreationSuccess(config, serverDir);
        return CreationResult.success(serverDir);
    }

    /**
     * Creates the server directory structure.
     */
    private Path createServerDirectory(ServerConfig config) throws IOException {
        String serverName = config.getServerName();
        if (serverName == null || serverName.isBlank()) {
            // The millisecond timestamp keeps blank-named servers apart unless two are created in
            // the same millisecond. The config keeps the generated name for the files written
            // later.
            serverName = "cs2-server-" + System.currentTimeMillis();
            config.setServerName(serverName);
        }

        // Sanitize server name for directory
        serverName = serverName.replaceAll("[^a-zA-Z0-9_-]", "_");

        // Every character other than a letter, digit, underscore or hyphen has become an
        // underscore. For example, "My Server!" becomes My_Server_, so different names can map to
        // the same folder.
        Path serverDir = ServerManager.getGameDir(Game.CS2).resolve(serverName);
        // createDirectories also succeeds when the folder already exists, so the later steps write
        // over the files of an earlier server with the same sanitized name.
        Files.createDirectories(serverDir);

        return serverDir;
    }

    /**
     * Copies plugin configuration files to the server.
     */
    private void copyPluginConfigs(Path configSourcePath, Path serverPath) throws IOException {
        // The target is SourceMod's configs folder inside the server tree, and it is created if
        // SourceMod did not provide it.
        Path cfgTargetDir = serverPath.resolve("game/csgo/addons/sourcemod/configs/");
        Files.createDirectories(cfgTargetDir);

        // Copy all .cfg files from configSourcePath
        try (Stream<Path> files = Files.list(configSourcePath)) {
            // Only top-level files whose path ends in lowercase .cfg are copied, and each replaces
            // a file of the same name. A name ending in ".CFG" is not copied, and a failed copy is
            // logged while the others continue.
            files.filter(p -> p.toString().endsWith(".cfg"))
                    .forEach(cfgFile -> {
                        try {
                            Path target = cfgTargetDir.resolve(cfgFile.getFileName());
                            Files.copy(cfgFile, target,
                                    StandardCopyOption.REPLACE_EXISTING);
                            LOGGER.info("Copied config: " + cfgFile.getFileName() + " to " + cfgTargetDir);
                        } catch (IOException e) {
                            LOGGER.log(Level.WARNING,
                                    "Failed to copy config file: " + cfgFile, e);
                        }
                    });
        }

        // Also copy any subdirectories
        try (Stream<Path> dirs = Files.list(configSourcePath)) {
            // The folder is listed a second time because a Stream can be used only once. Each
            // subdirectory is copied whole, with every file whatever its extension, while
            // top-level files that are not .cfg are never copied.
            dirs.filter(Files::isDirectory)
                    .forEach(subDir -> {
                        try {
                            copyDirectoryRecursively(subDir, cfgTargetDir.resolve(subDir.getFileName()));
                        } catch (IOException e) {
                            LOGGER.log(Level.WARNING,
                                    "Failed to copy config directory: " + subDir, e);
                        }
                    });
        }
    }

    /**
     * Recursively copies a directory.
     */
    private void copyDirectoryRecursively(Path source, Path target) throws IOException {
        Files.createDirectories(target);

        // Files.walk yields source itself first. It relativizes to an empty path and so resolves
        // to target, which already exists.
        try (Stream<Path> files = Files.walk(source)) {
            files.forEach(src -> {
                try {
                    // For example, source a/maps and file a/maps/x/y.cfg give the relative path
                    // x/y.cfg, copied to target/x/y.cfg.
                    Path dest = target.resolve(source.relativize(src));
                    // walk visits each directory before its contents, so a file's parent folder
                    // always exists by the time the file is copied.
                    if (Files.isDirectory(src)) {
                        Files.createDirectories(dest);
                    } else {
                        Files.copy(src, dest,
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    // A failed entry is logged and skipped, so the rest of the tree is still
                    // copied and the caller sees no exception.
                    LOGGER.log(Level.WARNING,
                            "Failed to copy: " + src, e);
                }
            });
        }
    }

    /**
     * Saves server metadata to launcher.properties.
     */
    private void saveServerMetadata(Path serverDir, ServerConfig config, Path cs2Path,
                                     boolean isDedicatedServer) throws IOException {
        Properties metadata = new Properties();
        metadata.setProperty("game", "cs2");
        metadata.setProperty("server-type", isDedicatedServer ? "dedicated" : "client-hosted");
        // For client-hosted servers this is the located CS2 install.
        metadata.setProperty("cs2-install-path", cs2Path.toString());
        metadata.setProperty("server-port", String.valueOf(config.getPort()));
        // This stores the name as configured, not the sanitized directory name. A missing name was
        // replaced by the generated one when the directory was made.
        metadata.setProperty("server-name", config.getServerName());
        metadata.setProperty("portable", String.valueOf(isDedicatedServer));

        if (config instanceof CS2ServerConfig cs2Config) {
            // getGameMode is used without a null check, so a CS2ServerConfig needs a game mode set
            // at this point.
            metadata.setProperty("game-mode", cs2Config.getGameMode().name());
            // plugins-enabled is true only for GameMode.PLUGINS and false for every other mode.
            metadata.setProperty("plugins-enabled", String.valueOf(
                    cs2Config.getGameMode() == GameMode.PLUGINS));
        }

        // Add advanced settings
        Properties advanced = config.getAdvancedSettings();
        // Advanced settings are copied last, so a key that matches a fixed key such as server-port
        // or game replaces that value in the file.
        for (String key : advanced.stringPropertyNames()) {
            metadata.setProperty(key, advanced.getProperty(key));
        }

        // Each call writes the file again from scratch. Properties.store writes the comment line
        // and a timestamp line before the entries.
        Path metadataFile = serverDir.resolve("launcher.properties");
        try (FileOutputStream out = new FileOutputStream(metadataFile.toFile())) {
            metadata.store(out, "CS2 Server Metadata - Generated by Game Server Launcher");
        }
    }

    /**
     * Logs successful server creation with connection details.
     */
    private void logServerCreationSuccess(ServerConfig config, Path serverDir) {
        // Falls back to a placeholder when the address cannot be found, so the connection line is
        // always logged.
        String localIP = getLocalIP();
        String connectionString = NetworkUtils.formatConnectionString(localIP, config.getPort());
        // The log only states that a password is set. The value itself is written to
        // HOW_TO_CONNECT.txt.
        String password = config.getAdvancedSettings().getProperty("cs2-password", "");

        LOGGER.info("========================================");
        LOGGER.info("CS2 Server Created Successfully!");
        LOGGER.info("========================================");
        LOGGER.info("Server Name: " + config.getServerName());
        LOGGER.info("Server Directory: " + serverDir);
        LOGGER.info("Connection: connect " + connectionString);
        if (!password.isEmpty()) {
            LOGGER.info("Password: (set, see HOW_TO_CONNECT.txt)");
        }
        LOGGER.info("========================================");
    }

    /**
     * Catches NetworkException so that an address lookup failure never stops creation. Callers get
     * the text "<your-server-ip>" instead.
     */
    private String getLocalIP() {
        try {
            return NetworkUtils.getLocalIPAddress();
        } catch (NetworkUtils.NetworkException e) {
            LOGGER.log(Level.WARNING,
                    "Unable to detect local IP address", e);
            return "<your-server-ip>";
        }
    }

    /**
     * Creates a helpful information file for the user.
     */
    private void createConnectionInfoFile(Path serverDir, ServerConfig config,
                                           boolean isDedicatedServer) throws IOException {
        // newBufferedWriter truncates an existing file, so each creation rewrites these
        // instructions in full.
        Path infoFile = serverDir.resolve("HOW_TO_CONNECT.txt");

        try (BufferedWriter writer = Files.newBufferedWriter(infoFile)) {
            writer.write("========================================\n");
            writer.write("   CS2 SERVER CONNECTION INFO\n");
            writer.write("========================================\n\n");

            writer.write("Server Name: " + config.getServerName() + "\n");
            writer.write("Server Type: " + (isDedicatedServer ? "Dedicated (Portable)" : "Client-Hosted") + "\n");
            writer.write("Port: " + config.getPort() + "\n\n");

            if (isDedicatedServer) {
                writer.write("This is a PORTABLE dedicated server.\n");
                writer.write("You can copy this entire folder to any Windows or Linux machine.\n\n");
            }

            writer.write("========================================\n");
            writer.write("   HOW TO START THE SERVER\n");
            writer.write("========================================\n\n");

            writer.write("Windows:\n");
            writer.write("  Double-click: start_server.bat\n\n");

            writer.write("Linux:\n");
            writer.write("  Run: ./start_server.sh\n\n");

            writer.write("========================================\n");
            writer.write("   HOW PLAYERS CONNECT\n");
            writer.write("========================================\n\n");

            writer.write("In CS2, open console (~) and type:\n\n");
            // The connect line uses a literal address placeholder, not the address that was
            // detected for the log.
            writer.write("  connect <server-ip>:" + config.getPort() + "\n\n");

            String password = config.getAdvancedSettings().getProperty("cs2-password", "");
            if (!password.isEmpty()) {
                // When a password is set, it is written in plain text to this file.
                writer.write("Server Password: " + password + "\n\n");
            }

            // The SourceMod section is written for any CS2ServerConfig in PLUGINS mode, whichever
            // server type was created.
            if (config instanceof CS2ServerConfig cs2Config &&
                    cs2Config.getGameMode() == GameMode.PLUGINS) {
                writer.write("========================================\n");
                writer.write("   SOURCEMOD PLUGINS\n");
                writer.write("========================================\n\n");
                writer.write("This server has SourceMod installed.\n");
                writer.write("Admin commands: sm plugins list\n");
                writer.write("Plugin configs: game/csgo/addons/sourcemod/configs/\n");
                writer.write("Compiled plugins: game/csgo/addons/sourcemod/plugins/\n\n");
            }

            writer.write("========================================\n");
            writer.write("   TROUBLESHOOTING\n");
            writer.write("========================================\n\n");

            writer.write("If players can't connect:\n");
            writer.write("  - Ensure firewall allows port " + config.getPort() + " (UDP)\n");
            writer.write("  - For Internet mode, set up port forwarding on your router\n");
            writer.write("  - Verify server is running (check console output)\n\n");

            // The local date-time is printed in its default ISO-8601 form, using the system clock
            // and default time zone.
            writer.write("Generated: " + LocalDateTime.now() + "\n");
        }
    }

    @Override
    public boolean validateConfig(ServerConfig config) {
        // Both checks must pass. A plain ServerConfig for CS2 also passes, which matches
        // createServer routing such configs to the client-hosted path.
        return config.isValid() && config.getGame() == Game.CS2;
    }
}
