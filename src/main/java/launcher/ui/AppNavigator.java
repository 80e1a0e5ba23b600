package launcher.ui;

import java.nio.file.Path;

import javafx.application.HostServices;
import javafx.stage.Stage;

import launcher.core.ServerConfigurationService;
import launcher.models.Game;
import launcher.models.ServerConfig;

/**
 * Interface for navigation and shared application state.
 * Used by view components to interact with the main application.
 */
public interface AppNavigator {

    // Navigation
    void showMainMenu();
    void showServerList();
    void showServerDashboard(Path serverPath);
    void showGameSelection();
    void showVersionSelection();
    void showModeSelection();
    void showModLoaderSelection();
    void showPluginLoaderSelection();
    void showCS2PluginSelection();
    void showCS2Config();
    void showMinecraftConfig();
    void showConnectionSelection();
    void showSummary();

    // Configuration access
    ServerConfig createConfigForGame(Game game);
    /**
     * Both CS2 views throw IllegalArgumentException unless this returns a CS2ServerConfig, so the
     * config for the chosen game must exist before those screens are shown.
     */
    ServerConfig getServerConfig();
    void resetConfig();

    // Stage access
    Stage getPrimaryStage();
    HostServices getAppHostServices();

    // Configuration service
    ServerConfigurationService getConfigurationService();
}
