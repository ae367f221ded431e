package uk.co.ixvotro.fxbean;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.Observable;
import javafx.beans.property.Property;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.spi.ITrug;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.spi.TrugServer;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * The common part of the diary beans: the stored entry (null until first saved), the edited
 * properties and comments compared with it, and the write through the type's builder.
 */
abstract class NotebookBean<E extends INotebookEntry> implements INotebookBean {
	private static final Logger LOGGER = LogManager.getLogger();

	/** A storyline link, written once the entry is stored. */
	interface Link {
		void run() throws GNDBException;
	}

	/** A builder's changeComment. */
	interface Change {
		void apply(IComment comment, LocalDate date, String text);
	}

	private final NotebookEntryType type;
	E item;
	private final List<Property<?>> props = new ArrayList<>();
	private final List<Property<?>> required = new ArrayList<>();
	/** the stored values of props */
	private List<Object> base;
	private final ObservableList<CommentBean> comments = FXCollections.observableArrayList();
	/** purchase or sale items, once fetched */
	private Items<?> items;
	private Link link;
	/**
	 * true while the bean is built or reverted, or an editor holds it: changes then wait for save() or
	 * cancelEdit(). Otherwise a change to a stored entry (an edit in the diary table) is saved at once.
	 */
	private boolean saveRequired = true;

	NotebookBean(NotebookEntryType type) {
		this.type = type;
	}

	/** Sets the properties from the stored entry. */
	abstract void read(E entry);

	/** Writes the properties and comments through the builder and returns the stored entry. */
	abstract E write() throws GNDBException;

	/** Called at the end of each subclass constructor. */
	final void load(E entry) {
		item = entry;
		if (entry != null) {
			read(entry);
		}
		base = values();
		comments.setAll(storedComments());
		saveRequired = false;
	}

	final <P extends Property<?>> P prop(P p) {
		props.add(p);
		p.addListener((o, a, b) -> autoSave());
		return p;
	}

	/** A property that must be set before a new entry can be saved. */
	final <P extends Property<?>> P req(P p) {
		required.add(p);
		return prop(p);
	}

	static ITrug trug() {
		return TrugServer.getTrugServer().getTrug();
	}

	static <X extends INotebookEntry> X entry(ReferenceBean<X> bean) {
		return bean == null ? null : bean.getItem();
	}

	static StoryLineTree<INotebookBean> tree(StoryLineTree<? extends INotebookEntry> tree) {
		return tree == null ? null : tree.map(NotebookBean::bean);
	}

	private static INotebookBean bean(INotebookEntry entry) {
		return switch (entry) {
			case IHusbandry h -> new HusbandryBean(h);
			case IGroundwork g -> new GroundworkBean(g);
			case IAfflictionEvent a -> new AfflictionEventBean(a);
			case IPurchaseItem p -> new PurchaseItemBean(p);
			case ISaleItem s -> new SaleItemBean(s);
			default -> throw new IllegalArgumentException("not a storyline entry: " + entry);
		};
	}

	public E getItem() {
		return item;
	}

	@Override
	public NotebookEntryType getType() {
		return type;
	}

	@Override
	public Integer getKey() {
		return item == null ? null : item.getKey();
	}

	@Override
	public boolean sameAs(INotebookBean other) {
		return other == this || other != null && type == other.getType() && getKey() != null && getKey().equals(other.getKey());
	}

	@Override
	public ObservableList<CommentBean> getComments() {
		return comments;
	}

	public void setSaveRequired(boolean saveRequired) {
		this.saveRequired = saveRequired;
		if (items != null) {
			items.list.forEach(i -> i.setSaveRequired(saveRequired));
		}
	}

	/**
	 * A new entry needs saving once it can be saved; a stored one once a property, a comment or an
	 * item differs from what is stored.
	 */
	@Override
	public boolean needSave() {
		if (item == null) {
			return isComplete();
		}
		for (int i = 0; i < props.size(); i++) {
			if (!Objects.equals(blankIsNull(props.get(i).getValue()), blankIsNull(base.get(i)))) {
				return true;
			}
		}
		return comments.size() != item.getComments().size() || comments.stream().anyMatch(CommentBean::changed)
				|| items != null && items.needSave();
	}

	/** Every value the builder needs to save is set. */
	public final boolean isComplete() {
		return required.stream().allMatch(p -> p.getValue() != null);
	}

	@SuppressWarnings("unchecked")
	public void cancelEdit() {
		saveRequired = true;
		for (int i = 0; i < props.size(); i++) {
			((Property<Object>) props.get(i)).setValue(base.get(i));
		}
		comments.setAll(storedComments());
		if (items != null) {
			items.cancelEdit();
		}
		saveRequired = false;
	}

	@Override
	public void save() throws GNDBException {
		item = write();
		base = values();
		comments.setAll(storedComments());
		if (items != null) {
			items.save();
		}
		if (link != null) {
			link.run();
			link = null;
		}
		saveRequired = false;
	}

	/** The purchase or sale items, which follow this bean's saveRequired. */
	final <T extends NotebookBean<?>> Items<T> items(List<T> loaded, Consumer<T> owner) {
		Items<T> i = new Items<>(loaded, owner);
		items = i;
		setSaveRequired(saveRequired);
		return i;
	}

	/** Links to an ancestor now, or for a new entry when it is saved. */
	final void link(Link l) throws GNDBException {
		if (item == null) {
			link = l;
		} else {
			l.run();
		}
	}

	@Override
	public boolean hasAncestor() throws GNDBException {
		return false;
	}

	@Override
	public StoryLineTree<INotebookBean> getAncestors() throws GNDBException {
		return null;
	}

	@Override
	public boolean hasDescendant() throws GNDBException {
		return false;
	}

	@Override
	public StoryLineTree<INotebookBean> getDescendants() throws GNDBException {
		return null;
	}

	/** Hands the comment changes to the builder's addComment, deleteComment and changeComment. */
	final void comments(Consumer<String> add, Consumer<IComment> delete, Change change) {
		List<IComment> kept = comments.stream().map(c -> c.stored).toList();
		if (item != null) {
			item.getComments().stream().filter(c -> !kept.contains(c)).forEach(delete);
		}
		for (CommentBean c : comments) {
			if (c.stored == null) {
				add.accept(c.getComment());
			} else if (c.changed()) {
				change.apply(c.stored, c.getDate(), c.getComment());
			}
		}
	}

	private List<Object> values() {
		return props.stream().map(p -> (Object) p.getValue()).toList();
	}

	private List<CommentBean> storedComments() {
		return item == null ? List.of() : item.getComments().stream().map(CommentBean::new).toList();
	}

	// a text field shows null as ""
	private static Object blankIsNull(Object value) {
		return "".equals(value) ? null : value;
	}

	/** An edit in the diary table is saved at once. */
	private void autoSave() {
		if (!saveRequired && item != null && needSave()) {
			try {
				save();
			} catch (GNDBException e) {
				LOGGER.error("autoSave(): {}: {}", this, e.getMessage());
			}
		}
	}

	/**
	 * The items of a purchase or sale: new ones are saved and removed ones deleted when it is saved.
	 */
	static final class Items<T extends NotebookBean<?>> {
		/** reports a change of an item's required values, so an editor can tell when all can be saved */
		final ObservableList<T> list = FXCollections.observableArrayList(t -> ((NotebookBean<?>) t).required.toArray(Observable[]::new));
		private List<T> stored;

		Items(List<T> loaded, Consumer<T> owner) {
			list.addListener((ListChangeListener<T>) c -> {
				while (c.next()) {
					c.getAddedSubList().forEach(owner);
				}
			});
			list.setAll(loaded);
			stored = loaded;
		}

		private boolean needSave() {
			return !list.equals(stored) || list.stream().anyMatch(NotebookBean::needSave);
		}

		private void cancelEdit() {
			list.setAll(stored);
			stored.forEach(NotebookBean::cancelEdit);
		}

		private void save() throws GNDBException {
			for (T t : stored) {
				if (!list.contains(t)) {
					t.delete();
				}
			}
			for (T t : list) {
				if (t.needSave()) {
					t.save();
				}
			}
			stored = List.copyOf(list);
		}
	}
}
