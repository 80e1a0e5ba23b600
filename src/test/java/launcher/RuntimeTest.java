/*
 * Starts and stops servers through the RuntimeManager singleton, both from the dashboard's RUN
 * SERVER button and directly. The server folders hold only launcher.properties and a short bash
 * start_server.sh. The tests follow ServerState as scripts exit by themselves and check that a
 * window close request leaves neither a script nor its child alive. They also check the messages
 * shown when there is nothing to launch or no folder.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

import launcher.core.runtime.RuntimeManager;
import launcher.core.runtime.ServerInstance;
import launcher.core.runtime.ServerState;

/**
 * Running servers from the dashboard, and stopping them all when the launcher closes.
 */
class RuntimeTest extends FxTest {

    /**
     * The single shared instance, which FxTest.closeApp shuts down after each test.
     */
    private final RuntimeManager runtime = RuntimeManager.getInstance();

    @Test
    void j6RunServerFromDashboard() throws Exception {
        // The script exits by itself after three seconds.
        Path dir = cs2Server("j6", "sleep 3");
        fx(() -> app.showServerDashboard(dir));
        click("RUN SERVER");
        waitForText("CS2 server launched. Check the new window.");
        // Gives the instance for this folder, the one the dashboard started, so its state can be
        // read here.
        ServerInstance instance = runtime.getOrCreateInstance(dir);
        assertEquals(ServerState.RUNNING, runtime.getState(instance));

        // A second press while the script runs is refused with a message.
        click("RUN SERVER");
        assertTrue(screenText().contains("Server is already running"));
        // The state turns to STOPPED by itself once the script ends.
        waitUntil(() -> runtime.getState(instance) == ServerState.STOPPED, "the server to stop");
    }

    @Test
    void j19ClosingStopsServersAndTheirChildren() throws Exception {
        // The echo after the long sleep is not reached during the test, so bash stays the sleep's
        // parent.
        Path dir = cs2Server("j19", "sleep 120\necho never");
        ServerInstance instance = runtime.getOrCreateInstance(dir);
        runtime.start(instance).join();
        waitUntil(() -> ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains("sleep 120")),
                "the child process");
        String script = dir.resolve("start_server.sh").toString();
        // Exactly two processes match: bash running the script and its sleep child.
        List<ProcessHandle> started = ProcessHandle.allProcesses().filter(p -> p.info().commandLine()
                .filter(line -> line.contains(script) || line.contains("sleep 120")).isPresent()).toList();
        assertEquals(2, started.size());

        // A close request on the main window runs the launcher's close handling.
        fx(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        // Checked right after the event returns, so the close handling ended both processes, the
        // child included, before returning.
        assertTrue(started.stream().noneMatch(ProcessHandle::isAlive));
        waitUntil(() -> runtime.getState(instance) == ServerState.STOPPED, "the state to follow");
    }

    @Test
    void startFailsWithoutSomethingToLaunch() throws Exception {
        // Only launcher.properties is written, so there is no jar to run.
        Path dir = SERVERS.resolve("minecraft/nojar");
        write(dir.resolve("launcher.properties"), "game=minecraft\n");
        fx(() -> app.showServerDashboard(dir));
        click("RUN SERVER");
        waitForText("Failed to start server: Nothing to launch in");
        assertEquals(ServerState.STOPPED, runtime.getState(runtime.getOrCreateInstance(dir)));

        // This folder is never created.
        fx(() -> app.showServerDashboard(SERVERS.resolve("cs2/none")));
        click("RUN SERVER");
        waitForText("Failed to initialize server: Server folder not found");
    }

    private Path cs2Server(String name, String script) throws IOException {
        Path dir = SERVERS.resolve("cs2").resolve(name);
        write(dir.resolve("launcher.properties"), "game=cs2\n");
        // Written without an execute bit; both runs in this class still start it.
        write(dir.resolve("start_server.sh"), "#!/bin/bash\n" + script + "\n");
        return dir;
    }
}
