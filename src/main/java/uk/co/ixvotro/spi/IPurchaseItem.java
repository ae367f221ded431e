/*
 * One line of a purchase: the product, a quantity as text, and the item cost.
 */
package uk.co.ixvotro.spi;

import uk.co.ixvotro.util.SimpleMoney;

public interface IPurchaseItem extends INotebookEntry {
	IPurchase getPurchase();
	IProduct getProduct();
	String getQuantity();
	SimpleMoney getItemCost();
}
