package launcher.ui.components;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.ui.Theme;

/**
 * A reusable layout component for wizard-style pages.
 * Provides consistent styling and structure for title, subtitle, content, and buttons.
 */
public class WizardLayout extends VBox {

    private final Label titleLabel;
    private final Label subtitleLabel;
    private final VBox contentBox;
    private final HBox buttonBox;

    /**
     * Creates a new WizardLayout with the specified title and subtitle
     *
     * @param title    The main heading text
     * @param subtitle The subheading text describing the page
     */
    public WizardLayout(String title, String subtitle) {
        // 30 px spacing between the title, subtitle, content and button rows.
        super(30);
        // Styles only the outer box, so it does not depend on the children created below.
        setupLayout();

        titleLabel = createTitle(title);
        subtitleLabel = createSubtitle(subtitle);
        contentBox = createContentBox();
        buttonBox = createButtonBox();

        // This order fixes the vertical order on screen: title, subtitle, content, then buttons.
        getChildren().addAll(titleLabel, subtitleLabel, contentBox, buttonBox);
        // Adds 30 px above the buttons on top of the 30 px VBox spacing, so the buttons sit 60 px
        // below the content.
        VBox.setMargin(buttonBox, new Insets(30, 0, 0, 0));
    }

    private void setupLayout() {
        setPadding(new Insets(40));
        setAlignment(Pos.CENTER);
        setStyle(Theme.backgroundColor("#0A0E1A"));
    }

    private Label createTitle(String text) {
        Label label = new Label(text);
        label.setFont(Font.font("System", FontWeight.BOLD, 28));
        label.setStyle(Theme.textFill("#ffffff"));
        return label;
    }

    private Label createSubtitle(String text) {
        Label label = new Label(text);
        label.setStyle(Theme.textFill("#B8C5D6"));
        return label;
    }

    private VBox createContentBox() {
        VBox box = new VBox(20);
        box.setAlignment(Pos.CENTER);
        return box;
    }

    private HBox createButtonBox() {
        HBox box = new HBox(20);
        box.setAlignment(Pos.CENTER);
        return box;
    }

    /**
     * Gets the content box where page-specific UI elements should be added
     */
    public VBox getContentBox() {
        return contentBox;
    }

    /**
     * Gets the button container where navigation buttons should be added
     */
    public HBox getButtonBox() {
        return buttonBox;
    }

    /**
     * Updates the title text
     */
    public void setTitle(String text) {
        titleLabel.setText(text);
    }

    /**
     * Updates the subtitle text
     */
    public void setSubtitle(String text) {
        subtitleLabel.setText(text);
    }
}
