/*
 * Edits a sale with chained setters and comment changes, after which save returns the sale.
 * canDelete and delete complete the set, and there are no story line links.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.SimpleMoney;

public interface ISaleBuilder {
	ISaleBuilder date(LocalDate date);
	ISaleBuilder purchaser(String purchaser);
	ISaleBuilder totalPrice(SimpleMoney totalPrice);
	ISaleBuilder addComment(String... comments);
	ISaleBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	ISaleBuilder deleteComment(IComment... comments);
	ISale save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
}
