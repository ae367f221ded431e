/*
 * Edits a purchase. Setters and comment changes return the builder for chaining, save returns an
 * IPurchase, and canDelete pairs with delete; it has no story line links of its own.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.SimpleMoney;

public interface IPurchaseBuilder {
	IPurchaseBuilder date(LocalDate date);
	IPurchaseBuilder retailer(IRetailer retailer);
	IPurchaseBuilder totalCost(SimpleMoney totalCost);
	IPurchaseBuilder addComment(String... comments);
	IPurchaseBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IPurchaseBuilder deleteComment(IComment... comments);
	IPurchase save() throws GNDBException;
	/** false while one of its items has descendants */
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
}
