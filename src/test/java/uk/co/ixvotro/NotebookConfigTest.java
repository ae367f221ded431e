/*
 * Tests the notebook settings form over a file database in a temp directory. start clears the
 * saved preferences and shows the form. One test connects with the licence ticked and checks the
 * stored flags and the hand-over to the main window. The other points the form at a missing
 * directory and checks that it stays open with an error and saves nothing.
 */
package uk.co.ixvotro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.ixvotro.mysql.TestNotebook;

@ExtendWith(ApplicationExtension.class)
class NotebookConfigTest {
	@TempDir
	Path dir;
	private Stage stage;

	private static Preferences root() {
		return Preferences.userRoot().node("/uk/co/ixvotro");
	}

	@Start
	void start(Stage stage) throws Exception {
		// Clearing the preferences before each test keeps one test's saved settings from filling
		// in the form for the next.
		root().removeNode();
		TestNotebook.hsqldb(dir);
		this.stage = stage;
		stage.setScene(new Scene(new NotebookConfig()));
		stage.show();
	}

	@Test
	void connects(FxRobot robot) throws Exception {
		// Connect stays disabled until the licence box is ticked, which the next line does first.
		assertTrue(robot.lookup("#btnConnect").query().isDisabled());
		robot.clickOn("#chkLicence").clickOn("#btnConnect");
		assertTrue(root().node("MySQL/hsqldb").getBoolean("cached", false));
		assertFalse(root().getBoolean("firstTime", true));
		assertTrue(root().getBoolean("licenceAgreed", false));
		// After a successful connect, the form's own stage closes.
		assertFalse(stage.isShowing());
		// the splash opens the main window (Top.fxml)
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> robot.lookup("#split").tryQuery().isPresent());
		robot.interact(() -> robot.lookup("#split").query().getScene().getWindow().hide());
	}

	@Test
	void badSettingStays(FxRobot robot) {
		// A directory that does not exist makes the connection fail.
		robot.interact(() -> robot.lookup("#directory").queryAs(TextField.class).setText(dir + "/none"));
		robot.clickOn("#chkLicence").clickOn("#btnConnect");
		assertFalse(robot.lookup("#lblMessage").queryLabeled().getText().isEmpty());
		assertTrue(stage.isShowing());
		// A failed connect leaves both the cached flag and the licence flag unset, so nothing from
		// the attempt is persisted.
		assertFalse(root().node("MySQL/hsqldb").getBoolean("cached", false));
		assertFalse(root().getBoolean("licenceAgreed", false));
	}
}
