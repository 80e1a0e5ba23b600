/*
 * Builds one wizard step that lets the user pick a loader type and a loader version for a
 * Minecraft server config, with the loader-specific behaviour supplied by a LoaderConfig strategy
 * such as ModLoaderConfig or PluginLoaderConfig. The constructor accepts any ServerConfig but
 * rejects anything that is not a MinecraftServerConfig. Selecting a radio button stores the loader
 * in the config at once and refills the version combo box through LauncherService, but the chosen
 * version is only written when Next is pressed. Scene construction order matters: the toggle
 * group, combo box and Next button must all exist before initializeLoaderSelection loads versions
 * for a loader already stored in the config.
 */
package launcher.ui;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import launcher.core.LauncherService;
import launcher.models.MinecraftServerConfig;
import launcher.models.ModLoader;
import launcher.models.PluginLoader;
import launcher.models.ServerConfig;
import launcher.ui.components.StyledButton;
import launcher.ui.components.StyledComboBox;
import launcher.ui.components.WizardLayout;

/**
 * Generic loader selection view that handles both ModLoader and PluginLoader
 * via a LoaderConfig strategy.
 * 
 * @param <T> The loader enum type (ModLoader or PluginLoader)
 */
public class LoaderSelectView<T extends Enum<T>> {

    /**
     * Strategy that isolates everything that differs between loader kinds: the texts, the full and
     * supported loader lists, which config fields hold the loader and its version, and how
     * versions are fetched.
     */
    public interface LoaderConfig<T> {
        String getTitle();

        String getSubtitle(String version);

        T[] getAllLoaders();

        List<T> getSupportedLoaders();

        String getDisplayName(T loader);

        T getCurrentLoader(MinecraftServerConfig config);

        void setLoader(MinecraftServerConfig config, T loader);

        String getCurrentVersion(MinecraftServerConfig config);

        void setVersion(MinecraftServerConfig config, String version);

        List<String> fetchVersions(LauncherService service, T loader, String gameVersion);
    }

    public static class ModLoaderConfig implements LoaderConfig<ModLoader> {
        /**
         * Only Fabric is offered. Every other ModLoader value is still listed, but disabled and
         * marked as coming soon.
         */
        private static final List<ModLoader> SUPPORTED = List.of(ModLoader.FABRIC);

        @Override
        public String getTitle() {
            return "Select Mod Loader";
        }

        @Override
        public String getSubtitle(String version) {
            return "Choose a mod loader for Minecraft " + version;
        }

        @Override
        public ModLoader[] getAllLoaders() {
            return ModLoader.values();
        }

        @Override
        public List<ModLoader> getSupportedLoaders() {
            return SUPPORTED;
        }

        @Override
        public String getDisplayName(ModLoader loader) {
            return loader.getDisplayName();
        }

        @Override
        public ModLoader getCurrentLoader(MinecraftServerConfig config) {
            return config.getModLoader();
        }

        @Override
        public void setLoader(MinecraftServerConfig config, ModLoader loader) {
            config.setModLoader(loader);
        }

        @Override
        public String getCurrentVersion(MinecraftServerConfig config) {
            return config.getModLoaderVersion();
        }

        @Override
        public void setVersion(MinecraftServerConfig config, String version) {
            config.setModLoaderVersion(version);
        }

        @Override
        public List<String> fetchVersions(LauncherService service, ModLoader loader, String gameVersion) {
            return service.getModLoaderVersions(loader, gameVersion);
        }
    }

    public static class PluginLoaderConfig implements LoaderConfig<PluginLoader> {
        /**
         * Loader values outside this list are shown disabled with a coming-soon suffix.
         */
        private static final List<PluginLoader> SUPPORTED = List.of(PluginLoader.PAPER, PluginLoader.SPIGOT,
                PluginLoader.PURPUR);

        @Override
        public String getTitle() {
            return "Select Plugin Loader";
        }

        @Override
        public String getSubtitle(String version) {
            return "Choose a server implementation for Minecraft " + version;
        }

        @Override
        public PluginLoader[] getAllLoaders() {
            return PluginLoader.values();
        }

        @Override
        public List<PluginLoader> getSupportedLoaders() {
            return SUPPORTED;
        }

        @Override
        public String getDisplayName(PluginLoader loader) {
            return loader.getDisplayName();
        }

        @Override
        public PluginLoader getCurrentLoader(MinecraftServerConfig config) {
            return config.getPluginLoader();
        }

        @Override
        public void setLoader(MinecraftServerConfig config, PluginLoader loader) {
            config.setPluginLoader(loader);
        }

        @Override
        public String getCurrentVersion(MinecraftServerConfig config) {
            return config.getPluginLoaderVersion();
        }

        @Override
        public void setVersion(MinecraftServerConfig config, String version) {
            config.setPluginLoaderVersion(version);
        }

        @Override
        public List<String> fetchVersions(LauncherService service, PluginLoader loader, String gameVersion) {
            return service.getPluginLoaderVersions(loader, gameVersion);
        }
    }

    private final AppNavigator navigator;
    private final MinecraftServerConfig config;
    private final LauncherService launcherService;
    private final LoaderConfig<T> loaderConfig;
    private final Scene scene;

    /**
     * Shared by all radio buttons so that only one loader can be selected. The selected toggle's
     * user data carries the loader enum value.
     */
    private ToggleGroup loaderGroup;

    private StyledComboBox<String> versionComboBox;
    private StyledButton nextButton;

    public LoaderSelectView(AppNavigator navigator, ServerConfig config, LoaderConfig<T> loaderConfig) {
        this.navigator = navigator;
        if (config instanceof MinecraftServerConfig mcConfig) {
            this.config = mcConfig;
        } else {
            throw new IllegalArgumentException("LoaderSelectView requires a MinecraftServerConfig");
        }
        // Each view creates its own LauncherService for fetching versions.
        this.launcherService = new LauncherService();
        this.loaderConfig = loaderConfig;
        this.scene = createScene();
    }

    private Scene createScene() {
        WizardLayout layout = new WizardLayout(
                loaderConfig.getTitle(),
                loaderConfig.getSubtitle(config.getVersion()));

        VBox contentBox = layout.getContentBox();
        contentBox.setSpacing(12);

        VBox loaderSection = createLoaderSelectionSection();
        VBox versionSection = createVersionSelectionSection();

        contentBox.getChildren().addAll(loaderSection, versionSection);

        createNavigationSection(layout);
        // Must run after createNavigationSection because updateNextButtonState dereferences
        // nextButton.
        initializeLoaderSelection();

        return new Scene(layout);
    }

    private VBox createLoaderSelectionSection() {
        VBox section = new VBox(8);

        // Derives the label from the title; for example, "Select Mod Loader" becomes "Mod Loader
        // Type" and "Select Plugin Loader" becomes "Plugin Loader Type".
        Label loaderLabel = new Label(loaderConfig.getTitle().replace("Select ", "") + " Type");
        loaderLabel.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(14));

        loaderGroup = new ToggleGroup();
        VBox loadersBox = new VBox(8);
        loadersBox.setPadding(new Insets(0, 0, 0, 10));

        List<T> supported = loaderConfig.getSupportedLoaders();

        for (T loader : loaderConfig.getAllLoaders()) {
            RadioButton rb = createLoaderRadioButton(loader, supported);
            loadersBox.getChildren().add(rb);
        }

        section.getChildren().addAll(loaderLabel, loadersBox);
        return section;
    }

    private RadioButton createLoaderRadioButton(T loader, List<T> supported) {
        RadioButton rb = new RadioButton(loaderConfig.getDisplayName(loader));
        rb.setToggleGroup(loaderGroup);
        // The loader is stored as user data so the selection listeners can recover the enum value
        // from a Toggle.
        rb.setUserData(loader);
        rb.setStyle(Theme.textFill("#ffffff"));

        // Unsupported loaders stay in the toggle group but are disabled, so the user cannot click
        // them.
        if (!supported.contains(loader)) {
            rb.setDisable(true);
            rb.setText(loaderConfig.getDisplayName(loader) + " (Coming Soon)");
        }

        // Preselects the loader already stored in the config. No selection listener is attached
        // yet, so no version fetch runs here, and initializeLoaderSelection handles this case
        // instead.
        if (loaderConfig.getCurrentLoader(config) == loader) {
            rb.setSelected(true);
        }

        return rb;
    }

    private VBox createVersionSelectionSection() {
        VBox section = new VBox(8);

        Label versionLabel = new Label("Loader Version");
        versionLabel.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(14));

        versionComboBox = new StyledComboBox<>("Choose loader version...");
        versionComboBox.setPrefWidth(400);
        versionComboBox.setMaxWidth(600);
        // Stays disabled until a loader is selected and at least one version is found.
        versionComboBox.setDisable(true);

        // Registered after the radio buttons were created and preselected, so it fires only on
        // later selection changes.
        loaderGroup.selectedToggleProperty().addListener((obs, oldVal, newVal) -> {
            handleLoaderSelectionChange(newVal);
        });

        section.getChildren().addAll(versionLabel, versionComboBox);
        return section;
    }

    private void handleLoaderSelectionChange(Toggle newVal) {
        // A null toggle means the selection was cleared, and in that case the config and combo box
        // are left unchanged.
        if (newVal != null) {
            @SuppressWarnings("unchecked")
            T selectedLoader = (T) newVal.getUserData();
            // The loader is written to the config immediately, so it stays there even if the user
            // goes Back without pressing Next.
            loaderConfig.setLoader(config, selectedLoader);

            // Versions are fetched directly inside the listener, for the newly selected loader and
            // the config's Minecraft version.
            List<String> versions = loaderConfig.fetchVersions(launcherService, selectedLoader, config.getVersion());

            versionComboBox.getItems().clear();
            versionComboBox.getItems().addAll(versions);

            if (!versions.isEmpty()) {
                versionComboBox.setDisable(false);
                // Switching loaders always resets the choice to the first fetched version and
                // discards any earlier pick.
                versionComboBox.setValue(versions.get(0));
            } else {
                versionComboBox.setDisable(true);
                versionComboBox.setPromptText("No versions found");
            }

            // Called explicitly, in addition to the listeners, so the button reflects the refilled
            // combo box.
            updateNextButtonState();
        }
    }

    /**
     * Fills the combo box for a loader preselected from the config, preferring the config's saved
     * version when it appears in the fetched list. For example, with fetched ["a", "b"], a saved
     * "b" selects "b", while a saved "c" or no saved version selects "a". With no preselected
     * loader, it only sets the Next button state.
     */
    private void initializeLoaderSelection() {
        if (loaderGroup.getSelectedToggle() != null) {
            @SuppressWarnings("unchecked")
            T selectedLoader = (T) loaderGroup.getSelectedToggle().getUserData();
            List<String> versions = loaderConfig.fetchVersions(launcherService, selectedLoader, config.getVersion());
            versionComboBox.getItems().setAll(versions);

            String currentVersion = loaderConfig.getCurrentVersion(config);
            if (currentVersion != null && versions.contains(currentVersion)) {
                versionComboBox.setValue(currentVersion);
            } else if (!versions.isEmpty()) {
                versionComboBox.setValue(versions.get(0));
            }
            versionComboBox.setDisable(versions.isEmpty());
        }
        updateNextButtonState();
    }

    private void createNavigationSection(WizardLayout layout) {
        StyledButton backButton = new StyledButton("Back", StyledButton.Variant.NEUTRAL);
        backButton.setOnAction(e -> navigator.showModeSelection());

        nextButton = new StyledButton("Next", StyledButton.Variant.PRIMARY);
        nextButton.setDisable(true);

        // This is a second listener on the same property. Both this one and the one from
        // createVersionSelectionSection end in updateNextButtonState.
        loaderGroup.selectedToggleProperty().addListener((obs) -> updateNextButtonState());
        versionComboBox.valueProperty().addListener((obs) -> updateNextButtonState());

        nextButton.setOnAction(e -> handleNextNavigation());

        layout.getButtonBox().getChildren().addAll(backButton, nextButton);
    }

    private void updateNextButtonState() {
        boolean loaderSelected = loaderGroup.getSelectedToggle() != null;
        boolean versionSelected = versionComboBox.getValue() != null;
        // Next is enabled only when both a loader toggle and a version value are present.
        nextButton.setDisable(!loaderSelected || !versionSelected);
    }

    private void handleNextNavigation() {
        // The version is written to the config only here, after which the navigator moves to the
        // Minecraft config step.
        loaderConfig.setVersion(config, versionComboBox.getValue());
        navigator.showMinecraftConfig();
    }

    public Scene getScene() {
        return scene;
    }
}
