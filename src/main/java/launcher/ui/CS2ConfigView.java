/*
 * Presents one wizard step for a Counter-Strike 2 server. The controls are prefilled from the
 * shared CS2ServerConfig when the view is constructed, and nothing is written back until Next is
 * pressed. On Next, saveSettings copies each control into the config's typed setters, then mirrors
 * the stored values into advanced settings under the CS2ServerDefaults keys, and only then moves
 * on to connection selection. Back returns to plugin selection or mode selection depending on the
 * config's game mode. The scene is built once in the constructor and handed out by getScene.
 */
package launcher.ui;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import launcher.core.cs2.CS2Constants;
import launcher.core.cs2.CS2ServerDefaults;
import launcher.models.CS2ServerConfig;
import launcher.models.GameMode;
import launcher.models.ServerConfig;
import launcher.ui.components.FormRow;
import launcher.ui.components.StyledButton;
import launcher.ui.components.StyledComboBox;
import launcher.ui.components.StyledTextField;
import launcher.ui.components.WizardLayout;

/**
 * View for configuring Counter-Strike 2 server settings.
 */
public class CS2ConfigView {

    /**
     * The config is mutated in place rather than copied, so any holder of the same reference sees
     * the values saved by Next.
     */
    private final AppNavigator navigator;
    private final CS2ServerConfig config;
    private final Scene scene;

    // Available starting maps
    private static final List<String> CS2_MAPS = List.of(
            "de_dust2",
            "de_inferno",
            "de_mirage",
            "de_nuke",
            "de_overpass",
            "de_vertigo",
            "de_ancient",
            "de_anubis"
    );

    // UI Components
    private StyledComboBox<String> mapComboBox;
    /**
     * These controls are created by the section builders during createScene and read later by
     * saveSettings and updateInfoLabel.
     */
    private StyledTextField maxPlayersField;
    private StyledTextField passwordField;
    private StyledComboBox<String> friendlyFireComboBox;
    private StyledComboBox<String> serverModeComboBox;
    private StyledComboBox<String> dedicatedServerComboBox;
    private Label infoLabel;

    /**
     * A null or non-CS2 config fails the instanceof pattern and throws IllegalArgumentException
     * before any UI is built, because the controls read CS2-specific getters.
     */
    public CS2ConfigView(AppNavigator navigator, ServerConfig config) {
        this.navigator = navigator;
        if (config instanceof CS2ServerConfig cs2Config) {
            this.config = cs2Config;
        } else {
            throw new IllegalArgumentException("CS2ConfigView requires a CS2ServerConfig");
        }
        // This must run after config is assigned, since each section builder reads its initial
        // values from config.
        this.scene = createScene();
    }

    private Scene createScene() {
        WizardLayout layout = new WizardLayout(
                "CS2 Server Configuration",
                "Configure your Counter-Strike 2 LAN server settings"
        );

        // Build form content
        VBox formBox = new VBox(12);
        formBox.setAlignment(Pos.CENTER);
        formBox.setPadding(new Insets(12, 50, 12, 50));
        formBox.setMaxWidth(600);

        // Game Settings Section
        VBox gameSettingsSection = createGameSettingsSection();

        // Server Settings Section
        VBox serverSettingsSection = createServerSettingsSection();

        // Server Type Section (Dedicated vs Client)
        VBox serverTypeSection = createServerTypeSection();

        // Info section
        VBox infoSection = createInfoSection();

        formBox.getChildren().addAll(
                gameSettingsSection,
                serverSettingsSection,
                serverTypeSection,
                infoSection
        );

        layout.getContentBox().getChildren().add(formBox);

        // Navigation buttons
        createNavigationSection(layout);

        return new Scene(layout);
    }

    private VBox createGameSettingsSection() {
        VBox section = new VBox(8);

        // Starting Map
        mapComboBox = new StyledComboBox<>();
        mapComboBox.getItems().addAll(CS2_MAPS);
        mapComboBox.setValue(config.getDefaultMap());
        mapComboBox.setPrefWidth(250);

        FormRow mapRow = new FormRow("Starting Map:", mapComboBox);

        // Max Players
        maxPlayersField = new StyledTextField(String.valueOf(config.getMaxPlayers()));
        maxPlayersField.setText(String.valueOf(config.getMaxPlayers()));
        maxPlayersField.setPrefWidth(120);

        FormRow maxPlayersRow = new FormRow("Max Players:", maxPlayersField);

        // Friendly Fire
        friendlyFireComboBox = new StyledComboBox<>();
        friendlyFireComboBox.getItems().addAll("Off", "On");
        // The boolean maps to one of the two item texts, and saveSettings maps it back by
        // comparing with "On", so the item texts and that comparison must stay in step.
        friendlyFireComboBox.setValue(config.isFriendlyFire() ? "On" : "Off");
        friendlyFireComboBox.setPrefWidth(120);

        FormRow friendlyFireRow = new FormRow("Friendly Fire:", friendlyFireComboBox);

        section.getChildren().addAll(mapRow, maxPlayersRow, friendlyFireRow);
        return section;
    }

    private VBox createServerSettingsSection() {
        VBox section = new VBox(8);

        // Password (optional)
        passwordField = new StyledTextField(config.getPassword());
        passwordField.setText(config.getPassword());
        passwordField.setPromptText("Leave empty for no password");
        passwordField.setPrefWidth(250);

        FormRow passwordRow = new FormRow("Password (Optional):", passwordField);

        // Server Mode
        serverModeComboBox = new StyledComboBox<>();
        serverModeComboBox.getItems().addAll("LAN Only", "Internet");
        serverModeComboBox.setValue(config.isLanOnly() ? "LAN Only" : "Internet");
        serverModeComboBox.setPrefWidth(180);

        FormRow serverModeRow = new FormRow("Server Mode:", serverModeComboBox);

        section.getChildren().addAll(passwordRow, serverModeRow);
        return section;
    }

    private VBox createServerTypeSection() {
        VBox section = new VBox(8);

        // Server Type (Dedicated Server vs Client)
        dedicatedServerComboBox = new StyledComboBox<>();
        dedicatedServerComboBox.getItems().addAll("Use CS2 Client", "Download Dedicated Server");
        dedicatedServerComboBox.setValue(config.isUseDedicatedServer() ? "Download Dedicated Server" : "Use CS2 Client");
        dedicatedServerComboBox.setPrefWidth(220);

        FormRow dedicatedServerRow = new FormRow("Server Type:", dedicatedServerComboBox);

        section.getChildren().add(dedicatedServerRow);
        return section;
    }

    /**
     * This reads dedicatedServerComboBox both at once and in its listener, so createScene must
     * call createServerTypeSection first or the field is still null.
     */
    private VBox createInfoSection() {
        VBox section = new VBox(8);

        infoLabel = new Label();
        infoLabel.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(12));
        infoLabel.setWrapText(true);
        infoLabel.setMaxWidth(500);
        infoLabel.setPadding(new Insets(12, 0, 0, 0));

        // Update info text based on selection
        updateInfoLabel();

        // Whenever the user picks another server type, the explanation is refreshed.
        dedicatedServerComboBox.setOnAction(e -> updateInfoLabel());

        section.getChildren().add(infoLabel);
        return section;
    }

    private void updateInfoLabel() {
        // The mode is chosen by an exact match on the item text set in createServerTypeSection,
        // the same literal that saveSettings compares, so renaming an item means changing every
        // one of these strings.
        boolean isDedicated = dedicatedServerComboBox.getValue().equals("Download Dedicated Server");
        if (isDedicated) {
            infoLabel.setText("Dedicated Server: Downloads CS2 server via SteamCMD (~35GB).\n" +
                              "Creates a portable folder you can copy to any Windows/Linux machine.\n" +
                              "Required for SourceMod plugins to work properly.");
        } else {
            infoLabel.setText("Client Mode: Uses your existing CS2 installation.\n" +
                              "Faster setup, but not portable and plugins won't work.\n" +
                              "Good for quick LAN games without mods.");
        }
    }

    private void createNavigationSection(WizardLayout layout) {
        StyledButton backButton = new StyledButton("Back", StyledButton.Variant.NEUTRAL);
        backButton.setOnAction(e -> handleBackNavigation());

        StyledButton nextButton = new StyledButton("Next", StyledButton.Variant.PRIMARY);
        nextButton.setOnAction(e -> handleNextNavigation());

        layout.getButtonBox().getChildren().addAll(backButton, nextButton);
    }

    /**
     * With GameMode.PLUGINS the plugin selection step leads here, so Back returns there, and every
     * other mode goes back to mode selection.
     */
    private void handleBackNavigation() {
        if (config.getGameMode() == GameMode.PLUGINS) {
            navigator.showCS2PluginSelection();
        } else {
            navigator.showModeSelection();
        }
    }

    /**
     * Settings are saved before navigating so the next screen reads the updated config, while Back
     * saves nothing and leaves edits on this screen unapplied.
     */
    private void handleNextNavigation() {
        saveSettings();
        navigator.showConnectionSelection();
    }

    private void saveSettings() {
        config.setDefaultMap(mapComboBox.getValue());

        // Text that does not parse as an int falls back to CS2Constants.DEFAULT_MAX_PLAYERS: an
        // empty field, "12a", or "99999999999", which overflows int. Text like "0" or "-3" parses
        // and is stored as it is.
        try {
            config.setMaxPlayers(Integer.parseInt(maxPlayersField.getText()));
        } catch (NumberFormatException e) {
            config.setMaxPlayers(CS2Constants.DEFAULT_MAX_PLAYERS);
        }

        config.setPassword(passwordField.getText());
        config.setFriendlyFire(friendlyFireComboBox.getValue().equals("On"));
        config.setLanOnly(serverModeComboBox.getValue().equals("LAN Only"));
        config.setUseDedicatedServer(dedicatedServerComboBox.getValue().equals("Download Dedicated Server"));

        // The properties dialog, the start script and HOW_TO_CONNECT.txt read the cs2-* settings.
        config.setAdvancedSetting(CS2ServerDefaults.KEY_DEFAULT_MAP, config.getDefaultMap());
        // These mirrors are read back through the getters after the setters above, so they carry
        // the stored results rather than the raw field text, for example the default player count
        // when parsing failed.
        config.setAdvancedSetting(CS2ServerDefaults.KEY_MAX_PLAYERS, String.valueOf(config.getMaxPlayers()));
        config.setAdvancedSetting(CS2ServerDefaults.KEY_PASSWORD, config.getPassword());
        config.setAdvancedSetting(CS2ServerDefaults.KEY_FRIENDLY_FIRE, config.getFriendlyFireValue());
        config.setAdvancedSetting(CS2ServerDefaults.KEY_LAN, config.getLanValue());
    }

    /**
     * Returns the single scene built in the constructor, so repeated calls neither rebuild the
     * form nor reload values from config.
     */
    public Scene getScene() {
        return scene;
    }
}
