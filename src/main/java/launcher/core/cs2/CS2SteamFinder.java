package launcher.core.cs2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Detecta automaticamente onde o Steam instalou CS2
 * Procura em localizações comuns do Steam no Windows e no Linux
 */
public class CS2SteamFinder {

    // Caminhos comuns do CS2 no Windows
    private static final String[] WINDOWS_STEAM_PATHS = {
        "C:\\Program Files (x86)\\Steam\\steamapps\\common\\Counter-Strike Global Offensive",
        "C:\\Program Files\\Steam\\steamapps\\common\\Counter-Strike Global Offensive",
        "D:\\Steam\\steamapps\\common\\Counter-Strike Global Offensive",
        "E:\\Steam\\steamapps\\common\\Counter-Strike Global Offensive"
    };

    /**
     * Built once from user.home when the class loads, so a later change to that property is not
     * seen.
     */
    private static final String[] LINUX_STEAM_PATHS = {
        System.getProperty("user.home") + "/.steam/steam/steamapps/common/Counter-Strike Global Offensive",
        System.getProperty("user.home") + "/.local/share/Steam/steamapps/common/Counter-Strike Global Offensive"
    };

    /**
     * Tenta encontrar a instalação do CS2 automaticamente
     *
     * @return Path para a pasta do CS2 ou null se não encontrado
     */
    public static Path findCS2Installation() {
        String os = System.getProperty("os.name").toLowerCase();
        // This is the same "win" test as elsewhere: every non-Windows OS searches the Linux paths.
        String[] searchPaths = os.contains("win") ? WINDOWS_STEAM_PATHS : LINUX_STEAM_PATHS;

        // Array order is search priority, and the first valid folder wins. If none qualifies, the
        // method returns null.
        for (String pathStr : searchPaths) {
            Path path = Paths.get(pathStr);
            if (isValidCS2Installation(path)) {
                return path;
            }
        }

        return null;
    }

    /**
     * Verifica se o caminho é uma instalação válida do CS2
     *
     * @param path Caminho a verificar
     * @return true se for uma instalação válida
     */
    public static boolean isValidCS2Installation(Path path) {
        // A folder that does not exist fails before the binary check.
        if (!Files.exists(path)) {
            return false;
        }

        // Verifica se existe o executável do CS2 (indica instalação válida)
        String os = System.getProperty("os.name").toLowerCase();
        Path executable;

        // Only the current OS's binary is checked, so a Linux install folder is rejected on
        // Windows and vice versa. The paths match CS2Constants.GAME_BINARY_WINDOWS and
        // GAME_BINARY_LINUX.
        if (os.contains("win")) {
            executable = path.resolve("game").resolve("bin").resolve("win64").resolve("cs2.exe");
        } else {
            executable = path.resolve("game").resolve("bin").resolve("linuxsteamrt64").resolve("cs2");
        }

        return Files.exists(executable);
    }

    /**
     * Retorna lista de caminhos possíveis para sugerir ao usuário
     *
     * @return Lista de caminhos candidatos para o sistema atual
     */
    public static List<Path> getPotentialPaths() {
        // All candidates are returned whether or not they exist, in a new mutable list on each
        // call.
        String os = System.getProperty("os.name").toLowerCase();
        String[] searchPaths = os.contains("win") ? WINDOWS_STEAM_PATHS : LINUX_STEAM_PATHS;

        List<Path> paths = new ArrayList<>();
        for (String pathStr : searchPaths) {
            paths.add(Paths.get(pathStr));
        }

        return paths;
    }
}
