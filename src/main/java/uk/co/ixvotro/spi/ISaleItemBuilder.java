/*
 * Edits a sale item with chained setters and comment changes; save returns the item, and canDelete
 * can be checked before delete. It links only backwards, to an ancestor and its chain, with
 * dropLeaf, and offers no descendant queries.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.SimpleMoney;
import uk.co.ixvotro.util.StoryLineTree;

public interface ISaleItemBuilder {
	ISaleItemBuilder sale(ISale sale);
	ISaleItemBuilder plantSpecies(IPlantSpecies plantSpecies);
	ISaleItemBuilder plantVariety(IPlantVariety plantVariety);
	ISaleItemBuilder quantity(String quantity);
	ISaleItemBuilder itemPrice(SimpleMoney itemPrice);
	ISaleItemBuilder addComment(String... comments);
	ISaleItemBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	ISaleItemBuilder deleteComment(IComment... comments);
	ISaleItem save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	boolean hasAncestor() throws GNDBException;
	StoryLineTree<? extends INotebookEntry> getAncestors() throws GNDBException;
	/**
	 * Unlike the groundwork and husbandry builders, a purchase item cannot be given as its
	 * ancestor.
	 */
	ISaleItemBuilder ancestor(IGroundwork ancestor) throws GNDBException;
	ISaleItemBuilder ancestor(IAfflictionEvent ancestor) throws GNDBException;
	ISaleItemBuilder ancestor(IHusbandry ancestor) throws GNDBException;
	void dropLeaf() throws GNDBException;
}
