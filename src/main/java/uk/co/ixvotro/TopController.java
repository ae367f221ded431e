package uk.co.ixvotro;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * Controller of the main window (Top.fxml): a TabPane whose first, fixed tab is the diary
 * selector, and a split pane beside it for a second view.
 */
public final class TopController {

	@FXML
	private ResourceBundle resources;

	@FXML
	private SplitPane split;

	@FXML
	private TabPane tabPane;

	@FXML
	public void initialize() {
		final DiarySelector selector = new DiarySelector();
		loadTab(resources.getString("tab.selector"), selector);
		tabPane.getTabs().get(0).setClosable(false);
	}

	/**
	 * Opens node in a new tab and selects it. An INotebookLoadable node gets all four handlers, and
	 * its tab's close request goes to its clearUpOnClose.
	 */
	private void loadTab(String title, Node node) {
		final Tab tab = new Tab(title, node);
		if (node instanceof INotebookLoadable loadable) {
			loadable.setLoadTab(this::loadTab);
			loadable.setClearTab(this::clearTab);
			loadable.setLoadSplit(this::loadSplit);
			loadable.setClearSplit(this::clearSplit);
			tab.setOnCloseRequest(loadable::clearUpOnClose);
		}
		tabPane.getTabs().add(tab);
		tabPane.getSelectionModel().select(tab);
	}

	private void clearTab(Node node) {
		tabPane.getTabs().removeIf(tab -> tab.getContent() == node);
	}

	/**
	 * Shows node beside the tabs, in place of any node shown there before.
	 */
	private void loadSplit(Node node) {
		split.getItems().setAll(tabPane, node);
	}

	private void clearSplit(Node node) {
		split.getItems().remove(node);
	}
}
