package launcher.ui.components;

import javafx.scene.control.Slider;

/**
 * Slider moderne avec accent bleu
 */
public class StyledSlider extends Slider {

    /**
     * Crée un slider moderne
     * @param min valeur minimale
     * @param max valeur maximale
     * @param value valeur initiale
     */
    public StyledSlider(double min, double max, double value) {
        super(min, max, value);
        // The inline style applies only to the slider node itself.
        applyStyle();
    }

    private void applyStyle() {
        // Style inline
        setStyle(
            "-fx-background-color: transparent;" +
            "-fx-control-inner-background: #242938;" +
            "-fx-background-color: #0050A0;" +
            "-fx-background-radius: 1em;" +
            "-fx-accent: #0050A0;"
        );

        // Appliquer aussi la classe pour les éléments enfants
        getStyleClass().add("modern-slider");
    }

    /**
     * Configure l'affichage des labels
     */
    public void setShowLabels(boolean show) {
        // Thin renames of the Slider tick setters.
        setShowTickLabels(show);
    }

    /**
     * Configure l'affichage des marques
     */
    public void setShowMarks(boolean show) {
        setShowTickMarks(show);
    }
}
