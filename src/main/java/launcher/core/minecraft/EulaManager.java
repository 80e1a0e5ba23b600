package launcher.core.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Records the acceptance of the Minecraft EULA, which the server checks at start.
 */
public class EulaManager {

    /**
     * Writes serverDir/eula.txt with eula=true.
     */
    public void acceptEula(Path serverDir) throws IOException {
        Files.writeString(serverDir.resolve("eula.txt"),
                "# Accepted in the launcher: https://www.minecraft.net/eula\neula=true\n");
    }
}
