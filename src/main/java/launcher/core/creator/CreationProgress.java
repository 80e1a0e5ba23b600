package launcher.core.creator;

/**
 * Represents progress information during server creation.
 */
public record CreationProgress(
        double percentage,           // 0.0 to 1.0
        String currentStep,          // Human-readable step description
        CreationPhase phase          // Current creation phase
) {
    /**
     * The shown creators report phases in this order; some runs skip DOWNLOADING.
     */
    public enum CreationPhase {
        PREPARING,      // Creating directories, checking prerequisites
        DOWNLOADING,    // Downloading server files
        CONFIGURING,    // Writing configuration files
        FINALIZING      // Final steps
    }
}
