/*
 * Entry point of the application. It reads command-line flags in init(), then chooses in start()
 * between a configuration popup and the splash-and-load path. The choice is driven by user
 * preferences: firstTime and requireLogin flags, then a selected trug node, its selected server,
 * and a cached flag under that server node. Only when every piece is present and TrugServer's
 * checkTrug answers "OK" does the splash run. On stop(), it may dump the trug to JSON according to
 * a JSON preferences node, then closes the trug.
 */
package uk.co.ixvotro;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;
import org.apache.logging.log4j.util.PropertiesUtil;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ITrug;
import uk.co.ixvotro.spi.TrugServer;

/**
 * The main startup class for the Garden Notebook application.
 */
public class IxvoTro extends Application {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Shown in window titles here and in GardenSplash, and printed by --version and --env.
	 */
	static final String NOTEBOOK_VERSION = "3.1.2";

	/**
	 * Reassigned by init() after --reset, because the removed node can no longer be used.
	 */
	private Preferences prefs = Preferences.userNodeForPackage(IxvoTro.class);

	/**
	 * These flags are filled in by start() from preferences. loginThisTime is set only by the
	 * --login flag.
	 */
	private boolean trugKnown = false;
	private boolean serverKnown = false;
	private boolean serviceCached = false;
	private String selectedServer = "";
	private boolean loginThisTime = false;

	@Override
	public void start(final Stage primaryStage) throws Exception {
		logEnvironment();
		boolean firstTime = prefs.getBoolean("firstTime", true);
		boolean requireLogin = prefs.getBoolean("requireLogin", true);
		LOGGER.debug("start(): firstTime: {}, requireLogin: {}", firstTime, requireLogin);
		// Both flags default to true, so a fresh install skips this lookup and goes straight to
		// the config popup. The server is read under the trug's node, and the cached flag under
		// trug/server.
		if (!firstTime && !requireLogin) {
			final String selectedTrug = prefs.get("selectedTrug", "");
			LOGGER.debug("start(): selectedTrug: {}", selectedTrug);
			trugKnown = !selectedTrug.isBlank();
			if (trugKnown) {
				selectedServer = prefs.node(selectedTrug).get("selectedServer", "");
			}
			serverKnown = !selectedServer.isBlank();
			if (serverKnown) {
				Preferences p = prefs.node(selectedTrug).node(selectedServer);
				serviceCached = p.getBoolean("cached", false);
			}
			LOGGER.debug("start(): selectedServer: {},serviceCached: {}", selectedServer, serviceCached);
		}
		// Any missing or negative piece forces the config popup. For example, a saved trug with no
		// saved server leaves serverKnown false.
		if (loginThisTime || firstTime || requireLogin || !trugKnown || !serverKnown || !serviceCached) {
			showConfigPopup(primaryStage);
		} else {
			final String check = TrugServer.getTrugServer().checkTrug(prefs);
			LOGGER.debug("starting app: check: " + check);
			if (!"OK".equals(check)) {
				LOGGER.debug("starting app: service check failed");
				final ResourceBundle bundle = ResourceBundle.getBundle("notebook");
				Alert alert = new Alert(Alert.AlertType.ERROR, check, ButtonType.OK);
				alert.setTitle(bundle.getString("alert.config.cannotconnect"));
				alert.showAndWait();
				// Returns before primaryStage.show(), so after a failed check only the alert is
				// ever displayed.
				return;
			}
			showSplashAndEnter(primaryStage);
		}
		// Shows whichever scene was set above, either the config popup or the splash.
		primaryStage.show();
	}

	private void showSplashAndEnter(Stage primaryStage) {
		final GardenSplash splash = new GardenSplash();
		Scene splashScene = new Scene(splash);
		// The stage style must be set before the stage is first shown, which happens at the end of
		// start().
		primaryStage.initStyle(StageStyle.UNDECORATED);
		LOGGER.debug("before loading icons");
		loadIcons(primaryStage);
		LOGGER.debug("after loading icons");
		primaryStage.setScene(splashScene);
		primaryStage.sizeToScene();
	}

	private void showConfigPopup(Stage primaryStage) {
		final NotebookConfig popup = new NotebookConfig();
		Scene configScene = new Scene(popup);
		final ResourceBundle bundle = ResourceBundle.getBundle("notebook");
		primaryStage.setTitle(String.format(bundle.getString("app.title"), NOTEBOOK_VERSION));
		loadIcons(primaryStage);
		primaryStage.setScene(configScene);
	}

	private void loadIcons(Stage primaryStage) {
		primaryStage.getIcons().add(new Image(IxvoTro.class.getResource("/Icon16.png").toExternalForm()));
		primaryStage.getIcons().add(new Image(IxvoTro.class.getResource("/Icon32.png").toExternalForm()));
		primaryStage.getIcons().add(new Image(IxvoTro.class.getResource("/Icon64.png").toExternalForm()));
	}

	/**
	 * Launches the JavaFX application.
	 *
	 * @param args
	 *            the command line arguments
	 */
	public static void main(final String[] args) {
		launch(args);
	}

	/**
	 * Runs before start(). --version and --env are checked independently. Of --reset, --login and
	 * --msi, only the first one present in that order takes effect.
	 */
	@Override
	public void init() {
		final List<String> params = getParameters().getUnnamed();
		if (params.contains("--version")) {
			System.out.println(NOTEBOOK_VERSION);
			Platform.exit();
		}
		if (params.contains("--env")) {
			printEnvironment();
			Platform.exit();
		}
		if (params.contains("--reset")) {
			clearPrefs(prefs);
			// Fetches a fresh node, since calls on a removed Preferences node throw
			// IllegalStateException.
			prefs = Preferences.userNodeForPackage(IxvoTro.class);
		} else if (params.contains("--login")) {
			loginThisTime = true;
		} else if (params.contains("--msi")) {
			prefs.putBoolean("licenceAgreed", true);
		}
	}

	@Override
	public void stop() {
		EntryMessage entryMessage = LOGGER.traceEntry("Application stop()");
		TrugServer server = TrugServer.getTrugServer();
		LOGGER.debug("server: {}", server);
		// Without a server or a trug there is nothing to dump or close, so stop() ends early.
		if (server == null) {
			return;
		}
		ITrug trug = server.getTrug();
		LOGGER.debug("trug: {}", trug);
		if (trug == null) {
			return;
		}
		// check prefs for JSON dump
		try {
			if (prefs.nodeExists("JSON")) {
				final Preferences json = prefs.node("JSON");
				LOGGER.debug("stop: prefs: JSON/dumpOnExit: {}, dump dir: {}",
						json.getBoolean("dumpOnExit", false), json.get("dumpDir", "JSONDumpDir"));
				// A dump is made whenever a JSON node exists and dumpOnExit is not stored as
				// false. The dump directory is read from the dumpDir key, with a default when the
				// key is absent.
				if (json.getBoolean("dumpOnExit", true)) {
					try {
						trug.toJson(json);
					} catch (IOException iox) {
						LOGGER.error("The JSON Dump Directory {} is not a directory", json.get("dumpDir", "JSONDumpDir"));
						final ResourceBundle bundle = ResourceBundle.getBundle("notebook");
						new Alert(Alert.AlertType.ERROR, MessageFormat.format(bundle.getString("alert.config.dumpdirectoryinvalid"), json.get("dumpDir", "JSONDumpDir")), ButtonType.OK).showAndWait();
					} catch (GNDBException e) {
						PanicHandler.panic(e);
					}
				}
			}
		} catch (BackingStoreException | IllegalStateException iex) {
			// don't care
		}
		trug.close();
		LOGGER.info("IxvoTro application stopped.");
		LOGGER.traceExit(entryMessage);
	}

	/**
	 * Removes the whole node and flushes so the removal reaches the backing store. A failure is
	 * only logged.
	 */
	private void clearPrefs(final Preferences top) {
		final EntryMessage entryMessage = LOGGER.traceEntry("Application: clearPrefs()");
		try {
			top.removeNode();
			top.flush();
		} catch (BackingStoreException x) {
			LOGGER.error("Failed to remove Preferences node: exception: {}", x.toString());
		}
		LOGGER.traceExit(entryMessage);
	}

	private void logEnvironment() {
		LOGGER.info("IxvoTro version {}", NOTEBOOK_VERSION);
		LOGGER.info("OS: {}, version: {}, architecture: {}", System.getProperty("os.name"), System.getProperty("os.version"),
				System.getProperty("os.arch"));
		LOGGER.info("Java version: {}, date: {}", System.getProperty("java.version"), System.getProperty("java.version.date"));
		LOGGER.info("Java vendor: {}", System.getProperty("java.vendor"));
		LOGGER.debug("AppData: {}", System.getenv("APPDATA"));
		LOGGER.debug("Local AppData: {}", System.getenv("LOCALAPPDATA"));
		LOGGER.info("User name: {}", System.getProperty("user.name"));
		LOGGER.info("User home directory: {}", System.getProperty("user.home"));
		LOGGER.info("User working directory: {}", System.getProperty("user.dir"));
		LOGGER.debug("File separator: {}", System.getProperty("file.separator"));
		LOGGER.debug("CLASSPATH environment variable: {}", System.getenv("CLASSPATH"));
		LOGGER.debug("class.path property: {}", System.getProperty("java.class.path"));
		LOGGER.debug("log4j2 version: {}", PropertiesUtil.class.getPackage().getImplementationVersion());
	}

	/**
	 * Writes the same facts as logEnvironment to standard output, for the --env flag.
	 */
	private void printEnvironment() {
		System.out.println("IxvoTro version " + NOTEBOOK_VERSION);
		System.out.println("OS: " + System.getProperty("os.name") + ", version: " + System.getProperty("os.version") + ", architecture: "
				+ System.getProperty("os.arch"));
		System.out.println("Java version: " + System.getProperty("java.version") + ", date: " + System.getProperty("java.version.date"));
		System.out.println("Java vendor: " + System.getProperty("java.vendor"));
		System.out.println("AppData: " + System.getenv("APPDATA"));
		System.out.println("Local AppData: " + System.getenv("LOCALAPPDATA"));
		System.out.println("User name: " + System.getProperty("user.name"));
		System.out.println("User home directory: " + System.getProperty("user.home"));
		System.out.println("User working directory: " + System.getProperty("user.dir"));
		System.out.println("File separator: " + System.getProperty("file.separator"));
		System.out.println("CLASSPATH environment variable: " + System.getenv("CLASSPATH"));
		System.out.println("class.path property: " + System.getProperty("java.class.path"));
		System.out.println("log4j2 version: " + PropertiesUtil.class.getPackage().getImplementationVersion());
	}
}
