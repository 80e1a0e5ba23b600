package launcher.core.creator;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import launcher.models.CreationResult;
import launcher.models.ServerConfig;

/**
 * Interface for game-specific server creation logic.
 * Each game (Minecraft, CS2, etc.) implements this interface.
 */
public interface GameServerCreator {

    /**
     * Creates a new server with the given configuration.
     * This is an async operation that reports progress via the callback.
     *
     * @param config The server configuration
     * @param progressCallback Callback for progress updates (called from background thread)
     * @return CompletableFuture that resolves to CreationResult
     */
    CompletableFuture<CreationResult> createServer(
            ServerConfig config,
            Consumer<CreationProgress> progressCallback
    );

    /**
     * Validates the configuration before creation.
     * Called before createServer to check prerequisites.
     *
     * @param config The server configuration to validate
     * @return true if config is valid and creation can proceed
     */
    boolean validateConfig(ServerConfig config);

    /**
     * Returns whether this game requires EULA acceptance.
     * If true, UI should show EULA dialog before allowing creation.
     */
    default boolean requiresEulaAcceptance() {
        // Games that do not override this get no EULA dialog.
        return false;
    }

    /**
     * Returns the EULA URL or text that needs to be accepted.
     * Only called if requiresEulaAcceptance() returns true.
     */
    default String getEulaInfo() {
        // The default is null, matching the false default above. Callers must check
        // requiresEulaAcceptance() before using the value.
        return null;
    }
}
