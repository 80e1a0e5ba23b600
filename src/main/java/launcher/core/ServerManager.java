package launcher.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import launcher.models.Game;

/**
 * Utility for managing multiple game server directories.
 * Provides directory structure information and server enumeration.
 */
public class ServerManager {

    private static final Logger LOGGER = Logger.getLogger(ServerManager.class.getName());
    /**
     * Read once when the class loads. The forward slash is also accepted by Path.of on Windows.
     */
    public static final String BASE_DIR = System.getProperty("user.home") + "/game-servers";

    /**
     * Gets the server directory for a specific game.
     * Example: ~/game-servers/cs2/
     */
    public static Path getGameDir(Game game) {
        // Directory names are lowercase enum names, for example CS2 becomes cs2.
        // ServerConfigurationService.detectGame relies on this to guess the game.
        return Path.of(BASE_DIR, game.name().toLowerCase());
    }

    /**
     * Lists all server directories for a specific game.
     */
    public List<Path> getServerList(Game game) {
        final Path gameDir = getGameDir(game);
        if (!Files.exists(gameDir)) {
            return Collections.emptyList();
        }

        try (Stream<Path> stream = Files.list(gameDir)) {
            // Only subdirectories count as servers. The order is whatever Files.list returns, with
            // no sorting.
            return stream
                    .filter(Files::isDirectory)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Failed to list servers for game: " + game, e);
            return Collections.emptyList();
        }
    }

    /**
     * Lists all servers across all games.
     */
    public List<Path> getAllServers() {
        final List<Path> allServers = new ArrayList<>();
        for (Game game : Game.values()) {
            // Disabled games are left out even when their directories exist.
            if (game.isEnabled()) {
                allServers.addAll(getServerList(game));
            }
        }
        return allServers;
    }

    /**
     * Deletes a server directory and all its contents.
     */
    public boolean deleteServer(Path serverPath) {
        if (!Files.exists(serverPath)) {
            return false;
        }

        try {
            deleteRecursively(serverPath);
            return true;
        } catch (IOException | UncheckedIOException e) {
            LOGGER.log(Level.WARNING, "Failed to delete server at: " + serverPath, e);
            return false;
        }
    }

    private void deleteRecursively(Path path) throws IOException {
        // Children are deleted first because Files.delete fails on a non-empty directory. A link
        // is not followed: the link itself is deleted, never what it points to.
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            try (Stream<Path> stream = Files.list(path)) {
                stream.forEach(child -> {
                    try {
                        deleteRecursively(child);
                    } catch (IOException e) {
                        // The checked exception is wrapped so it can leave the lambda, and
                        // deleteServer catches both kinds. Deletion stops at the first failure and
                        // leaves the remaining files in place.
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
        Files.delete(path);
    }
}
