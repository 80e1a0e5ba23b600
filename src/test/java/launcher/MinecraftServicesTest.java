/*
 * Runs Minecraft server creation against a version manifest, a version file and a server jar
 * served by FxTest's local HTTP server. The server's address reaches MinecraftVersionManifest and
 * ModLoaderVersionManifest through system properties. The first test goes from the summary through
 * the EULA dialog to the files on disk, then launches the server with a java script that records
 * its arguments. The second checks how unknown versions, missing downloads, broken JSON and HTTP
 * errors are reported or replaced by fallbacks.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import launcher.core.LauncherService;
import launcher.core.NetworkUtils;
import launcher.core.minecraft.MinecraftApiException;
import launcher.core.minecraft.MinecraftVersionManifest;
import launcher.core.minecraft.ModLoaderVersionManifest;
import launcher.models.Game;
import launcher.models.GameMode;
import launcher.models.MinecraftServerConfig;
import launcher.models.ModLoader;

/**
 * Creating a Minecraft server from the summary, and the version data it rests on.
 */
class MinecraftServicesTest extends FxTest {

    /**
     * Bytes served as server.jar; the downloaded file is compared with them byte for byte, and
     * their length is the size given in the version file.
     */
    private static final byte[] JAR = "stand-in server jar".getBytes();

    @Test
    void j15CreateMinecraftServerFromSummary() throws Exception {
        // BASE in each served body is replaced by the server's address, which chains the manifest
        // to the version file and the version file to the jar on the same server.
        String base = serve("/manifest.json",
                "{\"versions\":[{\"id\":\"1.21.4\",\"type\":\"release\",\"url\":\"BASE/v/1.21.4.json\"}]}",
                "/v/1.21.4.json", "{\"downloads\":{\"server\":{\"size\":" + JAR.length + ",\"url\":\"BASE/server.jar\"}}}",
                "/server.jar", JAR);
        System.setProperty(MinecraftVersionManifest.MANIFEST_URL_PROPERTY, base + "/manifest.json");
        MinecraftServerConfig config = (MinecraftServerConfig) fxGet(() -> app.createConfigForGame(Game.MINECRAFT));
        config.setVersion("1.21.4");
        config.setGameMode(GameMode.MODS);
        // launcher-memory is a launcher setting: it should reach launcher.properties but not
        // server.properties.
        config.setAdvancedSetting("difficulty", "hard");
        config.setAdvancedSetting("launcher-memory", "3G");
        fx(() -> app.showSummary());
        // The summary's first text field is the server name.
        fx(() -> nodes(stage, javafx.scene.control.TextField.class).get(0).setText("Survival World"));

        clickLater("Create Server");
        // Creation waits for the EULA dialog, and Accept lets it go on and write eula=true.
        answer("EULA Agreement Required", "Accept");
        waitForText("Server created successfully! connect " + NetworkUtils.getLocalIPAddress() + ":25565");
        assertTrue(screenText().contains("Create Another"));
        assertTrue(screenText().contains("Home"));

        // The space in the name becomes an underscore in the folder name, while
        // launcher.properties keeps the name as typed.
        Path dir = SERVERS.resolve("minecraft/Survival_World");
        assertArrayEquals(JAR, Files.readAllBytes(dir.resolve("server.jar")));
        assertTrue(read(dir.resolve("eula.txt")).contains("eula=true"));
        Properties server = load(dir.resolve("server.properties"));
        assertEquals("hard", server.getProperty("difficulty"));
        assertEquals("25565", server.getProperty("server-port"));
        assertEquals(null, server.getProperty("launcher-memory"));
        Properties launcher = load(dir.resolve("launcher.properties"));
        assertEquals("minecraft", launcher.getProperty("game"));
        assertEquals("Survival World", launcher.getProperty("server-name"));
        assertEquals("1.21.4", launcher.getProperty("version"));
        assertEquals("MODS", launcher.getProperty("game-mode"));
        assertEquals("3G", launcher.getProperty("launcher-memory"));

        // A java on the test PATH that notes its arguments in its working folder.
        Path java = write(Path.of("target/test-bin/java"), "#!/bin/bash\necho \"$*\" > launched.tmp && mv launched.tmp launched\n");
        Files.setPosixFilePermissions(java, PosixFilePermissions.fromString("rwxr-xr-x"));
        try {
            click("Run Server");
            waitForText("Minecraft server started (Max Mem: 3G).");
            waitUntil(() -> Files.exists(dir.resolve("launched")), "the server's launch");
        } finally {
            // Removed even when the run fails, so no later test runs this script as java.
            Files.delete(java);
        }
        // The memory comes from launcher-memory, and the jar is named relative to the server
        // folder, which the file's location shows is the working folder.
        assertEquals("-Xmx3G -jar server.jar nogui\n", read(dir.resolve("launched")));
    }

    @Test
    void manifestErrorsAreReported() throws Exception {
        // Version 1.0 has only a client download, and broken.json is cut off in the middle of its
        // JSON.
        String base = serve("/manifest.json", "{\"versions\":["
                + "{\"id\":\"1.0\",\"type\":\"release\",\"url\":\"BASE/v/1.0.json\"}]}",
                "/v/1.0.json", "{\"downloads\":{\"client\":{\"size\":10,\"url\":\"BASE/client.jar\"}}}",
                "/broken.json", "{\"versions\":");
        System.setProperty(MinecraftVersionManifest.MANIFEST_URL_PROPERTY, base + "/manifest.json");
        MinecraftVersionManifest manifest = new MinecraftVersionManifest();
        // A version missing from the manifest.
        assertTrue(assertThrows(MinecraftApiException.class, () -> manifest.getServerJarUrl("2.0"))
                .getMessage().contains("Unknown Minecraft version: 2.0"));
        assertTrue(assertThrows(MinecraftApiException.class, () -> manifest.getServerJarUrl("1.0"))
                .getMessage().contains("No server download"));

        System.setProperty(MinecraftVersionManifest.MANIFEST_URL_PROPERTY, base + "/broken.json");
        // With an unparsable manifest, getLatestVersion returns 1.21.1 instead of throwing.
        assertEquals("1.21.1", new LauncherService().getLatestVersion(Game.MINECRAFT));
        System.setProperty(ModLoaderVersionManifest.FABRIC_META_URL_PROPERTY, base);
        // No loader path is served, so the 404 gives an empty list instead of an exception.
        assertEquals(List.of(), new LauncherService().getModLoaderVersions(ModLoader.FABRIC, "1.21.4"));

        // A manifest that is not served makes creation fail with the HTTP status in its message.
        System.setProperty(MinecraftVersionManifest.MANIFEST_URL_PROPERTY, base + "/missing.json");
        MinecraftServerConfig config = (MinecraftServerConfig) fxGet(() -> app.createConfigForGame(Game.MINECRAFT));
        config.setVersion("1.21.4");
        config.setGameMode(GameMode.VANILLA);
        fx(() -> app.showSummary());
        clickLater("Create Server");
        answer("EULA Agreement Required", "Accept");
        waitForText("Failed: Minecraft API error: HTTP 404");
    }
}
