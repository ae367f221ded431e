/*
 * Dated purchase from a retailer, with its total cost as SimpleMoney.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.SimpleMoney;

public interface IPurchase extends INotebookEntry {
	LocalDate getDate();
	IRetailer getRetailer();
	SimpleMoney getTotalCost();
}
