/*
 * Starts the real application with preferences set for an already configured notebook, waits for
 * the main window and closes it. It then checks that shutting the application down wrote a JSON
 * dump into the chosen directory.
 */
package uk.co.ixvotro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.application.Application;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.ixvotro.mysql.TestNotebook;

/**
 * A configured start (licence agreed by --msi) goes straight through the splash to the main
 * window, and stop() dumps the notebook.
 */
class IxvoTroTest {
	@TempDir
	Path dir;

	@Test
	void configuredStartShowsMainWindowAndDumpsOnExit() throws Exception {
		Preferences root = Preferences.userRoot().node("/uk/co/ixvotro");
		// Removing and recreating the node clears settings left by earlier runs, so only the
		// values set below apply.
		root.removeNode();
		root = Preferences.userRoot().node("/uk/co/ixvotro");
		// TestNotebook.hsqldb points the notebook at a file database in the temp directory; the
		// cached flag is set on its hsqldb node.
		TestNotebook.hsqldb(dir).node("hsqldb").putBoolean("cached", true);
		root.putBoolean("firstTime", false);
		root.putBoolean("requireLogin", false);
		root.put("selectedTrug", "MySQL");
		Path dump = Files.createDirectory(dir.resolve("dump"));
		// The dump goes to a fresh directory, so the existence check below can only pass if this
		// run wrote the file.
		root.node("JSON").put("dumpDir", dump.toString());

		FxToolkit.registerPrimaryStage();
		Application app = FxToolkit.setupApplication(IxvoTro.class, "--msi");
		FxRobot robot = new FxRobot();
		// The splash opens the main window asynchronously, so the test polls for its #split node
		// for up to 20 seconds.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> robot.lookup("#split").tryQuery().isPresent());
		robot.interact(() -> robot.lookup("#split").query().getScene().getWindow().hide());
		// Cleaning up the application calls its stop(), which is where the dump is written.
		FxToolkit.cleanupApplication(app);
		assertTrue(Files.exists(dump.resolve("Husbandry.json")));
	}
}
