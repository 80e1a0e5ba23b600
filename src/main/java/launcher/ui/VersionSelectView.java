/*
 * Builds the wizard step where the user picks a game version: a combo box filled from
 * LauncherService for the configured game, an info label and Back/Next buttons are laid out inside
 * a WizardLayout, and the finished Scene is exposed through getScene. The shared ServerConfig
 * supplies the game and any version saved earlier, which is restored into the combo box. The
 * choice is written back to the config only when Next is pressed, after which the navigator moves
 * on to mode selection. Back returns to game selection without saving the current choice.
 */
package launcher.ui;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import launcher.core.LauncherService;
import launcher.models.ServerConfig;
import launcher.ui.components.StyledButton;
import launcher.ui.components.StyledComboBox;
import launcher.ui.components.WizardLayout;

/**
 * Étape : choix de la version du jeu.
 */
public class VersionSelectView {
    
    private final AppNavigator navigator;
    private final ServerConfig config;

    private final LauncherService launcherService;
    private final Scene scene;

    // UI components
    private StyledComboBox<String> versionComboBox;
    private Label infoLabel;
    private StyledButton nextButton;
    
    public VersionSelectView(AppNavigator navigator, ServerConfig config) {
        this.navigator = navigator;
        this.config = config;
        // launcherService must be assigned before createScene runs, because building the version
        // list calls it.
        this.launcherService = new LauncherService();
        this.scene = createScene();
    }
    
    /**
     * The version section must be built before the info and navigation sections, since both attach
     * listeners to versionComboBox, which would still be null otherwise.
     */
    private Scene createScene() {
        // Create wizard layout
        WizardLayout layout = new WizardLayout(
            "Select Version",
            "Choose a version for " + config.getGame().getDisplayName()
        );
        
        // Version selection
        VBox versionSection = createVersionSelectionSection();

        // Information de version
        VBox infoSection = createInfoSection();
        
        layout.getContentBox().getChildren().addAll(versionSection, infoSection);
        
        // Navigation buttons
        createNavigationSection(layout);
        
        return new Scene(layout);
    }
    
    private VBox createVersionSelectionSection() {
        VBox section = new VBox(8);
        section.setAlignment(Pos.CENTER);

        versionComboBox = new StyledComboBox<>("Choose a version...");

        // version des jeux
        versionComboBox.getItems().addAll(launcherService.getAvailableVersions(config.getGame()));

        // taille du cadre
        versionComboBox.setPrefWidth(400);
        versionComboBox.setMaxWidth(600);

        // Restaurer la sélection sauvegardée
        if (config.getVersion() != null) {
            // This restore happens before createInfoSection installs its action handler, so no
            // handler reacts to it; that is why createInfoSection calls updateInfoLabel itself
            // when a version is saved.
            versionComboBox.setValue(config.getVersion());
        }

        section.getChildren().add(versionComboBox);
        return section;
    }

    private VBox createInfoSection() {
        VBox section = new VBox(8);
        section.setAlignment(Pos.CENTER);

        // Label pour afficher la version selectionnée
        infoLabel = new Label("");
        infoLabel.setStyle(Theme.textFill("#6B7C93"));
        infoLabel.setWrapText(true);
        infoLabel.setPrefWidth(400);
        infoLabel.setMaxWidth(600);
        infoLabel.setAlignment(Pos.CENTER);

        // Listener : mise à jour du label quand la sélection change
        versionComboBox.setOnAction(e -> updateInfoLabel());

        // restaurer l'affichage si une version est déjà sauvegardée
        if (config.getVersion() != null) {
            updateInfoLabel();
        }

        section.getChildren().add(infoLabel);
        return section;
    }

    private void updateInfoLabel() {
        String selected = versionComboBox.getValue();
        if (selected != null) {
            infoLabel.setText("Selected version: " + selected);
        }
    }

    private void createNavigationSection(WizardLayout layout) {
        // Back button
        StyledButton backButton = new StyledButton("Back", StyledButton.Variant.NEUTRAL);
        backButton.setOnAction(e -> navigator.showGameSelection());

        // Next button
        nextButton = new StyledButton("Next", StyledButton.Variant.PRIMARY);
        // Next starts enabled only when a saved version exists; the value listener below then
        // keeps it in step, so clearing the combo box to null disables Next again.
        nextButton.setDisable(config.getVersion() == null);
        nextButton.setOnAction(e -> handleNextNavigation());

        // Activer/désactiver le bouton Next selon si une version est sélectionnée
        versionComboBox.valueProperty().addListener((obs, oldVal, newVal) -> {
            nextButton.setDisable(newVal == null);
        });

        layout.getButtonBox().getChildren().addAll(backButton, nextButton);
    }

    private void handleNextNavigation() {
        String selected = versionComboBox.getValue();
        if (selected != null) {
            // The version reaches the shared config only here, so leaving with Back keeps whatever
            // was saved before.
            config.setVersion(selected);
            navigator.showModeSelection();
        }
    }

    public Scene getScene() {
        return scene;
    }
}
