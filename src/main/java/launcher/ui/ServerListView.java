/*
 * Shows the server directories returned by ServerManager in a list with Open, Delete and Back
 * buttons. The list is filled once when the scene is built, and a deletion removes the path from
 * that same observable list instead of reloading. Each cell shows its path as the parent directory
 * name, uppercased in brackets, followed by the server's own name, and restyles itself when
 * selection changes. Open and Delete start disabled and are toggled by a listener on the selected
 * item; because that listener is attached to listView, createServerListView must run before
 * createButtonsSection.
 */
package launcher.ui;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.core.ServerManager;
import launcher.ui.components.StyledButton;

/**
 * Server list screen showing all discovered servers.
 */
public class ServerListView {

    private final AppNavigator navigator;
    private final Scene scene;
    /**
     * Each list view creates its own ServerManager; the server list and deletions go through this
     * instance.
     */
    private final ServerManager serverManager;
    /**
     * Assigned in createScene before the buttons section is built, because the button handlers and
     * selection listener read it.
     */
    private ListView<Path> listView;
    private StyledButton openButton;
    /**
     * Kept as fields so the selection listener can enable or disable both buttons together.
     */
    private StyledButton deleteButton;

    public ServerListView(AppNavigator navigator) {
        this.navigator = navigator;
        this.serverManager = new ServerManager();
        this.scene = createScene();
    }

    /**
     * Order matters: listView must be set before createButtonsSection registers its selection
     * listener on it.
     */
    private Scene createScene() {
        VBox root = new VBox(20);
        root.setPadding(new Insets(40));
        root.setStyle(Theme.backgroundColor("#0A0E1A"));
        root.setAlignment(Pos.TOP_CENTER);

        // Header Section
        VBox headerSection = createHeaderSection();

        // Server List
        listView = createServerListView();

        // Buttons Section
        HBox buttonSection = createButtonsSection();

        root.getChildren().addAll(headerSection, listView, buttonSection);

        return new Scene(root);
    }

    private VBox createHeaderSection() {
        Label titleLabel = new Label("MY SERVERS");
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 28));
        titleLabel.setStyle(Theme.textFill("#ffffff"));

        Label subtitleLabel = new Label("Select a server to manage");
        subtitleLabel.setFont(Font.font("System", FontWeight.NORMAL, 14));
        subtitleLabel.setStyle(Theme.textFill("#B8C5D6"));

        VBox headerBox = new VBox(8);
        headerBox.setAlignment(Pos.CENTER);
        headerBox.getChildren().addAll(titleLabel, subtitleLabel);

        return headerBox;
    }

    private ListView<Path> createServerListView() {
        ListView<Path> list = new ListView<>();
        list.setStyle(Theme.backgroundColor("#12161F") +
                "-fx-control-inner-background: #12161F;" +
                "-fx-border-color: #242938;" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 10;" +
                "-fx-background-radius: 10;");
        list.setMaxWidth(800);
        list.setPrefWidth(600);
        // Lets the list take all vertical space left over after the header and buttons.
        VBox.setVgrow(list, Priority.ALWAYS);

        // Load servers
        List<Path> servers = serverManager.getAllServers();
        // The observable list is a separate list built from the returned servers, and later
        // removals are made on it, not on the manager's list.
        ObservableList<Path> items = FXCollections.observableArrayList(servers);
        list.setItems(items);

        // Show message if no servers found
        if (servers.isEmpty()) {
            Label emptyLabel = new Label("No servers found. Create one from the main menu!");
            emptyLabel.setFont(Font.font("System", FontWeight.NORMAL, 14));
            emptyLabel.setStyle(Theme.textFill("#6B7C93"));
            list.setPlaceholder(emptyLabel);
        }

        // Custom cell factory to show game and server name
        list.setCellFactory(param -> createServerListCell());

        return list;
    }

    /**
     * Cells are reused as the list scrolls, so updateItem must reset both text and style for each
     * item it receives.
     */
    private ListCell<Path> createServerListCell() {
        return new ListCell<>() {
            @Override
            protected void updateItem(Path item, boolean empty) {
                super.updateItem(item, empty);
                // Empty or reused-empty cells are cleared completely; without this they would keep
                // the previous item's text and selection border.
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                    setStyle("-fx-background-color: transparent;");
                } else {
                    // Extract game name from parent directory
                    String gameName = item.getParent().getFileName().toString().toUpperCase();
                    String serverName = item.getFileName().toString();

                    // Display format: [MINECRAFT] My Server
                    setText("[" + gameName + "] " + serverName);
                    setFont(Font.font("System", FontWeight.NORMAL, 14));

                    // Style is applied after the text so a reused cell picks up the selection
                    // state of its current item.
                    applySelectionStyle(isSelected());
                }
            }

            @Override
            public void updateSelected(boolean selected) {
                super.updateSelected(selected);
                if (getItem() != null) {
                    applySelectionStyle(selected);
                }
            }

            /**
             * Applies the selection style to the list cell.
             */
            private void applySelectionStyle(boolean selected) {
                // setStyle replaces the whole inline style, so the shared text colour, padding and
                // radius are included in both branches.
                String baseStyle = Theme.textFill("#ffffff") + "-fx-padding: 15; -fx-background-radius: 6;";
                if (selected) {
                    setStyle(baseStyle +
                            "-fx-background-color: #242938;" +
                            "-fx-border-color: #0050A0;" +
                            "-fx-border-width: 2;" +
                            "-fx-border-radius: 6;");
                } else {
                    setStyle(baseStyle + "-fx-background-color: transparent;");
                }
            }
        };
    }

    private HBox createButtonsSection() {
        // Open button
        openButton = new StyledButton("OPEN SERVER", StyledButton.Variant.PRIMARY, 260);
        openButton.setPrefHeight(60);
        openButton.setDisable(true);
        // The null check covers a click that arrives without a selection, although the button is
        // disabled in that case.
        openButton.setOnAction(e -> {
            Path selected = listView.getSelectionModel().getSelectedItem();
            if (selected != null) {
                // Navigate to server dashboard
                navigator.showServerDashboard(selected);
            }
        });

        // Delete button
        deleteButton = new StyledButton("DELETE", StyledButton.Variant.WARNING, 200);
        deleteButton.setPrefHeight(50);
        deleteButton.setDisable(true);
        deleteButton.setOnAction(e -> {
            Path selected = listView.getSelectionModel().getSelectedItem();
            if (selected != null) {
                // Passes the list's own items so a successful delete can remove the entry in
                // place.
                deleteServer(selected, listView.getItems());
            }
        });

        // Enable/disable buttons based on selection
        listView.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {
            boolean hasSelection = newVal != null;
            openButton.setDisable(!hasSelection);
            deleteButton.setDisable(!hasSelection);
        });

        // Back button
        StyledButton backButton = new StyledButton("BACK", StyledButton.Variant.NEUTRAL, 200);
        // Leaves the list screen; no height is set here, unlike the other two buttons.
        backButton.setOnAction(e -> navigator.showMainMenu());

        HBox buttonBox = new HBox(20);
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.getChildren().addAll(backButton, deleteButton, openButton);

        return buttonBox;
    }

    /**
     * Shows confirmation dialog and deletes the server.
     */
    private void deleteServer(Path serverPath, ObservableList<Path> items) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Delete Server");
        alert.setHeaderText("Delete " + serverPath.getFileName().toString() + "?");
        alert.setContentText("This action cannot be undone. All server files and data will be permanently deleted.");

        // Apply dark theme to alert
        styleDialog(alert);

        // Show confirmation dialog
        Optional<ButtonType> result = alert.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.OK) {
            // The manager reports the outcome as a boolean; no exception detail reaches this
            // screen, so the error alert has only a generic message.
            boolean success = serverManager.deleteServer(serverPath);
            if (success) {
                items.remove(serverPath);

                // Show success message
                Alert successAlert = new Alert(Alert.AlertType.INFORMATION);
                successAlert.setTitle("Server Deleted");
                successAlert.setHeaderText("Success");
                successAlert.setContentText("Server deleted successfully.");
                styleDialog(successAlert);
                successAlert.showAndWait();
            } else {
                // Show error message
                Alert errorAlert = new Alert(Alert.AlertType.ERROR);
                errorAlert.setTitle("Delete Failed");
                errorAlert.setHeaderText("Error");
                errorAlert.setContentText("Failed to delete server. Please try again.");
                styleDialog(errorAlert);
                errorAlert.showAndWait();
            }
        }
    }

    /**
     * Applies dark theme styling to a dialog.
     */
    private void styleDialog(Alert alert) {
        // Each lookup can return null when the dialog pane has no node with that style class yet,
        // so each is checked before its style is set.
        alert.getDialogPane().setStyle("-fx-background-color: #12161F; -fx-text-fill: #ffffff;");
        if (alert.getDialogPane().lookup(".header-panel") != null) {
            alert.getDialogPane().lookup(".header-panel").setStyle("-fx-background-color: #1A1F2E; -fx-text-fill: #ffffff;");
        }
        if (alert.getDialogPane().lookup(".content") != null) {
            alert.getDialogPane().lookup(".content").setStyle("-fx-background-color: #12161F; -fx-text-fill: #B8C5D6;");
        }
    }

    public Scene getScene() {
        return scene;
    }
}
