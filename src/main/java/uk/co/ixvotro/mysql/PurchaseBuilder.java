/*
 * Edits a purchase through the diary builder, and ties deleting it to its items. The items are
 * fetched by the stored purchase. Deletion is refused while any item has a storyline descendant,
 * and delete removes every item before the purchase itself.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;
import java.util.List;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IPurchaseBuilder;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.util.SimpleMoney;

final class PurchaseBuilder extends DiaryBuilder<IPurchase, PurchaseBuilder> implements IPurchaseBuilder {
	PurchaseBuilder() {
		this(null);
	}

	PurchaseBuilder(IPurchase accessor) {
		super(Purchase.KIND, accessor);
	}

	@Override
	public PurchaseBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public PurchaseBuilder retailer(IRetailer retailer) {
		return ref("retailerId", retailer);
	}

	@Override
	public PurchaseBuilder totalCost(SimpleMoney totalCost) {
		return money("totalCost", totalCost);
	}

	@Override
	public boolean canDelete() throws GNDBException {
		// One item with a descendant is enough to refuse. A purchase with no items can always be
		// deleted.
		for (IPurchaseItem item : items()) {
			if (new PurchaseItemBuilder(item).hasDescendant()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes the purchase with its items.
	 */
	@Override
	public void delete() throws GNDBException {
		// Items are deleted before the purchase, so none is left referring to its key.
		for (IPurchaseItem item : items()) {
			new PurchaseItemBuilder(item).delete();
		}
		super.delete();
	}

	/**
	 * Fetches the items whose purchaseId matches the stored purchase.
	 */
	private List<IPurchaseItem> items() throws GNDBException {
		return new PurchaseItemLister().purchase(stored()).fetch();
	}
}
