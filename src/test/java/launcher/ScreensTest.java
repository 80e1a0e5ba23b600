/*
 * Walks through MainApp's screens the way a user would: the main menu, the server list with
 * delete, the dashboard with configure and copy, and the creation wizard for Minecraft and CS2 up
 * to the summary and the EULA dialog. Version lists and Fabric loader lists come from FxTest's
 * local HTTP server through system properties. Server folders are written under SERVERS before the
 * screens read them. Several tests enter the wizard by calling MainApp's show methods and setting
 * config fields directly, in place of file pickers and earlier steps.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import launcher.core.NetworkUtils;
import launcher.core.minecraft.MinecraftVersionManifest;
import launcher.core.minecraft.ModLoaderVersionManifest;
import launcher.models.CS2ServerConfig;
import launcher.models.Game;
import launcher.models.MinecraftServerConfig;
import launcher.models.ServerConfig;
import launcher.ui.components.GameCard;

/**
 * The screens' jobs, run through MainApp as a user runs them.
 */
class ScreensTest extends FxTest {

    /**
     * Two releases around a snapshot, to check that the version list keeps only releases, in
     * manifest order.
     */
    private static final String MANIFEST = "{\"versions\":["
            + "{\"id\":\"1.21.4\",\"type\":\"release\",\"url\":\"BASE/v/1.21.4.json\"},"
            + "{\"id\":\"24w01a\",\"type\":\"snapshot\",\"url\":\"BASE/v/24w01a.json\"},"
            + "{\"id\":\"1.20.6\",\"type\":\"release\",\"url\":\"BASE/v/1.20.6.json\"}]}";

    @Test
    void j1StartShowsMainWindow() {
        assertEquals(AppConstants.APP_TITLE, stage.getTitle());
        assertEquals(AppConstants.WINDOW_WIDTH, stage.getWidth());
        assertEquals(AppConstants.WINDOW_HEIGHT, stage.getHeight());
        // Exactly one window icon is set.
        assertEquals(1, stage.getIcons().size());
        fx(() -> {
            // button throws when no shown button has the text, so these two calls check that both
            // menu buttons exist.
            button(stage, "SELECT SERVER");
            button(stage, "CREATE NEW SERVER");
        });
    }

    @Test
    void j2ListShowsServersOfEnabledGames() throws Exception {
        click("SELECT SERVER");
        // With no server folders, the list shows this hint.
        assertTrue(screenText().contains("No servers found. Create one from the main menu!"));
        click("BACK");
        assertTrue(screenText().contains("CREATE NEW SERVER"));

        Files.createDirectories(SERVERS.resolve("minecraft/alpha"));
        Files.createDirectories(SERVERS.resolve("cs2/bravo"));
        // unturned is not among the enabled games, so its server must not appear.
        Files.createDirectories(SERVERS.resolve("unturned/hidden"));
        click("SELECT SERVER");
        List<String> rows = fxGet(() -> nodes(stage, ListCell.class).stream()
                .map(ListCell::getText).filter(t -> t != null).sorted().toList());
        assertEquals(List.of("[CS2] bravo", "[MINECRAFT] alpha"), rows);
    }

    @Test
    void j3DeleteAsksAndDeletes() throws Exception {
        Path alpha = Files.createDirectories(SERVERS.resolve("minecraft/alpha"));
        write(alpha.resolve("server.jar"), "jar");
        Path elsewhere = write(HOME.resolve("elsewhere/world.dat"), "world");
        // alpha holds a link to a folder outside the servers folder, to check that deleting alpha
        // leaves the linked folder alone.
        Files.createSymbolicLink(alpha.resolve("world"), elsewhere.getParent().toAbsolutePath());
        Path bravo = Files.createDirectories(SERVERS.resolve("minecraft/bravo"));
        click("SELECT SERVER");
        ListView<Path> list = nodes(ListView.class).get(0);

        fx(() -> list.getSelectionModel().select(alpha));
        // The confirmation dialog is answered from the test thread, so the button is fired without
        // waiting.
        clickLater("DELETE");
        answer("Delete Server", "Cancel");
        assertTrue(Files.exists(alpha));

        clickLater("DELETE");
        answer("Delete Server", "OK");
        Stage done = waitForWindow("Server Deleted");
        assertTrue(fxGet(() -> nodes(done, Label.class).stream()
                .anyMatch(l -> "Server deleted successfully.".equals(l.getText()))));
        fx(() -> fire(done, "OK"));
        // The link went away with alpha, but the file it led to is still there.
        assertFalse(Files.exists(alpha));
        assertTrue(Files.exists(elsewhere));
        // The list reloads after the deletion and keeps only bravo.
        assertEquals(List.of(bravo), fxGet(() -> List.copyOf(list.getItems())));

        fx(() -> list.getSelectionModel().select(bravo));
        clickLater("DELETE");
        // The dialog is up before bravo is deleted underneath it, so the failure comes from the
        // delete itself.
        waitForWindow("Delete Server");
        Files.delete(bravo);
        answer("Delete Server", "OK");
        answer("Delete Failed", "OK");
    }

    @Test
    void j4DashboardShowsServerFiles() throws Exception {
        Path mc = SERVERS.resolve("minecraft/alpha");
        // For Minecraft, the dashboard takes the port from server.properties and the mode and
        // memory from launcher.properties.
        write(mc.resolve("server.properties"), "server-port=25570\n");
        write(mc.resolve("launcher.properties"), "game=minecraft\ngame-mode=MODS\nlauncher-memory=4G\n");
        Path cs2 = SERVERS.resolve("cs2/bravo");
        // For CS2 the port comes from launcher.properties, and cs2-lan=0 shows as an Internet
        // server.
        write(cs2.resolve("launcher.properties"), "game=cs2\nserver-port=27020\ncs2-lan=0\ncs2-maxplayers=16\n");
        click("SELECT SERVER");
        openFromList(mc);
        String text = screenText();
        assertTrue(text.contains("Minecraft\nPort:\n25570\nMode:\nMods\nMemory:\n4G"), text);

        click("BACK");
        openFromList(cs2);
        String address = NetworkUtils.getLocalIPAddress() + ":27020";
        text = screenText();
        assertTrue(text.contains("Counter-Strike 2\nPort:\n27020\nType:\nInternet Server\nMax Players:\n16"), text);
        assertTrue(text.contains(address));
        click("COPY CONNECT COMMAND");
        // The copy puts a connect command on the system clipboard.
        assertEquals("connect " + address, fxGet(() -> Clipboard.getSystemClipboard().getString()));
        assertTrue(screenText().contains("Command copied: connect " + address));
    }

    @Test
    void j5ConfigureChecksPortAndRewritesFiles() throws Exception {
        Path mc = SERVERS.resolve("minecraft/alpha");
        write(mc.resolve("server.properties"), "server-port=25565\ndifficulty=easy\nmotd=Hi\n");
        write(mc.resolve("launcher.properties"), "game=minecraft\nversion=1.21.4\ngame-mode=VANILLA\n");
        fx(() -> app.showServerDashboard(mc));
        clickLater("CONFIGURE");
        Stage dialog = waitForWindow("Server Configuration");
        TextField port = fxGet(() -> control(dialog, "Server Port:"));
        ComboBox<String> difficulty = fxGet(() -> control(dialog, "Difficulty:"));
        assertEquals("easy", difficulty.getValue());

        // 80 is below the allowed range and an empty port is not a number; each is rejected with
        // its own message while the dialog stays open.
        for (String bad : List.of("80", "")) {
            fx(() -> port.setText(bad));
            fireLater(dialog, "SAVE");
            Stage error = waitForWindow("Validation Error");
            // The alert's message is the dialog pane node that has the content style class.
            String message = fxGet(() -> ((Labeled) error.getScene().getRoot().lookup(".content")).getText());
            assertTrue(message.contains(bad.isEmpty() ? "Port must be a number." : "Port must be between 1024 and 49151."));
            fx(() -> fire(error, "OK"));
            assertTrue(dialog.isShowing());
        }

        fx(() -> {
            port.setText("25580");
            difficulty.setValue("hard");
        });
        // Saving a valid port closes the dialog, and the dashboard then shows the new value.
        fireLater(dialog, "SAVE");
        waitForText("Port:\n25580");
        Properties server = load(mc.resolve("server.properties"));
        assertEquals("25580", server.getProperty("server-port"));
        assertEquals("hard", server.getProperty("difficulty"));
        // Keys the dialog does not show, such as motd, survive the rewrite, and launcher keys such
        // as game are not copied into server.properties.
        assertEquals("Hi", server.getProperty("motd"));
        assertNull(server.getProperty("game"));
        assertEquals("VANILLA", load(mc.resolve("launcher.properties")).getProperty("game-mode"));
    }

    @Test
    void j7OpenFolderLeavesTheWindowAnswering() throws Exception {
        Path mc = Files.createDirectories(SERVERS.resolve("minecraft/alpha"));
        click("SELECT SERVER");
        openFromList(mc);
        // click waits for the handler, so a folder opener that blocked the JavaFX thread would
        // time out here before BACK.
        click("OPEN FOLDER");
        click("BACK");
        assertTrue(screenText().contains("MY SERVERS"));
    }

    @Test
    void j8WizardListsGamesVersionsAndModes() throws Exception {
        String base = serve("/manifest.json", MANIFEST);
        System.setProperty(MinecraftVersionManifest.MANIFEST_URL_PROPERTY, base + "/manifest.json");
        click("CREATE NEW SERVER");
        List<GameCard> cards = nodes(GameCard.class);
        assertEquals(List.of(Game.MINECRAFT, Game.CS2), cards.stream().map(GameCard::getGame).toList());
        // NEXT stays disabled until a game card is chosen.
        assertTrue(fxGet(() -> button(stage, "NEXT").isDisabled()));

        // Calls the card's click handler directly with a null event; the handler works without
        // reading it.
        fx(() -> cards.get(0).getOnMouseClicked().handle(null));
        click("NEXT");
        ComboBox<String> versions = nodes(ComboBox.class).get(0);
        // The snapshot is left out, and the releases keep the manifest's order.
        assertEquals(List.of("1.21.4", "1.20.6"), List.copyOf(versions.getItems()));
        assertTrue(fxGet(() -> button(stage, "Next").isDisabled()));
        fx(() -> versions.setValue("1.20.6"));
        click("Next");
        assertEquals(List.of("Vanilla", "Mods", "Plugins"), radioTexts());
        assertTrue(fxGet(() -> button(stage, "Next").isDisabled()));
        // Going back to the version screen keeps the chosen 1.20.6.
        click("Back");
        assertEquals("1.20.6", fxGet(() -> nodes(stage, ComboBox.class).get(0).getValue()));
        click("Back");
        assertTrue(screenText().contains("SELECT GAME"));

        // A manifest that returns 404 makes the version list start with the fallback 1.21.1; the
        // Minecraft card is still selected from before.
        System.setProperty(MinecraftVersionManifest.MANIFEST_URL_PROPERTY, base + "/missing.json");
        click("NEXT");
        assertEquals("1.21.1", fxGet(() -> nodes(stage, ComboBox.class).get(0).getItems().get(0)));
        click("Back");
        fx(() -> nodes(stage, GameCard.class).get(1).getOnMouseClicked().handle(null));
        click("NEXT");
        // CS2 offers a single version entry, and later no Mods mode.
        assertEquals(List.of("Steam Version (Latest)"), fxGet(() -> List.copyOf(nodes(stage, ComboBox.class).get(0).getItems())));
        click("Next");
        assertEquals(List.of("Vanilla", "Plugins"), radioTexts());
    }

    @Test
    void j9ModLoaderListsFabricVersions() throws Exception {
        // Fabric loader lists are served per Minecraft version: two for 1.21.4 and none for
        // 1.20.6.
        String base = serve("/v2/versions/loader/1.21.4", "[{\"loader\":{\"version\":\"0.16.10\"}},{\"loader\":{\"version\":\"0.16.9\"}}]",
                "/v2/versions/loader/1.20.6", "[]");
        System.setProperty(ModLoaderVersionManifest.FABRIC_META_URL_PROPERTY, base);
        MinecraftServerConfig config = startMinecraftWizard("1.20.6");
        selectRadio("Mods");
        click("Next");
        List<RadioButton> loaders = nodes(RadioButton.class);
        assertEquals(List.of("Fabric", "Forge (Coming Soon)", "NeoForge (Coming Soon)"), radioTexts());
        // Only Fabric can be chosen; the other loaders are shown disabled.
        assertEquals(List.of(false, true, true), loaders.stream().map(RadioButton::isDisabled).toList());

        fx(() -> loaders.get(0).fire());
        ComboBox<String> versions = nodes(ComboBox.class).get(0);
        // With no versions for 1.20.6 the list is empty, shows this prompt and keeps Next
        // disabled.
        assertEquals("No versions found", versions.getPromptText());
        assertTrue(fxGet(() -> button(stage, "Next").isDisabled()));

        fx(() -> config.setVersion("1.21.4"));
        // Showing the screen again after the version change loads the loader list for 1.21.4.
        fx(() -> app.showModLoaderSelection());
        ComboBox<String> found = nodes(ComboBox.class).get(0);
        assertEquals(List.of("0.16.10", "0.16.9"), List.copyOf(found.getItems()));
        // The first listed loader version is preselected.
        assertEquals("0.16.10", found.getValue());
        click("Next");
        // Next stores the chosen loader version in the config and moves on to the server settings.
        assertEquals("0.16.10", config.getModLoaderVersion());
        assertTrue(screenText().contains("Minecraft Server Configuration"));
    }

    @Test
    void j10PluginLoaderShowsOnSummary() throws Exception {
        startMinecraftWizard("1.21.1");
        selectRadio("Plugins");
        click("Next");
        assertEquals(List.of("Paper", "Spigot", "Purpur"), radioTexts());
        selectRadio("Purpur");
        // Purpur offers these two build choices.
        assertEquals(List.of("latest", "build-latest"), fxGet(() -> List.copyOf(nodes(stage, ComboBox.class).get(0).getItems())));
        // The first Next leaves the loader screen and the second leaves the settings screen,
        // reaching the summary.
        click("Next");
        click("Next");
        // With no pick made, the first Purpur choice, latest, is the one used.
        assertTrue(screenText().contains("Plugin Loader:\nPurpur (latest)"));
    }

    @Test
    void j11MinecraftSettingsAreStored() throws Exception {
        MinecraftServerConfig config = startMinecraftWizard("1.21.1");
        selectRadio("Vanilla");
        click("Next");
        fx(() -> {
            this.<ComboBox<String>>control("Difficulty:").setValue("hard");
            this.<ComboBox<String>>control("Game Mode:").setValue("creative");
            // The seed is stored trimmed, and the bad player count falls back to 20, as checked
            // below.
            this.<TextField>control("World Seed:").setText(" 4242 ");
            this.<TextField>control("Max Players:").setText("many");
            this.<ComboBox<String>>control("PvP:").setValue("Off");
            this.<ComboBox<String>>control("Allow Flight:").setValue("On");
        });
        // The help text under Online Mode changes with the selection.
        assertTrue(screenText().contains("Online Mode: Players must authenticate"));
        fx(() -> this.<ComboBox<String>>control("Online Mode:").setValue("Off"));
        assertTrue(screenText().contains("Offline Mode: No authentication required."));
        click("Next");

        // This same Properties object is read again after the later Back and Next, so edits land
        // in it and not in a copy.
        Properties settings = config.getAdvancedSettings();
        assertEquals("hard", settings.getProperty("difficulty"));
        assertEquals("creative", settings.getProperty("gamemode"));
        assertEquals("4242", settings.getProperty("level-seed"));
        assertEquals("20", settings.getProperty("max-players"));
        // On and Off choices are stored as true and false.
        assertEquals("false", settings.getProperty("pvp"));
        assertEquals("false", settings.getProperty("online-mode"));
        assertEquals("true", settings.getProperty("allow-flight"));
        assertTrue(screenText().contains("Server Configuration Summary"));

        click("Back");
        fx(() -> this.<TextField>control("Max Players:").setText("40"));
        click("Next");
        // A Back and Next with no edits leaves 40 in place, so the form was refilled from the
        // stored settings.
        click("Back");
        click("Next");
        assertEquals("40", settings.getProperty("max-players"));
    }

    @Test
    void j12PluginFolderListsSourcesAndConfigs() throws Exception {
        Path plugins = HOME.resolve("plugins-j12");
        deleteTree(plugins);
        write(plugins.resolve("zeta.sp"), "{}");
        write(plugins.resolve("alpha.sp"), "{}");
        // notes.txt is not a plugin source, include/lib.inc counts as an include file, and
        // readme.md is not a config.
        write(plugins.resolve("notes.txt"), "");
        write(plugins.resolve("include/lib.inc"), "");
        write(plugins.resolve("configs/game.cfg"), "");
        write(plugins.resolve("configs/readme.md"), "");
        CS2ServerConfig config = startCs2Wizard();
        selectRadio("Plugins");
        click("Next");
        assertTrue(fxGet(() -> button(stage, "Next").isDisabled()));

        // The folders a user picks with Browse...
        fx(() -> config.setSourcemodSourcePath(plugins.resolve("configs")));
        fx(() -> app.showCS2PluginSelection());
        assertTrue(screenText().contains("No .sp files found in this folder"));
        assertTrue(fxGet(() -> button(stage, "Next").isDisabled()));

        fx(() -> {
            config.setSourcemodSourcePath(plugins);
            config.setSourcemodConfigPath(plugins.resolve("configs"));
        });
        fx(() -> app.showCS2PluginSelection());
        // The first list holds the plugin sources and the second the config files.
        List<ListView<String>> lists = nodes(ListView.class).stream().map(l -> (ListView<String>) l).toList();
        // Sources are sorted by name, and the files in include/ are summed up in one count line.
        assertEquals(List.of("alpha.sp", "zeta.sp", "  + 1 include file(s) in include/"), List.copyOf(lists.get(0).getItems()));
        assertEquals(List.of("game.cfg"), List.copyOf(lists.get(1).getItems()));
        // The first check box turns plugin compilation off.
        fx(() -> nodes(stage, CheckBox.class).get(0).setSelected(false));
        click("Next");
        assertFalse(config.isCompileSourcemodPlugins());
        assertTrue(screenText().contains("CS2 Server Configuration"));
    }

    @Test
    void j13Cs2SettingsAreStored() throws Exception {
        CS2ServerConfig config = startCs2Wizard();
        selectRadio("Vanilla");
        click("Next");
        assertTrue(screenText().contains("Client Mode: Uses your existing CS2 installation."));
        fx(() -> {
            this.<ComboBox<String>>control("Starting Map:").setValue("de_nuke");
            // 'lots' is not a number, so max players falls back to 10.
            this.<TextField>control("Max Players:").setText("lots");
            this.<TextField>control("Password (Optional):").setText("secret");
            this.<ComboBox<String>>control("Friendly Fire:").setValue("On");
            this.<ComboBox<String>>control("Server Mode:").setValue("Internet");
            // Choosing the dedicated server replaces the client-mode help text.
            this.<ComboBox<String>>control("Server Type:").setValue("Download Dedicated Server");
        });
        assertTrue(screenText().contains("Dedicated Server: Downloads CS2 server via SteamCMD"));
        click("Next");

        assertEquals("de_nuke", config.getDefaultMap());
        assertEquals(10, config.getMaxPlayers());
        assertEquals("secret", config.getPassword());
        assertTrue(config.isFriendlyFire());
        // Internet mode means the server is not LAN only.
        assertFalse(config.isLanOnly());
        assertTrue(config.isUseDedicatedServer());
        assertTrue(screenText().contains("Server Configuration Summary"));

        click("Back");
        fx(() -> this.<TextField>control("Max Players:").setText("14"));
        click("Next");
        click("Back");
        // A Back and Next with no edits keeps 14 and the password, so the form refills from the
        // config.
        click("Next");
        assertEquals(14, config.getMaxPlayers());
        assertEquals("secret", config.getPassword());
    }

    @Test
    void j14SummaryShowsSettingsAndNamesBlankServer() throws Exception {
        MinecraftServerConfig config = startMinecraftWizard("1.21.1");
        selectRadio("Vanilla");
        click("Next");
        // The second Next leaves the settings screen untouched and reaches the summary with the
        // defaults.
        click("Next");
        assertTrue(screenText().contains("Game:\nMinecraft\nVersion:\n1.21.1\nMode:\nVanilla\nServer Port:\n25565"));
        assertTrue(screenText().contains("Difficulty:\nnormal"));

        clickLater("Configure Properties");
        Stage dialog = waitForWindow("Server Configuration");
        fx(() -> {
            ComboBox<String> difficulty = control(dialog, "Difficulty:");
            difficulty.setValue("peaceful");
            TextField port = control(dialog, "Server Port:");
            port.setText("25590");
        });
        fireLater(dialog, "SAVE");
        // The summary shows the dialog's port and difficulty after the save.
        waitForText("Server Port:\n25590");
        assertTrue(screenText().contains("Difficulty:\npeaceful"));

        // A blank name makes creation pick a generated one.
        fx(() -> nodes(stage, TextField.class).get(0).setText("  "));
        clickLater("Create Server");
        // Declining the EULA stops creation before any Minecraft folder is created.
        answer("EULA Agreement Required", "Decline");
        waitForText("EULA must be accepted to create a Minecraft server.");
        // The generated name is server-Minecraft followed by digits, and it stays on the config
        // even though creation stopped.
        assertTrue(config.getServerName().matches("server-Minecraft\\d+"), config.getServerName());
        assertFalse(Files.exists(SERVERS.resolve("minecraft")));

        // Back from the summary returns to the settings screen.
        click("Back");
        assertTrue(screenText().contains("Minecraft Server Configuration"));
    }

    /** Selects the server's row in MY SERVERS and presses OPEN SERVER. */
    private void openFromList(Path server) {
        // The list is the first ListView on the MY SERVERS screen.
        ListView<Path> list = nodes(ListView.class).get(0);
        fx(() -> list.getSelectionModel().select(server));
        click("OPEN SERVER");
    }

    private MinecraftServerConfig startMinecraftWizard(String version) {
        // The version is set directly on the config the wizard works on, in place of the version
        // screen.
        ServerConfig config = fxGet(() -> app.createConfigForGame(Game.MINECRAFT));
        config.setVersion(version);
        fx(() -> app.showModeSelection());
        return (MinecraftServerConfig) config;
    }

    private CS2ServerConfig startCs2Wizard() {
        ServerConfig config = fxGet(() -> app.createConfigForGame(Game.CS2));
        // Goes straight to the mode screen without setting a version.
        fx(() -> app.showModeSelection());
        return (CS2ServerConfig) config;
    }

    private List<String> radioTexts() {
        // Texts of the shown radio buttons, in walk order.
        return fxGet(() -> nodes(stage, RadioButton.class).stream().map(RadioButton::getText).toList());
    }

    private void selectRadio(String text) {
        // Fires the first shown radio button with that text; orElseThrow fails the test when none
        // matches.
        fx(() -> nodes(stage, RadioButton.class).stream().filter(r -> text.equals(r.getText()))
                .findFirst().orElseThrow().fire());
    }
}
