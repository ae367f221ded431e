/*
 * Loads its FXML with itself as root and controller, fills the trug choices from TrugServer, and
 * lets each trug change refill the servers and each server change rebuild one field per setting.
 * Values live in a Preferences tree keyed by trug and then server, plus a JSON node. Connect
 * writes everything first, then asks TrugServer to check the stored settings. Only an OK answer
 * marks the server cached, may load a JSON dump into an empty database, and replaces the popup
 * with a splash stage.
 */
package uk.co.ixvotro;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ITrug;
import uk.co.ixvotro.spi.TrugServer;

/**
 * The configuration popup: trug, server and its settings, JSON dump, licence. Connect stores the
 * settings in the Preferences IxvoTro reads and, when the trug connects, opens the splash.
 */
final class NotebookConfig extends GridPane {
	private static final Logger LOGGER = LogManager.getLogger();

	// same package as IxvoTro, so the same node: /uk/co/ixvotro
	private final Preferences prefs = Preferences.userNodeForPackage(NotebookConfig.class);
	/**
	 * Maps setting name to field in the sorted order the rows were added. Connect writes every
	 * entry to the selected server's node, so the map is rebuilt together with the grid on each
	 * server change.
	 */
	private final Map<String, TextField> fields = new LinkedHashMap<>();

	@FXML
	private ChoiceBox<String> cbTrug;
	@FXML
	private ChoiceBox<String> cbServer;
	@FXML
	private GridPane grdFields;
	@FXML
	private TextField txtDumpDir;
	@FXML
	private CheckBox chkDumpOnExit;
	@FXML
	private CheckBox chkRequireLogin;
	@FXML
	private CheckBox chkLicence;
	@FXML
	private Label lblMessage;
	@FXML
	private Button btnConnect;

	NotebookConfig() {
		// The bundle lets the FXML's resource keys resolve. An IOException is rethrown unchecked,
		// so construction itself fails.
		final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/NotebookConfig.fxml"), ResourceBundle.getBundle("notebook"));
		loader.setRoot(this);
		loader.setController(this);
		try {
			loader.load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@FXML
	private void initialize() {
		// indexOf gives -1 for an unknown or unset remembered server, and Math.max turns that into
		// the first server.
		cbTrug.valueProperty().addListener((obs, old, name) -> {
			final List<String> servers = List.copyOf(trug().getServers().keySet());
			cbServer.getItems().setAll(servers);
			cbServer.getSelectionModel().select(Math.max(0, servers.indexOf(prefs.node(name).get("selectedServer", ""))));
		});
		cbServer.valueProperty().addListener((obs, old, server) -> showFields(server));
		// The listeners are attached before the trug list is filled, so selecting a trug below
		// cascades into the server list and its fields.
		TrugServer.getTrugServer().getTrugs().forEach(t -> cbTrug.getItems().add(t.getName()));
		cbTrug.getSelectionModel().select(Math.max(0, cbTrug.getItems().indexOf(prefs.get("selectedTrug", ""))));

		final Preferences json = prefs.node("JSON");
		txtDumpDir.setText(json.get("dumpDir", "JSONDumpDir"));
		chkDumpOnExit.setSelected(json.getBoolean("dumpOnExit", true));
		chkRequireLogin.setSelected(prefs.getBoolean("requireLogin", true));
		// the licence is asked for until a Connect with it ticked succeeds
		final boolean agreed = prefs.getBoolean("licenceAgreed", false);
		chkLicence.setVisible(!agreed);
		chkLicence.setManaged(!agreed);
		// Connect needs a server. While the licence box is shown it must also be ticked; once the
		// box is hidden it no longer counts.
		btnConnect.disableProperty().bind(cbServer.valueProperty().isNull().or(chkLicence.selectedProperty().not().and(chkLicence.visibleProperty())));
	}

	private ITrug trug() {
		// Looks the selected trug up by name on each call; orElseThrow throws
		// NoSuchElementException when no trug has that name.
		return TrugServer.getTrugServer().getTrugs().stream().filter(t -> t.getName().equals(cbTrug.getValue())).findFirst().orElseThrow();
	}

	/**
	 * A label and field per server setting: the stored value, else the trug's default.
	 */
	private void showFields(final String server) {
		// Old rows and map entries go first, so a null server leaves an empty form and Connect
		// then writes no settings.
		grdFields.getChildren().clear();
		fields.clear();
		if (server == null) {
			return;
		}
		final Properties defaults = trug().getServers().get(server);
		final Preferences node = prefs.node(cbTrug.getValue()).node(server);
		// Keys come from the trug's defaults, sorted, and a stored value wins over the default.
		// The row index is the map size after the put, so keys host and password land in rows 1
		// and 2.
		defaults.stringPropertyNames().stream().sorted().forEach(key -> {
			final TextField field = "password".equals(key) ? new PasswordField() : new TextField();
			field.setText(node.get(key, defaults.getProperty(key)));
			field.setId(key);
			fields.put(key, field);
			grdFields.addRow(fields.size(), new Label(key), field);
		});
	}

	@FXML
	private void btnConnectOnAction(final ActionEvent event) {
		// Everything is stored before checkTrug, which is given prefs, so the check sees the
		// values just entered; on failure they stay stored.
		final Preferences trugNode = prefs.node(cbTrug.getValue());
		final Preferences serverNode = trugNode.node(cbServer.getValue());
		prefs.put("selectedTrug", cbTrug.getValue());
		trugNode.put("selectedServer", cbServer.getValue());
		fields.forEach((key, field) -> serverNode.put(key, field.getText()));
		final Preferences json = prefs.node("JSON");
		json.put("dumpDir", txtDumpDir.getText());
		json.putBoolean("dumpOnExit", chkDumpOnExit.isSelected());
		prefs.putBoolean("requireLogin", chkRequireLogin.isSelected());

		final String check = TrugServer.getTrugServer().checkTrug(prefs);
		LOGGER.debug("btnConnectOnAction(): check: {}", check);
		// Any answer but the literal OK is shown as the message and leaves the popup open without
		// setting cached or firstTime.
		if (!"OK".equals(check)) {
			lblMessage.setText(check);
			return;
		}
		serverNode.putBoolean("cached", true);
		prefs.putBoolean("firstTime", false);
		if (chkLicence.isSelected()) {
			prefs.putBoolean("licenceAgreed", true);
		}
		// a new, empty notebook is filled from the JSON dump when there is one
		final String[] dump = new File(txtDumpDir.getText()).list((dir, name) -> name.endsWith(".json"));
		try {
			final ITrug trug = TrugServer.getTrugServer().getTrug();
			if (dump != null && dump.length > 0 && trug.isDatabaseEmpty()) {
				trug.fromJson(json);
			}
		} catch (IOException | GNDBException ex) {
			// panic logs and returns, so the splash still opens after a failed load.
			PanicHandler.panic(ex);
		}
		// the popup's stage is decorated and a shown stage's style is fixed, so the splash gets its own
		final Stage popup = (Stage) getScene().getWindow();
		final Stage splash = new Stage(StageStyle.UNDECORATED);
		splash.getIcons().setAll(popup.getIcons());
		splash.setScene(new Scene(new GardenSplash()));
		splash.show();
		popup.close();
	}
}
