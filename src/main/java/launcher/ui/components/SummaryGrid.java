package launcher.ui.components;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import launcher.ui.Theme;

/**
 * A reusable grid component for displaying label-value pairs.
 */
public class SummaryGrid extends GridPane {

    /**
     * Next free row index. It is also the row count, since each addRow fills exactly one row.
     */
    private int currentRow = 0;

    /**
     * Creates a new SummaryGrid with default styling
     */
    public SummaryGrid() {
        setHgap(15);
        setVgap(6);
        setAlignment(Pos.CENTER);
    }

    /**
     * Adds a row with a text value
     */
    public void addRow(String label, String value) {
        Label labelNode = new Label(label);
        labelNode.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(13));
        labelNode.setMinWidth(90);

        Label valueNode = new Label(value);
        valueNode.setStyle(Theme.textFill("#ffffff") + Theme.fontSize(13) + "-fx-font-weight: bold;");

        // Label goes in column 0 and value in column 1. The counter advances only after both are
        // placed.
        add(labelNode, 0, currentRow);
        add(valueNode, 1, currentRow);
        currentRow++;
    }

    /**
     * Adds a row with a custom JavaFX node as the value
     */
    public void addRow(String label, Node valueNode) {
        Label labelNode = new Label(label);
        labelNode.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(13));
        labelNode.setMinWidth(90);

        add(labelNode, 0, currentRow);
        add(valueNode, 1, currentRow);
        currentRow++;
    }

    /**
     * Clears all rows from the grid
     */
    public void clearRows() {
        getChildren().clear();
        // Reset together with the children so the next addRow starts again at row 0.
        currentRow = 0;
    }

    /**
     * Gets the number of rows currently in the grid
     */
    public int getSummaryRowCount() {
        return currentRow;
    }
}
