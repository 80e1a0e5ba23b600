package launcher.ui.components;

import javafx.scene.control.Button;

import launcher.ui.Theme;

/**
 * Button component with gradient backgrounds and hover/press effects
 * Variants: PRIMARY (blue), SECONDARY (blue), NEUTRAL (gray), WARNING (orange)
 */
public class StyledButton extends Button {

    public enum Variant {
        PRIMARY("#0050A0", "#0060B8", "#003D80"),      // Blue base
        SECONDARY("#4A9EFF", "#5AAFFF", "#3A8EEF"),    // Lighter blue for secondary actions
        NEUTRAL("#4A5568", "#5A6578", "#3A4558"),      // Gray for neutral actions
        WARNING("#FF9500", "#FFA520", "#E08500");      // Orange for warnings

        final String baseColor;
        final String hoverColor;
        final String gradientEnd;

        Variant(String base, String hover, String gradientEnd) {
            this.baseColor = base;
            this.hoverColor = hover;
            this.gradientEnd = gradientEnd;
        }
    }

    private final Variant variant;

    public StyledButton(String text, Variant variant) {
        // The default width is used for both the minimum and the preferred size.
        this(text, variant, Theme.BUTTON_WIDTH_DEFAULT);
    }

    public StyledButton(String text, Variant variant, int width) {
        super(text);
        this.variant = variant;

        // Set dimensions
        setMinWidth(width);
        setPrefWidth(width);

        // Apply styling
        applyStyle();
        setupHoverEffects();
    }

    private void applyStyle() {
        updateStyle(variant.baseColor, variant.gradientEnd);
    }

    private void setupHoverEffects() {
        // Hover effect
        setOnMouseEntered(e -> {
            // On hover the gradient shifts up one step: hover color to base color, instead of base
            // to gradientEnd.
            if (!isDisabled()) {
                updateStyle(variant.hoverColor, variant.baseColor);
            }
        });

        setOnMouseExited(e -> {
            if (!isDisabled()) {
                updateStyle(variant.baseColor, variant.gradientEnd);
            }
        });

        // Press effect
        setOnMousePressed(e -> {
            if (!isDisabled()) {
                setScaleX(0.98);
                setScaleY(0.98);
            }
        });

        // The scale is reset even when the click's action disabled the button.
        setOnMouseReleased(e -> {
            setScaleX(1.0);
            setScaleY(1.0);
        });

        // Restore base style when re-enabled
        disabledProperty().addListener((obs, wasDisabled, isNowDisabled) -> {
            if (!isNowDisabled) {
                updateStyle(variant.baseColor, variant.gradientEnd);
            }
        });
    }

    /**
     * %% is needed for a literal percent sign in String.format. Each call replaces the whole
     * inline style, so any style set on the button from outside is lost.
     */
    private void updateStyle(String colorStart, String colorEnd) {
        String gradient = String.format(
            "linear-gradient(to bottom, %s 0%%, %s 100%%)",
            colorStart, colorEnd
        );

        setStyle(String.format(
            "-fx-background-color: %s; " +
            "-fx-text-fill: white; " +
            "-fx-font-size: %dpx; " +
            "-fx-font-weight: bold; " +
            "-fx-background-radius: %d; " +
            "-fx-cursor: hand; " +
            "-fx-padding: 12 24 12 24;",
            gradient, 14, 10
        ));
    }
}
