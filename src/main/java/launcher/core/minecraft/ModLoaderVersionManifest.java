package launcher.core.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;

import launcher.models.ModLoader;

/**
 * Lists mod loader versions for a Minecraft version. Only Fabric is served, from the Fabric meta
 * service, whose address can be set with the system property {@value #FABRIC_META_URL_PROPERTY}.
 */
public class ModLoaderVersionManifest {

    public static final String FABRIC_META_URL_PROPERTY = "launcher.fabric.meta-url";
    private static final String DEFAULT_FABRIC_META_URL = "https://meta.fabricmc.net";

    private final String fabricMetaUrl;

    public ModLoaderVersionManifest() {
        this.fabricMetaUrl = System.getProperty(FABRIC_META_URL_PROPERTY, DEFAULT_FABRIC_META_URL);
    }

    /**
     * Returns the loader versions for the Minecraft version, in the service's order.
     */
    public List<String> getLoaderVersions(ModLoader loader, String minecraftVersion) throws MinecraftApiException {
        if (loader != ModLoader.FABRIC) {
            throw new MinecraftApiException("No version source for " + loader.getDisplayName());
        }
        JsonElement entries = MinecraftVersionManifest.fetchJson(
                fabricMetaUrl + "/v2/versions/loader/" + minecraftVersion);
        List<String> versions = new ArrayList<>();
        try {
            for (JsonElement entry : entries.getAsJsonArray()) {
                versions.add(entry.getAsJsonObject().getAsJsonObject("loader").get("version").getAsString());
            }
        } catch (IllegalStateException | NullPointerException e) {
            throw new MinecraftApiException("Unexpected Fabric loader list for " + minecraftVersion, e);
        }
        return versions;
    }
}
