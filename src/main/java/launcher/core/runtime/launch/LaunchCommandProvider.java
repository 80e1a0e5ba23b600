package launcher.core.runtime.launch;

import java.io.IOException;

import launcher.core.runtime.ServerInstance;
import launcher.models.Game;

/**
 * Service provider interface for creating game-specific launch commands.
 * 
 * <p>Each game type should have its own provider implementation that knows
 * how to build the appropriate command line to start that game's server.</p>
 */
public interface LaunchCommandProvider {
    
    /**
     * Creates a launch command for the server instance.
     * 
     * <p>This method should construct the complete command line needed to start
     * the server, including executable, arguments, working directory, and any
     * environment variables.</p>
     * 
     * @param instance the server instance to create a launch command for
     * @return the launch command
     * @throws IOException if command creation fails (e.g., missing files)
     */
    LaunchCommand createLaunchCommand(ServerInstance instance) throws IOException;
    
    /**
     * Gets the game type this provider supports.
     * 
     * @return the supported game type
     */
    Game getSupportedGame();
    
    /**
     * Checks if this provider can create a launch command for the given instance.
     * 
     * @param instance the server instance to check
     * @return true if this provider can create a launch command
     */
    boolean canLaunch(ServerInstance instance);
}
