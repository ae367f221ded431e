/*
 * Edits one purchase item. Setters and comment changes return the builder, save returns the item,
 * and canDelete pairs with delete. It takes no ancestor, but it can report and return its
 * descendants.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.SimpleMoney;
import uk.co.ixvotro.util.StoryLineTree;

public interface IPurchaseItemBuilder {
	IPurchaseItemBuilder purchase(IPurchase purchase);
	IPurchaseItemBuilder product(IProduct product);
	IPurchaseItemBuilder quantity(String quantity);
	IPurchaseItemBuilder itemCost(SimpleMoney itemCost);
	IPurchaseItemBuilder addComment(String... comments);
	IPurchaseItemBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IPurchaseItemBuilder deleteComment(IComment... comments);
	IPurchaseItem save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	/**
	 * These descendants are what IPurchaseBuilder.canDelete checks on each item.
	 */
	boolean hasDescendant() throws GNDBException;
	StoryLineTree<? extends INotebookEntry> getDescendants() throws GNDBException;
}
