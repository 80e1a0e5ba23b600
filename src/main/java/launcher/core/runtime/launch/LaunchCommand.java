package launcher.core.runtime.launch;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Immutable once built. The command and environment are copied, so later changes to the caller's
 * collections do not reach it.
 */
public record LaunchCommand(
    List<String> command,
    Path workingDirectory,
    Map<String, String> environment,
    Optional<String> windowTitle
) {
    
    /**
     * Canonical constructor with validation.
     */
    public LaunchCommand {
        if (command == null || command.isEmpty()) {
            throw new IllegalArgumentException("command must not be null or empty");
        }
        if (workingDirectory == null) {
            throw new IllegalArgumentException("workingDirectory must not be null");
        }
        
        // Defensive copies
        command = List.copyOf(command);
        environment = environment != null ? Map.copyOf(environment) : Map.of();
        // A null Optional becomes Optional.empty(), so windowTitle() never returns null.
        windowTitle = windowTitle != null ? windowTitle : Optional.empty();
    }
    
    /**
     * Creates a launch command without environment variables or window title.
     * 
     * @param command command arguments
     * @param workingDirectory working directory
     */
    public LaunchCommand(List<String> command, Path workingDirectory) {
        this(command, workingDirectory, Map.of(), Optional.empty());
    }
    
    /**
     * Creates a launch command with window title but no environment variables.
     * 
     * @param command command arguments
     * @param workingDirectory working directory
     * @param windowTitle window title
     */
    public LaunchCommand(List<String> command, Path workingDirectory, String windowTitle) {
        // A null title becomes an absent title.
        this(command, workingDirectory, Map.of(), Optional.ofNullable(windowTitle));
    }
}
