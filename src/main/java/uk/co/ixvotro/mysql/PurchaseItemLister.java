/*
 * Lists purchase items, optionally only those of given purchases. It loads the product cache as a
 * reference and resolves each row's purchase parent through PurchaseLister.
 */
package uk.co.ixvotro.mysql;

import java.util.List;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.IPurchaseItemLister;

final class PurchaseItemLister extends DiaryLister<IPurchaseItem, PurchaseItemLister> implements IPurchaseItemLister {
	PurchaseItemLister() {
		super(PurchaseItem.KIND);
	}

	@Override
	public PurchaseItemLister purchase(IPurchase... purchases) {
		return in("purchaseId", purchases);
	}

	@Override
	void references() throws GNDBException {
		new ProductLister().load();
	}

	@Override
	void parents(List<DiaryEntry> rows) throws GNDBException {
		// Each row's purchaseId selects the purchase that getPurchase returns.
		parentsFrom(rows, "purchaseId", new PurchaseLister());
	}
}
