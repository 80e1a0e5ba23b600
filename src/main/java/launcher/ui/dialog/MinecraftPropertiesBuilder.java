/*
 * Builds the Minecraft form of the server properties dialog and writes its values back.
 * buildSections fills four titled sections and stores each control in the inherited uiComponents
 * map under a string key. saveToConfig later reads those same keys and copies the values into the
 * ServerConfig: the port through setPort, everything else as advanced settings. Controls take
 * their starting values from the merged Properties passed in, so buildSections must run before
 * saveToConfig. The key names are shared with the dialog, which fetches the port field by name to
 * check its range.
 */
package launcher.ui.dialog;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Properties;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.models.ServerConfig;
import launcher.ui.Theme;
import launcher.ui.components.StyledComboBox;
import launcher.ui.components.StyledSlider;
import launcher.ui.components.StyledTextField;

public class MinecraftPropertiesBuilder extends GamePropertiesBuilder {

    public MinecraftPropertiesBuilder(ServerConfig config, Properties properties) {
        super(config, properties);
    }

    /**
     * The call order here sets the top-to-bottom order of the sections in the dialog.
     */
    @Override
    public void buildSections(VBox sectionsBox) {
        buildNetworkSection(sectionsBox);
        buildPerformanceSection(sectionsBox);
        buildGameSettingsSection(sectionsBox);
        buildOptionsSection(sectionsBox);
    }

    /**
     * Every save method reads a control stored by buildSections. savePort runs first and throws
     * NumberFormatException on non-numeric text; the dialog's result converter catches that.
     */
    @Override
    public void saveToConfig() {
        savePort();
        saveMemory();
        saveViewDistance();
        saveDifficulty();
        saveGameMode();
        saveMaxPlayers();
        saveMOTD();
        saveOptions();
    }

    private void buildNetworkSection(VBox sectionsBox) {
        VBox networkSection = createSection("Network Settings");

        GridPane networkGrid = new GridPane();
        networkGrid.setHgap(20);
        networkGrid.setVgap(12);

        // The port starts from the ServerConfig rather than the properties map.
        // ServerPropertiesDialog also looks up the key portField to check the range before saving.
        StyledTextField portField = StyledTextField.createNumericField("1024-49151");
        portField.setText(String.valueOf(config.getPort()));
        portField.setPrefWidth(200);
        uiComponents.put("portField", portField);

        networkGrid.add(createLabel("Server Port:"), 0, 0);
        networkGrid.add(portField, 1, 0);

        networkSection.getChildren().add(networkGrid);
        sectionsBox.getChildren().add(networkSection);
    }

    private void buildPerformanceSection(VBox sectionsBox) {
        VBox performanceSection = createSection("Performance Settings");

        GridPane perfGrid = new GridPane();
        perfGrid.setHgap(20);
        perfGrid.setVgap(12);

        // Memory settings
        StyledSlider memSlider = createMemorySlider();
        uiComponents.put("memSlider", memSlider);

        // The first label shows the stored value unrounded, while the listener below rounds to
        // half steps. For example, a stored "2.3G" shows 2.3 GB until the slider moves, then 2.5
        // GB.
        Label memValueLabel = new Label(String.format("%.1f GB", memSlider.getValue()));
        memValueLabel.setFont(Font.font("System", FontWeight.BOLD, 14));
        memValueLabel.setStyle(Theme.textFill("#0050A0"));
        uiComponents.put("memValueLabel", memValueLabel);

        // Show the value rounded to the nearest half gigabyte
        memSlider.valueProperty().addListener((obs, oldValue, newValue) -> {
            // Doubling, rounding and halving snaps to 0.5 steps: 3.3 becomes 6.6, then 7, then
            // 3.5.
            double val = Math.round(newValue.doubleValue() * 2) / 2.0;
            memValueLabel.setText(String.format("%.1f GB", val));
        });

        HBox memValueBox = new HBox(12);
        memValueBox.setAlignment(Pos.CENTER_LEFT);
        memValueBox.getChildren().add(memValueLabel);

        VBox memBox = new VBox(8);
        memBox.getChildren().addAll(memValueBox, memSlider);

        perfGrid.add(createLabel("Max Memory:"), 0, 0);
        perfGrid.add(memBox, 1, 0);

        // View distance
        StyledTextField viewDistField = StyledTextField.createNumericField(null);
        // View distance and max players stay as text and are saved back as the raw field text,
        // with no parsing here.
        viewDistField.setText(properties.getProperty("view-distance", "10"));
        viewDistField.setPrefWidth(200);
        uiComponents.put("viewDistField", viewDistField);

        perfGrid.add(createLabel("View Distance:"), 0, 1);
        perfGrid.add(viewDistField, 1, 1);

        performanceSection.getChildren().add(perfGrid);
        sectionsBox.getChildren().add(performanceSection);
    }

    private void buildGameSettingsSection(VBox sectionsBox) {
        VBox gameSection = createSection("Game Settings");

        GridPane gameGrid = new GridPane();
        gameGrid.setHgap(20);
        gameGrid.setVgap(12);

        // row is used and then incremented for each label and control pair, so each gets its own
        // grid row. The last pair, MOTD, does not increment it.
        int row = 0;

        // Difficulty
        StyledComboBox<String> diffCombo = new StyledComboBox<>();
        diffCombo.getItems().addAll("peaceful", "easy", "normal", "hard");
        diffCombo.setValue(properties.getProperty("difficulty", "normal"));
        diffCombo.setPrefWidth(200);
        uiComponents.put("diffCombo", diffCombo);

        gameGrid.add(createLabel("Difficulty:"), 0, row);
        gameGrid.add(diffCombo, 1, row++);

        // Game Mode
        StyledComboBox<String> modeCombo = new StyledComboBox<>();
        modeCombo.getItems().addAll("survival", "creative", "adventure", "spectator");
        modeCombo.setValue(properties.getProperty("gamemode", "survival"));
        modeCombo.setPrefWidth(200);
        uiComponents.put("modeCombo", modeCombo);

        gameGrid.add(createLabel("Game Mode:"), 0, row);
        gameGrid.add(modeCombo, 1, row++);

        // Max Players
        StyledTextField maxPlayersField = StyledTextField.createNumericField(null);
        maxPlayersField.setText(properties.getProperty("max-players", "20"));
        maxPlayersField.setPrefWidth(200);
        uiComponents.put("maxPlayersField", maxPlayersField);

        gameGrid.add(createLabel("Max Players:"), 0, row);
        gameGrid.add(maxPlayersField, 1, row++);

        // MOTD
        StyledTextField motdField = new StyledTextField("A Minecraft Server");
        motdField.setText(properties.getProperty("motd", "A Minecraft Server"));
        motdField.setPrefWidth(200);
        uiComponents.put("motdField", motdField);

        gameGrid.add(createLabel("Message of the Day:"), 0, row);
        gameGrid.add(motdField, 1, row);

        gameSection.getChildren().add(gameGrid);
        sectionsBox.getChildren().add(gameSection);
    }

    private void buildOptionsSection(VBox sectionsBox) {
        VBox optionsSection = createSection("Additional Options");

        VBox checkBoxes = new VBox(12);
        checkBoxes.setPadding(new Insets(8));

        // getProperty supplies the default only when the key is absent. A stored value other than
        // "true" in any letter case reads as unchecked.
        CheckBox onlineMode = createCheckBox("Online Mode (Premium)",
                Boolean.parseBoolean(properties.getProperty("online-mode", "true")));

        CheckBox pvp = createCheckBox("PvP Enabled",
                Boolean.parseBoolean(properties.getProperty("pvp", "true")));

        CheckBox cmdBlocks = createCheckBox("Enable Command Blocks",
                Boolean.parseBoolean(properties.getProperty("enable-command-block", "false")));

        CheckBox flight = createCheckBox("Allow Flight",
                Boolean.parseBoolean(properties.getProperty("allow-flight", "false")));

        uiComponents.put("onlineMode", onlineMode);
        uiComponents.put("pvp", pvp);
        uiComponents.put("cmdBlocks", cmdBlocks);
        uiComponents.put("flight", flight);

        checkBoxes.getChildren().addAll(onlineMode, pvp, cmdBlocks, flight);
        optionsSection.getChildren().add(checkBoxes);
        sectionsBox.getChildren().add(optionsSection);
    }

    private void savePort() {
        StyledTextField portField = (StyledTextField) uiComponents.get("portField");
        config.setPort(Integer.parseInt(portField.getText()));
    }

    private void saveMemory() {
        StyledSlider memSlider = (StyledSlider) uiComponents.get("memSlider");
        // This uses the same half-step rounding as the label listener, so the saved value matches
        // what the label showed.
        double val = Math.round(memSlider.getValue() * 2) / 2.0;
        // Whole gigabytes are stored as "G", half steps as megabytes
        String memStr = (val % 1.0 == 0) ? String.format("%.0fG", val) : String.format("%.0fM", val * 1024);
        // For example, 2.5 is saved as "2560M" and 3.0 as "3G". createMemorySlider parses both
        // forms back from launcher-memory.
        config.setAdvancedSetting("launcher-memory", memStr);
    }

    private void saveViewDistance() {
        StyledTextField viewDistField = (StyledTextField) uiComponents.get("viewDistField");
        config.setAdvancedSetting("view-distance", viewDistField.getText());
    }

    private void saveDifficulty() {
        @SuppressWarnings("unchecked")
        StyledComboBox<String> diffCombo = (StyledComboBox<String>) uiComponents.get("diffCombo");
        // A stored difficulty outside the four items can still be the combo's value, because
        // setValue took it as is, and it is written back unchanged.
        config.setAdvancedSetting("difficulty", diffCombo.getValue());
    }

    private void saveGameMode() {
        @SuppressWarnings("unchecked")
        StyledComboBox<String> modeCombo = (StyledComboBox<String>) uiComponents.get("modeCombo");
        config.setAdvancedSetting("gamemode", modeCombo.getValue());
    }

    private void saveMaxPlayers() {
        StyledTextField maxPlayersField = (StyledTextField) uiComponents.get("maxPlayersField");
        config.setAdvancedSetting("max-players", maxPlayersField.getText());
    }

    private void saveMOTD() {
        StyledTextField motdField = (StyledTextField) uiComponents.get("motdField");
        config.setAdvancedSetting("motd", motdField.getText());
    }

    private void saveOptions() {
        CheckBox onlineMode = (CheckBox) uiComponents.get("onlineMode");
        CheckBox pvp = (CheckBox) uiComponents.get("pvp");
        CheckBox cmdBlocks = (CheckBox) uiComponents.get("cmdBlocks");
        CheckBox flight = (CheckBox) uiComponents.get("flight");

        // Each flag is written as "true" or "false", the same form the options section parses when
        // the dialog opens again.
        config.setAdvancedSetting("online-mode", String.valueOf(onlineMode.isSelected()));
        config.setAdvancedSetting("pvp", String.valueOf(pvp.isSelected()));
        config.setAdvancedSetting("enable-command-block", String.valueOf(cmdBlocks.isSelected()));
        config.setAdvancedSetting("allow-flight", String.valueOf(flight.isSelected()));
    }

    private StyledSlider createMemorySlider() {
        // -1 means the size is unknown: either the bean is not the com.sun extension or the call
        // threw. In both cases the 16 GB maximum below stays in place.
        long totalMem = -1;
        try {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
                totalMem = ((com.sun.management.OperatingSystemMXBean) osBean).getTotalPhysicalMemorySize();
            }
        } catch (Exception ignored) {
        }

        double maxMemGB = 16.0;
        if (totalMem > 0) {
            // The long division truncates to whole gigabytes before the result becomes a double.
            // For example, 15.6 GiB of RAM gives a maximum of 15.0.
            maxMemGB = totalMem / (1024L * 1024 * 1024);
        }

        StyledSlider memSlider = new StyledSlider(0.5, maxMemGB, 2);
        memSlider.setShowTickLabels(true);
        memSlider.setShowTickMarks(true);
        // Ticks are a quarter of the range apart but never closer than 2 GB: a maximum of 16 gives
        // 4, and a maximum of 6 gives 2.
        memSlider.setMajorTickUnit(Math.max(2, maxMemGB / 4));
        memSlider.setBlockIncrement(0.5);
        memSlider.setPrefWidth(300);

        // Upper-casing lets "4g" or "4096m" parse. "4096M" becomes 4096 / 1024 = 4.0. Any other
        // suffix, or a number that fails to parse, leaves 2.0.
        String currentMem = properties.getProperty("launcher-memory", "2G").toUpperCase();
        double currentVal = 2.0;
        try {
            if (currentMem.endsWith("G")) {
                currentVal = Double.parseDouble(currentMem.replace("G", ""));
            } else if (currentMem.endsWith("M")) {
                currentVal = Double.parseDouble(currentMem.replace("M", "")) / 1024.0;
            }
        } catch (NumberFormatException ignored) {
        }

        memSlider.setValue(currentVal);
        return memSlider;
    }

}
