/*
 * Supplies the version lists used when creating servers. Minecraft versions come from a remote
 * manifest, with a fixed list returned instead when the fetch throws. CS2 and Unturned versions
 * come from fixed tables, and mod loader versions come from a second manifest. getLatestVersion
 * and isValidVersion both go through getAvailableVersions, so they share its fallback behaviour.
 */
package launcher.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import launcher.core.minecraft.MinecraftApiException;
import launcher.core.minecraft.MinecraftVersionManifest;
import launcher.core.minecraft.ModLoaderVersionManifest;
import launcher.models.Game;
import launcher.models.ModLoader;
import launcher.models.PluginLoader;

public class LauncherService {

    private static final Logger LOGGER = Logger.getLogger(LauncherService.class.getName());
    
    private final MinecraftVersionManifest minecraftManifest;
    private final ModLoaderVersionManifest modLoaderManifest;
    
    // Static mappings for other games
    private static final Map<Game, List<String>> OTHER_GAME_VERSIONS = Map.of(
        Game.CS2, List.of("Steam Version (Latest)"),
        Game.UNTURNED, List.of("3.23.15.0", "3.23.14.0", "3.23.13.0")
    );
    
    /**
     * Returned instead of the manifest list when the Minecraft fetch throws; it is ordered newest
     * first, so getLatestVersion then yields 1.21.1.
     */
    private static final List<String> MINECRAFT_FALLBACK_VERSIONS = List.of(
        "1.21.1", "1.21", "1.20.6", "1.20.4", "1.19.4", "1.18.2", "1.16.5"
    );

    public LauncherService() {
        this.minecraftManifest = new MinecraftVersionManifest();
        this.modLoaderManifest = new ModLoaderVersionManifest();
    }

    /**
     * Gets available versions for a game (fetches from API for Minecraft)
     */
    public List<String> getAvailableVersions(Game game) {
        switch (game) {
            case MINECRAFT:
                try {
                    return minecraftManifest.getStableVersions();
                } catch (MinecraftApiException e) {
                    LOGGER.log(Level.WARNING, "Failed to fetch Minecraft versions, using fallback", e);
                    return MINECRAFT_FALLBACK_VERSIONS;
                }
            case CS2:
            case UNTURNED:
                // CS2 gets its single placeholder entry and Unturned its three fixed builds.
                return OTHER_GAME_VERSIONS.getOrDefault(game, List.of());
            default:
                LOGGER.log(Level.INFO, "Unable to fetch versions for game: {0}", game.getDisplayName());
                // A game with no case above gets an empty list, which getLatestVersion turns into
                // null.
                return Collections.emptyList();
        }
    }
    
    /**
     * Get available loader versions for a specific Minecraft version
     */
    public List<String> getModLoaderVersions(ModLoader loader, String minecraftVersion) {
        try {
            // A failed fetch yields an empty list rather than an exception, so callers cannot tell
            // an API error from a version that has no loader builds.
            return modLoaderManifest.getLoaderVersions(loader, minecraftVersion);
        } catch (MinecraftApiException e) {
            LOGGER.log(Level.WARNING, "Failed to fetch mod loader versions", e);
            return Collections.emptyList();
        }
    }
    
    public List<String> getPluginLoaderVersions(PluginLoader loader, String minecraftVersion) {
        // Ignores both arguments and returns the same two labels for every loader and version.
        return List.of("latest", "build-latest");
    }

    /**
     * Gets the latest stable version for a game
     */
    public String getLatestVersion(Game game) {
        List<String> versions = getAvailableVersions(game);
        // Treats the first element as the newest, so it depends on lists being ordered newest
        // first; an empty list gives null.
        return versions.isEmpty() ? null : versions.get(0);
    }

    /**
     * Validates if a version exists for a game
     */
    public boolean isValidVersion(Game game, String version) {
        // Matches the exact string, so during a Minecraft fetch failure only the seven fallback
        // versions count as valid.
        return getAvailableVersions(game).contains(version);
    }
}
