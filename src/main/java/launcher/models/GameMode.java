package launcher.models;

import lombok.Getter;

/**
 * Server game mode configuration.
 * 
 * Defines how the server is configured with mods/plugins support.
 * Not all games support all modes.
 * 
 * Uses Lombok @Getter to reduce boilerplate code.
 */
@Getter
public enum GameMode {
    /**
     * toString returns the display name. Each game decides which modes it honours; for example,
     * CS2 checks only PLUGINS.
     */
    VANILLA("Vanilla", "Pure game server without modifications"),
    MODS("Mods", "Server with game modifications"),
    PLUGINS("Plugins", "Server with plugins (server-side enhancements)"),
    PLUGINS_AND_MODS("Plugins & Mods", "Server with both plugins and mods");
    
    private final String displayName;
    private final String description;
    
    GameMode(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }
    
    @Override
    public String toString() {
        return displayName;
    }
}
