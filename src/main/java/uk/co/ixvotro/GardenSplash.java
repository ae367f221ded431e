/*
 * Shows the start-up splash image while reference data is loaded on a background thread, then
 * opens the main window. Construction loads the FXML with this pane as root and controller, so
 * initialize() runs during that load. initialize() starts a Task that calls loadStuff() and then
 * pauses a second. On success, showMain() builds the main stage and plays a fade on the splash
 * image. When the fade ends, the main stage is shown and the splash window is hidden.
 */
package uk.co.ixvotro;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import uk.co.ixvotro.fxbean.GroundworkActivityBean;
import uk.co.ixvotro.fxbean.HusbandryClassBean;
import uk.co.ixvotro.fxbean.LocationBean;
import uk.co.ixvotro.fxbean.PlantSpeciesBean;
import uk.co.ixvotro.fxbean.PlantVarietyBean;
import uk.co.ixvotro.fxbean.RetailerBean;
import uk.co.ixvotro.spi.GNDBException;

final class GardenSplash extends AnchorPane {

	@FXML
	private ImageView splashImage;

	/**
	 * Built in initialize() and played in showMain(), whose finish handler swaps the windows.
	 */
	private FadeTransition fadeOut;

	/**
	 * Injected by FXMLLoader from the bundle passed in the constructor. showMain uses it for the
	 * main window's FXML and title.
	 */
	@FXML
	private ResourceBundle resources;

	/**
	 * Instantiation and loading the FXML into this AnchorPane.
	 */
	GardenSplash() {
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/GardenSplash.fxml"),ResourceBundle.getBundle("notebook"));

		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}

	}

	/**
	 * Set the splash screen image, set up the fade-out action.Load all needed information
	 * from the server into the editor bean caches then
	 * start the main window.
	 */
    @FXML
	public void initialize() {
		this.setCursor(Cursor.WAIT);
		final Image image = new Image(IxvoTro.class.getResource("/Splash.png").toExternalForm());
		splashImage.setImage(image);
		// Fades once over one second from full opacity to 0.2 rather than to zero.
		fadeOut = new FadeTransition(Duration.seconds(1), splashImage);
		fadeOut.setFromValue(1.0);
		fadeOut.setToValue(0.2);
		fadeOut.setCycleCount(1);
		final Task<Void> task = new Task<>() {
			@Override
			protected Void call() throws Exception {
				loadStuff();
				// Keeps the splash visible for at least a second even when loading is quick.
				Thread.sleep(1000);
				return null;
			}
		};
		// Succeeded handlers run on the FX thread, so showMain may build stages directly.
		// loadStuff catches its own GNDBException, so the task still succeeds after such a
		// failure.
		task.setOnSucceeded(e -> showMain());
		new Thread(task).start();
	}

	/**
	 * Runs on the background thread, hence the failure is handed to PanicHandler via
	 * Platform.runLater.
	 */
	private void loadStuff() {
		try {
			PlantSpeciesBean.forceLoad();
			PlantVarietyBean.forceLoad();
			HusbandryClassBean.fetchAll();
			GroundworkActivityBean.fetchAll();
			RetailerBean.fetchAll();
			LocationBean.fetchAll();
		} catch (GNDBException e) {
			Platform.runLater(() -> PanicHandler.panic(e));
		}
	}

	private void showMain() {
		Parent parent = null;
		try {
			parent = FXMLLoader.load(getClass().getResource("/fxml/Top.fxml"), resources);
		} catch (IOException e) {
			Platform.runLater(() -> PanicHandler.panic(e));
			return;
		}
		Scene scene = new Scene(parent);
		final Stage stage = new Stage();
		stage.getIcons().add(new Image(IxvoTro.class.getResource("/Icon16.png").toExternalForm()));
		stage.getIcons().add(new Image(IxvoTro.class.getResource("/Icon32.png").toExternalForm()));
		stage.getIcons().add(new Image(IxvoTro.class.getResource("/Icon64.png").toExternalForm()));
		stage.setTitle(String.format(resources.getString("app.title"), IxvoTro.NOTEBOOK_VERSION));
		stage.setScene(scene);
		Preferences preferences = Preferences.userNodeForPackage(IxvoTro.class);
		// Restores the last window size, defaulting to 800 high by 1000 wide. The close handler
		// below saves the size for next time.
		stage.setHeight(preferences.getDouble("windowHeight", 800));
		stage.setWidth(preferences.getDouble("windowWidth", 1000));
		stage.setOnCloseRequest(e -> {
			preferences.putDouble("windowHeight", stage.getHeight());
			preferences.putDouble("windowWidth", stage.getWidth());
		});
		fadeOut.setOnFinished(e -> {
			stage.show();
			this.setCursor(Cursor.DEFAULT);
			// getScene() is the splash pane's own scene, so this hides the splash window only
			// after the main stage is up.
			getScene().getWindow().hide();
		});
		fadeOut.play();
	}
}
