package launcher.ui;

/**
 * Centralized styling constants and style helpers for the UI.
 */
public final class Theme {

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private Theme() {
        // Prevent instantiation
    }

    // Background Colors
    public static final String BG_PRIMARY = "#0A0E1A";
    public static final String BG_SECONDARY = "#12161F";
    public static final String BG_TERTIARY = "#1A1F2E";
    public static final String BG_ELEVATED = "#242938";
    /**
     * Gradient values go through backgroundGradient. JavaFX takes gradients on the same
     * -fx-background-color property as plain colors.
     */
    public static final String BG_GRADIENT_MAIN = "linear-gradient(to bottom, #0A0E1A 0%, #12161F 100%)";
    public static final String BG_GRADIENT_CARD = "linear-gradient(to bottom right, #1A1F2E 0%, #12161F 100%)";

    // Text Colors
    public static final String TEXT_PRIMARY = "#ffffff";
    public static final String TEXT_SECONDARY = "#B8C5D6";
    public static final String TEXT_MUTED = "#6B7C93";
    public static final String TEXT_DISABLED = "#3D4451";

    // Border Colors
    public static final String BORDER = "#242938";
    public static final String BORDER_HOVER = "#3D4A5F";
    /**
     * Used as the color argument of dropShadow. JavaFX CSS accepts the rgba form directly.
     */
    public static final String SHADOW = "rgba(0, 0, 0, 0.6)";

    // Button Colors - Primary (Blue)
    public static final String COLOR_PRIMARY = "#0050A0";
    public static final String COLOR_PRIMARY_HOVER = "#0060B8";

    // Button Colors - Secondary (Blue)
    public static final String COLOR_SECONDARY = "#4A9EFF";
    public static final String COLOR_SECONDARY_HOVER = "#5AAFFF";

    // Button Colors - Neutral (Cancel/Back)
    public static final String COLOR_NEUTRAL = "#4A5568";
    public static final String COLOR_NEUTRAL_HOVER = "#5A6578";

    // Button Colors - Warning (Amber)
    public static final String COLOR_WARNING = "#FF9500";
    public static final String COLOR_WARNING_HOVER = "#FFA520";

    // Status Colors
    public static final String COLOR_ERROR = "#FF3860";
    public static final String COLOR_SUCCESS = "#00C853";

    // Font Sizes
    public static final int FONT_SIZE_HERO = 36;
    public static final int FONT_SIZE_TITLE = 28;
    public static final int FONT_SIZE_SUBTITLE = 22;
    public static final int FONT_SIZE_HEADING = 18;
    public static final int FONT_SIZE_BODY = 14;
    public static final int FONT_SIZE_SMALL = 13;
    public static final int FONT_SIZE_TINY = 12;
    public static final int FONT_SIZE_MICRO = 11;

    // Button Sizes
    public static final int BUTTON_WIDTH_DEFAULT = 160;
    public static final int BUTTON_WIDTH_MEDIUM = 200;
    public static final int BUTTON_WIDTH_LARGE = 260;
    public static final int BUTTON_HEIGHT_DEFAULT = 50;
    public static final int BUTTON_HEIGHT_LARGE = 60;

    // Card Sizes
    public static final int CARD_WIDTH = 200;
    public static final int CARD_HEIGHT = 240;
    public static final int CARD_ICON_SIZE = 80;

    // Border Radius
    public static final int RADIUS_SMALL = 6;
    public static final int RADIUS_MEDIUM = 10;
    public static final int RADIUS_LARGE = 15;
    public static final int RADIUS_XLARGE = 20;

    // Spacing
    public static final int SPACING_SMALL = 8;
    public static final int SPACING_MEDIUM = 12;
    public static final int SPACING_LARGE = 20;
    public static final int SPACING_XLARGE = 30;

    // Padding
    public static final int PADDING_SMALL = 12;
    public static final int PADDING_MEDIUM = 24;
    public static final int PADDING_LARGE = 40;

    // ==================== Utility Methods ====================

    /**
     * Creates a background-color style string.
     *
     * @param color The color value (hex or rgb)
     * @return JavaFX CSS style string
     */
    public static String backgroundColor(String color) {
        // Every helper ends its output with ";", so results can be joined with + or combine
        // without adding separators.
        return "-fx-background-color: " + color + ";";
    }

    /**
     * Creates a background-gradient style string.
     *
     * @param gradient The gradient value
     * @return JavaFX CSS style string
     */
    public static String backgroundGradient(String gradient) {
        return "-fx-background-color: " + gradient + ";";
    }

    /**
     * Creates a text-fill style string.
     *
     * @param color The color value
     * @return JavaFX CSS style string
     */
    public static String textFill(String color) {
        return "-fx-text-fill: " + color + ";";
    }

    /**
     * Creates a font-size style string.
     *
     * @param size The font size in pixels
     * @return JavaFX CSS style string
     */
    public static String fontSize(int size) {
        // The value is a pixel count; fontSize(11) gives "-fx-font-size: 11px;".
        return "-fx-font-size: " + size + "px;";
    }

    /**
     * Creates a border-radius style string.
     *
     * @param radius The radius in pixels
     * @return JavaFX CSS style string
     */
    public static String borderRadius(int radius) {
        // Sets both radii to the same value so the fill and the border share corners.
        // borderRadius(10) gives two 10px declarations.
        return "-fx-background-radius: " + radius + "px; -fx-border-radius: " + radius + "px;";
    }

    /**
     * Creates a drop-shadow effect style string.
     *
     * @param color   The shadow color
     * @param radius  The blur radius
     * @param spread  The spread amount
     * @param offsetX Horizontal offset
     * @param offsetY Vertical offset
     * @return JavaFX CSS style string
     */
    public static String dropShadow(String color, int radius, int spread, int offsetX, int offsetY) {
        // Arguments go in JavaFX order: blur type, color, radius, spread, offset x, offset y.
        // Spread is an int here, and JavaFX reads spread as 0.0 to 1.0, so only 0 and 1 fall in
        // range.
        return String.format("-fx-effect: dropshadow(gaussian, %s, %d, %d, %d, %d);",
                color, radius, spread, offsetX, offsetY);
    }

    /**
     * Combines multiple style strings.
     *
     * @param styles The styles to combine
     * @return Combined style string
     */
    public static String combine(String... styles) {
        // Joins with a space. cardStyle gives "-fx-background-color: #1A1F2E;
        // -fx-background-radius: 10px; -fx-border-radius: 10px; -fx-effect: dropshadow(gaussian,
        // rgba(0, 0, 0, 0.6), 10, 0, 0, 4);".
        return String.join(" ", styles);
    }

    /**
     * Creates a card-style container style.
     *
     * @return Complete card style string
     */
    public static String cardStyle() {
        return combine(
                backgroundColor(BG_TERTIARY),
                borderRadius(RADIUS_MEDIUM),
                dropShadow(SHADOW, 10, 0, 0, 4));
    }

    /**
     * Creates a card-style container style with hover effect.
     *
     * @return Complete card style with hover string
     */
    public static String cardStyleHover() {
        // Differs from cardStyle only in the background and a blur of 15 instead of 10. The radius
        // and offsets are the same.
        return combine(
                backgroundColor(BG_ELEVATED),
                borderRadius(RADIUS_MEDIUM),
                dropShadow(SHADOW, 15, 0, 0, 4));
    }
}
