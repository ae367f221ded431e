package uk.co.ixvotro.mysql;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * Creates or changes a diary entry: its column values, its comment changes and, for the storyline
 * types (husbandry, groundwork, affliction event, purchase item, sale item), its link to an
 * ancestor. save writes them all and the builder then holds the re-read entry.
 */
abstract class DiaryBuilder<I extends INotebookEntry, B extends DiaryBuilder<I, B>> {
	private final DiaryEntry.Kind kind;
	private final Map<String, Object> columns = new LinkedHashMap<>();
	private final CommentChanges comments = new CommentChanges();
	private DiaryEntry stored;
	// the ancestor given to a new entry, linked when it is saved
	private NotebookEntryType ancestorType;
	private int ancestorId;

	DiaryBuilder(DiaryEntry.Kind kind, INotebookEntry accessor) {
		this.kind = kind;
		stored = (DiaryEntry) accessor;
		for (String column : kind.columns()) {
			columns.put(column, stored == null ? null : stored.get(column));
		}
	}

	@SuppressWarnings("unchecked")
	I stored() {
		return (I) stored;
	}

	B set(String column, Object value) {
		columns.put(column, value);
		return self();
	}

	/**
	 * Stores the key of the referred entry.
	 */
	B ref(String column, INotebookEntry entry) {
		return set(column, entry == null ? null : entry.getKey());
	}

	B money(String column, SimpleMoney money) {
		set("currency", money == null ? null : money.currency().getCurrencyCode());
		return set(column, money == null ? null : money.amount());
	}

	public B addComment(String... texts) {
		comments.add(Arrays.asList(texts));
		return self();
	}

	public B changeComment(IComment comment, LocalDate newDate, String newText) {
		comments.change(comment, newDate, newText);
		return self();
	}

	public B deleteComment(IComment... deleted) {
		comments.delete(Arrays.asList(deleted));
		return self();
	}

	@SuppressWarnings("unchecked")
	public I save() throws GNDBException {
		int id = Store.save(kind.table(), stored == null ? null : stored.getId(), columns);
		if (kind.type() != null) {
			comments.write(kind.type(), id);
		}
		if (ancestorType != null) {
			StoryLine.link(ancestorType, ancestorId, kind.type(), id);
			ancestorType = null;
		}
		stored = (DiaryEntry) kind.find(id);
		return (I) stored;
	}

	public boolean canDelete() throws GNDBException {
		return !hasDescendant();
	}

	/**
	 * Removes the entry, its comments and its link to an ancestor.
	 */
	public void delete() throws GNDBException {
		Store.delete(kind.table(), kind.type(), stored.getId());
		StoryLine.unlink(kind.type(), stored.getId());
	}

	public boolean hasAncestor() throws GNDBException {
		return stored != null && StoryLine.hasAncestor(kind.type(), stored.getId());
	}

	public StoryLineTree<INotebookEntry> getAncestors() throws GNDBException {
		return StoryLine.getAncestors(kind.type(), stored.getId());
	}

	public boolean hasDescendant() throws GNDBException {
		return stored != null && StoryLine.hasDescendant(kind.type(), stored.getId());
	}

	public StoryLineTree<INotebookEntry> getDescendants() throws GNDBException {
		return StoryLine.getDescendants(kind.type(), stored.getId());
	}

	public B ancestor(IPurchaseItem ancestor) throws GNDBException {
		return ancestor(NotebookEntryType.PURCHASEITEM, ancestor);
	}

	public B ancestor(IGroundwork ancestor) throws GNDBException {
		return ancestor(NotebookEntryType.GROUNDWORK, ancestor);
	}

	public B ancestor(IAfflictionEvent ancestor) throws GNDBException {
		return ancestor(NotebookEntryType.AFFLICTIONEVENT, ancestor);
	}

	public B ancestor(IHusbandry ancestor) throws GNDBException {
		return ancestor(NotebookEntryType.HUSBANDRY, ancestor);
	}

	/**
	 * Links a stored entry at once, a new one when it is saved.
	 */
	private B ancestor(NotebookEntryType type, INotebookEntry ancestor) throws GNDBException {
		if (stored == null) {
			ancestorType = type;
			ancestorId = ancestor.getKey();
		} else {
			StoryLine.link(type, ancestor.getKey(), kind.type(), stored.getId());
		}
		return self();
	}

	/**
	 * Removes the link to the ancestor of an entry that has no descendants.
	 */
	public void dropLeaf() throws GNDBException {
		if (!hasDescendant()) {
			StoryLine.unlink(kind.type(), stored.getId());
		}
	}

	@SuppressWarnings("unchecked")
	private B self() {
		return (B) this;
	}
}
