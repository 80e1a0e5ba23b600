/*
 * Creates a vanilla Minecraft Java server folder on a background thread. It makes the directory,
 * asks the version manifest for the chosen version's server JAR URL and size, streams the JAR into
 * server.jar while reporting progress, then writes the EULA acceptance and server.properties.
 * Progress runs from 0.05 to 1.0, and the download fills 0.15 to 0.85 in proportion to the bytes
 * read. Failures become failure results chosen by exception type, so the future itself never
 * fails. The creator also reports that a EULA applies and returns its URL.
 */
package launcher.core.creator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import launcher.core.ServerManager;
import launcher.core.minecraft.EulaManager;
import launcher.core.minecraft.MinecraftApiException;
import launcher.core.minecraft.MinecraftServerProperties;
import launcher.core.minecraft.MinecraftVersionManifest;
import launcher.models.CreationResult;
import launcher.models.Game;
import launcher.models.GameMode;
import launcher.models.MinecraftServerConfig;
import launcher.models.ServerConfig;

/**
 * Minecraft-specific server creator.
 * Handles downloading vanilla Minecraft Java Edition server JARs.
 */
public class MinecraftServerCreator implements GameServerCreator {

    private static final String EULA_URL = "https://www.minecraft.net/eula";

    private final MinecraftVersionManifest versionManifest;
    private final MinecraftServerProperties propertiesGenerator;
    private final EulaManager eulaManager;
    private final HttpClient httpClient;

    public MinecraftServerCreator() {
        this.versionManifest = new MinecraftVersionManifest();
        this.propertiesGenerator = new MinecraftServerProperties();
        this.eulaManager = new EulaManager();
        // One client serves every download from this creator. The 30-second limit covers
        // connecting only, and NORMAL follows redirects except from HTTPS to HTTP.
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(30))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    @Override
    public CompletableFuture<CreationResult> createServer(
            ServerConfig config,
            Consumer<CreationProgress> progressCallback) {

        // No executor is given, so this runs on the common ForkJoinPool and every progress
        // callback fires from that thread.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Step 1: Create server directory (5%)
                progressCallback.accept(new CreationProgress(
                        0.05, "Creating server directory...",
                        CreationProgress.CreationPhase.PREPARING));
                Path serverDir = createServerDirectory(config);

                // Step 2: Get version download URL (10%)
                progressCallback.accept(new CreationProgress(
                        0.10, "Fetching version information...",
                        CreationProgress.CreationPhase.DOWNLOADING));
                String serverJarUrl = versionManifest.getServerJarUrl(config.getVersion());
                // The size is used only to scale progress. A size of zero or less still lets the
                // download run, but with no progress updates during it.
                long expectedSize = versionManifest.getServerJarSize(config.getVersion());

                // Step 3: Download server JAR (15-85%, largest portion)
                progressCallback.accept(new CreationProgress(
                        0.15, "Downloading server JAR...",
                        CreationProgress.CreationPhase.DOWNLOADING));
                downloadServerJar(serverJarUrl, serverDir, expectedSize, progressCallback);

                // Step 4: Accept EULA (90-95%)
                progressCallback.accept(new CreationProgress(
                        0.90, "Writing EULA acceptance...",
                        CreationProgress.CreationPhase.CONFIGURING));
                // The EULA file is written only after the JAR downloads without an exception, so a
                // failed download leaves no acceptance on disk.
                eulaManager.acceptEula(serverDir);

                // Step 5: Generate server.properties (95-100%)
                progressCallback.accept(new CreationProgress(
                        0.95, "Generating server configuration...",
                        CreationProgress.CreationPhase.CONFIGURING));
                propertiesGenerator.generate(serverDir, config);

                // Step 6: Done (100%)
                progressCallback.accept(new CreationProgress(
                        1.0, "Server created successfully!",
                        CreationProgress.CreationPhase.FINALIZING));

                return CreationResult.success(serverDir);

            } catch (MinecraftApiException e) {
                // Each catch keeps the exception as the result's cause and adds its message after
                // a category label.
                return CreationResult.failure("Minecraft API error: " + e.getMessage(), e);
            } catch (IOException e) {
                return CreationResult.failure("File operation failed: " + e.getMessage(), e);
            } catch (Exception e) {
                return CreationResult.failure("Unexpected error: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Creates the server directory.
     */
    private Path createServerDirectory(ServerConfig config) throws IOException {
        String serverName = config.getServerName();

        if (serverName == null || serverName.isBlank()) {
            // The generated name is used only for the folder. Unlike the CS2 creator, it is not
            // stored back into the config.
            serverName = "server-" + System.currentTimeMillis();
        }

        // Sanitize server name for directory
        serverName = serverName.replaceAll("[^a-zA-Z0-9_-]", "_");

        // The name is sanitized the same way as in the CS2 creator. For example, "Survival 1.20"
        // becomes Survival_1_20.
        Path serverDir = ServerManager.getGameDir(Game.MINECRAFT).resolve(serverName);
        Files.createDirectories(serverDir);

        return serverDir;
    }

    /**
     * Downloads the server JAR with progress reporting.
     */
    private void downloadServerJar(
            String url,
            Path serverDir,
            long expectedSize,
            Consumer<CreationProgress> progressCallback) throws IOException {

        // This request has a 10-minute timeout, on top of the client's 30-second connect limit.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .timeout(Duration.ofMinutes(10))
                .build();

        try {
            HttpResponse<InputStream> response = httpClient.send(
                    request,
                    HttpResponse.BodyHandlers.ofInputStream()
            );

            if (response.statusCode() != 200) {
                // The unread body stream is closed before throwing, so the connection is released.
                response.body().close();
                throw new IOException("Failed to download server JAR: HTTP "
                        + response.statusCode());
            }

            Path jarFile = serverDir.resolve("server.jar");

            try (InputStream inputStream = response.body()) {
                byte[] buffer = new byte[8192];
                long totalRead = 0;

                // newOutputStream truncates any existing server.jar. A read or write failure
                // partway through leaves the partial file in place.
                try (var outputStream = Files.newOutputStream(jarFile)) {
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalRead += bytesRead;

                        // Update progress (15% to 85%)
                        if (expectedSize > 0) {
                            // For example, 35 MB read out of an expected 50 MB gives 0.7, and 0.15
                            // + 0.7 × 0.70 = 0.64.
                            double downloadProgress = (double) totalRead / expectedSize;
                            double overallProgress = 0.15 + (downloadProgress * 0.70);

                            // The cap holds progress at 0.85 if more bytes arrive than the
                            // manifest size. The callback fires after every read of up to 8192
                            // bytes, and the MB figures divide by 1,000,000.
                            progressCallback.accept(new CreationProgress(
                                    Math.min(overallProgress, 0.85),
                                    String.format("Downloading... %.1f MB / %.1f MB",
                                            totalRead / 1_000_000.0,
                                            expectedSize / 1_000_000.0),
                                    CreationProgress.CreationPhase.DOWNLOADING
                            ));
                        }
                    }
                }
            }

        } catch (InterruptedException e) {
            // The interrupt flag is set again before wrapping, so code further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException("Download interrupted", e);
        }
    }

    @Override
    public boolean validateConfig(ServerConfig config) {
        // Only a MinecraftServerConfig that is valid, is for Minecraft and is in VANILLA mode
        // passes. Any other config type is rejected outright.
        if (config instanceof MinecraftServerConfig mcConfig) {
            return mcConfig.isValid()
                    && mcConfig.getGame() == Game.MINECRAFT
                    && mcConfig.getGameMode() == GameMode.VANILLA;
        }
        return false;
    }

    @Override
    public boolean requiresEulaAcceptance() {
        return true;
    }

    @Override
    public String getEulaInfo() {
        return EULA_URL;
    }
}
