package launcher.ui.components;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import launcher.ui.Theme;

/**
 * Composant réutilisable pour une ligne de formulaire horizontale
 * Affiche un label à gauche et des contrôles (inputs) à ses côtés
 */
public class FormRow extends HBox {

    private final Label label;

    public FormRow(String labelText, Node... inputs) {
        super(12); // Espacement de 12px entre les éléments
        setAlignment(Pos.CENTER_LEFT);

        // Créer le label
        this.label = new Label(labelText);
        label.setStyle(Theme.textFill("#6B7C93") + Theme.fontSize(13));
        // Rows stack with matching input columns as long as each label fits in 100px; a longer
        // label grows and pushes its inputs right.
        label.setMinWidth(100); // Largeur minimale pour alignement
        getChildren().add(label);

        // Ajouter tous les inputs fournis
        getChildren().addAll(inputs);
    }

    public Label getLabel() {
        return label;
    }

    public void setLabelText(String text) {
        label.setText(text);
    }
}
