/*
 * Lets the user pick a folder of SourcePawn .sp sources and an optional folder of .cfg files for a
 * CS2 server, listing what each folder holds. Each folder choice is stored on the shared
 * CS2ServerConfig the moment it is made, while the compile checkbox is written only when Next is
 * pressed. Next stays disabled until a scan of the source folder finds at least one .sp file.
 * Paths already on the config are rescanned when the view is built, so coming back to this step
 * restores the earlier lists and button state. Back goes to mode selection and Next to the CS2
 * configuration step.
 */
package launcher.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import launcher.core.cs2.SourcePawnCompiler;
import launcher.models.CS2ServerConfig;
import launcher.models.ServerConfig;
import launcher.ui.components.StyledButton;
import launcher.ui.components.WizardLayout;

/**
 * View for selecting and configuring SourceMod plugins in CS2.
 * Features: folder selection, plugin preview, and compilation settings.
 */
public class CS2PluginSelectView {

    private final AppNavigator navigator;
    private final CS2ServerConfig config;
    /**
     * In this view it is used only to list .sp files in the chosen folder.
     */
    private final SourcePawnCompiler compiler;
    private final Scene scene;

    /**
     * The section builders create these during createScene, and the two update methods change them
     * whenever a folder is chosen.
     */
    private Label selectedFolderLabel;
    private Label selectedConfigFolderLabel;
    private ListView<String> pluginListView;
    private ListView<String> configListView;
    private CheckBox compileCheckBox;
    private StyledButton nextButton;

    /**
     * A null or non-CS2 config fails the instanceof check and throws IllegalArgumentException. The
     * compiler is created before createScene because restoring a saved folder scans with it.
     */
    public CS2PluginSelectView(AppNavigator navigator, ServerConfig config) {
        this.navigator = navigator;
        if (config instanceof CS2ServerConfig cs2Config) {
            this.config = cs2Config;
        } else {
            throw new IllegalArgumentException("CS2PluginSelectView requires a CS2ServerConfig");
        }
        this.compiler = new SourcePawnCompiler();
        this.scene = createScene();
    }

    private Scene createScene() {
        WizardLayout layout = new WizardLayout(
                "Configure SourceMod Plugins",
                "Select your plugin development folder containing .sp source files"
        );

        VBox contentBox = layout.getContentBox();
        contentBox.setSpacing(12);

        // Info section
        VBox infoSection = createInfoSection();

        // Folder selection
        VBox folderSection = createFolderSelectionSection();

        // Plugin preview
        VBox previewSection = createPluginPreviewSection();

        // Config folder selection
        VBox configFolderSection = createConfigFolderSelectionSection();

        // Config preview
        VBox configPreviewSection = createConfigPreviewSection();

        // Compile options
        VBox optionsSection = createOptionsSection();

        contentBox.getChildren().addAll(
                infoSection,
                folderSection,
                previewSection,
                configFolderSection,
                configPreviewSection,
                optionsSection
        );

        // Navigation buttons
        StyledButton backButton = new StyledButton("Back", StyledButton.Variant.NEUTRAL);
        backButton.setOnAction(e -> navigator.showModeSelection());

        nextButton = new StyledButton("Next", StyledButton.Variant.PRIMARY);
        nextButton.setDisable(true); // Disabled until a folder with plugins is selected
        // Only the compile flag is saved here, because the folder paths were already stored when
        // they were chosen. Pressing Back therefore keeps chosen folders on the config but drops a
        // changed checkbox state.
        nextButton.setOnAction(e -> {
            config.setCompileSourcemodPlugins(compileCheckBox.isSelected());
            navigator.showCS2Config();
        });

        layout.getButtonBox().getChildren().addAll(backButton, nextButton);

        // If config already has folder set, show it
        if (config.getSourcemodSourcePath() != null) {
            // Restoring runs after nextButton and both list views exist, because the update
            // methods write to them. The stored folder is rescanned, so Next is enabled again only
            // if it still holds .sp files.
            updateFolderSelection(config.getSourcemodSourcePath());
        }

        // If config already has config folder set, show it
        if (config.getSourcemodConfigPath() != null) {
            updateConfigFolderSelection(config.getSourcemodConfigPath());
        }

        return new Scene(layout);
    }

    private VBox createInfoSection() {
        VBox section = new VBox(8);
        Label infoLabel = new Label(
                "The following will be automatically downloaded and installed:\n" +
                "  - Metamod:Source (required for SourceMod)\n" +
                "  - SourceMod (plugin framework)\n\n" +
                "Your plugin files will be copied and compiled during server creation."
        );
        infoLabel.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(13));
        infoLabel.setWrapText(true);
        section.getChildren().add(infoLabel);
        section.setPadding(new Insets(0, 0, 12, 0));
        section.setStyle("-fx-background-color: #12161F;" +
                       "-fx-padding: 12;" +
                       "-fx-background-radius: 8;");
        return section;
    }

    private VBox createFolderSelectionSection() {
        VBox section = new VBox(8);

        Label label = new Label("Plugin Source Folder");
        label.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(14));

        HBox folderRow = new HBox(8);
        folderRow.setAlignment(Pos.CENTER_LEFT);

        selectedFolderLabel = new Label("No folder selected");
        selectedFolderLabel.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(13));
        selectedFolderLabel.setMaxWidth(400);
        HBox.setHgrow(selectedFolderLabel, Priority.ALWAYS);

        Button browseButton = new Button("Browse...");
        browseButton.setStyle("-fx-background-color: #1A1F2E;" +
                            "-fx-text-fill: #ffffff;" +
                            "-fx-padding: 8 16;" +
                            "-fx-background-radius: 4;" +
                            "-fx-cursor: hand;");
        browseButton.setOnAction(e -> openFolderChooser());

        folderRow.getChildren().addAll(selectedFolderLabel, browseButton);

        section.getChildren().addAll(label, folderRow);
        return section;
    }

    private VBox createPluginPreviewSection() {
        VBox section = new VBox(8);

        Label label = new Label("Found Plugin Files");
        label.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(14));

        pluginListView = new ListView<>();
        pluginListView.setPrefHeight(100);
        pluginListView.setMaxHeight(120);
        pluginListView.setStyle(
                "-fx-background-color: #12161F;" +
                "-fx-control-inner-background: #12161F;" +
                "-fx-border-color: #1A1F2E;" +
                "-fx-border-radius: 4;"
        );

        // Placeholder text
        pluginListView.setPlaceholder(new Label("Select a folder to see plugin files"));

        section.getChildren().addAll(label, pluginListView);
        return section;
    }

    private VBox createConfigFolderSelectionSection() {
        VBox section = new VBox(8);

        Label label = new Label("Plugin Config Folder (Optional)");
        label.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(14));

        HBox folderRow = new HBox(8);
        folderRow.setAlignment(Pos.CENTER_LEFT);

        selectedConfigFolderLabel = new Label("No folder selected");
        selectedConfigFolderLabel.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(13));
        selectedConfigFolderLabel.setMaxWidth(400);
        HBox.setHgrow(selectedConfigFolderLabel, Priority.ALWAYS);

        Button browseButton = new Button("Browse...");
        browseButton.setStyle("-fx-background-color: #1A1F2E;" +
                            "-fx-text-fill: #ffffff;" +
                            "-fx-padding: 8 16;" +
                            "-fx-background-radius: 4;" +
                            "-fx-cursor: hand;");
        browseButton.setOnAction(e -> openConfigFolderChooser());

        folderRow.getChildren().addAll(selectedConfigFolderLabel, browseButton);

        section.getChildren().addAll(label, folderRow);
        return section;
    }

    private VBox createConfigPreviewSection() {
        VBox section = new VBox(8);

        Label label = new Label("Found Config Files");
        label.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(14));

        configListView = new ListView<>();
        configListView.setPrefHeight(80);
        configListView.setMaxHeight(100);
        configListView.setStyle(
                "-fx-background-color: #12161F;" +
                "-fx-control-inner-background: #12161F;" +
                "-fx-border-color: #1A1F2E;" +
                "-fx-border-radius: 4;"
        );

        // Placeholder text
        configListView.setPlaceholder(new Label("Select a folder to see config files (optional)"));

        section.getChildren().addAll(label, configListView);
        return section;
    }

    private VBox createOptionsSection() {
        VBox section = new VBox(8);

        compileCheckBox = new CheckBox("Compile plugins during server creation");
        // The value reaches the config only through the Next handler, so leaving without pressing
        // Next leaves the config's compile flag unchanged.
        compileCheckBox.setSelected(true); // Default on
        compileCheckBox.setStyle(Theme.textFill("#ffffff"));

        Label compileInfo = new Label(
                "When enabled, your .sp files will be compiled to .smx plugins automatically.\n" +
                "Compilation errors will be shown before proceeding."
        );
        compileInfo.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(12));
        compileInfo.setWrapText(true);
        compileInfo.setPadding(new Insets(0, 0, 0, 24));

        section.getChildren().addAll(compileCheckBox, compileInfo);
        return section;
    }

    private void openFolderChooser() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Select Plugin Source Folder");

        // Start in the previously selected folder if it still exists
        if (config.getSourcemodSourcePath() != null && Files.exists(config.getSourcemodSourcePath())) {
            chooser.setInitialDirectory(config.getSourcemodSourcePath().toFile());
        }

        // The dialog is owned by the primary stage, and cancelling returns null, which leaves the
        // earlier folder, list and Next state untouched.
        File selected = chooser.showDialog(navigator.getPrimaryStage());
        if (selected != null) {
            updateFolderSelection(selected.toPath());
        }
    }

    /**
     * The path is stored on the config before scanning, so a folder that fails to read is still
     * recorded even though Next ends up disabled. The list is cleared and refilled on each call,
     * so choosing a new folder replaces the entries rather than appending to them.
     */
    private void updateFolderSelection(Path folderPath) {
        config.setSourcemodSourcePath(folderPath);
        selectedFolderLabel.setText(folderPath.toString());
        selectedFolderLabel.setStyle(Theme.textFill("#ffffff") + Theme.fontSize(13));

        // Scan for plugins
        pluginListView.getItems().clear();
        try {
            // The list shows only file names, while the full paths stay with the stored folder.
            List<Path> spFiles = compiler.findSourceFiles(folderPath);
            for (Path spFile : spFiles) {
                pluginListView.getItems().add(spFile.getFileName().toString());
            }

            // Also check for includes
            Path includesDir = folderPath.resolve("include");
            // Only the direct include subfolder is checked, and Files.list is not recursive, so
            // .inc files nested deeper are not counted.
            if (Files.exists(includesDir) && Files.isDirectory(includesDir)) {
                long incCount;
                // The try-with-resources closes the directory stream returned by Files.list once
                // counting is done.
                try (Stream<Path> includes = Files.list(includesDir)) {
                    incCount = includes.filter(p -> p.toString().endsWith(".inc")).count();
                }
                if (incCount > 0) {
                    // One summary row is added instead of one row per include, so three matches
                    // give "  + 3 include file(s) in include/". This row is for display only and
                    // does not count toward enabling Next.
                    pluginListView.getItems().add("  + " + incCount + " include file(s) in include/");
                }
            }

            // Enable next button if we have plugins
            boolean hasPlugins = !spFiles.isEmpty();
            // Only .sp files decide the button: a folder with includes but no sources keeps Next
            // disabled, and because the list then holds the include row, its placeholder is not
            // visible.
            nextButton.setDisable(!hasPlugins);

            if (!hasPlugins) {
                pluginListView.setPlaceholder(new Label("No .sp files found in this folder"));
            }

        } catch (IOException e) {
            // This catches read failures from both the .sp scan and the include listing. The
            // folder path stays on the config, but Next is disabled.
            pluginListView.setPlaceholder(new Label("Error reading folder: " + e.getMessage()));
            nextButton.setDisable(true);
        }
    }

    /**
     * This follows the same chooser flow as the source folder, but the result feeds the optional
     * config folder.
     */
    private void openConfigFolderChooser() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Select Plugin Config Folder");

        // Start in the previously selected folder if it still exists
        if (config.getSourcemodConfigPath() != null && Files.exists(config.getSourcemodConfigPath())) {
            chooser.setInitialDirectory(config.getSourcemodConfigPath().toFile());
        }

        File selected = chooser.showDialog(navigator.getPrimaryStage());
        if (selected != null) {
            updateConfigFolderSelection(selected.toPath());
        }
    }

    /**
     * Unlike the source folder, this scan never enables or disables Next, since the config folder
     * is optional.
     */
    private void updateConfigFolderSelection(Path folderPath) {
        config.setSourcemodConfigPath(folderPath);
        selectedConfigFolderLabel.setText(folderPath.toString());
        selectedConfigFolderLabel.setStyle(Theme.textFill("#ffffff") + Theme.fontSize(13));

        // Scan for config files
        configListView.getItems().clear();
        try {
            List<Path> cfgFiles;
            // Only direct children are listed, and the suffix match uses case-sensitive
            // String.endsWith. So "server.cfg" is listed, while "server.CFG" or a file inside a
            // subfolder is not.
            try (Stream<Path> files = Files.list(folderPath)) {
                cfgFiles = files.filter(p -> p.toString().endsWith(".cfg")).toList();
            }

            for (Path cfgFile : cfgFiles) {
                configListView.getItems().add(cfgFile.getFileName().toString());
            }

            // The placeholder appears only while the list is empty, and once replaced by this text
            // or the error text it keeps that text for later empty scans.
            if (cfgFiles.isEmpty()) {
                configListView.setPlaceholder(new Label("No .cfg files found in this folder"));
            }
        } catch (IOException e) {
            configListView.setPlaceholder(new Label("Error reading folder: " + e.getMessage()));
        }
    }

    /**
     * Returns the scene built once in the constructor, holding whatever folders and list contents
     * the last selection left.
     */
    public Scene getScene() {
        return scene;
    }
}
