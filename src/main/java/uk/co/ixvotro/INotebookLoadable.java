package uk.co.ixvotro;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.event.Event;
import javafx.scene.Node;

/**
 * A view that can open further views: in the split pane (loadSplit/clearSplit) or as tabs
 * (loadTab(title, node)/clearTab(node)).
 */
interface INotebookLoadable {

	void setLoadSplit(Consumer<Node> loadSplit);

	void setClearSplit(Consumer<Node> clearSplit);

	void setLoadTab(BiConsumer<String, Node> loadTab);

	void setClearTab(Consumer<Node> clearTab);

	/**
	 * Called on the tab's close request; consuming the event keeps the tab open.
	 */
	default void clearUpOnClose(Event e) {
	}
}
