/*
 * Dated sale to a purchaser named as text, with its total as SimpleMoney.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.SimpleMoney;

public interface ISale extends INotebookEntry {
	LocalDate getDate();
	String getPurchaser();
	SimpleMoney getTotalPrice();
}
