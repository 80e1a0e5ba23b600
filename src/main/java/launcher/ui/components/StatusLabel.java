/*
 * Shows a wrapped status message whose text color comes from the chosen Status, each constant
 * carrying its own hex color.
 */
package launcher.ui.components;

import javafx.scene.control.Label;

import launcher.ui.Theme;

/**
 * Label de statut réutilisable avec couleurs sémantiques
 */
public class StatusLabel extends Label {

    public enum Status {
        SUCCESS("#00C853"),
        ERROR("#FF3860"),
        WARNING("#FF9500"),
        INFO("#B8C5D6");

        final String color;

        Status(String color) {
            this.color = color;
        }
    }

    public StatusLabel() {
        super();
        setWrapText(true);
    }

    public StatusLabel(String message, Status status) {
        this();
        setStatus(message, status);
    }

    public void setStatus(String message, Status status) {
        setText(message);
        // The whole inline style is replaced on each call, so switching status leaves no trace of
        // the old color.
        setStyle(Theme.textFill(status.color) + Theme.fontSize(12));
    }

    /**
     * Only the text is reset; the last color stays until the next setStatus.
     */
    public void clear() {
        setText("");
    }
}
