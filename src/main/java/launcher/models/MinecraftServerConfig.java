/*
 * Holds Minecraft server settings: the chosen mod and plugin loaders and their versions, on top of
 * the shared base fields. The game mode decides which loader is needed, and a config is valid only
 * if the base checks pass and a mode is set.
 */
package launcher.models;

import launcher.AppConstants;
import lombok.Getter;
import lombok.Setter;

/**
 * Minecraft-specific server configuration.
 * 
 * Supports Mods and Plugins (Paper/Spigot/Purpur).
 * Reduces boilerplate using Lombok.
 */
@Getter
@Setter
public class MinecraftServerConfig extends ServerConfig {
    
    // Mods configuration
    private ModLoader modLoader;
    private String modLoaderVersion;
    
    // Plugins configuration
    private PluginLoader pluginLoader;
    private String pluginLoaderVersion;
    
    @Override
    public Game getGame() {
        return Game.MINECRAFT;
    }
    
    @Override
    public int getDefaultPort() {
        // The base constructor calls this before this class's fields are set, so it returns only a
        // constant.
        return AppConstants.DEFAULT_MINECRAFT_PORT;
    }
    
    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        // GameMode must be selected
        return gameMode != null;
    }

    // Convenience methods
    public boolean requiresModLoader() {
        // PLUGINS_AND_MODS makes both this and requiresPluginLoader true; VANILLA or a null mode
        // makes both false.
        return gameMode == GameMode.MODS || gameMode == GameMode.PLUGINS_AND_MODS;
    }
    
    public boolean requiresPluginLoader() {
        return gameMode == GameMode.PLUGINS || gameMode == GameMode.PLUGINS_AND_MODS;
    }

    @Override
    public String toString() {
        // toStringBuilder leaves the brace open, so it is closed after the Minecraft fields.
        return toStringBuilder()
            .append(", modLoader=").append(modLoader)
            .append(", modLoaderVersion='").append(modLoaderVersion).append('\'')
            .append(", pluginLoader=").append(pluginLoader)
            .append(", pluginLoaderVersion='").append(pluginLoaderVersion).append('\'')
            .append('}')
            .toString();
    }
}
