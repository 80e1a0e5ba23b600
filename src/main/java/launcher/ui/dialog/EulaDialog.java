package launcher.ui.dialog;

import java.util.Optional;

import javafx.application.HostServices;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Dialog that asks the user to accept the Minecraft EULA.
 * Provides a link to the EULA and requires explicit acceptance.
 */
public class EulaDialog {

    private final String eulaUrl;
    private final HostServices hostServices;

    /**
     * Creates a new EULA acceptance dialog
     * @param eulaUrl The URL to the Minecraft EULA
     * @param hostServices The HostServices instance for opening URLs in browser
     */
    public EulaDialog(String eulaUrl, HostServices hostServices) {
        this.eulaUrl = eulaUrl;
        this.hostServices = hostServices;
    }

    /**
     * Shows the dialog and waits for user response
     *
     * @return true if user accepted EULA, false if declined or cancelled
     */
    public boolean showAndWait() {
        // A confirmation alert whose default buttons are replaced below.
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("EULA Agreement Required");
        alert.setHeaderText("Minecraft End User License Agreement");

        // Create content with clickable link
        VBox content = new VBox(10);
        content.setPadding(new Insets(10));

        Text message = new Text("To create a Minecraft server, you must agree to the Minecraft EULA.\n\n" +
                               "Please read the EULA before proceeding:");
        message.setWrappingWidth(400);
        message.setStyle("-fx-fill: #ffffff;");

        Hyperlink eulaLink = new Hyperlink(eulaUrl);
        eulaLink.setStyle("-fx-text-fill: #4CAF50; -fx-font-size: 14px;");
        eulaLink.setOnAction(e -> {
            // With null hostServices the link is still shown, but clicking it does nothing.
            if (hostServices != null) {
                hostServices.showDocument(eulaUrl);
            }
        });

        Text confirmation = new Text("\nBy clicking 'Accept', you confirm that you have read\n" +
                                    "and agree to the Minecraft EULA.");
        confirmation.setStyle("-fx-fill: #cccccc;");

        content.getChildren().addAll(message, eulaLink, confirmation);
        alert.getDialogPane().setContent(content);

        // Custom buttons
        ButtonType acceptButton = new ButtonType("Accept", ButtonBar.ButtonData.OK_DONE);
        ButtonType declineButton = new ButtonType("Decline", ButtonBar.ButtonData.CANCEL_CLOSE);
        // setAll drops the default OK and Cancel buttons, so only Accept and Decline remain.
        alert.getButtonTypes().setAll(acceptButton, declineButton);

        // Apply dark theme
        alert.getDialogPane().setStyle("-fx-background-color: #2b2b2b;");
        alert.getDialogPane().lookup(".content").setStyle("-fx-background-color: #2b2b2b;");
        // The header panel may be absent, hence the null check before styling it.
        if (alert.getDialogPane().lookup(".header-panel") != null) {
            alert.getDialogPane().lookup(".header-panel").setStyle("-fx-background-color: #333333;");
        }

        // Show and wait for response
        Optional<ButtonType> result = alert.showAndWait();

        // Only the Accept button counts as acceptance, compared by identity with this instance.
        // Decline or closing the window returns false.
        return result.isPresent() && result.get() == acceptButton;
    }
}
