package launcher.core.runtime.launch;

import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;

import launcher.core.runtime.ServerInstance;
import launcher.models.Game;

/**
 * Factory for creating appropriate launch command providers based on game type.
 * 
 * <p>This factory manages the registration and retrieval of launch command providers
 * for different games. It ensures that the correct provider is used for each game type.</p>
 * 
 * <p><strong>Usage example:</strong></p>
 * <pre>
 * LaunchCommandProvider provider = LaunchCommandFactory.getProvider(Game.MINECRAFT);
 * LaunchCommand command = provider.createLaunchCommand(instance);
 * </pre>
 */
public class LaunchCommandFactory {
    
    private static final Logger LOGGER = Logger.getLogger(LaunchCommandFactory.class.getName());
    
    /**
     * Holds one provider per game. EnumMap is unsynchronized, so registering while other threads
     * look up needs outside locking.
     */
    private static final Map<Game, LaunchCommandProvider> PROVIDERS = new EnumMap<>(Game.class);
    
    static {
        // Register default providers
        registerProvider(new MinecraftLaunchCommand());
        // Runs once at class load, so the built-in providers are present before any lookup.
        registerProvider(new CS2LaunchCommand());
    }
    
    private LaunchCommandFactory() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Registers a launch command provider for a specific game.
     * 
     * @param provider the provider to register
     */
    public static void registerProvider(LaunchCommandProvider provider) {
        // A second provider for the same game replaces the first. The key comes from the provider
        // itself, and EnumMap rejects a null key.
        PROVIDERS.put(provider.getSupportedGame(), provider);
        LOGGER.fine("Registered launch command provider for: " + provider.getSupportedGame());
    }
    
    /**
     * Gets the launch command provider for a specific game.
     * 
     * @param game the game to get provider for
     * @return the provider, or null if none registered
     */
    public static LaunchCommandProvider getProvider(Game game) {
        // Returns null for a game with no provider, such as UNTURNED with the defaults, and for a
        // null game.
        return PROVIDERS.get(game);
    }
    
    /**
     * Gets the launch command provider for a server instance.
     * 
     * @param instance the server instance
     * @return the provider, or null if none registered for the instance's game
     */
    public static LaunchCommandProvider getProvider(ServerInstance instance) {
        return getProvider(instance.getGame());
    }
    
    /**
     * Checks if a provider is registered for a game.
     * 
     * @param game the game to check
     * @return true if a provider is registered
     */
    public static boolean hasProvider(Game game) {
        return PROVIDERS.containsKey(game);
    }
    
    /**
     * Checks if an instance can be launched using its appropriate provider.
     * 
     * @param instance the server instance
     * @return true if the instance can be launched
     */
    public static boolean canLaunch(ServerInstance instance) {
        LaunchCommandProvider provider = getProvider(instance);
        // An unregistered game gives false rather than an exception.
        return provider != null && provider.canLaunch(instance);
    }
}
