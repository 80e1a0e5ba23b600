/*
 * Builds the Minecraft settings page of the server wizard, which edits server properties kept as
 * string key/value pairs in the config's advanced settings. The constructor accepts only a
 * MinecraftServerConfig and builds the scene once, reading each stored property (or a default)
 * into a combo box or text field. The controls are kept in fields so that saveSettings can write
 * them back when Next is pressed, after which the wizard moves on to connection selection. Back
 * goes to whichever page led here, chosen by the config's game mode. A note under the form
 * explains the online-mode choice and updates whenever that choice changes.
 */
package launcher.ui;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import launcher.models.GameMode;
import launcher.models.MinecraftServerConfig;
import launcher.models.ServerConfig;
import launcher.ui.components.FormRow;
import launcher.ui.components.StyledButton;
import launcher.ui.components.StyledComboBox;
import launcher.ui.components.StyledTextField;
import launcher.ui.components.WizardLayout;

public class MinecraftConfigView {
    private final AppNavigator navigator;
    /**
     * Held as the Minecraft subtype so the Minecraft-only calls such as getGameMode can be made
     * without casting.
     */
    private final MinecraftServerConfig config;

    private final Scene scene;

    
    /**
     * These controls are assigned while the scene is built and read later by updateInfoLabel and
     * saveSettings, so both depend on createScene having run.
     */
    private StyledComboBox<String> difficultyComboBox;
    private StyledComboBox<String> gameModeComboBox;
    private StyledTextField maxPlayersField;
    private StyledTextField seedField;
    private StyledComboBox<String> pvpComboBox;
    private StyledComboBox<String> onlineModeComboBox;
    private StyledComboBox<String> flightComboBox;
    private Label infoLabel;

    public MinecraftConfigView(AppNavigator navigator, ServerConfig config) {
        this.navigator = navigator;
        if (config instanceof MinecraftServerConfig mcConfig) {
            this.config = mcConfig;
            // The scene is built only after config is assigned, because every section reads its
            // starting values from config.
            this.scene = createScene();
        } else {
            throw new IllegalArgumentException("MinecraftConfigView requires a MinecraftServerConfig");
        }
        
        
    }

    private Scene createScene() {
        WizardLayout layout = new WizardLayout("Minecraft Server Configuration", "Configure your Minecraft server settings");
        

        
        VBox formBox = new VBox(12);
        formBox.setAlignment(Pos.CENTER);
        formBox.setPadding(new Insets(12, 50, 12, 50));
        formBox.setMaxWidth(600);

        
        // Sections are built in this order on purpose: createInfoSection reads onlineModeComboBox,
        // which exists only after createPlayerSettingsSection, so running it earlier would throw a
        // NullPointerException.
        VBox gameSettingsSection = createGameSettingsSection();
        
        VBox worldSettingsSection = createWorldSettingsSection();
        
        VBox playerSettingsSection = createPlayerSettingsSection();
        
        VBox infoSection = createInfoSection();

        formBox.getChildren().addAll(
            gameSettingsSection,
            worldSettingsSection,
            playerSettingsSection,
            infoSection
        );

        layout.getContentBox().getChildren().add(formBox);
        
        createNavigationSection(layout);

        return new Scene(layout);
    }

    private VBox createGameSettingsSection() {
        VBox section = new VBox(8);

        
        difficultyComboBox = new StyledComboBox<>();
        difficultyComboBox.getItems().addAll("peaceful", "easy", "normal", "hard");
        // When the config has no difficulty property, the box starts on "normal"; gamemode below
        // likewise falls back to "survival".
        difficultyComboBox.setValue(config.getAdvancedSettings().getProperty("difficulty", "normal"));
        difficultyComboBox.setPrefWidth(200);

        FormRow difficultyRow = new FormRow("Difficulty:", difficultyComboBox);

        
        gameModeComboBox = new StyledComboBox<>();
        gameModeComboBox.getItems().addAll("survival", "creative", "adventure", "spectator");
        gameModeComboBox.setValue(config.getAdvancedSettings().getProperty("gamemode", "survival"));
        gameModeComboBox.setPrefWidth(200);

        FormRow gameModeRow = new FormRow("Game Mode:", gameModeComboBox);

        section.getChildren().addAll(
            difficultyRow, gameModeRow
        );

        return section;
    }

    private VBox createWorldSettingsSection() {
        VBox section = new VBox(8);

        seedField = new StyledTextField(config.getAdvancedSettings().getProperty("level-seed", ""));
        seedField.setText(config.getAdvancedSettings().getProperty("level-seed", ""));
        seedField.setPromptText("Leave empty for random seed");
        seedField.setPrefWidth(250);

        FormRow seedRow = new FormRow("World Seed:", seedField);

        section.getChildren().add(seedRow);

        return section;
    }

    private VBox createPlayerSettingsSection() {
        VBox section = new VBox(8);

        
        // A missing max-players property shows 20, the same value saveSettings stores when the
        // text cannot be parsed.
        maxPlayersField = new StyledTextField(config.getAdvancedSettings().getProperty("max-players", "20"));
        maxPlayersField.setText(config.getAdvancedSettings().getProperty("max-players", "20"));
        maxPlayersField.setPrefWidth(120);

        FormRow maxPlayersRow = new FormRow("Max Players:", maxPlayersField);

        
        pvpComboBox = new StyledComboBox<>();
        pvpComboBox.getItems().addAll("On", "Off");
        // Boolean.parseBoolean gives true only for "true", ignoring case, so a missing pvp
        // property (default "true") shows On, while a stored value such as "yes" shows Off.
        pvpComboBox.setValue(Boolean.parseBoolean(config.getAdvancedSettings().getProperty("pvp", "true")) ? "On" : "Off");
        pvpComboBox.setPrefWidth(120);

        FormRow pvpRow = new FormRow("PvP:", pvpComboBox);

        
        onlineModeComboBox = new StyledComboBox<>();
        onlineModeComboBox.getItems().addAll("On", "Off");
        onlineModeComboBox.setValue(Boolean.parseBoolean(config.getAdvancedSettings().getProperty("online-mode", "true")) ? "On" : "Off");
        onlineModeComboBox.setPrefWidth(120);

        FormRow onlineModeRow = new FormRow("Online Mode:", onlineModeComboBox);

        
        flightComboBox = new StyledComboBox<>();
        flightComboBox.getItems().addAll("On", "Off");
        // Unlike pvp and online-mode, allow-flight defaults to "false", so a missing property
        // shows Off.
        flightComboBox.setValue(Boolean.parseBoolean(config.getAdvancedSettings().getProperty("allow-flight", "false")) ? "On" : "Off");
        flightComboBox.setPrefWidth(120);

        FormRow flightRow = new FormRow("Allow Flight:", flightComboBox);

        section.getChildren().addAll(
            maxPlayersRow, pvpRow, onlineModeRow, flightRow
        );

        return section;
    }

    private VBox createInfoSection() {
        VBox section = new VBox(8);

        infoLabel = new Label();
        infoLabel.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(12));
        infoLabel.setWrapText(true);
        infoLabel.setMaxWidth(500);
        infoLabel.setPadding(new Insets(12, 0, 0, 0));

        
        // Called once here so the text matches the preselected online-mode value before the user
        // touches anything.
        updateInfoLabel();

        
        // Only the online-mode box drives this label; the other boxes have no handlers.
        onlineModeComboBox.setOnAction(e -> updateInfoLabel());

        section.getChildren().add(infoLabel);

        return section;
    }

    private void updateInfoLabel() {
        // The value was set to "On" or "Off" when the box was built, so the equals call has a
        // non-null value to work on.
        boolean isOnline = onlineModeComboBox.getValue().equals("On");
        if (isOnline) {
            infoLabel.setText("Online Mode: Players must authenticate with Mojang servers.\n" +
                            "Only players with valid Minecraft accounts can join.");
        } else {
            infoLabel.setText("Offline Mode: No authentication required.\n" +
                            "Good for LAN parties, but be careful - anyone can join with any username.");
        }
    }

    private void createNavigationSection(WizardLayout layout) {
        StyledButton backButton = new StyledButton("Back", StyledButton.Variant.NEUTRAL);
        backButton.setOnAction(e -> handleBackNavigation());

        StyledButton nextButton = new StyledButton("Next", StyledButton.Variant.PRIMARY);
        nextButton.setOnAction(e -> handleNextNavigation());

        layout.getButtonBox().getChildren().addAll(
            backButton, nextButton
        );
    }

    /**
     * Mirrors the forward path in ModeSelectView: MODS arrived from mod loader selection, PLUGINS
     * from plugin loader selection, and any other mode straight from mode selection.
     */
    private void handleBackNavigation() {
        GameMode mode = config.getGameMode();
        if (mode == GameMode.MODS) {
            navigator.showModLoaderSelection();
        } else if (mode == GameMode.PLUGINS) {
            navigator.showPluginLoaderSelection();
        } else {
            navigator.showModeSelection();
        }
    }

    private void handleNextNavigation() {
        // Save all settings
        saveSettings();
        // Settings are written before navigating, so the next page and a later return to this page
        // see the edited values.
        navigator.showConnectionSelection();
    }

    private void saveSettings() {
        
        config.setAdvancedSetting("difficulty", difficultyComboBox.getValue());
        config.setAdvancedSetting("gamemode", gameModeComboBox.getValue());

        
        try {
            // Parsing and re-stringifying normalises the number, so "020" is stored as "20". Text
            // that is not an int, such as "abc", an empty field or " 8" with a space, lands in the
            // catch and stores 20. A negative number such as "-5" parses and is stored as is.
            int maxPlayers = Integer.parseInt(maxPlayersField.getText());
            config.setAdvancedSetting("max-players", String.valueOf(maxPlayers));
        } catch (NumberFormatException ex) {
            config.setAdvancedSetting("max-players", "20"); 
        }

        
        // A blank field stores an empty level-seed, so the world gets a random seed. Only
        // surrounding spaces are removed from the seed.
        String seed = seedField.getText().trim();
        config.setAdvancedSetting("level-seed", seed);
        
        // Stores "true" or "false", which Boolean.parseBoolean reads back to the same On/Off
        // choice when the page is built again; online-mode and allow-flight below follow the same
        // rule.
        config.setAdvancedSetting("pvp", String.valueOf(pvpComboBox.getValue().equals("On")));

        config.setAdvancedSetting("online-mode", String.valueOf(onlineModeComboBox.getValue().equals("On")));

        config.setAdvancedSetting("allow-flight", String.valueOf(flightComboBox.getValue().equals("On")));
    }

    /**
     * Returns the scene built in the constructor; every call returns that one instance.
     */
    public Scene getScene() {
        return scene;
    }
}
