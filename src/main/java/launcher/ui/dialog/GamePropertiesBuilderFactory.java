package launcher.ui.dialog;

import java.util.Properties;

import launcher.models.ServerConfig;

/**
 * Factory for creating game-specific properties builders.
 */
public class GamePropertiesBuilderFactory {

    /**
     * Creates the appropriate properties builder for the given configuration.
     *
     * @param config The server configuration
     * @param properties The loaded properties
     * @return A game-specific properties builder
     * @throws UnsupportedOperationException if the game type has no properties builder
     */
    public static GamePropertiesBuilder create(ServerConfig config, Properties properties) {
        // A switch expression on an enum must cover every constant, so adding a game without a
        // case here fails to compile.
        return switch (config.getGame()) {
            case MINECRAFT -> new MinecraftPropertiesBuilder(config, properties);
            case CS2 -> new CS2PropertiesBuilder(config, properties);
            // This game has no settings builder, so callers get this exception.
            case UNTURNED -> throw new UnsupportedOperationException("Unturned properties builder not yet implemented");
        };
    }
}
