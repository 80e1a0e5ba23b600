package launcher.core.minecraft;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import launcher.core.ServerConfigurationService;
import launcher.models.ServerConfig;

/**
 * Writes a Minecraft server's server.properties, the only writer of that file.
 */
public class MinecraftServerProperties {

    /**
     * Returns the settings the launcher edits, with Minecraft's usual defaults. Each call returns a
     * new Properties.
     */
    public static Properties getDefaults() {
        Properties defaults = new Properties();
        defaults.setProperty("server-port", "25565");
        defaults.setProperty("difficulty", "normal");
        defaults.setProperty("gamemode", "survival");
        defaults.setProperty("max-players", "20");
        defaults.setProperty("motd", "A Minecraft Server");
        defaults.setProperty("online-mode", "true");
        defaults.setProperty("pvp", "true");
        defaults.setProperty("view-distance", "10");
        defaults.setProperty("enable-command-block", "false");
        defaults.setProperty("allow-flight", "false");
        defaults.setProperty("level-seed", "");
        return defaults;
    }

    /**
     * Writes serverDir/server.properties: the defaults, the config's own settings over them (the
     * launcher's keys left out) and the config's port.
     */
    public void generate(Path serverDir, ServerConfig config) throws IOException {
        Properties properties = getDefaults();
        Properties advanced = config.getAdvancedSettings();
        for (String key : advanced.stringPropertyNames()) {
            if (!ServerConfigurationService.shouldBeInLauncherProps(key)) {
                properties.setProperty(key, advanced.getProperty(key));
            }
        }
        properties.setProperty("server-port", String.valueOf(config.getPort()));

        try (OutputStream out = Files.newOutputStream(serverDir.resolve("server.properties"))) {
            properties.store(out, "Minecraft server properties");
        }
    }
}
