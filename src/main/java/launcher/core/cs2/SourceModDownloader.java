package launcher.core.cs2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.DoubleConsumer;
import java.util.logging.Logger;

/**
 * Downloads Metamod:Source and SourceMod into a dedicated server and makes the server load
 * Metamod. The archive addresses can be set with the system properties
 * {@value #METAMOD_URL_PROPERTY} and {@value #SOURCEMOD_URL_PROPERTY}.
 */
public class SourceModDownloader {

    private static final Logger LOGGER = Logger.getLogger(SourceModDownloader.class.getName());

    public static final String METAMOD_URL_PROPERTY = "launcher.metamod.url";
    public static final String SOURCEMOD_URL_PROPERTY = "launcher.sourcemod.url";
    private static final String METAMOD_SEARCH_PATH = "Game\tcsgo/addons/metamod";

    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(30))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * Downloads Metamod:Source for this OS and unpacks it into serverDir/game/csgo.
     */
    public void downloadMetamod(Path serverDir, DoubleConsumer progress) throws IOException {
        downloadAndExtract(System.getProperty(METAMOD_URL_PROPERTY,
                "https://www.metamodsource.net/latest.php?version=2.0&os=" + osName()), serverDir, progress);
    }

    /**
     * Downloads SourceMod for this OS and unpacks it into serverDir/game/csgo.
     */
    public void downloadSourceMod(Path serverDir, DoubleConsumer progress) throws IOException {
        downloadAndExtract(System.getProperty(SOURCEMOD_URL_PROPERTY,
                "https://www.sourcemod.net/latest.php?version=1.12&os=" + osName()), serverDir, progress);
    }

    /**
     * Adds the Metamod search path just before the first "Game csgo" line of gameinfo.gi, once.
     */
    public void patchGameInfoForDedicatedServer(Path serverDir) throws IOException {
        Path gameInfo = serverDir.resolve("game/csgo/gameinfo.gi");
        List<String> lines = Files.readAllLines(gameInfo);
        if (lines.stream().anyMatch(line -> line.contains("csgo/addons/metamod"))) {
            return;
        }
        List<String> patched = new ArrayList<>();
        boolean added = false;
        for (String line : lines) {
            if (!added && line.trim().matches("Game\\s+csgo")) {
                // Keeps the indentation of the line it goes before.
                patched.add(line.substring(0, line.indexOf("Game")) + METAMOD_SEARCH_PATH);
                added = true;
            }
            patched.add(line);
        }
        if (!added) {
            throw new IOException("No 'Game csgo' search path in " + gameInfo);
        }
        Files.write(gameInfo, patched);
        LOGGER.info("Patched " + gameInfo + " for Metamod:Source");
    }

    private String osName() {
        return System.getProperty("os.name").toLowerCase().contains("win") ? "windows" : "linux";
    }

    private void downloadAndExtract(String url, Path serverDir, DoubleConsumer progress) throws IOException {
        Path targetDir = serverDir.resolve("game/csgo");
        Files.createDirectories(targetDir);
        Path archive = Files.createTempFile(serverDir, "download", ".archive");
        try {
            download(url, archive, progress);
            extract(archive, targetDir);
        } finally {
            Files.deleteIfExists(archive);
        }
    }

    private void download(String url, Path target, DoubleConsumer progress) throws IOException {
        LOGGER.info("Downloading " + url);
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMinutes(10))
                .GET()
                .build();
        try {
            HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() != 200) {
                response.body().close();
                throw new IOException("Download failed: HTTP " + response.statusCode() + " from " + url);
            }
            long length = response.headers().firstValueAsLong("Content-Length").orElse(-1);
            try (InputStream in = response.body(); OutputStream out = Files.newOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        progress.accept(Math.min(1.0, (double) total / length));
                    }
                }
            }
            progress.accept(1.0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Download interrupted", e);
        }
    }

    private void extract(Path archive, Path targetDir) throws IOException {
        Process process = new ProcessBuilder("tar", "-xf", archive.toAbsolutePath().toString(),
                "-C", targetDir.toAbsolutePath().toString())
                .redirectErrorStream(true)
                .start();
        try {
            if (!process.waitFor(CS2Constants.ARCHIVE_EXTRACT_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new IOException("Extracting " + archive.getFileName() + " timed out");
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("Extraction interrupted", e);
        }
        if (process.exitValue() != 0) {
            String output = new String(process.getInputStream().readAllBytes()).trim();
            throw new IOException("tar failed with exit code " + process.exitValue() + ": " + output);
        }
    }
}
