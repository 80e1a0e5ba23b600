/*
 * Drives CS2 server creation end to end through MainApp and ServerCreator, then checks the files
 * written under the servers folder and the processes started from them. Client-mode runs use a
 * script placed at the client executable's path under the test home. That script writes its
 * arguments beside itself and sleeps, so a test can read what the launcher passed.
 * Dedicated-server runs use a steamcmd that the steamCmd helper places in the test-bin folder.
 * Plugin runs fetch Metamod and SourceMod archives built from the stubs folder and served by
 * FxTest's local HTTP server, whose address is passed through system properties. The last two
 * tests call SteamCMDManager and SourceModDownloader directly.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import launcher.core.NetworkUtils;
import launcher.core.ServerCreator;
import launcher.core.cs2.SourceModDownloader;
import launcher.core.cs2.SteamCMDManager;
import launcher.models.CS2ServerConfig;
import launcher.models.CreationResult;
import launcher.models.Game;
import launcher.models.GameMode;

/**
 * Creating, saving and running CS2 servers, on a stand-in CS2 client and a stand-in SteamCMD.
 */
class Cs2Test extends FxTest {

    /**
     * Client install path under the test home; the first test deletes the .steam folder above it
     * so that creation starts with no client present.
     */
    private static final Path CLIENT = HOME.resolve(".steam/steam/steamapps/common/Counter-Strike Global Offensive");
    /**
     * Folder where the steamCmd helper places steamcmd; steamCmdExitCodesDecide deletes the script
     * from here to reach the missing-SteamCMD case.
     */
    private static final Path TEST_BIN = Path.of("target/test-bin");
    /**
     * Made absolute because a relative target of a symbolic link is resolved from the link's own
     * folder, so the steamcmd link in target/test-bin would otherwise lead nowhere.
     */
    private static final Path STUBS = Path.of("stubs").toAbsolutePath();

    @Test
    void j16ClientServerTakesTheChosenSettingsAndRuns() throws Exception {
        // Clearing any client left by an earlier run makes the first Create Server below fail with
        // the missing-installation message.
        deleteTree(HOME.resolve(".steam"));
        // The config object is kept so the test can check afterwards that the dialog's changes
        // were written back into this same instance.
        CS2ServerConfig config = (CS2ServerConfig) fxGet(() -> app.createConfigForGame(Game.CS2));
        fx(() -> app.showCS2Config());
        fx(() -> {
            this.<ComboBox<String>>control("Starting Map:").setValue("de_mirage");
            this.<TextField>control("Max Players:").setText("12");
            this.<TextField>control("Password (Optional):").setText("pa$$word");
        });
        // Moves on to the summary, which holds Configure Properties and the server name field.
        click("Next");

        // The dialog opened here is answered from the test thread, so the button is fired without
        // waiting on it.
        clickLater("Configure Properties");
        Stage dialog = waitForWindow("Server Configuration");
        // The dialog starts from the values chosen on the config screen, de_mirage and 12.
        ComboBox<String> map = fxGet(() -> control(dialog, "Starting Map:"));
        assertEquals("de_mirage", map.getValue());
        assertEquals("12", fxGet(() -> this.<TextField>control(dialog, "Max Players:").getText()));
        fx(() -> {
            map.setValue("de_inferno");
            // Internet mode should show up as sv_lan 0 in server.cfg and as cs2-lan=0 in
            // launcher.properties.
            this.<ComboBox<String>>control(dialog, "Server Mode:").setValue("Internet");
        });
        fireLater(dialog, "SAVE");
        // The summary repaints with the map saved in the dialog.
        waitForText("Starting Map:\nde_inferno");
        // The summary's first text field is the server name; 'lan' becomes the folder cs2/lan
        // checked below.
        fx(() -> nodes(stage, TextField.class).get(0).setText("lan"));

        click("Create Server");
        // With no cs2 executable under CLIENT, creation reports failure instead of writing a
        // server.
        waitForText("Failed: CS2 installation not found");
        // The script prints each argument on its own line into cs2.args next to itself, then
        // sleeps so that its process can be found while it runs.
        write(CLIENT.resolve("game/bin/linuxsteamrt64/cs2"), "#!/bin/bash\nprintf '%s\\n' \"$@\" > \"$0.args\"\nsleep 30\n");
        // The start script runs this file directly, so it needs the execute bit.
        Files.setPosixFilePermissions(CLIENT.resolve("game/bin/linuxsteamrt64/cs2"), PosixFilePermissions.fromString("rwxr-xr-x"));
        click("Create Server");
        // On success the message names the local address with port 27015.
        waitForText("Server created! Share this with players: connect " + NetworkUtils.getLocalIPAddress() + ":27015");

        Path dir = SERVERS.resolve("cs2/lan");
        String cfg = read(dir.resolve("game/csgo/cfg/server.cfg"));
        // The password keeps its dollar signs in server.cfg.
        assertTrue(cfg.contains("sv_lan 0 // Internet") && cfg.contains("sv_maxplayers 12")
                && cfg.contains("// Starting map: de_inferno") && cfg.contains("sv_password \"pa$$word\""), cfg);
        String script = read(dir.resolve("start_server.sh"));
        // Client mode runs the installed binary by its absolute path, quoted because the install
        // folder name contains spaces.
        assertTrue(script.contains("\"" + CLIENT.resolve("game/bin/linuxsteamrt64/cs2") + "\" -dedicated"), script);
        Properties launcher = load(dir.resolve("launcher.properties"));
        assertEquals("de_inferno", launcher.getProperty("cs2-default-map"));
        assertEquals("0", launcher.getProperty("cs2-lan"));
        assertEquals(CLIENT.toString(), launcher.getProperty("cs2-install-path"));
        assertTrue(read(dir.resolve("HOW_TO_CONNECT.txt")).contains("Server Password: pa$$word"));
        // The dialog's save wrote the new map into the config object held since the start of the
        // test.
        assertEquals("de_inferno", config.getDefaultMap());

        click("Run Server");
        waitForText("CS2 server script launched.");
        // A process whose command line contains 'sleep 30' exists only while the script runs,
        // which proves the launch happened.
        waitUntil(() -> ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains("sleep 30")),
                "the CS2 server");
        // The args file is written by the script in the background, so it is waited for
        // separately.
        waitUntil(() -> Files.exists(CLIENT.resolve("game/bin/linuxsteamrt64/cs2.args")), "the CS2 server's arguments");
        // Each argument arrives as one line: the map and player count are the saved ones, and the
        // password reaches the binary with its dollar signs unexpanded.
        assertEquals(List.of("-dedicated", "-console", "-usercon", "+port", "27015", "+map", "de_inferno", "+maxplayers", "12",
                "+sv_lan", "0", "+tickrate", "128", "+sv_password", "pa$$word"),
                Files.readAllLines(CLIENT.resolve("game/bin/linuxsteamrt64/cs2.args")));

        // A config left at all its defaults, name included, can still be created; join blocks this
        // non-JavaFX thread until creation is done.
        CreationResult unnamed = new ServerCreator().createServer(new CS2ServerConfig(), p -> { }).join();
        assertTrue(unnamed.success(), unnamed.message());
    }

    @Test
    void savingACs2ServerRegeneratesItsFiles() throws Exception {
        // Only launcher.properties exists beforehand, with no start script and no server.cfg, so
        // the files checked later must come from the save.
        Path dir = SERVERS.resolve("cs2/saved");
        write(dir.resolve("launcher.properties"), "game=cs2\nserver-name=saved\ncs2-default-map=de_nuke\ncs2-maxplayers=10\n"
                + "cs2-lan=1\ncs2-install-path=" + CLIENT + "\n");
        // Opens the dashboard straight from the folder, skipping the server list.
        fx(() -> app.showServerDashboard(dir));
        clickLater("CONFIGURE");
        Stage dialog = waitForWindow("Server Configuration");
        fx(() -> {
            this.<TextField>control(dialog, "Server Port:").setText("27030");
            this.<TextField>control(dialog, "Max Players:").setText("16");
        });
        fireLater(dialog, "SAVE");
        // The dashboard shows the new port once the save has finished.
        waitForText("Port:\n27030");
        assertTrue(screenText().contains("Max Players:\n16"));

        String script = read(dir.resolve("start_server.sh"));
        // The script combines the new port and player count with the map and LAN flag read from
        // launcher.properties.
        assertTrue(script.contains("+port 27030 +map \"de_nuke\" +maxplayers 16 +sv_lan 1"), script);
        assertTrue(read(dir.resolve("game/csgo/cfg/server.cfg")).contains("sv_maxplayers 16"));
        assertEquals("27030", load(dir.resolve("launcher.properties")).getProperty("server-port"));
    }

    @Test
    void j17DedicatedServerWithPlugins() throws Exception {
        // Links the stubs' steamcmd into the test-bin folder for the dedicated-server download.
        steamCmd(null);
        Path work = Files.createDirectories(HOME.resolve("j17"));
        Path sourcemodTree = work.resolve("sourcemod");
        // Removed first so that cp -r creates sourcemodTree itself, rather than copying into a
        // leftover folder of that name as a subfolder.
        deleteTree(sourcemodTree);
        run("cp", "-r", STUBS.resolve("sourcemod").toString(), sourcemodTree.toString());
        // Adds the stubs' spcomp to the SourceMod tree so that the served archive carries a
        // compiler for the plugin step.
        Files.copy(STUBS.resolve("spcomp"), sourcemodTree.resolve("addons/sourcemod/scripting/spcomp"));
        // -C with '.' stores the folder's contents at the archive root instead of under the
        // folder's own name.
        run("tar", "-czf", work.resolve("mm.tar.gz").toString(), "-C", STUBS.resolve("metamod").toString(), ".");
        run("tar", "-czf", work.resolve("sm.tar.gz").toString(), "-C", sourcemodTree.toString(), ".");
        // Both archives come from one local server, and the returned base address goes into the
        // two download properties.
        String base = serve("/mm.tar.gz", Files.readAllBytes(work.resolve("mm.tar.gz")),
                "/sm.tar.gz", Files.readAllBytes(work.resolve("sm.tar.gz")));
        // Points SourceModDownloader's Metamod and SourceMod downloads at the local archives.
        System.setProperty(SourceModDownloader.METAMOD_URL_PROPERTY, base + "/mm.tar.gz");
        System.setProperty(SourceModDownloader.SOURCEMOD_URL_PROPERTY, base + "/sm.tar.gz");

        Path plugins = work.resolve("plugins");
        // good.sp has balanced braces and broken.sp lacks its closing brace, which gives one
        // success and one failure in the compile step.
        write(plugins.resolve("good.sp"), "public void OnPluginStart()\n{\n}\n");
        write(plugins.resolve("broken.sp"), "public void OnPluginStart()\n{\n");
        write(work.resolve("configs/plugin.cfg"), "sm_setting 1\n");
        CS2ServerConfig config = new CS2ServerConfig();
        config.setServerName("ded");
        config.setGameMode(GameMode.PLUGINS);
        config.setUseDedicatedServer(true);
        config.setSourcemodSourcePath(plugins);
        config.setSourcemodConfigPath(work.resolve("configs"));

        List<String> steps = new ArrayList<>();
        // Creation runs in the background, and each progress report's step text is recorded so the
        // SteamCMD output can be checked later.
        CompletableFuture<CreationResult> creation = new ServerCreator().createServer(config, p -> steps.add(p.currentStep()));
        // The results window appears while creation is still pending.
        Stage results = waitForWindow("Plugin Compilation Results");
        assertTrue(screenTextOf(results).contains("1 of 2 plugins compiled successfully."));
        // Continue Anyway lets creation finish with only the plugin that compiled.
        fx(() -> fire(results, "Continue Anyway"));
        CreationResult result = creation.join();
        assertTrue(result.success(), result.message());
        // SteamCMD's output lines are passed on as progress steps.
        assertTrue(steps.contains("Success! App '730' fully installed."));

        Path game = SERVERS.resolve("cs2/ded/game/csgo");
        // The binary installed by steamcmd lands under the server folder and keeps its execute
        // bit.
        assertTrue(Files.isExecutable(SERVERS.resolve("cs2/ded/game/bin/linuxsteamrt64/cs2")));
        assertTrue(Files.exists(game.resolve("addons/metamod/metaplugins.ini")));
        // The metamod search path is inserted directly above the 'Game csgo' line.
        assertTrue(read(game.resolve("gameinfo.gi")).contains("Game\tcsgo/addons/metamod\n\t\t\tGame\tcsgo\n"));
        assertTrue(Files.exists(game.resolve("addons/sourcemod/plugins/good.smx")));
        assertFalse(Files.exists(game.resolve("addons/sourcemod/plugins/broken.smx")));
        // The failed plugin's source is still copied into scripting, although no .smx is produced
        // for it.
        assertTrue(Files.exists(game.resolve("addons/sourcemod/scripting/broken.sp")));
        // The compiler's error output is saved as compile_log.txt in the server folder.
        assertTrue(read(SERVERS.resolve("cs2/ded/compile_log.txt")).contains("broken.sp(1) : error"));
        assertTrue(Files.exists(game.resolve("addons/sourcemod/configs/plugin.cfg")));
        // Dedicated servers launch the binary by a path relative to the server folder, unlike
        // client mode.
        assertTrue(read(SERVERS.resolve("cs2/ded/start_server.sh")).contains("./game/bin/linuxsteamrt64/cs2"));
        assertTrue(Files.exists(SERVERS.resolve("cs2/ded/start_server.bat")));
        assertEquals("dedicated", load(SERVERS.resolve("cs2/ded/launcher.properties")).getProperty("server-type"));
        assertTrue(Files.exists(SERVERS.resolve("cs2/ded/HOW_TO_CONNECT.txt")));

        // A second creation with the same config compiles the same plugins, so the results window
        // appears again.
        creation = new ServerCreator().createServer(config, p -> { });
        answer("Plugin Compilation Results", "Cancel");
        result = creation.join();
        // Cancel aborts creation, and the failure message points the user to the compile log.
        assertFalse(result.success());
        assertTrue(result.message().contains("compile_log.txt"), result.message());
    }

    @Test
    void steamCmdExitCodesDecide() throws Exception {
        // The install folder only needs to exist; the scripts below never write to it.
        Path dir = Files.createDirectories(HOME.resolve("steamcmd-codes"));
        SteamCMDManager steamCmd = new SteamCMDManager();
        List<String> lines = new ArrayList<>();

        steamCmd("echo up to date; exit 7");
        // Exit code 7 is accepted: the call returns normally, and the printed line reaches the
        // listener.
        steamCmd.installCS2DedicatedServer(dir, lines::add);
        assertEquals(List.of("up to date"), lines);

        steamCmd("echo no; exit 5");
        // Exit code 5 is refused with an IOException naming the code; the lines list is not
        // checked again after this call.
        assertTrue(assertThrows(IOException.class, () -> steamCmd.installCS2DedicatedServer(dir, lines::add))
                .getMessage().contains("exit code 5"));

        // With the script removed there is no steamcmd to find, and ServerCreator reports this in
        // its result message instead of throwing.
        Files.delete(TEST_BIN.resolve("steamcmd"));
        CS2ServerConfig config = new CS2ServerConfig();
        config.setServerName("nosteam");
        config.setUseDedicatedServer(true);
        CreationResult result = new ServerCreator().createServer(config, p -> { }).join();
        assertTrue(result.message().startsWith("Failed to download CS2 dedicated server: SteamCMD not found"));
    }

    @Test
    void gameInfoIsPatchedOnce() throws Exception {
        Path dir = HOME.resolve("gameinfo");
        // The low-violence entry and the csgo_imported entry check that only the exact 'Game csgo'
        // line is matched.
        Path gameInfo = write(dir.resolve("game/csgo/gameinfo.gi"),
                "SearchPaths\n{\n\tGame_LowViolence\tcsgo_lv\n\tGame\tcsgo\n\tGame\tcsgo_imported\n}\n");
        new SourceModDownloader().patchGameInfoForDedicatedServer(dir);
        // A second patch must leave the file unchanged, so the metamod line appears only once.
        new SourceModDownloader().patchGameInfoForDedicatedServer(dir);
        assertEquals("SearchPaths\n{\n\tGame_LowViolence\tcsgo_lv\n\tGame\tcsgo/addons/metamod\n\tGame\tcsgo\n"
                + "\tGame\tcsgo_imported\n}\n", read(gameInfo));
    }

    /** Puts a stand-in steamcmd on the test PATH: the stubs' one, or a script with this body. */
    private static void steamCmd(String body) throws Exception {
        Path target = TEST_BIN.resolve("steamcmd");
        Files.createDirectories(TEST_BIN);
        // Deleting first matters in both branches: createSymbolicLink fails on an existing file,
        // and writeString onto an existing link would write through it into the stubs' steamcmd.
        Files.deleteIfExists(target);
        if (body == null) {
            Files.createSymbolicLink(target, STUBS.resolve("steamcmd"));
        } else {
            Files.writeString(target, "#!/bin/bash\n" + body + "\n");
            Files.setPosixFilePermissions(target, PosixFilePermissions.fromString("rwxr-xr-x"));
        }
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows the tool's output in the test log, and a nonzero exit fails the test at
        // once.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /**
     * Same walk as FxTest.screenText, but over any window instead of only the main one.
     */
    private static String screenTextOf(Stage window) {
        return fxGet(() -> String.join("\n", nodes(window, javafx.scene.control.Labeled.class).stream()
                .map(javafx.scene.control.Labeled::getText).filter(t -> t != null).toList()));
    }
}
