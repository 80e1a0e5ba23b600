/*
 * Builds the JavaFX screen for one server directory: a header named after the folder, an info card
 * filled from the loaded configuration, a status line and action buttons. The constructor asks the
 * shared RuntimeManager for a server instance before building the scene, and runServer retries
 * that lookup if the first attempt failed. Every button handler reports its outcome through the
 * single statusLabel field. Saving the configuration asks the navigator to show this dashboard
 * again instead of patching the card in place. Starting the server and opening the folder finish
 * off the JavaFX thread and post their status changes back with Platform.runLater.
 */
package launcher.ui;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.core.NetworkUtils;
import launcher.core.ServerConfigurationService;
import launcher.core.runtime.RuntimeManager;
import launcher.core.runtime.ServerInstance;
import launcher.core.runtime.ServerState;
import launcher.models.CS2ServerConfig;
import launcher.models.Game;
import launcher.models.MinecraftServerConfig;
import launcher.models.ServerConfig;
import launcher.ui.components.StatusLabel;
import launcher.ui.components.StyledButton;
import launcher.ui.dialog.ServerPropertiesDialog;

/**
 * Dashboard for a single server: server info, connection details and actions.
 */
public class ServerDashboardView {

    private static final Logger LOGGER = Logger.getLogger(ServerDashboardView.class.getName());

    private final AppNavigator navigator;
    private final Path serverPath;
    private final Scene scene;
    /**
     * Process-wide manager obtained through getInstance, so every dashboard opened for the same
     * path asks the same object for instances and states.
     */
    private final RuntimeManager runtimeManager = RuntimeManager.getInstance();
    private final ServerConfigurationService configService;
    /**
     * Left null when getOrCreateInstance throws during construction; runServer checks for null and
     * tries again before starting.
     */
    private ServerInstance serverInstance;
    private StatusLabel statusLabel;

    /**
     * configService must be assigned before createScene runs, because createInfoCard and the copy
     * button both depend on the loaded configuration.
     */
    public ServerDashboardView(AppNavigator navigator, Path serverPath) {
        this.navigator = navigator;
        this.serverPath = serverPath;
        this.configService = navigator.getConfigurationService();

        initializeServerInstance();

        this.scene = createScene();
    }

    /**
     * A failure here is only logged, not shown, because the status label does not exist yet; the
     * user sees the error later if runServer's retry also fails.
     */
    private void initializeServerInstance() {
        try {
            this.serverInstance = runtimeManager.getOrCreateInstance(serverPath);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Failed to create server instance", e);
        }
    }

    /**
     * statusLabel is assigned after createInfoCard has already run, which still works because the
     * copy-button handler reads the field when clicked, not when built. The children are stacked
     * top to bottom in the order given to addAll.
     */
    private Scene createScene() {
        VBox root = new VBox(30);
        root.setPadding(new Insets(40));
        root.setStyle(Theme.backgroundColor("#0A0E1A"));
        root.setAlignment(Pos.TOP_CENTER);

        VBox headerSection = createHeaderSection();
        Region spacer = createSpacer();
        VBox infoCard = createInfoCard();

        // Status Label (Centered)
        statusLabel = new StatusLabel("Ready to launch", StatusLabel.Status.INFO);
        statusLabel.setMaxWidth(700);

        VBox actionSection = createActionButtonsSection();

        root.getChildren().addAll(headerSection, spacer, infoCard, statusLabel, actionSection);
        return new Scene(root);
    }

    private VBox createHeaderSection() {
        // The title is the last element of the server path, so a server at servers/cs2/Alpha is
        // shown as "Alpha".
        Label titleLabel = new Label(serverPath.getFileName().toString());
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 28));
        titleLabel.setStyle(Theme.textFill("#ffffff"));

        Label subtitleLabel = new Label("Server Management Dashboard");
        subtitleLabel.setFont(Font.font("System", FontWeight.NORMAL, 14));
        subtitleLabel.setStyle(Theme.textFill("#B8C5D6"));

        VBox headerBox = new VBox(8);
        headerBox.setAlignment(Pos.CENTER);
        headerBox.getChildren().addAll(titleLabel, subtitleLabel);

        return headerBox;
    }

    private Region createSpacer() {
        Region spacer = new Region();
        spacer.setPrefHeight(20);
        return spacer;
    }

    private VBox createActionButtonsSection() {
        StyledButton runButton = new StyledButton("RUN SERVER", StyledButton.Variant.PRIMARY, 260);
        runButton.setPrefHeight(60);
        // Handlers are lambdas on this view's methods, so they act on this dashboard's serverPath
        // and instance.
        runButton.setOnAction(e -> runServer());

        StyledButton configButton = new StyledButton("CONFIGURE", StyledButton.Variant.SECONDARY, 180);
        configButton.setPrefHeight(50);
        configButton.setOnAction(e -> configureServer());

        StyledButton folderButton = new StyledButton("OPEN FOLDER", StyledButton.Variant.SECONDARY, 180);
        folderButton.setPrefHeight(50);
        folderButton.setOnAction(e -> openFolder());

        StyledButton backButton = new StyledButton("BACK", StyledButton.Variant.NEUTRAL, 90);
        backButton.setPrefHeight(50);
        // Leaves the dashboard without stopping the server; the instance stays with the runtime
        // manager.
        backButton.setOnAction(e -> navigator.showServerList());

        HBox secondaryActions = new HBox(20);
        secondaryActions.setAlignment(Pos.CENTER);
        secondaryActions.getChildren().addAll(backButton, configButton, folderButton);

        VBox actionSection = new VBox(12);
        actionSection.setAlignment(Pos.CENTER);
        actionSection.getChildren().addAll(runButton, secondaryActions);

        return actionSection;
    }

    private VBox createInfoCard() {
        VBox card = new VBox(12);
        card.setAlignment(Pos.CENTER);
        card.setPadding(new Insets(24));
        card.setMaxWidth(700);
        card.setPrefWidth(500);
        card.setStyle(Theme.combine(
                Theme.backgroundColor("#1A1F2E"),
                Theme.borderRadius(10),
                Theme.dropShadow("rgba(0, 0, 0, 0.6)", 8, 0, 0, 4)
        ));

        GridPane infoGrid = new GridPane();
        infoGrid.setHgap(30);
        infoGrid.setVgap(12);
        infoGrid.setAlignment(Pos.CENTER);

        // The configuration is read from disk each time the card is built, so after a save and
        // redisplay the card shows the stored values.
        ServerConfig config = configService.loadConfig(serverPath);

        // Exactly one row set is added, chosen by the config's runtime class; a config of any
        // other class leaves the grid empty.
        if (config instanceof CS2ServerConfig cs2Config) {
            addCS2InfoRows(infoGrid, cs2Config);
        } else if (config instanceof MinecraftServerConfig mcConfig) {
            addMinecraftInfoRows(infoGrid, mcConfig);
        }

        card.getChildren().add(infoGrid);

        // The connection section is chosen by getGame(), not by the class test above, so the two
        // decisions are made independently.
        if (config.getGame() == Game.CS2) {
            card.getChildren().add(createCS2ConnectionSection(config));
        }

        return card;
    }

    private void addMinecraftInfoRows(GridPane grid, MinecraftServerConfig config) {
        int row = 0;
        addInfoRow(grid, row++, "Game:", "Minecraft");
        addInfoRow(grid, row++, "Port:", String.valueOf(config.getPort()));
        // A null game mode shows "Vanilla", which formatGameMode returns unchanged through its
        // default branch.
        addInfoRow(grid, row++, "Mode:", formatGameMode(config.getGameMode() != null ? config.getGameMode().getDisplayName() : "Vanilla"));
        // Memory is read from the free-form advanced settings under the key "launcher-memory",
        // falling back to "2G" when the key is absent.
        addInfoRow(grid, row++, "Memory:", config.getAdvancedSettings().getProperty("launcher-memory", "2G"));
    }

    private void addCS2InfoRows(GridPane grid, CS2ServerConfig config) {
        int row = 0;
        addInfoRow(grid, row++, "Game:", "Counter-Strike 2");
        addInfoRow(grid, row++, "Port:", String.valueOf(config.getPort()));
        addInfoRow(grid, row++, "Type:", config.isLanOnly() ? "LAN Server" : "Internet Server");
        addInfoRow(grid, row++, "Max Players:", String.valueOf(config.getMaxPlayers()));
    }

    private VBox createCS2ConnectionSection(ServerConfig config) {
        VBox section = new VBox(8);
        section.setAlignment(Pos.CENTER);
        section.setPadding(new Insets(12, 0, 0, 0));

        Region separator = new Region();
        separator.setPrefHeight(1);
        separator.setMaxWidth(400);
        separator.setStyle(Theme.backgroundColor("#242938"));

        Label connectionLabel = new Label("Connection Info");
        connectionLabel.setFont(Font.font("System", FontWeight.BOLD, 14));
        connectionLabel.setStyle(Theme.textFill("#B8C5D6"));

        // When detection fails, the fallback text is still passed to both formatters, so the label
        // and the copied command carry it in place of an address.
        String localIP;
        try {
            localIP = NetworkUtils.getLocalIPAddress();
        } catch (NetworkUtils.NetworkException e) {
            localIP = "Unable to detect";
        }

        // Both strings are built once, when the card is created; the copy button copies this
        // captured command and does not detect the address again.
        String connectionString = NetworkUtils.formatConnectionString(localIP, config.getPort());
        String connectCommand = NetworkUtils.formatCS2ConnectCommand(localIP, config.getPort());

        Label ipLabel = new Label(connectionString);
        ipLabel.setFont(Font.font("Monospace", FontWeight.BOLD, 16));
        ipLabel.setStyle(Theme.textFill("#4A9EFF"));

        StyledButton copyCommandButton = new StyledButton("COPY CONNECT COMMAND", StyledButton.Variant.SECONDARY, 220);
        copyCommandButton.setPrefHeight(50);
        copyCommandButton.setOnAction(e -> {
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(connectCommand);
            clipboard.setContent(content);
            // Echoes the copied command in the status line so the user can see exactly what went
            // to the clipboard.
            statusLabel.setStatus("Command copied: " + connectCommand, StatusLabel.Status.SUCCESS);
        });

        HBox buttonBox = new HBox(12);
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.getChildren().addAll(copyCommandButton);

        section.getChildren().addAll(separator, connectionLabel, ipLabel, buttonBox);
        return section;
    }

    /**
     * Matches the four known names case-insensitively and returns a capitalised form, for example
     * "CREATIVE" becomes "Creative"; any other value, such as "Vanilla", is returned as given.
     */
    private String formatGameMode(String mode) {
        return switch (mode.toLowerCase()) {
            case "survival" -> "Survival";
            case "creative" -> "Creative";
            case "adventure" -> "Adventure";
            case "spectator" -> "Spectator";
            default -> mode;
        };
    }

    /**
     * Places the caption in column 0 and the value in column 1 of the given row; callers pass
     * row++, so their four rows land at indices 0 to 3.
     */
    private void addInfoRow(GridPane grid, int row, String label, String value) {
        Label captionLabel = new Label(label);
        captionLabel.setFont(Font.font("System", FontWeight.NORMAL, 14));
        captionLabel.setStyle(Theme.textFill("#6B7C93"));
        captionLabel.setMinWidth(80);

        Label valueLabel = new Label(value);
        valueLabel.setFont(Font.font("System", FontWeight.BOLD, 14));
        valueLabel.setStyle(Theme.textFill("#ffffff"));

        grid.add(captionLabel, 0, row);
        grid.add(valueLabel, 1, row);
    }

    /**
     * The same config object is handed to the dialog and then saved, so anything saved comes from
     * that instance. An empty Optional (dialog closed) or a false result saves nothing.
     */
    private void configureServer() {
        ServerConfig config = configService.loadConfig(serverPath);
        ServerPropertiesDialog dialog = new ServerPropertiesDialog(config);
        dialog.showAndWait().ifPresent(saved -> {
            if (saved) {
                try {
                    configService.saveConfig(serverPath, config);
                    statusLabel.setStatus("Configuration saved.", StatusLabel.Status.SUCCESS);
                    // Redisplays the dashboard only after a successful save, so a failed save
                    // keeps the current screen and its error message.
                    refreshDashboard();
                } catch (IOException e) {
                    statusLabel.setStatus("Failed to save config: " + e.getMessage(), StatusLabel.Status.ERROR);
                }
            }
        });
    }

    private void refreshDashboard() {
        navigator.showServerDashboard(serverPath);
    }

    /**
     * Three steps: make sure an instance exists, refuse if its state does not allow starting, then
     * start asynchronously and report the outcome.
     */
    private void runServer() {
        if (serverInstance == null) {
            try {
                serverInstance = runtimeManager.getOrCreateInstance(serverPath);
            } catch (IOException e) {
                statusLabel.setStatus("Failed to initialize server: " + e.getMessage(), StatusLabel.Status.ERROR);
                return;
            }
        }

        ServerState currentState = runtimeManager.getState(serverInstance);
        if (!currentState.canStart()) {
            // The state name is lowercased into the message, so a state printing as RUNNING yields
            // "Server is already running".
            statusLabel.setStatus("Server is already " + currentState.toString().toLowerCase(), StatusLabel.Status.WARNING);
            return;
        }

        statusLabel.setStatus("Starting server...", StatusLabel.Status.INFO);

        // Completion callbacks may run on a thread other than the JavaFX thread, so each status
        // update is wrapped in Platform.runLater.
        runtimeManager.start(serverInstance)
                .thenRun(() -> Platform.runLater(() -> {
                    // The game is detected from the server path at completion time, not taken from
                    // the config loaded for the info card.
                    Game gameType = configService.detectGame(serverPath);
                    if (Game.CS2 == gameType) {
                        statusLabel.setStatus("CS2 server launched. Check the new window.", StatusLabel.Status.SUCCESS);
                    } else {
                        statusLabel.setStatus("Server started.", StatusLabel.Status.SUCCESS);
                    }
                }))
                .exceptionally(ex -> {
                    Platform.runLater(() -> {
                        // The cause's message is preferred because the exception passed to
                        // exceptionally is typically a wrapper around the real failure; without a
                        // cause the wrapper's own message is used.
                        String message = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
                        statusLabel.setStatus("Failed to start server: " + message, StatusLabel.Status.ERROR);
                        LOGGER.log(Level.WARNING, "Failed to start server", ex);
                    });
                    // exceptionally must return a value for the resulting future; null satisfies
                    // its Void type and ends the chain normally.
                    return null;
                });
    }

    private void openFolder() {
        // Off the JavaFX thread: on Linux, AWT's desktop call blocks inside JavaFX's GTK loop.
        CompletableFuture.runAsync(() -> {
            try {
                // When the desktop API is unsupported nothing happens and no status is shown; only
                // a thrown exception is reported.
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().open(serverPath.toFile());
                }
            } catch (Exception e) {
                // The error is posted back to the JavaFX thread because this block runs on a pool
                // thread from runAsync.
                Platform.runLater(() -> statusLabel.setStatus("Failed to open folder.", StatusLabel.Status.ERROR));
            }
        });
    }

    public Scene getScene() {
        return scene;
    }
}
