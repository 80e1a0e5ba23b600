package launcher.core;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import launcher.core.creator.CreationProgress;
import launcher.core.creator.GameServerCreator;
import launcher.core.creator.GameServerCreatorFactory;
import launcher.models.CreationResult;
import launcher.models.Game;
import launcher.models.ServerConfig;

/**
 * Multi-game server creator with factory pattern.
 * Delegates to appropriate game-specific creators.
 */
public class ServerCreator {

    /**
     * Creates a server for any supported game.
     */
    public CompletableFuture<CreationResult> createServer(
            ServerConfig config,
            Consumer<CreationProgress> progressCallback) {
        
        // An unsupported game gets an already completed future holding a failure result, so
        // callers always receive a future rather than an exception.
        return getCreator(config.getGame())
                .map(creator -> creator.createServer(config, progressCallback))
                .orElseGet(() -> CompletableFuture.completedFuture(
                        CreationResult.failure("Server creation not implemented for: "
                                + config.getGame().getDisplayName())));
    }

    /**
     * Validates configuration for a specific game.
     */
    public boolean validateConfig(ServerConfig config) {
        // An unsupported game counts as an invalid config.
        return withCreator(config.getGame(), GameServerCreator::validateConfig, config, false);
    }

    /**
     * Checks if the game requires EULA acceptance.
     */
    public boolean requiresEula(ServerConfig config) {
        // Returns false for an unsupported game.
        return getCreator(config.getGame())
                .map(GameServerCreator::requiresEulaAcceptance)
                .orElse(false);
    }

    /**
     * Get EULA info text for display to user.
     */
    public String getEulaInfo(ServerConfig config) {
        // Returns empty text for an unsupported game.
        return getCreator(config.getGame())
                .map(GameServerCreator::getEulaInfo)
                .orElse("");
    }

    /**
     * Helper to safely get a creator for a given game, returning Optional.empty() for unsupported games.
     */
    private Optional<GameServerCreator> getCreator(Game game) {
        // The factory signals an unsupported game by throwing UnsupportedOperationException, which
        // becomes an empty Optional here. Other exceptions still propagate.
        try {
            return Optional.of(GameServerCreatorFactory.getCreator(game));
        } catch (UnsupportedOperationException e) {
            return Optional.empty();
        }
    }

    /**
     * Helper to apply an operation to a creator, returning a default value if the game is unsupported.
     */
    private <T> T withCreator(Game game, BiFunction<GameServerCreator, ServerConfig, T> operation, ServerConfig config, T defaultValue) {
        return getCreator(game).map(creator -> operation.apply(creator, config)).orElse(defaultValue);
    }
}
