/*
 * Builds the launcher's main menu scene: a fixed top spacer, an optional icon loaded from the
 * classpath, and two buttons that hand control to the AppNavigator. SELECT SERVER goes to the
 * server list, while CREATE NEW SERVER first resets the navigator's config and then opens game
 * selection. Both buttons lift slightly on hover.
 */
package launcher.ui;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import launcher.ui.components.StyledButton;

public class MainMenuView {

    private static final Logger LOGGER = Logger.getLogger(MainMenuView.class.getName());

    private final AppNavigator navigator;
    private final Scene scene;

    public MainMenuView(AppNavigator navigator) {
        this.navigator = navigator;
        this.scene = createScene();
    }

    private Scene createScene() {
        VBox root = new VBox(30);
        root.setAlignment(Pos.CENTER);
        root.setStyle(Theme.backgroundColor("#0A0E1A"));
        root.setPadding(new Insets(40));

        // Top spacer
        Region topSpacer = createTopSpacer();

        // Main content
        VBox content = createContentSection();

        root.getChildren().addAll(topSpacer, content);
        return new Scene(root);
    }

    private Region createTopSpacer() {
        Region spacer = new Region();
        spacer.setPrefHeight(40);
        return spacer;
    }

    private VBox createContentSection() {
        VBox content = new VBox(12);
        content.setAlignment(Pos.CENTER);

        // Icon/Logo
        ImageView iconView = createIconView();
        // The icon is added only when loading produced an image, so a missing or unreadable
        // resource leaves it out of the layout instead of reserving an empty slot.
        if (iconView.getImage() != null) {
            content.getChildren().add(iconView);
        }

        // Middle spacer
        Region midSpacer = createMidSpacer();

        // Buttons
        VBox buttonsSection = createButtonsSection();

        content.getChildren().addAll(midSpacer, buttonsSection);
        return content;
    }

    private ImageView createIconView() {
        ImageView iconView = new ImageView();
        // Try-with-resources closes the stream whether or not the image was created. A missing
        // resource yields a null stream, which leaves the ImageView empty.
        try (InputStream is = getClass().getResourceAsStream("/images/icon.png")) {
            if (is != null) {
                Image icon = new Image(is);
                iconView.setImage(icon);
                iconView.setFitWidth(180);
                iconView.setFitHeight(180);
                iconView.setPreserveRatio(true);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not load icon", e);
        }
        return iconView;
    }

    private Region createMidSpacer() {
        Region spacer = new Region();
        spacer.setPrefHeight(20);
        return spacer;
    }

    private VBox createButtonsSection() {
        VBox section = new VBox(12);
        section.setAlignment(Pos.CENTER);

        // Select Server button
        StyledButton selectServerButton = new StyledButton("SELECT SERVER", StyledButton.Variant.PRIMARY, 260);
        selectServerButton.setPrefHeight(60);
        selectServerButton.setOnAction(e -> navigator.showServerList());

        // Create New Server button
        StyledButton createServerButton = new StyledButton("CREATE NEW SERVER", StyledButton.Variant.SECONDARY, 260);
        createServerButton.setPrefHeight(60);
        createServerButton.setOnAction(e -> {
            // The config is reset before the navigator switches to game selection.
            navigator.resetConfig();
            navigator.showGameSelection();
        });

        // Add subtle animations
        addButtonAnimations(selectServerButton);
        addButtonAnimations(createServerButton);

        section.getChildren().addAll(selectServerButton, createServerButton);
        return section;
    }

    private void addButtonAnimations(StyledButton button) {
        // Hovering moves the button up 2 pixels and leaving restores it. These calls replace any
        // earlier mouse-entered or mouse-exited handler set on the button.
        button.setOnMouseEntered(e -> button.setTranslateY(-2));
        button.setOnMouseExited(e -> button.setTranslateY(0));
    }

    public Scene getScene() {
        return scene;
    }
}
