package launcher.models;

import lombok.Getter;

/**
 * Minecraft mod loaders.
 * 
 * Uses Lombok @Getter to reduce boilerplate code.
 */
@Getter
public enum ModLoader {
    /**
     * toString returns the display name, such as "Fabric", not the constant name.
     */
    FABRIC("Fabric"),
    FORGE("Forge"),
    NEOFORGE("NeoForge");
    
    private final String displayName;
    
    ModLoader(String displayName) {
        this.displayName = displayName;
    }
    
    @Override
    public String toString() {
        return displayName;
    }
}
