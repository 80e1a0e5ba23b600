package launcher.core.runtime.launch;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import launcher.core.runtime.ServerInstance;
import launcher.models.Game;

/**
 * Launch command provider for Minecraft servers.
 * 
 * <p>Creates the appropriate Java command to start a Minecraft server with
 * memory allocation based on configuration or defaults.</p>
 */
public class MinecraftLaunchCommand implements LaunchCommandProvider {
    
    private static final Logger LOGGER = Logger.getLogger(MinecraftLaunchCommand.class.getName());
    
    /** Default memory allocation if not configured */
    private static final String DEFAULT_MEMORY = "2G";
    
    /** Minecraft server jar filename */
    private static final String SERVER_JAR = "server.jar";
    
    @Override
    public LaunchCommand createLaunchCommand(ServerInstance instance) throws IOException {
        Path serverDir = instance.getServerDirectory();
        // Read on every call, so edits to launcher.properties apply at the next launch.
        String memory = loadMemorySetting(serverDir);
        
        List<String> command = buildCommand(memory);
        String windowTitle = "Minecraft Server - " + serverDir.getFileName().toString();
        
        LOGGER.info("Created Minecraft launch command with memory: " + memory);
        
        return new LaunchCommand(command, serverDir, windowTitle);
    }
    
    @Override
    public Game getSupportedGame() {
        return Game.MINECRAFT;
    }
    
    @Override
    public boolean canLaunch(ServerInstance instance) {
        if (instance.getGame() != Game.MINECRAFT) {
            return false;
        }
        
        // Check if server.jar exists
        Path serverJar = instance.getServerDirectory().resolve(SERVER_JAR);
        // Only the jar's presence is checked here; createLaunchCommand does not check it.
        return Files.exists(serverJar);
    }
    
    /**
     * Loads memory setting from launcher.properties if it exists.
     * 
     * @param serverDir the server directory
     * @return memory setting (e.g., "2G")
     */
    private String loadMemorySetting(Path serverDir) {
        Properties props = new Properties();
        Path propsPath = serverDir.resolve("launcher.properties");
        
        // A missing file and an unreadable one both fall back to DEFAULT_MEMORY.
        if (Files.exists(propsPath)) {
            try (FileInputStream in = new FileInputStream(propsPath.toFile())) {
                props.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to read launcher.properties, using defaults", e);
            }
        }
        
        // The value goes into -Xmx unchecked: "4G" gives "-Xmx4G".
        return props.getProperty("launcher-memory", DEFAULT_MEMORY);
    }
    
    /**
     * Builds the Java command to start the Minecraft server.
     * 
     * @param memory memory allocation (e.g., "2G")
     * @return list of command arguments
     */
    private List<String> buildCommand(String memory) {
        List<String> command = new ArrayList<>();
        String os = System.getProperty("os.name").toLowerCase();
        
        if (os.contains("win")) {
            // Windows: start in a new titled console window
            command.add("cmd");
            command.add("/c");
            command.add("start");
            // Passed as the window title that start expects before the program to run.
            command.add("Minecraft Server");
            command.add("java");
            command.add("-Xmx" + memory);
            command.add("-jar");
            // Named relative to the working directory, so it resolves only when the process runs
            // in the server directory.
            command.add(SERVER_JAR);
            command.add("nogui");
        } else {
            // Other systems: direct Java command
            command.add("java");
            command.add("-Xmx" + memory);
            command.add("-jar");
            command.add(SERVER_JAR);
            command.add("nogui");
        }
        
        return command;
    }
}
