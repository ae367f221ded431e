package uk.co.ixvotro;

import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.TableRow;

/**
 * A row of the diary table. DiaryTab hands each row its bundle and view loaders; the row offers
 * no drag and drop, so it needs none of them.
 */
final class DiaryTabDDTableRow extends TableRow<IndexedDiaryBean> {

	DiaryTabDDTableRow(ResourceBundle resources) {
	}

	void setLoadSplit(Consumer<Node> loadSplit) {
	}

	void setClearSplit(Consumer<Node> clearSplit) {
	}

	void setLoadTab(BiConsumer<String, Node> loadTab) {
	}
}
