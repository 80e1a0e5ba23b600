/*
 * Shows an editable form of server properties for one ServerConfig and reports whether the user
 * saved it. The constructor builds a working Properties from per-game defaults, overlaid with the
 * config's stored advanced settings. initUI then passes that to a game-specific builder from
 * GamePropertiesBuilderFactory, which creates the form controls. On SAVE, an event filter first
 * checks the port field and keeps the dialog open on a bad value. Only after that does the result
 * converter call saveToConfig, giving true on success and false on cancel or on any exception.
 */
package launcher.ui.dialog;

import java.util.Properties;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.core.cs2.CS2ServerDefaults;
import launcher.core.minecraft.MinecraftServerProperties;
import launcher.models.ServerConfig;
import launcher.ui.Theme;
import launcher.ui.components.StyledTextField;

public class ServerPropertiesDialog extends Dialog<Boolean> {

    private final ServerConfig config;
    private final Properties properties;
    /**
     * Set in initUI and used later by the save-button filter and the result converter, which only
     * run once the user presses a button.
     */
    private GamePropertiesBuilder propertiesBuilder;

    public ServerPropertiesDialog(ServerConfig config) {
        this.config = config;
        this.properties = new Properties();

        Properties defaults;
        // Games other than the two listed get no defaults, so their form starts only from the
        // stored settings.
        switch (config.getGame()) {
            case MINECRAFT:
                defaults = MinecraftServerProperties.getDefaults();
                break;
            case CS2:
                defaults = CS2ServerDefaults.getDefaults();
                break;
            default:
                defaults = new Properties();
                break;
        }

        // Load defaults first
        for (String key : defaults.stringPropertyNames()) {
            properties.setProperty(key, defaults.getProperty(key));
        }

        // Load existing properties (overwriting defaults if they exist)
        Properties existing = config.getAdvancedSettings();
        for (String key : existing.stringPropertyNames()) {
            properties.setProperty(key, existing.getProperty(key));
        }

        // initUI must run after the merge, because the builder reads every initial control value
        // from properties.
        initUI();
    }

    private void initUI() {
        setTitle("Server Configuration");
        setHeaderText(null);

        String dialogStyle = Theme.backgroundColor("#0A0E1A") +
                "-fx-border-color: #242938;" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 10;" +
                "-fx-background-radius: 10;";
        getDialogPane().setStyle(dialogStyle);

        // Selector rules for slider and scroll-bar parts, which a node's inline style cannot
        // target. The eight colours fill the %s slots in order.
        String stylesheet = String.format(
                ".slider .track { -fx-background-color: %s; -fx-background-radius: 5px; -fx-padding: 0.25em; } " +
                        ".slider .thumb { -fx-background-color: %s; -fx-background-radius: 1em; -fx-pref-width: 18px; -fx-pref-height: 18px; } " +
                        ".slider .thumb:hover { -fx-background-color: %s; } " +
                        ".slider .axis { -fx-tick-label-fill: %s; -fx-tick-label-font-size: 10px; } " +
                        ".scroll-bar { -fx-background-color: %s; } " +
                        ".scroll-bar .thumb { -fx-background-color: %s; -fx-background-radius: 5px; } " +
                        ".scroll-bar .thumb:hover { -fx-background-color: %s; } " +
                        ".scroll-bar .track { -fx-background-color: %s; -fx-background-radius: 5px; } " +
                        ".scroll-bar .increment-button, .scroll-bar .decrement-button { -fx-background-color: transparent; -fx-padding: 0; } " +
                        ".scroll-bar .increment-arrow, .scroll-bar .decrement-arrow { -fx-shape: null; -fx-padding: 0; }",
                "#242938", "#0050A0", "#0060B8", "#6B7C93",
                "#0A0E1A", "#4A5568", "#5A6578", "#12161F");

        // Inline stylesheet passed as a data URL
        getDialogPane().getStylesheets().add("data:text/css," + stylesheet.replace(" ", "%20"));

        VBox mainContainer = new VBox(20);
        mainContainer.setPadding(new Insets(24));
        mainContainer.setStyle(Theme.backgroundColor("#0A0E1A"));

        Label headerLabel = new Label("ADVANCED SERVER PROPERTIES");
        headerLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        headerLabel.setStyle(Theme.textFill("#ffffff"));

        Label subHeaderLabel = new Label("Configure server settings and performance");
        subHeaderLabel.setFont(Font.font("System", FontWeight.NORMAL, 13));
        subHeaderLabel.setStyle(Theme.textFill("#B8C5D6"));

        VBox headerBox = new VBox(8);
        headerBox.setAlignment(Pos.CENTER);
        headerBox.getChildren().addAll(headerLabel, subHeaderLabel);

        VBox sectionsBox = new VBox(20);

        // Initialize the appropriate properties builder
        propertiesBuilder = GamePropertiesBuilderFactory.create(config, properties);
        // The builder adds its sections to sectionsBox. The scroll pane then wraps that box, so
        // long forms scroll within the 400 px preferred height.
        propertiesBuilder.buildSections(sectionsBox);

        ScrollPane scrollPane = new ScrollPane(sectionsBox);
        scrollPane.setFitToWidth(true);
        scrollPane.setStyle("-fx-background: #0A0E1A;" +
                "-fx-background-color: #0A0E1A;" +
                "-fx-border-color: transparent;");
        scrollPane.setPrefHeight(400);
        scrollPane.setPrefWidth(550);

        mainContainer.getChildren().addAll(headerBox, scrollPane);

        getDialogPane().setContent(mainContainer);

        ButtonType saveButtonType = new ButtonType("SAVE", ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);
        getDialogPane().getButtonTypes().addAll(saveButtonType, cancelButtonType);

        // The button bar may not be found through lookup before the pane is shown, hence the null
        // check. When it is absent, its background keeps the default.
        if (getDialogPane().lookup(".button-bar") != null) {
            getDialogPane().lookup(".button-bar").setStyle("-fx-background-color: #0A0E1A;-fx-padding: 15;");
        }

        // Button styling is queued to run later on the FX thread. The same buttons are looked up
        // directly below for the filter, so they already exist.
        Platform.runLater(() -> {
            Button saveBtn = (Button) getDialogPane().lookupButton(saveButtonType);
            saveBtn.setMinWidth(100);
            saveBtn.setPrefWidth(120);
            saveBtn.setStyle("-fx-background-color: #0050A0;-fx-text-fill: white;-fx-font-weight: bold;-fx-font-size: 14px;-fx-background-radius: 10;-fx-padding: 10 24 10 24;-fx-cursor: hand;");

            Button cancelBtn = (Button) getDialogPane().lookupButton(cancelButtonType);
            cancelBtn.setMinWidth(100);
            cancelBtn.setPrefWidth(120);
            cancelBtn.setStyle("-fx-background-color: #4A5568;-fx-text-fill: white;-fx-font-weight: bold;-fx-font-size: 14px;-fx-background-radius: 10;-fx-padding: 10 24 10 24;-fx-cursor: hand;");
        });

        // Validate the port before the dialog is allowed to close
        final Button saveButton = (Button) getDialogPane().lookupButton(saveButtonType);
        // A filter runs before the button's own action closes the dialog, and consuming the event
        // keeps the dialog open with the input intact. For example, 80 or 50000 is rejected and
        // 25565 passes.
        saveButton.addEventFilter(ActionEvent.ACTION, event -> {
            try {
                StyledTextField portField = (StyledTextField) propertiesBuilder.getComponent("portField");
                // Builders that store no portField control skip the port check entirely.
                if (portField == null) return;

                int port = Integer.parseInt(portField.getText());
                if (port < 1024 || port > 49151) {
                    showError("Invalid Port", "Port must be between 1024 and 49151.");
                    event.consume();
                }
            } catch (NumberFormatException e) {
                showError("Invalid Port", "Port must be a number.");
                event.consume();
            }
        });

        // Only SAVE reaches saveToConfig. An exception from it, such as a save method parsing
        // non-numeric text, gives false, but values saved before the failure are already in the
        // config.
        setResultConverter(dialogButton -> {
            if (dialogButton == saveButtonType) {
                try {
                    propertiesBuilder.saveToConfig();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        });
    }

    /**
     * showAndWait blocks the calling filter until the alert is closed, so the event is consumed
     * only after the user has dismissed the message.
     */
    private void showError(String header, String content) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Validation Error");
        alert.setHeaderText(header);
        alert.setContentText(content);
        alert.getDialogPane().setStyle(Theme.backgroundColor("#0A0E1A"));
        alert.getDialogPane().lookup(".content").setStyle(Theme.backgroundColor("#0A0E1A") + Theme.textFill("#ffffff"));
        alert.showAndWait();
    }
}
