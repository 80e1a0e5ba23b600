package launcher.models;

/**
 * Factory for creating game-specific server configurations.
 */
public class ServerConfigFactory {
    
    /**
     * Creates a new server configuration for the specified game.
     * 
     * @param game the game type
     * @return new ServerConfig instance
     * @throws UnsupportedOperationException if game is not supported
     */
    public static ServerConfig create(Game game) {
        // There is no default branch, so the switch must cover every Game constant and a new one
        // fails compilation here until handled. A null game throws NullPointerException.
        return switch (game) {
            case MINECRAFT -> new MinecraftServerConfig();
            case CS2 -> new CS2ServerConfig();
            case UNTURNED -> throw new UnsupportedOperationException(
                "Server configuration not yet implemented for: " + game.getDisplayName()
            );
        };
    }

    /**
     * Checks if a game type is supported.
     * 
     * @param game the game type
     * @return true if supported
     */
    public static boolean isSupported(Game game) {
        // Must list the same games for which the switch in create builds a config.
        return game == Game.MINECRAFT || game == Game.CS2;
    }
}
