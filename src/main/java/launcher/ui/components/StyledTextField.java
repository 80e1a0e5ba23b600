/*
 * A TextField with a dark inline style; the static factory adds a listener that keeps only digits
 * in the text.
 */
package launcher.ui.components;

import javafx.scene.control.TextField;

/**
 * Composant réutilisable pour un TextField avec thème dark uniforme
 */
public class StyledTextField extends TextField {

    public StyledTextField() {
        this("");
    }

    public StyledTextField(String promptText) {
        super();

        if (promptText != null && !promptText.isEmpty()) {
            setPromptText(promptText);
        }

        applyDarkTheme();
    }

    /**
     * Applique le thème dark au TextField
     */
    private void applyDarkTheme() {
        setStyle(
            "-fx-background-color: #12161F; " +
            "-fx-control-inner-background: #12161F; " +
            "-fx-text-fill: #ffffff; " +
            "-fx-prompt-text-fill: #6B7C93; " +
            "-fx-border-color: #242938; " +
            "-fx-border-radius: 3px; " +
            "-fx-background-radius: 3px; " +
            "-fx-padding: 5 10 5 10;"
        );
    }

    /**
     * Crée un TextField pour les nombres
     */
    public static StyledTextField createNumericField(String promptText) {
        StyledTextField field = new StyledTextField(promptText);

        // Filtrage numérique
        field.textProperty().addListener((observable, oldValue, newValue) -> {
            // Removing non-digits calls setText, which fires this listener again with the cleaned
            // text; that text matches \d*, so it stops there. Example: "12a3" becomes "123"; signs
            // and decimal points are stripped too, and an empty field is allowed.
            if (!newValue.matches("\\d*")) {
                field.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });

        return field;
    }
}
