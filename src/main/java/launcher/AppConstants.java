/*
 * Holds the fixed values the launcher shares: the window title and size limits, the default server
 * names for each game, and the default ports.
 */
package launcher;

/**
 * Application-wide constants.
 */
public final class AppConstants {
    
    /**
     * Private, so the class is only a holder of static constants.
     */
    private AppConstants() {
    }
    
    // --- Application Info ---
    public static final String APP_TITLE = "Nitron Server Launcher";
    
    // --- Window Settings ---
    public static final int WINDOW_WIDTH = 900;
    public static final int WINDOW_HEIGHT = 700;
    public static final int MIN_WINDOW_WIDTH = 700;
    /**
     * MainApp sets these as the stage's minimum size, so the window cannot be shrunk below 700 by
     * 600.
     */
    public static final int MIN_WINDOW_HEIGHT = 600;
    
    // --- Default Server Names ---
    public static final String DEFAULT_MINECRAFT_SERVER_NAME = "my-minecraft-server";
    public static final String DEFAULT_CS2_SERVER_NAME = "my-cs2-server";
    public static final String DEFAULT_UNTURNED_SERVER_NAME = "my-unturned-server";
    
    // --- Default Ports ---
    public static final int DEFAULT_MINECRAFT_PORT = 25565;
    /**
     * ServerConfigurationService falls back to this port for a CS2 server and to the Minecraft
     * port for any other game.
     */
    public static final int DEFAULT_CS2_PORT = 27015;
    public static final int DEFAULT_FALLBACK_PORT = 3000;
}
