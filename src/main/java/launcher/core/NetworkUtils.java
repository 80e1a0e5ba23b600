package launcher.core;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Network utilities for retrieving local IP address and formatting connection strings.
 */
public class NetworkUtils {

    /**
     * Gets the local site-local IPv4 address, falling back to the local host address or 127.0.0.1.
     */
    public static String getLocalIPAddress() throws NetworkException {
        try {
            // Get all network interfaces
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                
                // Skip loopback and inactive interfaces
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                
                // Get IP addresses for this interface
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    
                    // Skip loopback, non-site-local and IPv6 addresses
                    if (address.isLoopbackAddress() ||
                        !address.isSiteLocalAddress() ||
                        address.getHostAddress().indexOf(':') != -1) {
                        continue;
                    }
                    
                    // Found valid IPv4 address
                    return address.getHostAddress();
                }
            }
            
            // Fallback: try InetAddress.getLocalHost()
            InetAddress localhost = InetAddress.getLocalHost();
            // getLocalHost can resolve to a loopback address when the host name maps to 127.0.0.1.
            // That case falls through to the literal below.
            if (!localhost.isLoopbackAddress()) {
                return localhost.getHostAddress();
            }
            
            // Last resort
            return "127.0.0.1";
            
        } catch (SocketException | UnknownHostException e) {
            throw new NetworkException("Failed to determine local IP address", e);
        }
    }

    /**
     * Formats a connection string as ip:port.
     * 
     * @param ipAddress Internal IP address
     * @param port The server port
     * @return the address and port joined by a colon
     */
    public static String formatConnectionString(String ipAddress, int port) {
        return ipAddress + ":" + port;
    }

    /**
     * Formats a CS2 client connection command.
     */
    public static String formatCS2ConnectCommand(String ipAddress, int port) {
        return "connect " + formatConnectionString(ipAddress, port);
    }

    public static class NetworkException extends Exception {
        public NetworkException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
