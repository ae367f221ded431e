/*
 * One line of a purchase: a product, a quantity kept as free text, and an item cost read through
 * money. Its parent purchase is attached by PurchaseItemLister.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;

final class PurchaseItem extends DiaryEntry implements IPurchaseItem {
	static final Kind KIND = new Kind("purchaseitem", NotebookEntryType.PURCHASEITEM, PurchaseItem::new, PurchaseItemLister::new,
			"purchaseId", "productId", "quantity", "itemCost", "currency");

	private PurchaseItem(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public IPurchase getPurchase() {
		// The cast holds because PurchaseItemLister takes the parent from PurchaseLister, through
		// purchaseId.
		return (IPurchase) parent;
	}

	@Override
	public IProduct getProduct() {
		// Resolved from the product cache, which PurchaseItemLister.references loads.
		return MySQLCache.cacheProduct.get(get("productId"));
	}

	@Override
	public String getQuantity() {
		return get("quantity");
	}

	@Override
	public SimpleMoney getItemCost() {
		return money("itemCost");
	}
}
