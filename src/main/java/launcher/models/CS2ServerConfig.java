package launcher.models;

import java.nio.file.Path;

import launcher.AppConstants;
import lombok.Getter;
import lombok.Setter;

/**
 * CS2-specific server configuration.
 * 
 * Uses Lombok @Getter and @Setter to reduce boilerplate code.
 */
@Getter
@Setter
public class CS2ServerConfig extends ServerConfig {

    // CS2-specific fields
    private String defaultMap = "de_dust2";
    private int maxPlayers = 10;
    private String password = "";
    private boolean friendlyFire = false;
    /**
     * Lombok names this field's accessors isLanOnly() and setLanOnly(boolean).
     */
    private boolean isLanOnly = true;

    // SourceMod settings
    private Path sourcemodSourcePath;
    private Path sourcemodConfigPath;
    private boolean compileSourcemodPlugins = true;

    // Dedicated server
    private Path dedicatedServerPath;
    private boolean useDedicatedServer = false;
    
    /**
     * Default constructor for CS2ServerConfig.
     * Sets Steam version and VANILLA game mode as defaults.
     */
    public CS2ServerConfig() {
        super();
        // Setting version here lets the base isValid check on version pass without user input.
        this.version = "Steam Version (Latest)";
        this.gameMode = GameMode.VANILLA;
    }
    
    @Override
    public Game getGame() {
        return Game.CS2;
    }
    
    @Override
    public int getDefaultPort() {
        return AppConstants.DEFAULT_CS2_PORT;
    }
    
    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        // If plugins enabled, the SourceMod source path is required
        if (gameMode == GameMode.PLUGINS) {
            // Only PLUGINS requires the SourceMod path. MODS and PLUGINS_AND_MODS are not checked
            // here.
            return sourcemodSourcePath != null;
        }
        
        return true;
    }
    
    /**
     * Checks if SourceMod plugins are required.
     * 
     * @return true if PLUGINS mode is selected
     */
    public boolean requiresPlugins() {
        return gameMode == GameMode.PLUGINS;
    }
    
    /**
     * Sets the server password.
     * 
     * @param password the password (null or empty for no password)
     */
    public void setPassword(String password) {
        // Null is stored as "", so this setter never leaves the field null. Lombok generates no
        // setter of its own because this one exists.
        this.password = password != null ? password : "";
    }
    
    /**
     * Checks if server has a password.
     * 
     * @return true if password is set
     */
    public boolean hasPassword() {
        return password != null && !password.isEmpty();
    }
    
    /**
     * Gets the friendly fire value for server.cfg.
     * 
     * @return "1" if enabled, "0" if disabled
     */
    public String getFriendlyFireValue() {
        return friendlyFire ? "1" : "0";
    }
    
    /**
     * Gets the LAN value for server.cfg.
     * 
     * @return "1" if LAN only, "0" if public
     */
    public String getLanValue() {
        return isLanOnly ? "1" : "0";
    }
    
    @Override
    public String toString() {
        // The password appears only as "***" or as empty, never in plain text.
        return toStringBuilder()
            .append(", defaultMap='").append(defaultMap).append('\'')
            .append(", maxPlayers=").append(maxPlayers)
            .append(", password='").append(hasPassword() ? "***" : "").append('\'')
            .append(", friendlyFire=").append(friendlyFire)
            .append(", isLanOnly=").append(isLanOnly)
            .append(", sourcemodSourcePath=").append(sourcemodSourcePath)
            .append(", sourcemodConfigPath=").append(sourcemodConfigPath)
            .append(", compileSourcemodPlugins=").append(compileSourcemodPlugins)
            .append(", useDedicatedServer=").append(useDedicatedServer)
            .append(", dedicatedServerPath=").append(dedicatedServerPath)
            .append('}')
            .toString();
    }
}
