package launcher.core.cs2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Installs the CS2 dedicated server with SteamCMD, which must be on the PATH.
 */
public class SteamCMDManager {

    private static final Logger LOGGER = Logger.getLogger(SteamCMDManager.class.getName());

    /**
     * Runs SteamCMD to install or update app 730 into serverDir, handing each line it prints to
     * status.
     *
     * @throws IOException when SteamCMD is not found, times out or ends with an unexpected code
     */
    public void installCS2DedicatedServer(Path serverDir, Consumer<String> status) throws IOException {
        Path steamCmd = findSteamCmd();
        List<String> command = List.of(steamCmd.toString(),
                "+force_install_dir", serverDir.toAbsolutePath().toString(),
                "+login", "anonymous",
                "+app_update", String.valueOf(CS2Constants.CS2_DEDICATED_SERVER_APP_ID), "validate",
                "+quit");
        LOGGER.info("Running SteamCMD: " + command);

        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read on its own thread so the timeout below still applies when SteamCMD
        // stops printing.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.isBlank()) {
                        status.accept(line.trim());
                    }
                }
            } catch (IOException e) {
                LOGGER.fine("SteamCMD output closed: " + e.getMessage());
            }
        }, "steamcmd-output");
        reader.setDaemon(true);
        reader.start();

        try {
            if (!process.waitFor(CS2Constants.STEAMCMD_INSTALL_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new IOException("SteamCMD timed out after "
                        + CS2Constants.STEAMCMD_INSTALL_TIMEOUT_MINUTES + " minutes");
            }
            reader.join(TimeUnit.SECONDS.toMillis(5));
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("SteamCMD was interrupted", e);
        }

        int exitCode = process.exitValue();
        if (exitCode != CS2Constants.STEAMCMD_SUCCESS && exitCode != CS2Constants.STEAMCMD_NO_UPDATE_NEEDED) {
            throw new IOException("SteamCMD failed with exit code " + exitCode);
        }
    }

    private Path findSteamCmd() throws IOException {
        String name = System.getProperty("os.name").toLowerCase().contains("win") ? "steamcmd.exe" : "steamcmd";
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                Path candidate = Path.of(dir, name);
                if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                    return candidate;
                }
            }
        }
        throw new IOException("SteamCMD not found: install it and put " + name + " on the PATH");
    }
}
