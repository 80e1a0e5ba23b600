package launcher;

// Simple entry point that does not extend Application and delegates to MainApp.
public class Launcher {
    public static void main(String[] args) {
        // All startup work, including the JavaFX launch, happens in MainApp.main.
        MainApp.main(args);
    }
}
