/*
 * Holds the property keys and string defaults for a CS2 server's settings. getDefaults builds a
 * new Properties object from them on each call, so callers never share or alter one common
 * instance.
 */
package launcher.core.cs2;

import java.util.Properties;

/**
 * Default server configuration for CS2
 */
public class CS2ServerDefaults {

    // Property keys
    public static final String KEY_DEFAULT_MAP = "cs2-default-map";
    public static final String KEY_MAX_PLAYERS = "cs2-maxplayers";
    public static final String KEY_PASSWORD = "cs2-password";
    public static final String KEY_FRIENDLY_FIRE = "cs2-friendlyfire";
    public static final String KEY_LAN = "cs2-lan";
    public static final String KEY_SERVER_PORT = "server-port";

    // Default values
    public static final String DEFAULT_MAP = "de_dust2";
    /**
     * Values are kept as strings because Properties stores only strings, so a caller must parse
     * numbers such as "10" itself.
     */
    public static final String DEFAULT_MAX_PLAYERS = "10";
    public static final String DEFAULT_FRIENDLY_FIRE = "0";
    public static final String DEFAULT_LAN = "1";
    public static final String DEFAULT_PORT = "27015";

    /**
     * Get default CS2 server properties
     *
     * @return Properties with default values
     */
    public static Properties getDefaults() {
        Properties defaults = new Properties();
        defaults.setProperty(KEY_DEFAULT_MAP, DEFAULT_MAP);
        defaults.setProperty(KEY_MAX_PLAYERS, DEFAULT_MAX_PLAYERS);
        defaults.setProperty(KEY_PASSWORD, "");
        defaults.setProperty(KEY_FRIENDLY_FIRE, DEFAULT_FRIENDLY_FIRE);
        defaults.setProperty(KEY_SERVER_PORT, DEFAULT_PORT);
        // This key is written as a literal rather than through a key constant, with the value
        // "N/A".
        defaults.setProperty("launcher-memory", "N/A");
        return defaults;
    }
}
