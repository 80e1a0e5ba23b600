/*
 * Builds the wizard page where the user picks how the selected game's server runs, offering only
 * the modes listed for that game as radio buttons in a single toggle group. For Minecraft and CS2
 * configs, the mode already stored in the config is preselected. Next stays disabled until a mode
 * is selected. Pressing Next stores the mode in the config and routes to a page chosen by game and
 * mode.
 */
package launcher.ui;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import launcher.models.CS2ServerConfig;
import launcher.models.GameMode;
import launcher.models.MinecraftServerConfig;
import launcher.models.ServerConfig;
import launcher.ui.components.StyledButton;
import launcher.ui.components.WizardLayout;

public class ModeSelectView {
    private final AppNavigator navigator;
    private final ServerConfig config;
    private final Scene scene;
    /**
     * Each list sets which radio buttons appear for a game and the order in which they are
     * stacked.
     */
    private static final List<GameMode> MINECRAFT_ONBOARDED_MODES = List.of(GameMode.VANILLA, GameMode.MODS, GameMode.PLUGINS);
    private static final List<GameMode> CS2_ONBOARDED_MODES = List.of(GameMode.VANILLA, GameMode.PLUGINS);
    private static final List<GameMode> UNTURNED_ONBOARDED_MODES = List.of(GameMode.VANILLA);
    private ToggleGroup modeGroup;
    private StyledButton nextButton;

    public ModeSelectView(AppNavigator navigator, ServerConfig config) {
        this.navigator = navigator;
        this.config = config;
        this.scene = createScene();
    }

    private Scene createScene() {
        WizardLayout layout = new WizardLayout("Select Server Mode", "Choose how you want to run your " + config.getGame().getDisplayName() + " server");
        

        
        VBox modesSection = createModesSection();
        layout.getContentBox().getChildren().add(modesSection);
        
        createNavigationSection(layout);

        return new Scene(layout);
    }

    /**
     * modeGroup is created here, before any items, because createModeItem attaches each radio
     * button to it; createNavigationSection later reads it, so this must run first.
     */
    private VBox createModesSection() {
        List<GameMode> availableModes = getAvailableModesForGame();

        modeGroup = new ToggleGroup();

        VBox modesBox = new VBox(12);
        modesBox.setAlignment(Pos.CENTER);
        modesBox.setPadding(new Insets(12));

        for (GameMode mode : availableModes) {
            VBox modeItem = createModeItem(mode);
            modesBox.getChildren().add(modeItem);
        }

        return modesBox;
    }

    private List<GameMode> getAvailableModesForGame() {
        return switch (config.getGame()) {
            case MINECRAFT -> MINECRAFT_ONBOARDED_MODES;
            case CS2 -> CS2_ONBOARDED_MODES;
            case UNTURNED -> UNTURNED_ONBOARDED_MODES;
            // Games without a list of their own are offered VANILLA only.
            default -> List.of(GameMode.VANILLA);
        };
    }

    private VBox createModeItem(GameMode mode) {
        VBox modeItem = new VBox(2);
        modeItem.setAlignment(Pos.CENTER_LEFT);
        modeItem.setMaxWidth(350);

        RadioButton radioButton = new RadioButton(mode.getDisplayName());
        radioButton.setToggleGroup(modeGroup);
        // The enum travels on the button as user data and is cast back in handleNextNavigation.
        radioButton.setUserData(mode);
        radioButton.setStyle(Theme.textFill("#ffffff") + Theme.fontSize(14));

        Label descLabel = new Label(mode.getDescription());
        descLabel.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(12));
        // Indents the description 22 pixels from the left so it sits apart from the radio button
        // above it.
        descLabel.setPadding(new Insets(0, 0, 0, 22));

        modeItem.getChildren().addAll(radioButton, descLabel);

        // Preselection happens before the toggle listener exists; the Next button's starting state
        // is therefore set directly in createNavigationSection.
        preselectMode(radioButton, mode);

        return modeItem;
    }

    /**
     * Other config types get no preselection, so the page starts with nothing selected and Next
     * disabled.
     */
    private void preselectMode(RadioButton radioButton, GameMode mode) {
        if (config instanceof MinecraftServerConfig mcConfig) {
            if (mcConfig.getGameMode() == mode) {
                radioButton.setSelected(true);
            }
        } else if (config instanceof CS2ServerConfig cs2Config) {
            if (cs2Config.getGameMode() == mode) {
                radioButton.setSelected(true);
            }
        }
    }

    private void createNavigationSection(WizardLayout layout) {
        StyledButton backButton = new StyledButton("Back", StyledButton.Variant.NEUTRAL);
        backButton.setOnAction(e -> navigator.showVersionSelection());

        nextButton = new StyledButton("Next", StyledButton.Variant.PRIMARY);
        // Reflects any preselection made while the items were built; the listener below keeps it
        // in step with later changes.
        nextButton.setDisable(modeGroup.getSelectedToggle() == null);
        nextButton.setOnAction(e -> handleNextNavigation());

        modeGroup.selectedToggleProperty().addListener((obs, oldVal, newVal) -> {
            nextButton.setDisable(newVal == null);
        });

        layout.getButtonBox().getChildren().addAll(backButton, nextButton);
    }

    private void handleNextNavigation() {
        // Guards against activation with no selection, even though the button is normally disabled
        // then.
        if (modeGroup.getSelectedToggle() == null) return;
        GameMode selected = (GameMode) modeGroup.getSelectedToggle().getUserData();

        switch (config.getGame()) {
            case MINECRAFT -> handleMinecraftNavigation(selected);
            case CS2 -> handleCS2Navigation(selected);
            // Any other game, such as UNTURNED, skips the mode-specific pages and does not store
            // the selected mode.
            default -> navigator.showConnectionSelection(); 
        }
    }

    private void handleMinecraftNavigation(GameMode selected) {
        if (config instanceof MinecraftServerConfig mcConfig) {
            // The mode is stored before navigating because MinecraftConfigView's Back button
            // routes by it.
            mcConfig.setGameMode(selected);
        }
        switch (selected) {
            case VANILLA -> navigator.showMinecraftConfig();
            case MODS -> navigator.showModLoaderSelection();
            case PLUGINS -> navigator.showPluginLoaderSelection();
            // Modes outside the three Minecraft ones fall back to the plain settings page.
            default -> navigator.showMinecraftConfig();
        }
    }

    private void handleCS2Navigation(GameMode selected) {
        if (config instanceof CS2ServerConfig cs2Config) {
            cs2Config.setGameMode(selected);
        }
        switch (selected) {
            case VANILLA -> navigator.showCS2Config();
            case PLUGINS -> navigator.showCS2PluginSelection();
            // Any mode other than PLUGINS goes to the CS2 settings page.
            default -> navigator.showCS2Config();
        }
    }

    public Scene getScene() {
        return scene;
    }
}
