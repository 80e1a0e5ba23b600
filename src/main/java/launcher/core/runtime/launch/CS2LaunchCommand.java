package launcher.core.runtime.launch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import launcher.core.runtime.ServerInstance;
import launcher.models.Game;

/**
 * Launch command provider for Counter-Strike 2 servers.
 * 
 * <p>Executes the start_server script found in the server directory.</p>
 */
public class CS2LaunchCommand implements LaunchCommandProvider {
    
    private static final Logger LOGGER = Logger.getLogger(CS2LaunchCommand.class.getName());
    
    private static final String WINDOWS_SCRIPT = "start_server.bat";
    private static final String UNIX_SCRIPT = "start_server.sh";
    
    /**
     * Fails instead of returning a command when neither script exists. The message then names the
     * fallback path, because getScriptPath returns that path whether or not it exists.
     */
    @Override
    public LaunchCommand createLaunchCommand(ServerInstance instance) throws IOException {
        Path serverDir = instance.getServerDirectory();
        Path scriptPath = getScriptPath(serverDir);
        
        if (!Files.exists(scriptPath)) {
            throw new IOException("CS2 start script not found: " + scriptPath);
        }
        
        List<String> command = buildCommand(scriptPath);
        // The server directory must have a file name. For a root path getFileName() returns null
        // and this line throws.
        String windowTitle = "CS2 Server - " + serverDir.getFileName().toString();
        
        LOGGER.info("Created CS2 launch command using script: " + scriptPath);
        
        return new LaunchCommand(command, serverDir, windowTitle);
    }
    
    @Override
    public Game getSupportedGame() {
        return Game.CS2;
    }
    
    @Override
    public boolean canLaunch(ServerInstance instance) {
        if (instance.getGame() != Game.CS2) {
            return false;
        }
        
        // Check if start script exists
        Path scriptPath = getScriptPath(instance.getServerDirectory());
        return Files.exists(scriptPath);
    }
    
    /**
     * Gets the appropriate start script path for the current OS.
     * 
     * @param serverDir the server directory
     * @return path to the start script
     */
    private Path getScriptPath(Path serverDir) {
        // Here and in buildCommand, any os.name containing "win" counts as Windows.
        String os = System.getProperty("os.name").toLowerCase();
        boolean isWindows = os.contains("win");
        
        // Try OS-appropriate script first
        String primaryScript = isWindows ? WINDOWS_SCRIPT : UNIX_SCRIPT;
        Path primaryPath = serverDir.resolve(primaryScript);
        
        if (Files.exists(primaryPath)) {
            return primaryPath;
        }
        
        // Fallback to other script if primary not found
        String fallbackScript = isWindows ? UNIX_SCRIPT : WINDOWS_SCRIPT;
        // Returned without an existence check, so callers must still test that the file exists.
        return serverDir.resolve(fallbackScript);
    }
    
    /**
     * Builds the command to launch the server script.
     * 
     * @param scriptPath the path to the start script
     * @return list of command arguments
     */
    private List<String> buildCommand(Path scriptPath) {
        List<String> command = new ArrayList<>();
        String os = System.getProperty("os.name").toLowerCase();
        String scriptName = scriptPath.getFileName().toString().toLowerCase();
        boolean isBatScript = scriptName.endsWith(".bat");
        boolean isWindows = os.contains("win");
        
        // "start" opens a separate console and "/k" keeps it open after the script ends. The outer
        // cmd returns once the window is started.
        if (isWindows) {
            // Windows: use cmd to execute the script in a new window
            command.add("cmd");
            command.add("/c");
            command.add("start");
            command.add("cmd");
            command.add("/k");
            command.add(scriptPath.toString());
        } else if (isBatScript) {
            // Non-Windows host with a .bat script
            command.add("cmd.exe");
            command.add("/c");
            command.add("start");
            command.add("cmd.exe");
            command.add("/k");
            command.add(scriptPath.toString());
        } else {
            // Other systems: use bash to execute the shell script
            command.add("bash");
            command.add(scriptPath.toString());
        }
        
        return command;
    }
}
