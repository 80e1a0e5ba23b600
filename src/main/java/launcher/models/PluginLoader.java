package launcher.models;

import lombok.Getter;

/**
 * Minecraft plugin server loaders.
 * 
 * Uses Lombok @Getter to reduce boilerplate code.
 */
@Getter
public enum PluginLoader {
    /**
     * toString returns the display name, such as "Paper", not the constant name.
     */
    PAPER("Paper"),
    SPIGOT("Spigot"),
    PURPUR("Purpur");
    
    private final String displayName;
    
    PluginLoader(String displayName) {
        this.displayName = displayName;
    }
    
    @Override
    public String toString() {
        return displayName;
    }
}
