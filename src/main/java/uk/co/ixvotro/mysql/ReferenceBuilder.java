/*
 * Collects edits to a named reference item in a column map and a set of comment changes. On save
 * it writes both and rereads the table's cache, so the builder and the cache agree. Names must be
 * unique, ignoring case. Deletion is allowed only for a saved item that no row of the user tables
 * refers to, and it also drops the item's storyline link to its ancestor. Storyline methods pass
 * the item's type and key on to StoryLine.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * The builder of a named reference type that owns comments: the changed columns, the comment
 * changes, and the storyline members the spi asks for.
 * B is the builder's spi interface, T the entry's.
 */
abstract class ReferenceBuilder<B, T extends INotebookEntry> {
	private final ReferenceLister<T> lister;
	private final NotebookEntryType type;
	private final String table;
	/**
	 * The tables canDelete searches for a column named after this table plus Id.
	 */
	private final String[] users;
	private final CommentChanges comments = new CommentChanges();
	/**
	 * Null until the first save, which sets it to the key that Store.save returns.
	 */
	private Integer id;
	// the stored columns; none for a new item, whose unset columns take the table's defaults
	private Map<String, Object> stored;
	/**
	 * Starts as a copy of stored; needSave compares the two.
	 */
	private final Map<String, Object> values;

	/**
	 * @param old the item to change, null for a new one
	 * @param users the tables whose rows may refer to the item
	 */
	ReferenceBuilder(ReferenceLister<T> lister, NotebookEntryType type, T old, String... users) {
		this.lister = lister;
		this.type = type;
		// For example, RETAILER gives the table retailer, and key columns such as retailerId are
		// built from that name.
		this.table = type.name().toLowerCase();
		this.users = users;
		this.id = old == null ? null : old.getKey();
		// For a retailer, columns() returns a new copy, so edits here never reach the cached
		// entry.
		this.stored = old == null ? Map.of() : ((Entry) old).columns();
		this.values = new LinkedHashMap<>(stored);
	}

	@SuppressWarnings("unchecked")
	private B self() {
		return (B) this;
	}

	B set(String column, Object value) {
		values.put(column, value);
		return self();
	}

	/**
	 * True when another item of the table has the name, ignoring case.
	 */
	public boolean isNameDuplicate(String name) throws GNDBException {
		// Matching lower-cased names and skipping this item's own key lets an item keep its name,
		// or change only its case. For a new item id is null, so any match counts as a duplicate.
		return Store.query("select " + table + "Id from " + table + " where lower(name) = ?", rs -> rs.getInt(1),
				name.toLowerCase()).stream().anyMatch(key -> !key.equals(id));
	}

	public B name(String name) throws GNDBException {
		// The check runs before set, so a rejected name leaves values unchanged.
		if (isNameDuplicate(name)) {
			throw new IllegalArgumentException("name already used: " + name);
		}
		return set("name", name);
	}

	public B description(String description) {
		return set("description", description);
	}

	public B addComment(String... texts) {
		return addComment(Arrays.asList(texts));
	}

	public B addComment(List<String> texts) {
		comments.add(texts);
		return self();
	}

	public B deleteComment(IComment... deleted) {
		return deleteComment(Arrays.asList(deleted));
	}

	public B deleteComment(List<IComment> deleted) {
		comments.delete(deleted);
		return self();
	}

	public B changeComment(IComment comment, String newText) {
		return changeComment(comment, null, newText);
	}

	public B changeComment(IComment comment, LocalDate newDate) {
		return changeComment(comment, newDate, null);
	}

	public B changeComment(IComment comment, LocalDate newDate, String newText) {
		comments.change(comment, newDate, newText);
		return self();
	}

	public boolean needSave() {
		// Maps compare column by column, so setting a column back to its stored value makes this
		// false again if no comments are pending.
		return !values.equals(stored) || !comments.isEmpty();
	}

	public boolean canSave() {
		// Only a non-blank name string is needed; a missing or non-String name fails.
		return values.get("name") instanceof String name && !name.isBlank();
	}

	/**
	 * Writes the item and its comments; the cache then holds the item as stored.
	 */
	public T save() throws GNDBException {
		// The key is kept, so later saves, comment writes and storyline calls use it.
		id = Store.save(table, id, values);
		// Comments are written after the row, so a new item already has its key.
		comments.write(type, id);
		// Rereading the table picks up the columns as stored, including defaults the database
		// filled in.
		T saved = lister.reload(id);
		stored = ((Entry) saved).columns();
		// Values are reset to the stored columns, so needSave is false until the next edit.
		values.clear();
		values.putAll(stored);
		return saved;
	}

	/**
	 * False for an item not yet saved or one that a row of the users refers to.
	 */
	public boolean canDelete() throws GNDBException {
		// An unsaved item has no key to look for, so it cannot be deleted.
		if (id == null) {
			return false;
		}
		// There is one select per user table, joined by union all. For example, a retailer gives
		// "select retailerId from purchase where retailerId = ? union all select retailerId from
		// retailerhasproduct where retailerId = ?", with the key bound once per part.
		String sql = String.join(" union all ", Arrays.stream(users)
				.map(user -> "select " + table + "Id from " + user + " where " + table + "Id = ?").toList());
		return Store.query(sql, rs -> rs.getInt(1), Collections.nCopies(users.length, id).toArray()).isEmpty();
	}

	public void delete() throws GNDBException {
		// After the row goes, its link to an ancestor is removed and the cache is reread, so the
		// deleted item drops out of it.
		Store.delete(table, type, id);
		StoryLine.unlink(type, id);
		lister.reload(id);
	}

	public boolean hasAncestor() throws GNDBException {
		return StoryLine.hasAncestor(type, id);
	}

	public StoryLineTree<INotebookEntry> getAncestors() throws GNDBException {
		return StoryLine.getAncestors(type, id);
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

	public B ancestor(ISaleItem ancestor) throws GNDBException {
		return ancestor(NotebookEntryType.SALEITEM, ancestor);
	}

	private B ancestor(NotebookEntryType ancestorType, INotebookEntry ancestor) throws GNDBException {
		// StoryLine.link unlinks first, so this replaces any ancestor the item already had.
		StoryLine.link(ancestorType, ancestor.getKey(), type, id);
		return self();
	}

	public boolean hasDescendant() throws GNDBException {
		return StoryLine.hasDescendant(type, id);
	}

	public StoryLineTree<INotebookEntry> getDescendants() throws GNDBException {
		return StoryLine.getDescendants(type, id);
	}

	public boolean addDescendant(IPurchaseItem descendant) throws GNDBException {
		return addDescendant(NotebookEntryType.PURCHASEITEM, descendant);
	}

	public boolean addDescendant(IGroundwork descendant) throws GNDBException {
		return addDescendant(NotebookEntryType.GROUNDWORK, descendant);
	}

	public boolean addDescendant(IAfflictionEvent descendant) throws GNDBException {
		return addDescendant(NotebookEntryType.AFFLICTIONEVENT, descendant);
	}

	public boolean addDescendant(IHusbandry descendant) throws GNDBException {
		return addDescendant(NotebookEntryType.HUSBANDRY, descendant);
	}

	public boolean addDescendant(ISaleItem descendant) throws GNDBException {
		return addDescendant(NotebookEntryType.SALEITEM, descendant);
	}

	private boolean addDescendant(NotebookEntryType descendantType, INotebookEntry descendant) throws GNDBException {
		// Any previous ancestor of the descendant is replaced by this item; the result is always
		// true.
		StoryLine.link(type, id, descendantType, descendant.getKey());
		return true;
	}
}
