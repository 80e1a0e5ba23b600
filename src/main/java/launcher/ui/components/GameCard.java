/*
 * Draws a selection card for one Game, showing an icon, a name and a short description chosen by
 * switches on the enum. Whether the game is supported is asked of GameServerCreatorFactory once in
 * the constructor, and that answer decides the colors, a COMING SOON badge and whether any mouse
 * handling is installed. Supported cards respond to hover and press with border, shadow and scale
 * changes, but each handler is skipped while the card is selected, so the look set by setSelected
 * stays until the owner calls it again. No handler here changes the selected flag; selection comes
 * only through setSelected.
 */
package launcher.ui.components;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

import launcher.core.creator.GameServerCreatorFactory;
import launcher.models.Game;
import launcher.ui.Theme;

/**
 * Card component for game selection
 * Features: drop shadows, hover, press and selection effects
 */
public class GameCard extends VBox {

    private final Game game;
    /**
     * Fixed at construction; a card never switches between supported and unsupported.
     */
    private final boolean isImplemented;
    private boolean selected = false;

    private DropShadow normalShadow;
    private DropShadow hoverShadow;
    private DropShadow selectedShadow;

    public GameCard(Game game) {
        this.game = game;
        this.isImplemented = GameServerCreatorFactory.isSupported(game);

        // Order matters: the shadows must exist before setupLayout applies normalShadow, and
        // isImplemented must be known before content colors and interaction are chosen.
        setupShadows();
        setupLayout();
        createContent();
        setupInteraction();
    }

    private void setupShadows() {
        // Normal shadow (noir)
        normalShadow = new DropShadow();
        normalShadow.setColor(Color.web("rgba(0, 0, 0, 0.6)"));
        normalShadow.setRadius(10);
        normalShadow.setSpread(0.0);
        normalShadow.setOffsetX(0);
        normalShadow.setOffsetY(4);

        // Hover shadow (plus intense)
        hoverShadow = new DropShadow();
        hoverShadow.setColor(Color.web("rgba(0, 0, 0, 0.6)"));
        hoverShadow.setRadius(15);
        hoverShadow.setSpread(0.10);
        hoverShadow.setOffsetX(0);
        hoverShadow.setOffsetY(6);

        // Selected shadow
        selectedShadow = new DropShadow();
        selectedShadow.setColor(Color.web("rgba(0, 0, 0, 0.6)"));
        selectedShadow.setRadius(15);
        selectedShadow.setSpread(0.10);
        selectedShadow.setOffsetX(0);
        selectedShadow.setOffsetY(6);
    }

    private void setupLayout() {
        setPrefWidth(Theme.CARD_WIDTH);
        setPrefHeight(Theme.CARD_HEIGHT);
        setAlignment(Pos.CENTER);
        setSpacing(12);
        setPadding(new Insets(24));

        // Card style
        updateStyle(false, false);
        setEffect(normalShadow);
    }

    private void createContent() {
        // Icon (emoji)
        Label iconLabel = new Label(getGameIcon(game));
        iconLabel.setFont(Font.font("System", FontWeight.NORMAL, Theme.CARD_ICON_SIZE));
        iconLabel.setStyle(Theme.textFill(isImplemented ? "#ffffff" : "#6B7C93"));

        // Game name
        Label nameLabel = new Label(game.getDisplayName());
        nameLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        nameLabel.setStyle(Theme.textFill(isImplemented ? "#ffffff" : "#6B7C93"));
        nameLabel.setWrapText(true);
        nameLabel.setTextAlignment(TextAlignment.CENTER);
        // Both text labels are capped at the same width and wrap, so a long name breaks onto
        // several centered lines instead of widening the card.
        nameLabel.setMaxWidth(152);
        nameLabel.setAlignment(Pos.CENTER);

        // Description (smaller, subtle)
        Label descLabel = new Label(getGameDescription(game));
        descLabel.setFont(Font.font("System", FontWeight.NORMAL, 13));
        descLabel.setStyle(Theme.textFill(isImplemented ? "#B8C5D6" : "#3D4451"));
        descLabel.setWrapText(true);
        descLabel.setTextAlignment(TextAlignment.CENTER);
        descLabel.setMaxWidth(152);
        descLabel.setAlignment(Pos.CENTER);

        getChildren().addAll(iconLabel, nameLabel, descLabel);

        // Badge "Coming Soon" for unimplemented games
        if (!isImplemented) {
            Label comingSoonLabel = new Label("COMING SOON");
            comingSoonLabel.setFont(Font.font("System", FontWeight.BOLD, 12));
            comingSoonLabel.setStyle(Theme.textFill("#3D4451") + "-fx-background-color: #12161F; -fx-padding: 4 8 4 8; -fx-background-radius: 3;");
            comingSoonLabel.setAlignment(Pos.CENTER);
            getChildren().add(comingSoonLabel);
        }
    }

    private void setupInteraction() {
        // Unsupported cards return before any handler is attached, so they stay dimmed at 60%
        // opacity and never react to the mouse.
        if (!isImplemented) {
            setCursor(Cursor.DEFAULT);
            setOpacity(0.6);
            return;
        }

        // Hover effects
        setOnMouseEntered(e -> {
            // Hover only changes unselected cards, so moving across a selected card keeps its
            // selected border and shadow.
            if (!selected) {
                updateStyle(true, false);
                setEffect(hoverShadow);
                setScaleX(1.05);
                setScaleY(1.05);
            }
        });

        setOnMouseExited(e -> {
            if (!selected) {
                updateStyle(false, false);
                setEffect(normalShadow);
                setScaleX(1.0);
                setScaleY(1.0);
            }
        });

        // Press effect
        setOnMousePressed(e -> {
            if (!selected) {
                // Pressing shrinks from the 1.05 hover scale to 1.02, and release restores 1.05,
                // giving a short push-in while the pointer is still over the card.
                setScaleX(1.02);
                setScaleY(1.02);
            }
        });

        setOnMouseReleased(e -> {
            if (!selected) {
                setScaleX(1.05);
                setScaleY(1.05);
            }
        });

        setCursor(Cursor.HAND);
    }

    private void updateStyle(boolean hover, boolean selected) {
        String bgColor;
        String borderColor;

        // Selected wins over hover when both flags are true; the parameter hides the field of the
        // same name, so callers pass the state they want shown.
        if (selected) {
            // Selected state - BLUE
            bgColor = "#242938";
            borderColor = "#4A9EFF";
        } else if (hover) {
            // Hover state - BLUE
            bgColor = "#242938";
            borderColor = "#0050A0";
        } else {
            // Normal state
            bgColor = "#1A1F2E";
            borderColor = "#242938";
        }

        // Background and border share the radius 15, so the 2-pixel border follows the rounded
        // background.
        String style = String.format(
                "-fx-background-color: %s; " +
                "-fx-background-radius: %d; " +
                "-fx-border-color: %s; " +
                "-fx-border-width: 2; " +
                "-fx-border-radius: %d;",
                bgColor, 15, borderColor, 15
        );

        setStyle(style);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateStyle(false, selected);

        // Selection pins the enlarged 1.05 scale; clearing it resets style, shadow and scale to
        // normal even if the pointer is still over the card, until the next mouse entry.
        if (selected) {
            setEffect(selectedShadow);
            setScaleX(1.05);
            setScaleY(1.05);
        } else {
            setEffect(normalShadow);
            setScaleX(1.0);
            setScaleY(1.0);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public Game getGame() {
        return game;
    }

    public boolean isImplemented() {
        return isImplemented;
    }

    private String getGameIcon(Game game) {
        // These switch expressions list the Game constants without a default, so adding a constant
        // to Game stops compilation until both switches cover it.
        return switch (game) {
            case MINECRAFT -> "⛏";
            case CS2 -> "🎮";
            case UNTURNED -> "🧟";
        };
    }

    private String getGameDescription(Game game) {
        return switch (game) {
            case MINECRAFT -> "Block-based sandbox";
            case CS2 -> "Tactical FPS";
            case UNTURNED -> "Survival zombie";
        };
    }
}
