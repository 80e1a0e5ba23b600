/*
 * Reads and writes a server's settings, which live in two files in its directory:
 * launcher.properties for keys the launcher owns and server.properties for game keys. loadConfig
 * detects the game, starts from factory defaults and fills the config from both files, copying
 * every key it finds into the advanced settings as well. saveConfig reloads both files, lays the
 * typed fields over them and then the advanced settings, and sends each key to its file through
 * shouldBeInLauncherProps. It then writes the files and regenerates the Minecraft properties or
 * the CS2 config and launch script. A missing or unreadable file loads as empty, so both methods
 * also work on a new directory.
 */
package launcher.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import launcher.AppConstants;
import launcher.core.cs2.CS2ConfigFileGenerator;
import launcher.core.cs2.CS2Constants;
import launcher.core.cs2.CS2LaunchScriptGenerator;
import launcher.core.minecraft.MinecraftServerProperties;
import launcher.models.CS2ServerConfig;
import launcher.models.Game;
import launcher.models.GameMode;
import launcher.models.ServerConfig;
import launcher.models.ServerConfigFactory;

public class ServerConfigurationService {

    private static final Logger LOGGER = Logger.getLogger(ServerConfigurationService.class.getName());
    
    /**
     * Both generators last as long as the service; saveConfig calls them only after the properties
     * have been merged.
     */
    private final CS2ConfigFileGenerator cs2ConfigGenerator = new CS2ConfigFileGenerator();
    private final MinecraftServerProperties minecraftPropertiesGenerator = new MinecraftServerProperties();

    /**
     * Detects the game type of a server installation from the launcher.properties file,
     * falling back to the name of the parent directory.
     */
    public Game detectGame(final Path serverPath) {
        final Properties launcherProps = loadLauncherProperties(serverPath);
        final String gameType = launcherProps.getProperty("game");

        // A recorded game name wins over the directory layout; any other non-blank value,
        // including a misspelt one, is read as Minecraft.
        if (gameType != null && !gameType.isBlank()) {
            switch (gameType.toLowerCase()) {
                case "cs2":
                    return Game.CS2;
                case "unturned":
                    return Game.UNTURNED;
                default:
                    return Game.MINECRAFT;
            }
        }

        // Relies on the base/game/server layout: for ~/game-servers/cs2/my-cs2-server the parent
        // directory is named cs2.
        String parentDir = serverPath.getParent().getFileName().toString().toLowerCase();
        if ("cs2".equals(parentDir)) {
            return Game.CS2;
        }
        if ("unturned".equals(parentDir)) {
            return Game.UNTURNED;
        }

        // Default to Minecraft
        return Game.MINECRAFT;
    }

    /**
     * Loads a ServerConfig object from the server's properties files,
     * including the game-specific settings of Minecraft and CS2 configs.
     */
    public ServerConfig loadConfig(final Path serverPath) {
        final Game game = detectGame(serverPath);
        // Starting from the factory defaults means a field absent from both files keeps its
        // default.
        ServerConfig config = ServerConfigFactory.create(game);

        // Load properties files
        final Properties currentProps = loadServerProperties(serverPath);
        final Properties launcherProps = loadLauncherProperties(serverPath);

        // Port from launcher.properties, then server.properties, then the game default
        final int defaultPort = (game == Game.CS2) ? AppConstants.DEFAULT_CS2_PORT : AppConstants.DEFAULT_MINECRAFT_PORT;
        try {
            // For a CS2 server saved on port 27020, launcher.properties holds 27020 and wins,
            // while another game usually stores its port only in server.properties; a non-numeric
            // value falls to the game default.
            final String portStr = launcherProps.getProperty("server-port", currentProps.getProperty("server-port", String.valueOf(defaultPort)));
            config.setPort(Integer.parseInt(portStr));
        } catch (NumberFormatException e) {
            config.setPort(defaultPort);
        }

        // Without a saved name, the directory name is used, for example my-cs2-server.
        config.setServerName(launcherProps.getProperty("server-name", serverPath.getFileName().toString()));

        // Version and mode, for any game. A missing key leaves the factory default in place.
        if (launcherProps.getProperty("version") != null) {
            config.setVersion(launcherProps.getProperty("version"));
        }
        final String modeStr = launcherProps.getProperty("game-mode");
        // An unknown name becomes VANILLA, and valueOf matches case exactly.
        if (modeStr != null) {
            try {
                config.setGameMode(GameMode.valueOf(modeStr));
            } catch (IllegalArgumentException e) {
                config.setGameMode(GameMode.VANILLA);
            }
        }

        // Game-specific properties
        if (config instanceof CS2ServerConfig cs2Config) {
            // Flags are stored as 1 or 0, and any stored value other than 1 reads as false; when a
            // key is missing, friendly fire and dedicated default to off and LAN-only to on.
            cs2Config.setDefaultMap(launcherProps.getProperty("cs2-default-map", "de_dust2"));
            try {
                // A missing key parses as 10, while a malformed value falls back to
                // CS2Constants.DEFAULT_MAX_PLAYERS.
                cs2Config.setMaxPlayers(Integer.parseInt(launcherProps.getProperty("cs2-maxplayers", "10")));
            } catch (NumberFormatException e) { cs2Config.setMaxPlayers(CS2Constants.DEFAULT_MAX_PLAYERS); }
            cs2Config.setPassword(launcherProps.getProperty("cs2-password", ""));
            cs2Config.setFriendlyFire("1".equals(launcherProps.getProperty("cs2-friendlyfire", "0")));
            cs2Config.setLanOnly("1".equals(launcherProps.getProperty("cs2-lan", "1")));
            cs2Config.setUseDedicatedServer("1".equals(launcherProps.getProperty("cs2-dedicated", "0")));
        }

        // Populate advanced settings from all properties files
        for (String key : currentProps.stringPropertyNames()) {
            // server.properties keys are copied first and launcher.properties keys second, so for
            // a key found in both files the launcher value is the one kept.
            config.setAdvancedSetting(key, currentProps.getProperty(key));
        }
        for (String key : launcherProps.stringPropertyNames()) {
            config.setAdvancedSetting(key, launcherProps.getProperty(key));
        }

        return config;
    }

    /**
     * Saves the current server configuration and regenerates the game-specific files.
     */
    public void saveConfig(final Path serverPath, final ServerConfig config) throws IOException {
        // Load existing properties files
        final Properties currentProps = loadServerProperties(serverPath);
        // Reloading the existing files keeps keys the config does not model when the files are
        // rewritten.
        final Properties launcherProps = loadLauncherProperties(serverPath);

		// Where the port lives depends on the game, matching the lookup order in loadConfig: CS2
		// keeps it in launcher.properties and every other game in server.properties.
		if (config.getGame() == Game.CS2) {
			launcherProps.setProperty("server-port", String.valueOf(config.getPort()));
		} else {
			currentProps.setProperty("server-port", String.valueOf(config.getPort()));
		}

        // Set common properties in launcher.properties
        launcherProps.setProperty("game", config.getGame().name().toLowerCase());
        launcherProps.setProperty("server-name", config.getServerName());
        // A null version or mode leaves any stored value in place rather than removing it.
        if (config.getVersion() != null) {
            launcherProps.setProperty("version", config.getVersion());
        }
        if (config.getGameMode() != null) {
            launcherProps.setProperty("game-mode", config.getGameMode().name());
        }

        // CS2-specific properties
        if (config instanceof CS2ServerConfig cs2Config) {
            launcherProps.setProperty("cs2-default-map", cs2Config.getDefaultMap());
            launcherProps.setProperty("cs2-maxplayers", String.valueOf(cs2Config.getMaxPlayers()));
            launcherProps.setProperty("cs2-password", cs2Config.getPassword());
            // Booleans are written as 1 or 0, the form loadConfig tests for.
            launcherProps.setProperty("cs2-friendlyfire", cs2Config.isFriendlyFire() ? "1" : "0");
            launcherProps.setProperty("cs2-lan", cs2Config.isLanOnly() ? "1" : "0");
            launcherProps.setProperty("cs2-dedicated", cs2Config.isUseDedicatedServer() ? "1" : "0");
        }
        
        // Save advanced settings
        final Properties newAdvanced = config.getAdvancedSettings();
        // Applied after the typed fields above, so an advanced setting with the same key replaces
        // the value set there; the port is the exception, as the one loaded with the other
        // settings must not undo a port set since then.
        for (String key : newAdvanced.stringPropertyNames()) {
            if (key.equals("server-port")) {
                continue;
            }
            // For example, a key such as cs2-tickrate lands in launcher.properties, while motd
            // lands in server.properties.
            if (shouldBeInLauncherProps(key)) {
                launcherProps.setProperty(key, newAdvanced.getProperty(key));
            } else {
                currentProps.setProperty(key, newAdvanced.getProperty(key));
            }
        }

        // Generate game-specific files; another game's server.properties is written as merged
        // above.
        if (config.getGame() == Game.MINECRAFT) {
            // For Minecraft the merged currentProps is not stored here; the generator is given
            // only the path and the config.
            minecraftPropertiesGenerator.generate(serverPath, config);
        } else if (config.getGame() != Game.CS2) {
            try (FileOutputStream out = new FileOutputStream(serverPath.resolve("server.properties").toFile())) {
                currentProps.store(out, "Server Configuration");
            }
        }

        // Write launcher properties file
        try (FileOutputStream out = new FileOutputStream(serverPath.resolve("launcher.properties").toFile())) {
            launcherProps.store(out, "Launcher Configuration");
        }

        // The CS2 files are generated after launcher.properties is written, and the script reads
        // its install path from the launcherProps that was just saved.
        if (config.getGame() == Game.CS2) {
            cs2ConfigGenerator.generate(serverPath, config);
            regenerateCS2LaunchScript(serverPath, config, launcherProps);
        }
    }
    
    /**
     * Chooses a key's file by prefix, exact name or an install-path substring: cs2-install-path,
     * launcher-theme and server-name go to launcher.properties, and level-seed to
     * server.properties.
     */
    public static boolean shouldBeInLauncherProps(String key) {
        return key.startsWith("launcher-") ||
               key.startsWith("cs2-") ||
               key.equals("game") ||
               key.equals("version") ||
               key.equals("game-mode") ||
               key.equals("server-port") ||
               key.equals("server-name") ||
               key.contains("install-path");
    }

    // --- Private Helper Methods ---

    private Properties loadServerProperties(final Path serverPath) {
        return loadPropertiesFile(serverPath.resolve("server.properties"));
    }
    
    private Properties loadLauncherProperties(final Path serverPath) {
        return loadPropertiesFile(serverPath.resolve("launcher.properties"));
    }

    /**
     * Returns an empty Properties when the file is absent and logs when loading fails, so callers
     * see a missing file, a broken file and an empty file alike.
     */
    private Properties loadPropertiesFile(final Path path) {
        final Properties props = new Properties();
        if (Files.exists(path)) {
            try (FileInputStream in = new FileInputStream(path.toFile())) {
                props.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to load properties from " + path, e);
            }
        }
        return props;
    }

    /**
     * Needs cs2-install-path; without it the script stays as it is and only a warning is logged.
     * An IOException from either generator is logged rather than thrown, so saveConfig still
     * completes after writing its files.
     */
    private void regenerateCS2LaunchScript(Path serverPath, ServerConfig config, Properties launcherProps) {
        final String installPathStr = launcherProps.getProperty("cs2-install-path");
        if (installPathStr != null && !installPathStr.isBlank()) {
            try {
                final Path cs2InstallPath = Path.of(installPathStr);
                final CS2LaunchScriptGenerator scriptGenerator = new CS2LaunchScriptGenerator();
                // A dedicated server keeps the portable scripts it was created with.
                if (config instanceof CS2ServerConfig cs2Config && cs2Config.isUseDedicatedServer()) {
                    scriptGenerator.generatePortableScripts(serverPath, config, true);
                } else {
                    // A non-dedicated server's script is built against the recorded install path.
                    scriptGenerator.generate(serverPath, config, cs2InstallPath);
                }
                LOGGER.info("CS2 launch script regenerated successfully");
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to regenerate CS2 launch script", e);
            }
        } else {
             LOGGER.warning("Cannot regenerate CS2 script: missing cs2-install-path");
        }
    }
}
