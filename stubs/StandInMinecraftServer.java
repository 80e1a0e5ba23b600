// Stand-in for the Minecraft Java Edition server jar, for tries and tests only: stubs/serve builds
// it into the server.jar of the stand-in download site. Like the real server it refuses to start
// until eula.txt says eula=true, reads server.properties, listens on its server-port and runs until
// a "stop" line on its input or the end of the process. It plays no game.
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class StandInMinecraftServer {
    public static void main(String[] args) throws Exception {
        Properties eula = new Properties();
        if (Files.exists(Path.of("eula.txt"))) {
            eula.load(new FileReader("eula.txt"));
        }
        if (!"true".equals(eula.getProperty("eula"))) {
            System.out.println("You need to agree to the EULA in order to run the server. Go to eula.txt for more info.");
            System.exit(1);
        }
        Properties properties = new Properties();
        if (Files.exists(Path.of("server.properties"))) {
            properties.load(new FileReader("server.properties"));
        }
        int port = Integer.parseInt(properties.getProperty("server-port", "25565"));
        System.out.println("Starting stand-in Minecraft server on *:" + port + " (difficulty "
                + properties.getProperty("difficulty", "normal") + ", max memory "
                + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB)");
        try (ServerSocket socket = new ServerSocket(port)) {
            System.out.println("Done! For help, type \"help\"");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
                System.out.println("Unknown command: " + line);
            }
            if (line == null) {
                // No console (input closed): run until the process is ended.
                Thread.sleep(Long.MAX_VALUE);
            }
            System.out.println("Stopping the server");
        }
    }
}
