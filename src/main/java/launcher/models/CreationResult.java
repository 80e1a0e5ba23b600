package launcher.models;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Result of a server creation operation.
 * 
 * <p>This record provides detailed information about the success or failure
 * of a server creation attempt, including the server directory path when successful.</p>
 * 
 * @param success whether the creation succeeded
 * @param serverDirectory the server directory path (null if failed)
 * @param message human-readable status or error message
 * @param error the exception if an error occurred (empty if no error)
 */
public record CreationResult(
    boolean success,
    Path serverDirectory,
    String message,
    Optional<Exception> error
) {
    
    /**
     * Creates a successful result with the server directory.
     * 
     * @param serverDirectory the created server directory
     * @return success result
     */
    public static CreationResult success(Path serverDirectory) {
        // A success always has an empty error. Nothing checks that serverDirectory is non-null.
        return new CreationResult(true, serverDirectory, "Server created successfully", Optional.empty());
    }
    
    /**
     * Creates a failure result with an error.
     * 
     * @param message error message
     * @param error the exception that caused the failure
     * @return failure result
     */
    public static CreationResult failure(String message, Exception error) {
        // Optional.of throws NullPointerException if error is null. Use the one-argument form when
        // there is no exception.
        return new CreationResult(false, null, message, Optional.of(error));
    }
    
    /**
     * Creates a failure result without an exception.
     * 
     * @param message error message
     * @return failure result
     */
    public static CreationResult failure(String message) {
        // Every failure carries a null serverDirectory, so check success() before using it.
        return new CreationResult(false, null, message, Optional.empty());
    }
}
