/*
 * Shows blocking modal windows for plugin compile results and for plain messages. show builds a
 * window from a batch compile result: a header and colour chosen by whether every plugin compiled,
 * a success count, the full compiler output in a read-only monospace area, and Cancel and Continue
 * buttons. It blocks in showAndWait and returns the choice those buttons left in the static result
 * field. showInfo shows a fixed-size message with one OK button and returns nothing.
 */
package launcher.ui.dialog;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import launcher.core.cs2.SourcePawnCompiler;
import launcher.ui.Theme;

/**
 * Dialog for displaying SourcePawn plugin compilation results.
 * Shows detailed error information and allows user to continue or cancel.
 */
public class CompilationErrorDialog {

    /**
     * The two outcomes of show; closing the window without pressing a button leaves CANCEL.
     */
    public enum UserChoice {
        CONTINUE,
        CANCEL
    }

    /**
     * Shared by every call to show: the button handlers write it and show returns it after the
     * window closes.
     */
    private static UserChoice result = UserChoice.CANCEL;

    /**
     * Shows the compilation error dialog.
     *
     * @param owner The owner stage
     * @param compileResult The batch compilation results
     * @return The user's choice (CONTINUE or CANCEL)
     */
    public static UserChoice show(Stage owner, SourcePawnCompiler.BatchCompileResult compileResult) {
        // Reset on every call so a choice from an earlier dialog cannot carry over, and so closing
        // through the title bar reports CANCEL.
        result = UserChoice.CANCEL;

        Stage dialog = new Stage();
        // APPLICATION_MODAL blocks input to the application's other windows; the owner is optional
        // and is set only when one is given.
        dialog.initModality(Modality.APPLICATION_MODAL);
        if (owner != null) {
            dialog.initOwner(owner);
        }
        dialog.initStyle(StageStyle.DECORATED);
        dialog.setTitle("Plugin Compilation Results");
        dialog.setResizable(true);
        dialog.setMinWidth(500);
        dialog.setMinHeight(400);

        VBox root = new VBox(12);
        root.setPadding(new Insets(20));
        root.setStyle("-fx-background-color: #0A0E1A;");

        // Header
        Label headerLabel = new Label(compileResult.isFullySuccessful()
                ? "All plugins compiled successfully!"
                : "Some plugins failed to compile");
        // Green when every plugin compiled, orange otherwise.
        headerLabel.setStyle(Theme.textFill(compileResult.isFullySuccessful() ? "#00C853" : "#FF9500") + Theme.fontSize(28) + "-fx-font-weight: bold;");

        // Summary
        Label summaryLabel = new Label(String.format("%d of %d plugins compiled successfully.",
                compileResult.getSuccessCount(), compileResult.getResults().size()));
        // The summary above counts successes against all results, so 3 successes out of 4 results
        // reads "3 of 4 plugins compiled successfully."
        summaryLabel.setStyle(Theme.textFill("#B8C5D6") + Theme.fontSize(14));

        // Results text area
        TextArea outputArea = new TextArea(compileResult.getFullOutput());
        // Read-only: the output can be selected and copied but not changed.
        outputArea.setEditable(false);
        outputArea.setWrapText(true);
        outputArea.setStyle(
            "-fx-control-inner-background: #12161F;" +
            "-fx-text-fill: #ffffff;" +
            "-fx-font-family: monospace;" +
            "-fx-font-size: 12px;");
        // Lets the output area take any extra height when the window is resized.
        VBox.setVgrow(outputArea, Priority.ALWAYS);

        ScrollPane scrollPane = new ScrollPane(outputArea);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);
        VBox.setVgrow(scrollPane, Priority.ALWAYS);

        // Info text
        Label infoLabel = new Label(compileResult.isFullySuccessful()
                ? "Click 'Continue' to proceed with server creation."
                : "You can continue without the failed plugins, or cancel to fix the errors first.");
        infoLabel.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(13));
        infoLabel.setWrapText(true);

        // Buttons
        HBox buttonBox = new HBox(12);
        buttonBox.setAlignment(Pos.CENTER_RIGHT);

        Button cancelBtn = new Button("Cancel");
        cancelBtn.setStyle(
            "-fx-background-color: #1A1F2E;" +
            "-fx-text-fill: #ffffff;" +
            "-fx-padding: 10 20;" +
            "-fx-background-radius: 4;" +
            "-fx-cursor: hand;");
        cancelBtn.setOnAction(e -> {
            result = UserChoice.CANCEL;
            dialog.close();
        });

        // The label reflects whether any plugin failed, but both labels lead to CONTINUE.
        Button continueBtn = new Button(compileResult.isFullySuccessful() ? "Continue" : "Continue Anyway");
        continueBtn.setStyle(
            "-fx-background-color: #0050A0;" +
            "-fx-text-fill: white;" +
            "-fx-padding: 10 20;" +
            "-fx-background-radius: 4;" +
            "-fx-cursor: hand;");
        continueBtn.setOnAction(e -> {
            // The result is set before closing because showAndWait returns on close and show then
            // reads it.
            result = UserChoice.CONTINUE;
            dialog.close();
        });

        buttonBox.getChildren().addAll(cancelBtn, continueBtn);

        root.getChildren().addAll(headerLabel, summaryLabel, outputArea, infoLabel, buttonBox);

        Scene scene = new Scene(root, 600, 500);
        dialog.setScene(scene);
        // Blocks until the window closes while still handling events, so the buttons keep working.
        dialog.showAndWait();

        return result;
    }

    /**
     * Shows a simple informational message.
     */
    public static void showInfo(Stage owner, String title, String message) {
        // Same modal, optionally owned setup as show, but no choice is recorded.
        Stage dialog = new Stage();
        dialog.initModality(Modality.APPLICATION_MODAL);
        if (owner != null) {
            dialog.initOwner(owner);
        }
        dialog.initStyle(StageStyle.DECORATED);
        dialog.setTitle(title);
        dialog.setResizable(false);

        VBox root = new VBox(12);
        root.setPadding(new Insets(20));
        root.setAlignment(Pos.CENTER);
        root.setStyle("-fx-background-color: #0A0E1A;");

        Label messageLabel = new Label(message);
        messageLabel.setStyle(Theme.textFill("#ffffff") + Theme.fontSize(14));
        messageLabel.setWrapText(true);

        Button okBtn = new Button("OK");
        okBtn.setStyle(
            "-fx-background-color: #0050A0;" +
            "-fx-text-fill: white;" +
            "-fx-padding: 10 30;" +
            "-fx-background-radius: 4;" +
            "-fx-cursor: hand;");
        okBtn.setOnAction(e -> dialog.close());

        root.getChildren().addAll(messageLabel, okBtn);

        // Fixed at 400 by 150 with resizing off; long messages wrap inside the label.
        Scene scene = new Scene(root, 400, 150);
        dialog.setScene(scene);
        dialog.showAndWait();
    }
}
