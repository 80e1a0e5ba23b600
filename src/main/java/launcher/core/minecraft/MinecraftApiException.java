package launcher.core.minecraft;

/**
 * Any failure to fetch or read version data: network, HTTP status, JSON, an unknown version or a
 * version without a server download.
 */
public class MinecraftApiException extends Exception {

    public MinecraftApiException(String message) {
        super(message);
    }

    public MinecraftApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
