package launcher.models;

import lombok.Getter;

/**
 * Enum representing supported games in the launcher.
 * 
 * Uses Lombok @Getter to reduce boilerplate code.
 */
@Getter
public enum Game {
    /**
     * toString returns the display name, so logs and string concatenation show "Counter-Strike 2".
     * Use name() or identifier for stable keys.
     */
    MINECRAFT("Minecraft", "minecraft", true),
    CS2("Counter-Strike 2", "cs2", true),
    UNTURNED("Unturned", "unturned", false); // Not yet implemented
    
    private final String displayName;
    private final String identifier;
    private final boolean enabled;
    
    Game(String displayName, String identifier, boolean enabled) {
        this.displayName = displayName;
        this.identifier = identifier;
        this.enabled = enabled;
    }
    
    /**
     * Returns the display name for UI purposes.
     * 
     * @return user-friendly game name
     */
    @Override
    public String toString() {
        return displayName;
    }
}
