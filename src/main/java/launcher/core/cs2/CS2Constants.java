package launcher.core.cs2;

/**
 * Constants for CS2 server management
 * Implements DRY principle by centralizing all constants
 */
public final class CS2Constants {

    // Prevent instantiation
    private CS2Constants() {}

    // ===== Network Constants =====
    public static final int DEFAULT_PORT = 27015;
    /**
     * CS2ServerDefaults holds string copies of these values ("10", "de_dust2"), so change both
     * together or the fallbacks will differ.
     */
    public static final int DEFAULT_MAX_PLAYERS = 10;
    public static final String DEFAULT_MAP = "de_dust2";  // Popular competitive map
    public static final String DEFAULT_VERSION = "Steam Version (Latest)";

    // ===== SteamCMD Constants =====
    public static final int STEAMCMD_SUCCESS = 0;
    /**
     * Exit codes compared against the SteamCMD process result.
     */
    public static final int STEAMCMD_NO_UPDATE_NEEDED = 7;
    public static final int CS2_DEDICATED_SERVER_APP_ID = 730;

    // ===== Server Executable Paths =====
    public static final String GAME_BINARY_WINDOWS = "game/bin/win64/cs2.exe";
    /**
     * Paths are relative to the install root and use forward slashes. The Windows script writer
     * converts them to backslashes for dedicated mode.
     */
    public static final String GAME_BINARY_LINUX = "game/bin/linuxsteamrt64/cs2";

    // ===== CS2 Native Server Defaults =====
    public static final int DEFAULT_TICKRATE = 128;

    // GameType/GameMode as integers for CS2 native API
    public static final int GAME_TYPE_COMPETITIVE = 0;  // Competitive
    public static final int GAME_MODE_COMPETITIVE = 1;  // Competitive mode (5v5)

    // ===== Timeout Constants (in minutes) =====
    public static final int STEAMCMD_INSTALL_TIMEOUT_MINUTES = 30;
    public static final int ARCHIVE_EXTRACT_TIMEOUT_MINUTES = 5;

    // ===== SourceMod Paths =====
    public static final String SOURCEMOD_ADDONS_PATH = "game/csgo/addons/sourcemod";
    public static final String METAMOD_ADDONS_PATH = "game/csgo/addons/metamod";
    /**
     * These three are built from SOURCEMOD_ADDONS_PATH, so moving that root moves all of them.
     */
    public static final String SOURCEMOD_PLUGINS_PATH = SOURCEMOD_ADDONS_PATH + "/plugins";
    public static final String SOURCEMOD_SCRIPTING_PATH = SOURCEMOD_ADDONS_PATH + "/scripting";
    public static final String SOURCEMOD_CONFIGS_PATH = SOURCEMOD_ADDONS_PATH + "/configs";

    // ===== Script Names =====
    public static final String WINDOWS_SCRIPT_NAME = "start_server.bat";
    public static final String LINUX_SCRIPT_NAME = "start_server.sh";
    public static final String SERVER_CONFIG_FILE = "server.cfg";
    public static final String LAUNCHER_PROPERTIES_FILE = "launcher.properties";
}
