package launcher.ui.dialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.models.ServerConfig;
import launcher.ui.Theme;

/**
 * Abstract base class for game-specific properties UI builders.
 * Each game implementation should extend this class to build its own UI sections.
 */
public abstract class GamePropertiesBuilder {

    protected final ServerConfig config;
    protected final Properties properties;
    /**
     * Controls created by buildSections, stored under string keys. Subclasses read them back by
     * the same keys in saveToConfig. Each builder instance has its own map.
     */
    protected final Map<String, Object> uiComponents;

    protected GamePropertiesBuilder(ServerConfig config, Properties properties) {
        this.config = config;
        this.properties = properties;
        this.uiComponents = new HashMap<>();
    }

    /**
     * Builds and adds the UI sections for this game to the provided VBox.
     *
     * @param sectionsBox The VBox to add sections to
     */
    public abstract void buildSections(VBox sectionsBox);

    /**
     * Saves all UI component values back to the ServerConfig.
     */
    public abstract void saveToConfig();

    /**
     * Gets a reference to a UI component by name.
     */
    public Object getComponent(String key) {
        // Returns null for an unknown key, or for any key before buildSections has run.
        return uiComponents.get(key);
    }

    // Helper methods for common UI patterns

    protected VBox createSection(String title) {
        VBox section = new VBox(12);
        section.setPadding(new Insets(12));
        // The border radius matches the background radius of 10, so the border and fill corners
        // line up.
        section.setStyle(Theme.backgroundColor("#1A1F2E") + Theme.borderRadius(10) + "-fx-border-color: #242938;" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 10;");

        Label sectionTitle = new Label(title);
        sectionTitle.setFont(Font.font("System", FontWeight.BOLD, 14));
        sectionTitle.setStyle(Theme.textFill("#ffffff"));
        // The title is always the first child. Callers append their content after it.
        section.getChildren().add(sectionTitle);

        return section;
    }

    protected Label createLabel(String text) {
        Label label = new Label(text);
        label.setFont(Font.font("System", FontWeight.NORMAL, 13));
        label.setStyle(Theme.textFill("#B8C5D6"));
        // A minimum width of 120 keeps the label column from shrinking below the label text.
        label.setMinWidth(120);
        return label;
    }

    protected CheckBox createCheckBox(String text, boolean selected) {
        CheckBox checkBox = new CheckBox(text);
        checkBox.setSelected(selected);
        checkBox.setFont(Font.font("System", FontWeight.NORMAL, 14));
        checkBox.setStyle("-fx-text-fill: #B8C5D6;" +
                "-fx-font-size: 14px;");
        return checkBox;
    }
}
