/*
 * A ComboBox given a dark inline style at construction, with its drop-down cells and its button
 * cell replaced by cells that show each item's toString in white text. A null or empty prompt
 * leaves the prompt text unset, and the popup cells swap their background while the pointer is
 * over a filled row.
 */
package launcher.ui.components;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

/**
 * Composant réutilisable pour une ComboBox avec thème dark uniforme
 * Tous les éléments (liste déroulante, éléments de liste, bouton) sont en dark
 */
public class StyledComboBox<T> extends ComboBox<T> {

    public StyledComboBox() {
        // The empty string fails the prompt check, so the no-argument form shows no prompt.
        this("");
    }

    public StyledComboBox(String promptText) {
        super();

        if (promptText != null && !promptText.isEmpty()) {
            setPromptText(promptText);
        }

        applyDarkTheme();
    }

    /**
     * Applique le thème dark à la ComboBox
     */
    private void applyDarkTheme() {
        // Style principal de la ComboBox
        setStyle(
            "-fx-background-color: #12161F; " +
            "-fx-control-inner-background: #12161F; " +
            "-fx-text-fill: #ffffff; " +
            "-fx-prompt-text-fill: #6B7C93; " +
            "-fx-border-color: #242938; " +
            "-fx-border-radius: 3px; " +
            "-fx-background-radius: 3px;"
        );

        // Personnaliser la cellule de la liste déroulante
        setCellFactory(listView -> {
            ListCell<T> cell = new ListCell<T>() {
                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused as the list scrolls, so an empty or null slot must clear
                    // both text and graphic or it would keep showing an earlier item.
                    if (empty || item == null) {
                        setText(null);
                        setGraphic(null);
                    } else {
                        setText(item.toString());
                    }
                }
            };

            // Style de la cellule
            cell.setStyle(
                "-fx-background-color: #12161F; " +
                "-fx-text-fill: #ffffff; " +
                "-fx-padding: 8px 12px;"
            );

            // Hover effect
            cell.setOnMouseEntered(e -> {
                // Empty filler rows below the last item are not highlighted, only rows holding an
                // item.
                if (!cell.isEmpty()) {
                    cell.setStyle(
                        "-fx-background-color: #242938; " +
                        "-fx-text-fill: #ffffff; " +
                        "-fx-padding: 8px 12px;"
                    );
                }
            });

            cell.setOnMouseExited(e -> {
                if (!cell.isEmpty()) {
                    cell.setStyle(
                        "-fx-background-color: #12161F; " +
                        "-fx-text-fill: #ffffff; " +
                        "-fx-padding: 8px 12px;"
                    );
                }
            });

            return cell;
        });

        // Personnaliser le bouton d'affichage (button cell)
        setButtonCell(new ListCell<T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                } else {
                    setText(item.toString());
                }
                // The white text color is set again on every update, after the base cell has
                // handled the new item.
                setStyle("-fx-text-fill: #ffffff;");
            }
        });
    }
}
