package launcher.core.creator;

import java.util.Map;
import java.util.function.Supplier;

import launcher.models.Game;

/**
 * Factory for creating game-specific server creators.
 */
public class GameServerCreatorFactory {

    /**
     * Map.of is immutable and rejects null lookups, so getCreator(null) throws
     * NullPointerException rather than the exception below.
     */
    private static final Map<Game, Supplier<GameServerCreator>> CREATORS = Map.of(
            Game.MINECRAFT, MinecraftServerCreator::new,
            Game.CS2, CS2ServerCreator::new
    );

    /**
     * Gets the server creator for the specified game.
     *
     * @param game The game type
     * @return GameServerCreator instance
     * @throws UnsupportedOperationException if the game's creator is not yet implemented
     */
    public static GameServerCreator getCreator(Game game) {
        // Games without an entry reach the exception below.
        Supplier<GameServerCreator> supplier = CREATORS.get(game);
        if (supplier == null) {
            throw new UnsupportedOperationException(
                    "Server creation not yet implemented for: " + game.getDisplayName()
            );
        }
        // Each call builds a new creator; instances are not shared.
        return supplier.get();
    }

    /**
     * Checks if server creation is supported for a game.
     */
    public static boolean isSupported(Game game) {
        return CREATORS.containsKey(game);
    }
}
