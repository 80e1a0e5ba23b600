package launcher.models;

/**
 * How players reach a server. A DEDICATED connection needs a dedicated IP (ServerConfig.isValid).
 */
public enum ConnectionType {
    DEDICATED
}
