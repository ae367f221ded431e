/*
 * Shows a storyline as a three-column tree table and lets the user start a descendant of the
 * selected entry. setHistory rebuilds the whole tree from a StoryLineTree, turning each node into
 * an expanded TreeItem holding a DiaryBean. Each context-menu item opens an editor through
 * loadTab, so setLoadTab must be called before the menu is used. When that editor's saved property
 * changes, the new bean is linked to the parent through the matching setAncestor overload,
 * appended under the parent row and published through newBean.
 */
package uk.co.ixvotro;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;

import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.fxbean.SaleItemBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * A storyline as a tree of entries (date, type, title). Its context menu starts a new husbandry,
 * groundwork or affliction event descending from the selected entry; once saved and linked, the
 * entry joins the tree and is reported by newBeanProperty.
 */
final class StoryLineTab extends TreeTableView<DiaryBean> implements INotebookLoadable {
	/**
	 * Short localized date format for the default locale, used for the date column.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

	/**
	 * Every column header, type label and menu text is looked up here, so a missing key throws
	 * MissingResourceException while the tab is being built.
	 */
	private final ResourceBundle resources = ResourceBundle.getBundle("notebook");
	/**
	 * Set each time a descendant is saved and added under its parent.
	 */
	private final SimpleObjectProperty<DiaryBean> newBean = new SimpleObjectProperty<>();
	/**
	 * Stays null until setLoadTab is called; every new-descendant action goes through it to open
	 * the editor tab.
	 */
	private BiConsumer<String, Node> loadTab;

	/** Links a new child to its parent. */
	private interface Linker<B> {
		void link(B child, INotebookBean parent) throws GNDBException;
	}

	/** One of a child's setAncestor overloads. */
	private interface Ancestor<A> {
		/**
		 * A functional interface of its own is needed because the setAncestor overloads throw the
		 * checked GNDBException, which Consumer cannot carry.
		 */
		void set(A ancestor) throws GNDBException;
	}

	StoryLineTab() {
		getColumns().setAll(List.of(column("column.date", b -> new SimpleStringProperty(b.getDate().format(DATE))),
				column("storyline.type", b -> new SimpleStringProperty(resources.getString(switch (b.getItemType()) {
					case HUSBANDRY -> "tab.husbandry";
					case GROUNDWORK -> "tab.groundwork";
					case AFFLICTIONEVENT -> "tab.affliction";
					case PURCHASEITEM -> "tab.purchase";
					default -> "tab.sales";
				}))),
				column("diary.col.title", b -> Bindings.concat(b.getMainTitleText(), " ", b.getSubTitleText()))));
		setColumnResizePolicy(NotebookResizer.using(this));

		// In each linker lambda the four c::setAncestor references resolve to different overloads,
		// chosen by the Ancestor type parameter of each argument to link.
		final MenuItem husbandry = newChild("tab.husbandry", p -> new HusbandryEditor(p, true), HusbandryEditor::newBeanProperty,
				(HusbandryBean c, INotebookBean p) -> link(p, c::setAncestor, c::setAncestor, c::setAncestor, c::setAncestor));
		final MenuItem groundwork = newChild("tab.groundwork", p -> new GroundworkEditor(p, true),
				GroundworkEditor::newBeanProperty,
				(GroundworkBean c, INotebookBean p) -> link(p, c::setAncestor, c::setAncestor, c::setAncestor, c::setAncestor));
		final MenuItem affliction = newChild("tab.affliction", p -> new AfflictionEventEditor(p, true),
				AfflictionEventEditor::newBeanProperty,
				(AfflictionEventBean c, INotebookBean p) -> link(p, c::setAncestor, c::setAncestor, c::setAncestor, c::setAncestor));
		final Menu newDescendant = new Menu(resources.getString("diary.newdescendant"), null, husbandry, groundwork, affliction);
		final ContextMenu menu = new ContextMenu(newDescendant);
		// as in DiaryTab: a sale item has no descendants, a husbandry needs a plant
		menu.setOnShowing(e -> {
			final TreeItem<DiaryBean> selected = getSelectionModel().getSelectedItem();
			// A null here means no row is selected; the switch below handles it through case null.
			final INotebookBean p = selected == null ? null : selected.getValue().getItem();
			// The whole submenu is off with no selection or when a sale item is selected.
			newDescendant.setDisable(p == null || p instanceof SaleItemBean);
			// Husbandry is allowed only under a plant-like purchase or a groundwork or affliction
			// event that has a plant species; a husbandry parent or no selection falls to default
			// and disables it.
			husbandry.setDisable(!switch (p) {
				case PurchaseItemBean b -> b.getProductCategory().isPlantLike();
				case GroundworkBean b -> b.hasPlantSpecies();
				case AfflictionEventBean b -> b.hasPlantSpecies();
				case null, default -> true;
			});
		});
		setContextMenu(menu);
	}

	/** Calls the child's setAncestor for the parent's type. */
	private static void link(INotebookBean parent, Ancestor<PurchaseItemBean> purchaseItem, Ancestor<GroundworkBean> groundwork,
			Ancestor<HusbandryBean> husbandry, Ancestor<AfflictionEventBean> affliction) throws GNDBException {
		// A parent of any other type leaves the child unlinked, which is why the menu disables
		// sale items.
		switch (parent) {
			case PurchaseItemBean a -> purchaseItem.set(a);
			case GroundworkBean a -> groundwork.set(a);
			case HusbandryBean a -> husbandry.set(a);
			case AfflictionEventBean a -> affliction.set(a);
			default -> {
			}
		}
	}

	ObservableValue<DiaryBean> newBeanProperty() {
		return newBean;
	}

	/**
	 * Replaces any earlier root, so the previous tree is discarded.
	 */
	void setHistory(StoryLineTree<INotebookBean> history) {
		setRoot(branch(history));
	}

	/**
	 * Builds the tree depth-first: a root with two children that each have one child gives five
	 * TreeItems, all expanded.
	 */
	private static TreeItem<DiaryBean> branch(StoryLineTree<INotebookBean> tree) {
		final TreeItem<DiaryBean> item = new TreeItem<>(DiaryBean.from(tree.getValue()));
		item.setExpanded(true);
		tree.getChildren().forEach(child -> item.getChildren().add(branch(child)));
		return item;
	}

	private TreeTableColumn<DiaryBean, String> column(String key, Function<DiaryBean, ObservableValue<String>> value) {
		final TreeTableColumn<DiaryBean, String> column = new TreeTableColumn<>(resources.getString(key));
		// The cell data holds the TreeItem, so getValue twice reaches its DiaryBean.
		column.setCellValueFactory(f -> value.apply(f.getValue().getValue()));
		// Sorting is off so rows keep the storyline order from the tree.
		column.setSortable(false);
		return column;
	}

	private <E extends Node, B extends INotebookBean> MenuItem newChild(String key, Function<INotebookBean, E> editor,
			Function<E, ObservableValue<B>> saved, Linker<B> linker) {
		final MenuItem item = new MenuItem(resources.getString(key));
		item.setOnAction(e -> {
			// The parent row is captured when the item is clicked, so changing the selection while
			// the editor is open does not move the link target.
			final TreeItem<DiaryBean> parent = getSelectionModel().getSelectedItem();
			final E ed = editor.apply(parent.getValue().getItem());
			loadTab.accept(resources.getString(key), ed);
			// Every change of the editor's saved property links the new child, adds a row under
			// the captured parent and publishes it through newBean.
			saved.apply(ed).addListener((o, was, child) -> {
				try {
					linker.link(child, parent.getValue().getItem());
				} catch (GNDBException ex) {
					PanicHandler.panic(ex);
				}
				final DiaryBean db = DiaryBean.from(child);
				parent.getChildren().add(new TreeItem<>(db));
				newBean.set(db);
			});
		});
		return item;
	}

	/**
	 * The split and clear handlers are ignored; only loadTab is kept.
	 */
	@Override
	public void setLoadSplit(Consumer<Node> loadSplit) {
	}

	@Override
	public void setClearSplit(Consumer<Node> clearSplit) {
	}

	@Override
	public void setLoadTab(BiConsumer<String, Node> loadTab) {
		this.loadTab = loadTab;
	}

	@Override
	public void setClearTab(Consumer<Node> clearTab) {
	}
}
