package launcher.models;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;

/**
 * Abstract base class for all game-specific server configurations.
 * 
 * Contains the main configuration fields including:
 * - Version (game-specific format)
 * - Connection type and IP
 * - Game mode (mods/plugins support)
 * - Network settings (port)
 * - Advanced settings (game-specific properties)
 * 
 * Uses Lombok @Getter and @Setter to reduce boilerplate code.
 */
@Getter
@Setter
public abstract class ServerConfig {
    // Basic configuration
    protected String version;
    protected GameMode gameMode;
    protected ConnectionType connectionType;
    protected String dedicatedIp;
    protected int port;
    protected String serverName;
    
    // Advanced/game-specific settings (key-value pairs)
    protected final Properties advancedSettings = new Properties();
    
    /**
     * Protected constructor for ServerConfig.
     * Initializes port with game-specific default.
     */
    protected ServerConfig() {
        // Calls an abstract method before subclass fields are initialised. Overrides must return a
        // constant and must not read instance fields.
        this.port = getDefaultPort();
    }
    
    /**
     * Returns the game this configuration is for.
     * 
     * @return game enum value
     */
    public abstract Game getGame();
    
    /**
     * Returns the default port for this game.
     * 
     * @return default port number
     */
    public abstract int getDefaultPort();
    
    /**
     * Validates the configuration.
     * Basic validation - subclasses can override for game-specific rules.
     * 
     * @return true if configuration is valid
     */
    public boolean isValid() {
        // A dedicated IP is required only for ConnectionType.DEDICATED. Port, serverName and
        // gameMode are not checked here.
        return version != null
            && connectionType != null
            && (connectionType != ConnectionType.DEDICATED || dedicatedIp != null);
    }
    
    /**
     * Port as String for UI binding.
     * 
     * @return port as string
     */
    public String getPortToString() {
        return String.valueOf(port);
    }
    
    /**
     * Adds an advanced/custom setting.
     * 
     * @param key setting key
     * @param value setting value
     */
    public void setAdvancedSetting(String key, String value) {
        // Properties throws NullPointerException for a null key or value. A repeated key
        // overwrites the earlier value.
        advancedSettings.setProperty(key, value);
    }
    
    /**
     * Helper method for subclasses to build toString()
     * @return StringBuilder with base class fields
     */
    protected StringBuilder toStringBuilder() {
        // Leaves the brace open so subclasses can append their own fields before closing it.
        return new StringBuilder(getClass().getSimpleName())
            .append("{")
            .append("version='").append(version).append('\'')
            .append(", gameMode=").append(gameMode)
            .append(", connectionType=").append(connectionType)
            .append(", dedicatedIp='").append(dedicatedIp).append('\'')
            .append(", port=").append(port)
            .append(", serverName='").append(serverName).append('\'');
    }
    
    @Override
    public String toString() {
        return toStringBuilder().append('}').toString();
    }
}
