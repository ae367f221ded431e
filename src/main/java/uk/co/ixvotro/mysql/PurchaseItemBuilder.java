/*
 * Sets purchase item columns for the diary builder. The purchase and product are stored as
 * reference keys, the quantity as text, and the item cost through money.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.IPurchaseItemBuilder;
import uk.co.ixvotro.util.SimpleMoney;

final class PurchaseItemBuilder extends DiaryBuilder<IPurchaseItem, PurchaseItemBuilder> implements IPurchaseItemBuilder {
	PurchaseItemBuilder() {
		this(null);
	}

	PurchaseItemBuilder(IPurchaseItem accessor) {
		super(PurchaseItem.KIND, accessor);
	}

	@Override
	public PurchaseItemBuilder purchase(IPurchase purchase) {
		// This key is the one PurchaseItemLister filters on and turns into the item's parent.
		return ref("purchaseId", purchase);
	}

	@Override
	public PurchaseItemBuilder product(IProduct product) {
		return ref("productId", product);
	}

	@Override
	public PurchaseItemBuilder quantity(String quantity) {
		return set("quantity", quantity);
	}

	@Override
	public PurchaseItemBuilder itemCost(SimpleMoney itemCost) {
		return money("itemCost", itemCost);
	}
}
