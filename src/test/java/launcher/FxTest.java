/*
 * Gives the JavaFX tests their common set-up: it starts the toolkit once, builds a fresh MainApp
 * on a new Stage before each test, and after each test stops running servers, hides every window
 * and stops any local HTTP server. Test code runs on the JUnit thread. fx and fxGet hand work to
 * the JavaFX thread and wait for it. clickLater and fireLater only queue a button press, so a
 * dialog it opens can be found with waitForWindow and answered. Screens are read by walking the
 * shown node tree after a CSS and layout pass, and every wait gives up after 30 seconds.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import launcher.core.runtime.RuntimeManager;
import launcher.ui.components.FormRow;

/**
 * Starts MainApp on the JavaFX toolkit for each test, with an empty game-servers folder under the
 * test user.home, and offers the steps a user takes: firing buttons, answering dialogs, reading the
 * screen.
 */
public abstract class FxTest {

    /**
     * Server folders and client paths used by the tests sit below this folder.
     */
    protected static final Path HOME = Path.of(System.getProperty("user.home"));
    protected static final Path SERVERS = HOME.resolve("game-servers");

    protected MainApp app;
    protected Stage stage;
    /**
     * Local HTTP server started by serve and stopped in closeApp; null when the test served
     * nothing.
     */
    private HttpServer site;

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // One toolkit serves every test class.
        }
        // Without this, hiding the last window in closeApp would end the JavaFX runtime, and later
        // tests could no longer create stages.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void startApp() throws Exception {
        // Each test starts with no server folders, whatever an earlier test wrote.
        deleteTree(SERVERS);
        // MainApp and its Stage are built on the JavaFX thread, which the Stage constructor
        // requires.
        fx(() -> {
            app = new MainApp();
            stage = new Stage();
            app.start(stage);
        });
    }

    @AfterEach
    void closeApp() {
        // join waits until the servers a test started have been stopped, so none of them outlives
        // the test.
        RuntimeManager.getInstance().shutdown().join();
        // The window list is copied first because hiding a window removes it from
        // Window.getWindows() while the list is being iterated.
        fx(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
        if (site != null) {
            site.stop(0);
        }
    }

    /** Runs on the JavaFX thread and waits, passing on what it throws. */
    protected static void fx(ThrowingRunnable action) {
        // The runnable is adapted to a Callable that returns null, so both share fxGet's thread
        // handling.
        fxGet(() -> {
            action.run();
            return null;
        });
    }

    protected static <T> T fxGet(Callable<T> action) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // When already on the JavaFX thread, the action runs directly: queueing it and then
        // joining would wait forever on the thread that has to run it.
        if (Platform.isFxApplicationThread()) {
            try {
                return action.call();
            } catch (Exception e) {
                // Here checked exceptions become AssertionError; off the thread they reach the
                // caller wrapped in the CompletionException thrown by join.
                throw new AssertionError(e);
            }
        }
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // After 30 seconds join throws a CompletionException wrapping a TimeoutException, so a
        // blocked JavaFX thread fails the test instead of hanging it.
        return result.orTimeout(30, TimeUnit.SECONDS).join();
    }

    /** Fires a button of the main window that opens a dialog, without waiting for the dialog. */
    protected void clickLater(String text) {
        // The press is only queued; if the button's handler stays inside a dialog, the test thread
        // is still free to find and answer it.
        Platform.runLater(() -> fire(stage, text));
    }

    /** Fires a button of a window without waiting, for a button that may open a dialog. */
    protected static void fireLater(Stage window, String text) {
        Platform.runLater(() -> fire(window, text));
    }

    protected void click(String text) {
        // Waits for the handler to return, so the screen it shows can be read straight afterwards.
        fx(() -> fire(stage, text));
    }

    /** Fires a shown button of the window, as a click does; a disabled one fails the test. */
    protected static void fire(Stage window, String text) {
        Button button = button(window, text);
        // Button.fire does nothing on a disabled button, so without this check a press on one
        // would pass silently.
        assertFalse(button.isDisabled(), text + " is disabled");
        button.fire();
    }

    /** Waits for a window with this title, then fires its button. */
    protected void answer(String title, String buttonText) {
        Stage window = waitForWindow(title);
        fx(() -> fire(window, buttonText));
    }

    protected Stage waitForWindow(String title) {
        // Polled from the test thread, with each check run on the JavaFX thread, where the window
        // list is read.
        waitUntil(() -> fxGet(() -> findWindow(title) != null), "window " + title);
        // Looked up again because waitUntil only reports that such a window exists.
        return fxGet(() -> findWindow(title));
    }

    protected Stage findWindow(String title) {
        // Only showing stages with exactly this title count; when several match, the first in
        // Window.getWindows() order is returned.
        return Window.getWindows().stream()
                .filter(w -> w instanceof Stage s && w.isShowing() && title.equals(s.getTitle()))
                .map(w -> (Stage) w).findFirst().orElse(null);
    }

    protected static Button button(Stage window, String text) {
        // Matches the exact text among shown buttons only, so a hidden button is not found.
        return nodes(window, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("No button " + text + " in " + window.getTitle()));
    }

    protected <T extends Node> List<T> nodes(Class<T> type) {
        return fxGet(() -> nodes(stage, type));
    }

    protected static <T extends Node> List<T> nodes(Window window, Class<T> type) {
        // Must run on the JavaFX thread; callers reach it through fx or fxGet.
        Parent root = window.getScene().getRoot();
        // applyCss and layout build control skins and their inner nodes, such as list cells, so a
        // screen that was just shown can be walked before it is painted.
        root.applyCss();
        root.layout();
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    /** Collects the shown nodes: a hidden node and what it holds are left out. */
    private static <T extends Node> void collect(Node node, Class<T> type, List<T> found) {
        if (!node.isVisible()) {
            return;
        }
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        // A ScrollPane's content is reached through getContent instead of through the nodes its
        // skin holds.
        if (node instanceof ScrollPane scroll && scroll.getContent() != null) {
            collect(scroll.getContent(), type, found);
        } else if (node instanceof Parent parent) {
            parent.getChildrenUnmodifiable().forEach(child -> collect(child, type, found));
        }
    }

    /** The control beside a form label (a FormRow or a GridPane row) in the window. */
    @SuppressWarnings("unchecked")
    protected static <T extends Node> T control(Window window, String label) {
        for (Labeled labeled : nodes(window, Labeled.class)) {
            // In a GridPane the control is the other child in the label's row; Objects.equals lets
            // an unset (null) row index match another unset one.
            if (label.equals(labeled.getText()) && labeled.getParent() instanceof GridPane grid) {
                return (T) grid.getChildren().stream()
                        .filter(n -> n != labeled && Objects.equals(GridPane.getRowIndex(n), GridPane.getRowIndex(labeled)))
                        .findFirst().orElseThrow();
            }
            // In a FormRow the control is taken to be the row's second child.
            if (label.equals(labeled.getText()) && labeled.getParent() instanceof FormRow row) {
                return (T) row.getChildren().get(1);
            }
        }
        // Reached when no shown label has exactly this text, colon included.
        throw new AssertionError("No field " + label);
    }

    protected <T extends Node> T control(String label) {
        return fxGet(() -> control(stage, label));
    }

    /** Every text the main window shows, one per line. */
    protected String screenText() {
        // Texts come in the depth-first walk order, so a label and the value after it read as
        // 'Port:\n25570' and a test can match the pair.
        return fxGet(() -> nodes(stage, Labeled.class).stream().map(Labeled::getText)
                .filter(t -> t != null).collect(Collectors.joining("\n")));
    }

    protected static void waitUntil(BooleanSupplier condition, String what) {
        // The deadline is 30 seconds from now; the condition runs on the calling thread and is
        // checked again every 50 ms.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once the deadline has passed.
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForText(String text) {
        // This is a substring check, so the text may span several labels joined by newlines.
        waitUntil(() -> screenText().contains(text), "'" + text + "' on screen");
    }

    /** Serves the given files on 127.0.0.1 and returns the base address; a missing path gets 404. */
    protected String serve(Object... pathsAndBodies) throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            byte[] body = null;
            for (int i = 0; i < pathsAndBodies.length; i += 2) {
                // Even indexes hold paths and odd ones hold bodies; when a path is listed twice
                // the later body wins, since the loop does not stop at a match.
                if (pathsAndBodies[i].equals(exchange.getRequestURI().getPath())) {
                    Object value = pathsAndBodies[i + 1];
                    // In text bodies BASE is replaced by this server's own address, so a served
                    // document can link to other served paths; byte arrays are sent unchanged.
                    body = value instanceof byte[] bytes ? bytes : value.toString()
                            .replace("BASE", "http://127.0.0.1:" + site.getAddress().getPort())
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        site.start();
        return "http://127.0.0.1:" + site.getAddress().getPort();
    }

    protected static Path write(Path file, String content) throws IOException {
        // Missing parent folders are created, so a deep path can be written in one call; the file
        // is returned for chaining.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    protected static String read(Path file) throws IOException {
        return Files.readString(file);
    }

    protected static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (var in = Files.newInputStream(file)) {
            // Properties.load reads a stream as ISO 8859-1, with backslash escapes for other
            // characters.
            properties.load(in);
        }
        return properties;
    }

    protected static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts each child before its parent folder, so every folder is empty
                // when it is deleted; Files.walk does not follow links, so a linked folder loses
                // only the link.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    /** A Runnable that may throw. */
    protected interface ThrowingRunnable {
        void run() throws Exception;
    }
}
