/*
 * Runs the JavaFX launcher window and acts as the navigator every view is given. start sizes the
 * stage, loads the icon, installs a close handler that waits for RuntimeManager to shut down, and
 * then shows the main menu. Each show method builds a fresh view and swaps the stage's scene,
 * passing this object so the view can move on. The one piece of state the screens share is
 * serverConfig: createConfigForGame creates it, the wizard screens edit it, and resetConfig clears
 * it. The wizard steps after game selection need createConfigForGame to have run first; otherwise
 * they send the user back to the main menu.
 */
package launcher;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import launcher.core.ServerConfigurationService;
import launcher.core.runtime.RuntimeManager;
import launcher.models.Game;
import launcher.models.ModLoader;
import launcher.models.PluginLoader;
import launcher.models.ServerConfig;
import launcher.models.ServerConfigFactory;
import launcher.ui.AppNavigator;
import launcher.ui.CS2ConfigView;
import launcher.ui.CS2PluginSelectView;
import launcher.ui.GameSelectView;
import launcher.ui.LoaderSelectView;
import launcher.ui.MainMenuView;
import launcher.ui.MinecraftConfigView;
import launcher.ui.ModeSelectView;
import launcher.ui.ServerDashboardView;
import launcher.ui.ServerListView;
import launcher.ui.SummaryView;
import launcher.ui.VersionSelectView;

/**
 * Main JavaFX Application class for Nitron Server Launcher.
 *
 * <p>Holds the primary stage and acts as the central navigation
 * controller between views.
 */
public class MainApp extends Application implements AppNavigator {

    private static final Logger LOGGER = Logger.getLogger(MainApp.class.getName());
    
    /**
     * One instance serves the whole app and reaches views through getConfigurationService, so
     * every screen shares the same generators.
     */
    private final ServerConfigurationService configurationService = new ServerConfigurationService();
    /**
     * Assigned in start; every show method replaces this stage's scene, so none may run before
     * start.
     */
    private Stage primaryStage;
    /**
     * The configuration the creation wizard is building; null means no wizard is under way.
     */
    private ServerConfig serverConfig;

    @Override
    public void start(Stage primaryStage) {
        this.primaryStage = primaryStage;
        this.primaryStage.setTitle(AppConstants.APP_TITLE);
        
        this.primaryStage.setWidth(AppConstants.WINDOW_WIDTH);
        this.primaryStage.setHeight(AppConstants.WINDOW_HEIGHT);
        this.primaryStage.setMinWidth(AppConstants.MIN_WINDOW_WIDTH);
        this.primaryStage.setMinHeight(AppConstants.MIN_WINDOW_HEIGHT);
        this.primaryStage.setResizable(true);
        
        // Set application icon
        // getResourceAsStream returns null when the icon is not packaged, and the window then keeps
        // the default icon. The image is read at once, so the stream is closed after it.
        try (InputStream is = getClass().getResourceAsStream("/images/icon.png")) {
            if (is != null) {
                this.primaryStage.getIcons().add(new Image(is));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not load app icon", e);
        }
        
        // join blocks the JavaFX thread until RuntimeManager's shutdown future completes, so the
        // handler returns and the close goes on only after that shutdown has finished.
        this.primaryStage.setOnCloseRequest(event -> {
            LOGGER.info("Application closing, shutting down RuntimeManager...");
            RuntimeManager.getInstance().shutdown().join();
        });
        
        // The scene is set before show so the window first appears with the main menu.
        showMainMenu();
        this.primaryStage.show();
    }

    @Override
    public void showMainMenu() {
        // Views are never reused: going back builds a new view, so no screen state survives
        // navigation.
        MainMenuView view = new MainMenuView(this);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showServerList() {
        ServerListView view = new ServerListView(this);
        primaryStage.setScene(view.getScene());
    }
    
    @Override
    public void showServerDashboard(Path serverPath) {
        ServerDashboardView view = new ServerDashboardView(this, serverPath);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showGameSelection() {
        // Unlike the later steps, this screen has no null check, so it can open before a
        // configuration exists and is then given null.
        GameSelectView view = new GameSelectView(this, serverConfig);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showVersionSelection() {
        // Reaching a wizard step without createConfigForGame having run returns the user to the
        // main menu instead of building a view on a null configuration.
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show version selection screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        VersionSelectView view = new VersionSelectView(this, serverConfig);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showModeSelection() {
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show mode selection screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        ModeSelectView view = new ModeSelectView(this, serverConfig);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showModLoaderSelection() {
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show mod loader selection screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        // One generic view serves both mod and plugin loaders; the config object passed as the
        // third argument chooses which kind it lists.
        LoaderSelectView<ModLoader> view = new LoaderSelectView<>(this, serverConfig, 
            new LoaderSelectView.ModLoaderConfig());
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showPluginLoaderSelection() {
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show plugin loader selection screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        LoaderSelectView<PluginLoader> view = new LoaderSelectView<>(this, serverConfig,
            new LoaderSelectView.PluginLoaderConfig());
        primaryStage.setScene(view.getScene());
    }


    @Override
    public void showCS2PluginSelection() {
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show CS2 plugin selection screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        CS2PluginSelectView view = new CS2PluginSelectView(this, serverConfig);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showCS2Config() {
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show CS2 configuration screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        CS2ConfigView view = new CS2ConfigView(this, serverConfig);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showMinecraftConfig() {
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show Minecraft configuration screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        MinecraftConfigView view = new MinecraftConfigView(this, serverConfig);
        primaryStage.setScene(view.getScene());
    }

    @Override
    public void showConnectionSelection() {
        // There is no separate connection screen: this goes straight to the summary and relies on
        // its null guard.
        showSummary();
    }

    @Override
    public void showSummary() {
        if (serverConfig == null) {
            LOGGER.warning("Attempted to show summary screen before creating a server configuration. Navigating to Main Menu.");
            showMainMenu();
            return;
        }
        SummaryView view = new SummaryView(this, serverConfig);
        primaryStage.setScene(view.getScene());
    }
    
    @Override
    public ServerConfig getServerConfig() {
        return serverConfig;
    }
    
    @Override
    public Stage getPrimaryStage() {
        return primaryStage;
    }
    
    @Override
    public HostServices getAppHostServices() {
        // Returns the Application's host services through the navigator interface, so views can
        // reach them without holding the Application itself.
        return super.getHostServices();
    }

    @Override
    public ServerConfigurationService getConfigurationService() {
        return configurationService;
    }
    
    @Override
    public ServerConfig createConfigForGame(Game game) {
        // Replaces any earlier wizard configuration with fresh factory defaults for the chosen
        // game; the later steps all edit this same object.
        this.serverConfig = ServerConfigFactory.create(game);
        return this.serverConfig;
    }
    
    @Override
    public void resetConfig() {
        // After this, every guarded show method redirects to the main menu until a new
        // configuration is created.
        this.serverConfig = null;
    }

    /**
     * Standard Java main method
     */
    public static void main(String[] args) {
        // launch creates the application instance and calls start on the JavaFX application
        // thread; it returns only when the application exits.
        launch(args);
    }
}
