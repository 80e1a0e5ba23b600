package launcher.ui.components;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import launcher.ui.Theme;

/**
 * Composant réutilisable pour un groupe de boutons radio avec descriptions
 * Chaque option a un label principal et une description explicative
 */
public class RadioOptionGroup<T> extends VBox {

    private final ToggleGroup toggleGroup;
    /**
     * Keyed by option value through equals/hashCode; if two options share a value, the later
     * button replaces the earlier one here, and the lookup methods reach only that one.
     */
    private final Map<T, RadioButton> radioButtons;

    /**
     * Représente une option dans le groupe radio
     */
    public record Option<T>(T value, String label, String description) {}

    /**
     * An empty list produces an empty group, and getSelectedValue then stays null.
     */
    public RadioOptionGroup(List<Option<T>> options) {
        super(12); // Espacement de 12px entre les options
        this.toggleGroup = new ToggleGroup();
        this.radioButtons = new HashMap<>();

        setAlignment(Pos.CENTER);
        setPadding(new Insets(12));

        // Créer une option pour chaque élément
        for (Option<T> option : options) {
            VBox optionBox = createOptionBox(option);
            getChildren().add(optionBox);
        }
    }

    /**
     * Crée une boîte contenant un bouton radio et sa description
     */
    private VBox createOptionBox(Option<T> option) {
        VBox box = new VBox(2);
        box.setAlignment(Pos.CENTER_LEFT);
        box.setMaxWidth(350);

        // Bouton radio principal
        RadioButton rb = new RadioButton(option.label());
        // Sharing one ToggleGroup makes the options mutually exclusive.
        rb.setToggleGroup(toggleGroup);
        // getSelectedValue and the listener read the value back from here.
        rb.setUserData(option.value());
        rb.setStyle(Theme.textFill("#ffffff") + Theme.fontSize(14));

        // Description
        Label descLabel = new Label(option.description());
        descLabel.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(12));
        descLabel.setPadding(new Insets(0, 0, 0, 22)); // Indentation pour aligner avec le texte du bouton
        descLabel.setWrapText(true);
        descLabel.setMaxWidth(328); // 350 - 22 (indentation)

        box.getChildren().addAll(rb, descLabel);

        // Stocker la référence pour les méthodes utilitaires
        radioButtons.put(option.value(), rb);

        return box;
    }

    /**
     * Retourne la valeur sélectionnée
     */
    @SuppressWarnings("unchecked")
    public T getSelectedValue() {
        if (toggleGroup.getSelectedToggle() == null) {
            return null;
        }
        // The cast holds because every button's user data is set from an Option value of type T.
        return (T) toggleGroup.getSelectedToggle().getUserData();
    }

    /**
     * Définit la valeur sélectionnée
     */
    public void setSelectedValue(T value) {
        // An unknown value changes nothing, and this method cannot clear the current selection.
        RadioButton rb = radioButtons.get(value);
        if (rb != null) {
            rb.setSelected(true);
        }
    }

    /**
     * Vérifie si une option est sélectionnée
     */
    public boolean hasSelection() {
        return toggleGroup.getSelectedToggle() != null;
    }

    /**
     * Ajoute un listener pour les changements de sélection
     */
    @SuppressWarnings("unchecked")
    public void addSelectionListener(Consumer<T> listener) {
        toggleGroup.selectedToggleProperty().addListener((obs, oldVal, newVal) -> {
            // The listener runs only on later changes to a non-null selection, never for the
            // selection at registration time or when it is cleared.
            if (newVal != null) {
                T value = (T) newVal.getUserData();
                listener.accept(value);
            }
        });
    }

    /**
     * Désactive une option spécifique
     */
    public void disableOption(T value) {
        RadioButton rb = radioButtons.get(value);
        if (rb != null) {
            rb.setDisable(true);
        }
    }

    /**
     * Active une option spécifique
     */
    public void enableOption(T value) {
        RadioButton rb = radioButtons.get(value);
        if (rb != null) {
            rb.setDisable(false);
        }
    }
}
