package uk.co.ixvotro;

import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableView;
import javafx.util.Callback;

/**
 * Column resize policy for the notebook's tables: the columns fill the table width, the last
 * column taking up the slack.
 */
final class NotebookResizer {

	private NotebookResizer() {
	}

	static Callback<TableView.ResizeFeatures, Boolean> using(final TableView<?> table) {
		return TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN;
	}

	static Callback<TreeTableView.ResizeFeatures, Boolean> using(final TreeTableView<?> table) {
		return TreeTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN;
	}
}
