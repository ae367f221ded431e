/*
 * Fetches purchase items; purchase narrows them to the given purchases.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IPurchaseItemLister {
	List<IPurchaseItem> fetch() throws GNDBException;
	IPurchaseItemLister purchase(IPurchase... purchases);
}
