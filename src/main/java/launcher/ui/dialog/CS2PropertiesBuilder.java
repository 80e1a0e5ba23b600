/*
 * Builds the Counter-Strike 2 settings controls and writes their values back into the server
 * configuration. buildSections adds a network section (port, LAN or Internet mode) and a game
 * section (starting map, max players, password, friendly fire). Each control is seeded from the
 * loaded properties and registered in the inherited uiComponents map under a fixed key.
 * saveToConfig later fetches the controls by those same keys, stores their values as string
 * advanced settings, then copies them into the typed CS2 configuration fields. buildSections must
 * run before saveToConfig, because every save step looks up and dereferences a registered control.
 */
package launcher.ui.dialog;

import java.util.Properties;
import java.util.logging.Logger;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import launcher.core.cs2.CS2Constants;
import launcher.models.CS2ServerConfig;
import launcher.models.ServerConfig;
import launcher.ui.components.StyledComboBox;
import launcher.ui.components.StyledTextField;

/**
 * Builds UI for Counter-Strike 2 properties in the settings dialog.
 */
public class CS2PropertiesBuilder extends GamePropertiesBuilder {

    private static final Logger LOGGER = Logger.getLogger(CS2PropertiesBuilder.class.getName());

    public CS2PropertiesBuilder(ServerConfig config, Properties properties) {
        super(config, properties);
    }

    /**
     * The network section is added first so it appears above the game settings in the dialog.
     */
    @Override
    public void buildSections(VBox sectionsBox) {
        buildNetworkSection(sectionsBox);
        buildGameSettingsSection(sectionsBox);
    }

    /**
     * The port goes onto the config directly and the other five values become advanced settings;
     * the typed-field block below reads those advanced settings, so the save calls come first.
     */
    @Override
    public void saveToConfig() {
        savePort();
        saveServerMode();
        saveMap();
        saveMaxPlayers();
        savePassword();
        saveFriendlyFire();
        // The summary, the dashboard, server.cfg and the start script read the typed fields.
        if (config instanceof CS2ServerConfig cs2Config) {
            Properties saved = config.getAdvancedSettings();
            // Flags are stored as "1" or "0"; "1" becomes true and any other string becomes false.
            cs2Config.setLanOnly(saved.getProperty("cs2-lan").equals("1"));
            cs2Config.setDefaultMap(saved.getProperty("cs2-default-map"));
            try {
                // Max players is saved as raw field text, so it may not be a number; empty text,
                // for example, makes parseInt throw, and the typed field then falls back to
                // CS2Constants.DEFAULT_MAX_PLAYERS.
                cs2Config.setMaxPlayers(Integer.parseInt(saved.getProperty("cs2-maxplayers")));
            } catch (NumberFormatException e) {
                cs2Config.setMaxPlayers(CS2Constants.DEFAULT_MAX_PLAYERS);
            }
            cs2Config.setPassword(saved.getProperty("cs2-password"));
            cs2Config.setFriendlyFire(saved.getProperty("cs2-friendlyfire").equals("1"));
        }
        LOGGER.info("All CS2 settings saved to config");
    }

    private void buildNetworkSection(VBox sectionsBox) {
        VBox networkSection = createSection("Network Settings");

        GridPane networkGrid = new GridPane();
        networkGrid.setHgap(20);
        networkGrid.setVgap(12);

        // Port field
        StyledTextField portField = StyledTextField.createNumericField("1024-49151");
        // Unlike the other controls, the port is seeded from the config itself rather than from
        // the properties.
        portField.setText(String.valueOf(config.getPort()));
        portField.setPrefWidth(200);
        uiComponents.put("portField", portField);

        networkGrid.add(createLabel("Server Port:"), 0, 0);
        networkGrid.add(portField, 1, 0);

        // Server Mode (LAN/Internet)
        StyledComboBox<String> modeCombo = new StyledComboBox<>();
        modeCombo.getItems().addAll("LAN Only", "Internet");
        // A missing cs2-lan key defaults to "1", so a fresh config shows LAN Only; any stored
        // value other than "1" shows Internet.
        modeCombo.setValue(properties.getProperty("cs2-lan", "1").equals("1") ? "LAN Only" : "Internet");
        modeCombo.setPrefWidth(200);
        uiComponents.put("cs2ModeCombo", modeCombo);

        networkGrid.add(createLabel("Server Mode:"), 0, 1);
        networkGrid.add(modeCombo, 1, 1);

        networkSection.getChildren().add(networkGrid);
        sectionsBox.getChildren().add(networkSection);
    }

    private void buildGameSettingsSection(VBox sectionsBox) {
        VBox gameSection = createSection("Game Settings");

        GridPane gameGrid = new GridPane();
        gameGrid.setHgap(20);
        gameGrid.setVgap(12);

        // Starting Map
        StyledComboBox<String> mapCombo = new StyledComboBox<>();
        mapCombo.getItems().addAll("de_dust2", "de_inferno", "de_mirage", "de_nuke",
                "de_overpass", "de_vertigo", "de_ancient", "de_anubis");
        // Without a stored map the combo starts on de_dust2; a stored map is set as the value even
        // if it is not one of the listed maps.
        mapCombo.setValue(properties.getProperty("cs2-default-map", "de_dust2"));
        mapCombo.setPrefWidth(200);
        uiComponents.put("cs2MapCombo", mapCombo);

        gameGrid.add(createLabel("Starting Map:"), 0, 0);
        gameGrid.add(mapCombo, 1, 0);

        // Max Players
        StyledTextField maxPlayersField = StyledTextField.createNumericField(null);
        // The text defaults to "10" when the property is absent; null is passed where the port
        // field passes its range text.
        maxPlayersField.setText(properties.getProperty("cs2-maxplayers", "10"));
        maxPlayersField.setPrefWidth(200);
        uiComponents.put("cs2MaxPlayersField", maxPlayersField);

        gameGrid.add(createLabel("Max Players:"), 0, 1);
        gameGrid.add(maxPlayersField, 1, 1);

        // Password
        StyledTextField passwordField = new StyledTextField("");
        passwordField.setPromptText("Leave empty for no password");
        // An absent password property gives an empty field, which shows the prompt text.
        passwordField.setText(properties.getProperty("cs2-password", ""));
        passwordField.setPrefWidth(200);
        uiComponents.put("cs2PasswordField", passwordField);

        gameGrid.add(createLabel("Password:"), 0, 2);
        gameGrid.add(passwordField, 1, 2);

        // Friendly Fire
        StyledComboBox<String> ffCombo = new StyledComboBox<>();
        ffCombo.getItems().addAll("Off", "On");
        // Only "1" shows On; a missing key defaults to "0" and shows Off.
        ffCombo.setValue(properties.getProperty("cs2-friendlyfire", "0").equals("1") ? "On" : "Off");
        ffCombo.setPrefWidth(200);
        uiComponents.put("cs2FFCombo", ffCombo);

        gameGrid.add(createLabel("Friendly Fire:"), 0, 3);
        gameGrid.add(ffCombo, 1, 3);

        gameSection.getChildren().add(gameGrid);
        sectionsBox.getChildren().add(gameSection);
    }

    private void savePort() {
        StyledTextField portField = (StyledTextField) uiComponents.get("portField");
        // The port is parsed and stored as an int on the config rather than kept as an
        // advanced-setting string.
        config.setPort(Integer.parseInt(portField.getText()));
    }

    @SuppressWarnings("unchecked")
    private void saveServerMode() {
        StyledComboBox<String> modeCombo = (StyledComboBox<String>) uiComponents.get("cs2ModeCombo");
        // Maps the combo label back to the flag that buildNetworkSection reads: "LAN Only" stores
        // "1", "Internet" stores "0".
        String lanValue = modeCombo.getValue().equals("LAN Only") ? "1" : "0";
        config.setAdvancedSetting("cs2-lan", lanValue);
        LOGGER.fine("Saved CS2 server mode: " + (lanValue.equals("1") ? "LAN" : "Internet"));
    }

    @SuppressWarnings("unchecked")
    private void saveMap() {
        StyledComboBox<String> mapCombo = (StyledComboBox<String>) uiComponents.get("cs2MapCombo");
        String mapValue = mapCombo.getValue();
        config.setAdvancedSetting("cs2-default-map", mapValue);
        LOGGER.fine("Saved CS2 map: " + mapValue);
    }

    private void saveMaxPlayers() {
        StyledTextField maxPlayersField = (StyledTextField) uiComponents.get("cs2MaxPlayersField");
        String maxPlayers = maxPlayersField.getText();
        // Stored as the typed text without parsing; saveToConfig does the int conversion and its
        // fallback.
        config.setAdvancedSetting("cs2-maxplayers", maxPlayers);
        LOGGER.fine("Saved CS2 max players: " + maxPlayers);
    }

    private void savePassword() {
        StyledTextField passwordField = (StyledTextField) uiComponents.get("cs2PasswordField");
        String password = passwordField.getText();
        config.setAdvancedSetting("cs2-password", password);
        // Logs only whether a password is set, never its value.
        LOGGER.fine("Saved CS2 password: " + (password.isEmpty() ? "(empty)" : "****"));
    }

    @SuppressWarnings("unchecked")
    private void saveFriendlyFire() {
        StyledComboBox<String> ffCombo = (StyledComboBox<String>) uiComponents.get("cs2FFCombo");
        // "On" stores "1" and "Off" stores "0", matching the check used when building the combo
        // and in saveToConfig.
        String ffValue = ffCombo.getValue().equals("On") ? "1" : "0";
        config.setAdvancedSetting("cs2-friendlyfire", ffValue);
        LOGGER.fine("Saved CS2 friendly fire: " + ffValue);
    }
}
