/*
 * Builds the game-selection screen: a header, a wrapping row of cards for each enabled Game, and
 * BACK/NEXT buttons. Only cards whose isImplemented() is true react to clicks, and a click goes
 * through handleCardSelection, which keeps a single selected card and enables NEXT. When an
 * existing config is passed in, its game's card starts selected and NEXT starts enabled. NEXT asks
 * the navigator to create a config for the selected card's game and then moves to version
 * selection.
 */
package launcher.ui;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import launcher.models.Game;
import launcher.models.ServerConfig;
import launcher.ui.components.GameCard;
import launcher.ui.components.StyledButton;

/**
 * Unified game selection view for all supported games.
 */
public class GameSelectView {

    private final AppNavigator navigator;
    private final ServerConfig existingConfig;
    private final Scene scene;

    /**
     * Holds at most one selected card at a time and stays null until a click or a matching
     * existing config selects one.
     */
    private GameCard selectedCard = null;
    private StyledButton nextButton;

    public GameSelectView(AppNavigator navigator, ServerConfig config) {
        this.navigator = navigator;
        this.existingConfig = config;
        // The scene is built inside the constructor, so existingConfig must be assigned before
        // this line because card creation reads it.
        this.scene = createScene();
    }

    private Scene createScene() {
        VBox root = new VBox(30);
        root.setAlignment(Pos.TOP_CENTER);
        root.setStyle(Theme.backgroundColor("#0A0E1A"));
        root.setPadding(new Insets(40));

        // Header
        VBox headerSection = createHeaderSection();

        // Game cards
        FlowPane cardsSection = createCardsSection();

        // Navigation buttons
        HBox navigationSection = createNavigationSection();

        // Cards are built before the navigation section, so nextButton is still null while
        // createGameCard runs. That is harmless because nextButton is only touched by click
        // handlers, which fire after construction.
        root.getChildren().addAll(headerSection, cardsSection, navigationSection);
        return new Scene(root);
    }

    private VBox createHeaderSection() {
        VBox section = new VBox(8);
        section.setAlignment(Pos.CENTER);

        Label titleLabel = new Label("SELECT GAME");
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 28));
        titleLabel.setStyle(Theme.textFill("#ffffff"));

        Label subtitleLabel = new Label("Choose which game server you want to create");
        subtitleLabel.setFont(Font.font("System", FontWeight.NORMAL, 14));
        subtitleLabel.setStyle(Theme.textFill("#B8C5D6"));

        section.getChildren().addAll(titleLabel, subtitleLabel);
        return section;
    }

    private FlowPane createCardsSection() {
        FlowPane cardsBox = new FlowPane();
        cardsBox.setHgap(20);
        cardsBox.setVgap(20);
        cardsBox.setAlignment(Pos.CENTER);
        cardsBox.setPadding(new Insets(24, 0, 24, 0));

        // Iterates in the enum's declaration order. Disabled games get no card at all, whereas
        // unimplemented ones are shown but take no clicks.
        for (Game game : Game.values()) {
            if (game.isEnabled()) {
                GameCard card = createGameCard(game);
                cardsBox.getChildren().add(card);
            }
        }

        return cardsBox;
    }

    private GameCard createGameCard(Game game) {
        GameCard card = new GameCard(game);
        // Unimplemented cards are still added to the pane, but they get no click handler and are
        // never preselected.
        if (card.isImplemented()) {
            card.setOnMouseClicked(e -> handleCardSelection(card));

            // If editing existing config of same game, select it
            if (existingConfig != null && existingConfig.getGame() == game) {
                selectedCard = card;
                card.setSelected(true);
            }
        }
        return card;
    }

    private HBox createNavigationSection() {
        HBox section = new HBox(20);
        section.setAlignment(Pos.CENTER);
        section.setPadding(new Insets(24, 0, 0, 0));

        StyledButton backButton = new StyledButton("BACK", StyledButton.Variant.NEUTRAL);
        backButton.setPrefHeight(50);
        backButton.setOnAction(e -> navigator.showMainMenu());

        nextButton = new StyledButton("NEXT", StyledButton.Variant.PRIMARY);
        nextButton.setPrefHeight(50);
        // With an existing config, NEXT starts enabled even if no card was preselected, for
        // example when that game's card is not implemented. Pressing it then does nothing because
        // of the null check in handleNextNavigation.
        nextButton.setDisable(existingConfig == null);
        nextButton.setOnAction(e -> handleNextNavigation());

        section.getChildren().addAll(backButton, nextButton);
        return section;
    }

    private void handleCardSelection(GameCard card) {
        // Clicking the card that is already selected skips the deselection step and just reasserts
        // its selected state.
        if (selectedCard != null && selectedCard != card) {
            selectedCard.setSelected(false);
        }
        selectedCard = card;
        card.setSelected(true);
        nextButton.setDisable(false);
    }

    private void handleNextNavigation() {
        if (selectedCard != null) {
            // The config is created for the chosen game before the navigator switches to the
            // version step.
            navigator.createConfigForGame(selectedCard.getGame());
            navigator.showVersionSelection();
        }
    }

    public Scene getScene() {
        return scene;
    }
}
