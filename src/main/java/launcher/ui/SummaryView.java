/*
 * Builds the last screen of the server setup flow, which shows the chosen settings, creates the
 * server and can then open or launch it. The constructor builds the scene once, and
 * initializeComponents must run before the section builders, because they place the fields it
 * fills. Create Server checks for a EULA, locks the inputs and runs ServerCreator asynchronously;
 * progress and the result are posted back to the JavaFX thread. A successful result stores the
 * server folder, saves the config and rewires the navigation buttons. The shared config is changed
 * here through the chosen name and the properties dialog.
 */
package launcher.ui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.AppConstants;
import launcher.core.NetworkUtils;
import launcher.core.ServerConfigurationService;
import launcher.core.ServerCreator;
import launcher.core.runtime.RuntimeManager;
import launcher.core.runtime.ServerInstance;
import launcher.models.CS2ServerConfig;
import launcher.models.CreationResult;
import launcher.models.Game;
import launcher.models.GameMode;
import launcher.models.MinecraftServerConfig;
import launcher.models.ServerConfig;
import launcher.ui.components.FormRow;
import launcher.ui.components.StatusLabel;
import launcher.ui.components.StyledButton;
import launcher.ui.components.StyledTextField;
import launcher.ui.dialog.EulaDialog;
import launcher.ui.dialog.ServerPropertiesDialog;

/**
 * SummaryView - Final configuration summary and server creation view.
 * <p>
 * This view displays a summary of all configuration settings and handles
 * the actual server creation process using the ServerCreator.
 * </p>
 */
@SuppressWarnings("ClassCanBeRecord")
public class SummaryView {

    /**
     * Records non-fatal failures: saving the config, opening the folder and starting the server
     * are logged, and the view carries on.
     */
    private static final Logger LOGGER = Logger.getLogger(SummaryView.class.getName());

    // Core components
    private final AppNavigator navigator;
    /**
     * Shared with the navigator and mutated here: handleCreateServer writes the final name into
     * it, and ServerPropertiesDialog receives the same object.
     */
    private final ServerConfig config;
    private final ServerCreator serverCreator;
    private final ServerConfigurationService configService;
    /**
     * Fetched from the singleton when the view is built and used only when the server is run.
     */
    private final RuntimeManager runtimeManager = RuntimeManager.getInstance();
    /**
     * Built once in the constructor, so getScene hands out the same Scene on every call.
     */
    private final Scene scene;

    // UI Components
    private GridPane summaryGrid;
    /**
     * Locked along with the other inputs during creation, and placed into the grid again on each
     * refreshSummary.
     */
    private StyledButton configurePropertiesButton;
    private StyledTextField serverNameField;
    private ProgressBar progressBar;
    private Label progressLabel;
    private StatusLabel statusLabel;

    // Post-creation UI
    private Label pathLabel;
    private StyledButton openFolderButton;
    private StyledButton runServerButton;
    private HBox actionButtons;

    private StyledButton backButton;
    private StyledButton createButton;

    /**
     * Stays null until creation succeeds, and the Open Folder and Run Server handlers do nothing
     * while it is null.
     */
    private Path createdServerPath;
    /**
     * Created on the first Run Server click and reused for every later click.
     */
    private ServerInstance serverInstance;

    /**
     * Constructs a new SummaryView.
     *
     * @param navigator The navigation controller
     * @param config    The server configuration to display and create
     */
    public SummaryView(AppNavigator navigator, ServerConfig config) {
        this.navigator = navigator;
        this.config = config;
        this.serverCreator = new ServerCreator();
        this.configService = navigator.getConfigurationService();
        // Must come last, because building the scene reads config, navigator and configService.
        this.scene = createScene();
    }

    private Scene createScene() {
        VBox root = new VBox(12);
        root.setPadding(new Insets(24));
        root.setStyle(Theme.backgroundColor(Theme.BG_PRIMARY));

        // Initialize components
        initializeComponents();

        // Component layout sections
        VBox headerSection = createHeaderSection();
        FormRow serverNameSection = createServerNameSection();
        VBox summarySection = createSummarySection();
        VBox progressSection = createProgressSection();
        VBox statusSection = createStatusSection();
        // Stores its box in the actionButtons field instead of returning it, and that field is
        // placed into contentBox below.
        createActionButtonsSection();
        HBox navigationSection = createNavigationSection();

        // Layout assembly
        VBox contentBox = new VBox(12);
        contentBox.setAlignment(Pos.TOP_CENTER);
        contentBox.setPadding(new Insets(5));
        // Sets the top-to-bottom order of the scrolling content. The navigation row is left out of
        // it so Back and Create stay in view while the content scrolls.
        contentBox.getChildren().addAll(
                headerSection,
                serverNameSection,
                summarySection,
                progressSection,
                statusSection,
                actionButtons);

        // Create scroll pane
        ScrollPane scrollPane = createScrollPane(contentBox);
        // Gives the scroll pane all spare height, which keeps the navigation row pinned to the
        // bottom of the window.
        VBox.setVgrow(scrollPane, Priority.ALWAYS);

        root.getChildren().addAll(scrollPane, navigationSection);
        return new Scene(root);
    }

    /**
     * Initializes all UI components.
     */
    @SuppressWarnings("DataFlowIssue")
    private void initializeComponents() {
        // Server name field
        String defaultName = switch (config.getGame()) {
            // A switch expression over the enum with no default must cover every Game constant, so
            // adding a game without a case here stops compilation.
            case MINECRAFT -> AppConstants.DEFAULT_MINECRAFT_SERVER_NAME;
            case CS2 -> AppConstants.DEFAULT_CS2_SERVER_NAME;
            case UNTURNED -> AppConstants.DEFAULT_UNTURNED_SERVER_NAME;
        };
        serverNameField = new StyledTextField(defaultName);
        serverNameField.setPrefWidth(250);
        serverNameField.setMaxWidth(400);

        // Summary grid
        summaryGrid = new GridPane();
        summaryGrid.setHgap(15);
        summaryGrid.setVgap(6);
        summaryGrid.setAlignment(Pos.CENTER);

        configurePropertiesButton = new StyledButton("Configure Properties",
                StyledButton.Variant.SECONDARY, 200);
        // The dialog yields an Optional of Boolean, and only a present true refreshes the grid.
        // Cancelling or closing the dialog leaves the summary as it was.
        configurePropertiesButton.setOnAction(e -> {
            ServerPropertiesDialog dialog = new ServerPropertiesDialog(config);
            Optional<Boolean> result = dialog.showAndWait();
            if (result.isPresent() && result.get()) {
                refreshSummary();
            }
        });

        // Progress components
        progressBar = new ProgressBar(0);
        progressBar.setPrefWidth(400);
        progressBar.setMaxWidth(600);
        // Stays hidden until setCreationInProgress(true) shows it and resets it to zero.
        progressBar.setVisible(false);
        progressBar.setStyle("-fx-accent: " + Theme.COLOR_PRIMARY + ";");

        progressLabel = new Label("");
        progressLabel.setStyle(Theme.textFill(Theme.TEXT_SECONDARY) +
                Theme.fontSize(Theme.FONT_SIZE_MICRO));
        progressLabel.setVisible(false);

        // Status components
        statusLabel = new StatusLabel();
        statusLabel.setMaxWidth(600);
        statusLabel.setAlignment(Pos.CENTER);

        // Path label (hidden initially)
        pathLabel = new Label("");
        pathLabel.setStyle(Theme.textFill(Theme.TEXT_MUTED) +
                Theme.fontSize(Theme.FONT_SIZE_MICRO));
        pathLabel.setAlignment(Pos.CENTER);
        pathLabel.setWrapText(true);
        pathLabel.setMaxWidth(600);
        pathLabel.setVisible(false);

        // Action buttons (hidden initially)
        openFolderButton = new StyledButton("Open Folder",
                StyledButton.Variant.SECONDARY, 140);
        openFolderButton.setVisible(false);
        openFolderButton.setOnAction(e -> openServerFolder());

        runServerButton = new StyledButton("Run Server",
                StyledButton.Variant.WARNING, 140);
        runServerButton.setVisible(false);
        // Catches only exceptions thrown while starting the call, such as creating the instance.
        // Failures of the returned future are handled inside runGameServer.
        runServerButton.setOnAction(e -> {
            if (createdServerPath != null) {
                try {
                    runGameServer(createdServerPath, statusLabel);
                } catch (Exception ex) {
                    statusLabel.setStatus("Failed to run server: " + ex.getMessage(),
                            StatusLabel.Status.ERROR);
                }
            }
        });

        // Navigation buttons
        backButton = new StyledButton("Back",
                StyledButton.Variant.NEUTRAL, 100);

        // Its action is attached in createNavigationSection and replaced after a successful
        // creation.
        createButton = new StyledButton("Create Server",
                StyledButton.Variant.PRIMARY, 150);
    }

    private VBox createHeaderSection() {
        Label titleLabel = new Label("Server Configuration Summary");
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, Theme.FONT_SIZE_SUBTITLE));
        titleLabel.setStyle(Theme.textFill(Theme.TEXT_PRIMARY));

        Label subtitleLabel = new Label("Review your settings before creating the server");
        subtitleLabel.setStyle(Theme.textFill(Theme.TEXT_SECONDARY) +
                Theme.fontSize(Theme.FONT_SIZE_TINY));

        VBox header = new VBox(Theme.SPACING_SMALL);
        header.setAlignment(Pos.CENTER);
        header.getChildren().addAll(titleLabel, subtitleLabel);
        return header;
    }

    private FormRow createServerNameSection() {
        FormRow serverNameBox = new FormRow("Server Name:", serverNameField);
        serverNameBox.setAlignment(Pos.CENTER);
        return serverNameBox;
    }

    private VBox createSummarySection() {
        // Needs summaryGrid and configurePropertiesButton from initializeComponents, since
        // refreshSummary fills the grid and places that button.
        refreshSummary();
        VBox section = new VBox(Theme.SPACING_SMALL);
        section.setAlignment(Pos.CENTER);
        section.getChildren().add(summaryGrid);
        return section;
    }

    private VBox createProgressSection() {
        VBox section = new VBox(Theme.SPACING_SMALL);
        section.setAlignment(Pos.CENTER);
        section.getChildren().addAll(progressBar, progressLabel);
        return section;
    }

    private VBox createStatusSection() {
        VBox section = new VBox(Theme.SPACING_SMALL);
        section.setAlignment(Pos.CENTER);
        section.getChildren().addAll(statusLabel, pathLabel);
        return section;
    }

    private void createActionButtonsSection() {
        actionButtons = new HBox(10);
        actionButtons.setAlignment(Pos.CENTER);
        actionButtons.getChildren().addAll(openFolderButton, runServerButton);
    }

    private HBox createNavigationSection() {
        // Both handlers are replaced in handleCreationResult after a successful creation.
        backButton.setOnAction(e -> handleBackNavigation());
        createButton.setOnAction(e -> handleCreateServer());

        HBox buttonBox = new HBox(15);
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.setPadding(new Insets(10, 0, 5, 0));
        buttonBox.getChildren().addAll(backButton, createButton);
        return buttonBox;
    }

    private ScrollPane createScrollPane(VBox content) {
        ScrollPane scrollPane = new ScrollPane(content);
        scrollPane.setFitToWidth(true);
        scrollPane.setStyle("-fx-background: " + Theme.BG_PRIMARY +
                ";-fx-background-color: " + Theme.BG_PRIMARY + ";");
        // Because fitToWidth makes the content as wide as the viewport, only vertical scrolling is
        // needed.
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        return scrollPane;
    }

    /**
     * Only CS2 and Minecraft have a dedicated configuration view here, so any other game, such as
     * Unturned, goes back to mode selection.
     */
    private void handleBackNavigation() {
        // Return to the configuration view for the current game
        if (config.getGame() == Game.CS2) {
            navigator.showCS2Config();
        } else if (config.getGame() == Game.MINECRAFT) {
            navigator.showMinecraftConfig();
        } else {
            // Fallback for games without a dedicated configuration view
            navigator.showModeSelection();
        }
    }

    private void handleCreateServer() {
        // The name is trimmed, so a name of only spaces counts as empty. An empty name gets a
        // fallback of "server-", then the game's string form, then the current time in
        // milliseconds.
        String serverName = serverNameField.getText().trim();
        if (serverName.isEmpty()) {
            serverName = "server-" + config.getGame() + System.currentTimeMillis();
        }

        // Update config with final settings
        config.setServerName(serverName);

        // Handle EULA
        if (serverCreator.requiresEula(config)) {
            EulaDialog eulaDialog = new EulaDialog(
                    serverCreator.getEulaInfo(config),
                    navigator.getAppHostServices());
            // A false result means the EULA was declined. The method returns before any input is
            // locked, so the user can try again at once.
            if (!eulaDialog.showAndWait()) {
                statusLabel.setStatus(
                        "EULA must be accepted to create a " + config.getGame().getDisplayName() + " server.",
                        StatusLabel.Status.ERROR);
                return;
            }
        }

        // Start creation process
        setCreationInProgress(true);

        // JavaFX nodes may only be touched on the FX thread, so each progress update and the final
        // result are posted there with Platform.runLater. ProgressBar reads values from 0 to 1 as
        // a fraction, and negative values as indeterminate.
        serverCreator.createServer(config, progress -> Platform.runLater(() -> {
            progressBar.setProgress(progress.percentage());
            progressLabel.setText(progress.currentStep());
        })).thenAccept(result -> Platform.runLater(() -> handleCreationResult(result)));
    }

    /**
     * True locks the inputs and clears the earlier outcome. False only unlocks the inputs and
     * hides the progress, so a failure message already shown stays visible.
     */
    private void setCreationInProgress(boolean inProgress) {
        backButton.setDisable(inProgress);
        createButton.setDisable(inProgress);
        serverNameField.setDisable(inProgress);
        configurePropertiesButton.setDisable(inProgress);
        progressBar.setVisible(inProgress);
        if (inProgress) {
            // Resetting to zero stops the bar from briefly showing the value left over from an
            // earlier run.
            progressBar.setProgress(0);
        }
        progressLabel.setVisible(inProgress);
        if (inProgress) {
            statusLabel.clear();
            pathLabel.setVisible(false);
            openFolderButton.setVisible(false);
            runServerButton.setVisible(false);
        }
    }

    @SuppressWarnings("DataFlowIssue")
    private void handleCreationResult(CreationResult result) {
        // The progress widgets are hidden for both outcomes before either branch runs.
        progressBar.setVisible(false);
        progressLabel.setVisible(false);

        if (result.success()) {
            // Stored first because the Open Folder and Run Server handlers read this field.
            createdServerPath = result.serverDirectory();
            // Context-aware success message
            if (config.getGame() == Game.CS2) {
                statusLabel.setStatus(
                        "Server created! Share this with players: connect " + getConnectionInfo(),
                        StatusLabel.Status.SUCCESS);
            } else {
                statusLabel.setStatus("Server created successfully! connect " + getConnectionInfo(),
                        StatusLabel.Status.SUCCESS);
            }
            pathLabel.setText("Location: " + createdServerPath.toString());
            pathLabel.setVisible(true);
            try {
                // A failed save is only logged, and the creation is still reported as a success.
                configService.saveConfig(createdServerPath, config);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Failed to save server configuration", ex);
            }

            openFolderButton.setVisible(true);
            runServerButton.setVisible(true);

            // Update buttons
            createButton.setText("Create Another");
            createButton.setDisable(false); // Enable create another
            backButton.setText("Home"); // Change back to Home
            // From now on Back no longer returns to the game's configuration view but goes to the
            // main menu.
            backButton.setOnAction(e -> navigator.showMainMenu()); // Update back behavior
            backButton.setDisable(false); // Ensure it's enabled
            configurePropertiesButton.setDisable(false);

            // Create button now starts a fresh configuration
            createButton.setOnAction(e -> {
                navigator.resetConfig();
                navigator.showGameSelection();
            });

        } else {
            // Calling setCreationInProgress(false) unlocks Back, Create, the name and the
            // properties button so the user can retry. It does not clear this error message.
            statusLabel.setStatus("Failed: " + result.message(), StatusLabel.Status.ERROR);
            setCreationInProgress(false);
        }
    }

    /**
     * Returns the address text as "ip:port". If detection fails, the host part becomes a
     * placeholder, so for port 25565 the result is "Unable to detect:25565".
     */
    private String getConnectionInfo() {
        String localIP;
        try {
            localIP = NetworkUtils.getLocalIPAddress();
        } catch (NetworkUtils.NetworkException netEx) {
            localIP = "Unable to detect";
        }
        return localIP + ":" + config.getPort();
    }

    private void refreshSummary() {
        // Clearing first is required because configurePropertiesButton is re-added on every
        // refresh, and JavaFX rejects a node added twice to the same parent.
        summaryGrid.getChildren().clear();
        // Each row uses the current index and then increments it. The last row uses the index
        // without incrementing, because nothing follows it.
        int row = 0;

        // Common fields
        addSummaryRow(summaryGrid, row++, "Game:", config.getGame().getDisplayName());
        addSummaryRow(summaryGrid, row++, "Version:", config.getVersion());

        // Game-specific display
        if (config instanceof MinecraftServerConfig mcConfig) {
            addSummaryRow(summaryGrid, row++, "Mode:", mcConfig.getGameMode().getDisplayName());
            addSummaryRow(summaryGrid, row++, "Server Port:", config.getPortToString());

            // A loader row is added only when the mode matches and a loader is set. A MODS config
            // with a null mod loader shows no loader row.
            if (mcConfig.getGameMode() == GameMode.MODS && mcConfig.getModLoader() != null) {
                addSummaryRow(summaryGrid, row++, "Mod Loader:",
                        mcConfig.getModLoader().getDisplayName() + " (" + mcConfig.getModLoaderVersion() + ")");
            } else if (mcConfig.getGameMode() == GameMode.PLUGINS && mcConfig.getPluginLoader() != null) {
                addSummaryRow(summaryGrid, row++, "Plugin Loader:",
                        mcConfig.getPluginLoader().getDisplayName() + " (" + mcConfig.getPluginLoaderVersion() + ")");
            }

            // Missing keys fall back to "2G" and "normal". runGameServer reads the same memory key
            // with the same default.
            String memory = config.getAdvancedSettings().getProperty("launcher-memory", "2G");
            addSummaryRow(summaryGrid, row++, "Memory:", memory);

            // Add Difficulty
            String difficulty = config.getAdvancedSettings().getProperty("difficulty", "normal");
            addSummaryRow(summaryGrid, row++, "Difficulty:", difficulty);

        } else if (config instanceof CS2ServerConfig cs2Config) {
            // Robust typing: capture strongly-typed config for safe getter calls
            addSummaryRow(summaryGrid, row++, "Server Port:", config.getPortToString());
            addSummaryRow(summaryGrid, row++, "Starting Map:", cs2Config.getDefaultMap());
            addSummaryRow(summaryGrid, row++, "Max Players:", String.valueOf(cs2Config.getMaxPlayers()));
            addSummaryRow(summaryGrid, row++, "Friendly Fire:", cs2Config.isFriendlyFire() ? "On" : "Off");
        } else {
            addSummaryRow(summaryGrid, row++, "Server Port:", config.getPortToString());
        }

        addSummaryRow(summaryGrid, row, "Server Properties:", "");
        // The button goes into the value column of the last row, in the same cell as that row's
        // empty value label.
        summaryGrid.add(configurePropertiesButton, 1, row);
    }

    private void openServerFolder() {
        // Without a created path there is nothing to open, so the click is ignored.
        if (createdServerPath != null) {
            File folder = createdServerPath.toFile();
            // Off the JavaFX thread: on Linux, AWT's desktop call blocks inside JavaFX's GTK loop.
            CompletableFuture.runAsync(() -> {
                try {
                    // On a platform without Desktop support nothing happens and nothing is logged.
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().open(folder);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to open folder", e);
                }
            });
        }
    }

    /**
     * Adds a row to the summary grid.
     *
     * @param grid  The grid to add to
     * @param row   The row index
     * @param label The label text
     * @param value The value text
     */
    private void addSummaryRow(GridPane grid, int row, String label, String value) {
        // The minimum width of 90 keeps the label column from shrinking and clipping text such as
        // "Server Properties:".
        Label labelNode = new Label(label);
        labelNode.setStyle(Theme.textFill(Theme.TEXT_MUTED) + Theme.fontSize(Theme.FONT_SIZE_SMALL));
        labelNode.setMinWidth(90);

        Label valueNode = new Label(value);
        valueNode.setStyle(Theme.textFill(Theme.TEXT_PRIMARY) +
                Theme.fontSize(Theme.FONT_SIZE_SMALL) +
                "-fx-font-weight: bold;");

        // Labels go in column 0 and values in column 1, which lines the values up in one column.
        grid.add(labelNode, 0, row);
        grid.add(valueNode, 1, row);
    }

    /**
     * The statusLabel parameter hides the field of the same name, and the only caller passes that
     * same field.
     */
    private void runGameServer(Path serverPath, StatusLabel statusLabel) {
        // Created lazily, so each later click calls start again on the same instance instead of
        // making a new one.
        if (serverInstance == null) {
            serverInstance = runtimeManager.createInstance(serverPath, config);
        }

        statusLabel.setStatus("Starting server...", StatusLabel.Status.INFO);

        // thenRun fires only when start completes normally. The status update is posted to the FX
        // thread because the future may complete on another thread.
        runtimeManager.start(serverInstance).thenRun(() -> Platform.runLater(() -> {
            switch (config.getGame()) {
                case MINECRAFT -> {
                    String memory = config.getAdvancedSettings().getProperty("launcher-memory", "2G");
                    statusLabel.setStatus(
                            "Minecraft server started (Max Mem: " + memory + ").",
                            StatusLabel.Status.SUCCESS);
                }
                case CS2 -> statusLabel.setStatus("CS2 server script launched.",
                        StatusLabel.Status.SUCCESS);
                // Covers every game without its own case, which includes Unturned.
                default -> statusLabel.setStatus("Server started.",
                        StatusLabel.Status.SUCCESS);
            }
        })).exceptionally(ex -> {
            Platform.runLater(() -> {
                // Exceptions passed down a CompletableFuture chain usually arrive wrapped in a
                // CompletionException, so the cause's message is preferred. For example, a wrapped
                // exception whose cause says "port in use" shows "Failed to start server: port in
                // use".
                String message = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
                statusLabel.setStatus("Failed to start server: " + message,
                        StatusLabel.Status.ERROR);
                LOGGER.log(Level.WARNING, "Failed to start server", ex);
            });
            // exceptionally must return a value of the future's type, and for a Void future null
            // is the only one.
            return null;
        });
    }

    /**
     * Gets the Scene for this view.
     *
     * @return The JavaFX Scene
     */
    public Scene getScene() {
        return scene;
    }
}
