/*
 * Reads and writes the storyline table, where each row links an ancestor entry to a direct
 * descendant by type code and key. link always unlinks the descendant first, so an entry keeps at
 * most one ancestor, while an ancestor may have many descendants, read in storyLineId order.
 * getAncestors walks up one link at a time and nests the chain. getDescendants recurses down. find
 * turns each link back into an entry through the matching diary kind.
 */
package uk.co.ixvotro.mysql;

import java.util.List;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * The storyline table: one row for each link from an entry to a direct descendant; an entry has
 * at most one ancestor.
 */
final class StoryLine {
	/**
	 * One end of a link: a notebook type and a key.
	 */
	private record Link(NotebookEntryType type, int id) {
	}

	private StoryLine() {
	}

	static boolean hasAncestor(NotebookEntryType type, int id) throws GNDBException {
		return ancestor(type, id) != null;
	}

	static boolean hasDescendant(NotebookEntryType type, int id) throws GNDBException {
		return !descendants(type, id).isEmpty();
	}

	/**
	 * The chain from the oldest ancestor down to the entry itself.
	 */
	static StoryLineTree<INotebookEntry> getAncestors(NotebookEntryType type, int id) throws GNDBException {
		StoryLineTree<INotebookEntry> tree = new StoryLineTree<>(find(type, id));
		// Each step wraps the tree built so far as the only child of the next ancestor up. For
		// example, with A above B above C, asking for C gives C, then B holding C, then A holding
		// B. The loop stops at an entry with no ancestor row.
		for (Link up = ancestor(type, id); up != null; up = ancestor(up.type(), up.id())) {
			tree = new StoryLineTree<>(find(up.type(), up.id())).addChild(tree);
		}
		return tree;
	}

	/**
	 * The entry with all its descendants.
	 */
	static StoryLineTree<INotebookEntry> getDescendants(NotebookEntryType type, int id) throws GNDBException {
		StoryLineTree<INotebookEntry> tree = new StoryLineTree<>(find(type, id));
		// Depth first: each child's whole subtree is built before the next child, in storyLineId
		// order.
		for (Link child : descendants(type, id)) {
			tree.addChild(getDescendants(child.type(), child.id()));
		}
		return tree;
	}

	/**
	 * Makes the ancestor the entry's only ancestor.
	 */
	static void link(NotebookEntryType ancestorType, int ancestorId, NotebookEntryType type, int id) throws GNDBException {
		// Removing the old link first keeps at most one ancestor row per descendant.
		unlink(type, id);
		Store.update("insert into storyline (ancestorType, ancestorId, descendantType, descendantId) values (?, ?, ?, ?)",
				ancestorType.type(), ancestorId, type.type(), id);
	}

	/**
	 * Removes the link to the entry's ancestor.
	 */
	static void unlink(NotebookEntryType type, int id) throws GNDBException {
		Store.update("delete from storyline where descendantType = ? and descendantId = ?", type.type(), id);
	}

	private static Link ancestor(NotebookEntryType type, int id) throws GNDBException {
		List<Link> links = Store.query("select ancestorType, ancestorId from storyline where descendantType = ? and descendantId = ?",
				rs -> new Link(of(rs.getString("ancestorType")), rs.getInt("ancestorId")), type.type(), id);
		// Only the first row is used; link keeps there from being more than one.
		return links.isEmpty() ? null : links.get(0);
	}

	private static List<Link> descendants(NotebookEntryType type, int id) throws GNDBException {
		return Store.query("select descendantType, descendantId from storyline where ancestorType = ? and ancestorId = ? order by storyLineId",
				rs -> new Link(of(rs.getString("descendantType")), rs.getInt("descendantId")), type.type(), id);
	}

	/**
	 * Maps a stored type code back to its enum by comparing it with each constant's type(); an
	 * unknown code stops with an exception.
	 */
	private static NotebookEntryType of(String code) {
		for (NotebookEntryType t : NotebookEntryType.values()) {
			if (t.type().equals(code)) {
				return t;
			}
		}
		throw new IllegalStateException("unknown storyline type: " + code);
	}

	/**
	 * The stored entry of the type and key.
	 */
	private static INotebookEntry find(NotebookEntryType type, int id) throws GNDBException {
		// Only these five kinds are found. Any other type raises a GNDBException wrapping an
		// IllegalStateException.
		DiaryEntry.Kind kind = switch (type) {
			case HUSBANDRY -> Husbandry.KIND;
			case GROUNDWORK -> Groundwork.KIND;
			case AFFLICTIONEVENT -> AfflictionEvent.KIND;
			case PURCHASEITEM -> PurchaseItem.KIND;
			case SALEITEM -> SaleItem.KIND;
			default -> throw new GNDBException(new IllegalStateException("no storyline entry of type " + type));
		};
		return kind.find(id);
	}
}
