/*
 * A purchase row read through the shared diary-entry machinery. KIND ties the purchase table, its
 * notebook type, its constructor and its lister to the stored columns. The getters read those
 * columns back, and the retailer key is resolved through the retailer cache.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;

final class Purchase extends DiaryEntry implements IPurchase {
	static final Kind KIND = new Kind("purchase", NotebookEntryType.PURCHASE, Purchase::new, PurchaseLister::new,
			"date", "retailerId", "totalCost", "currency");

	private Purchase(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public IRetailer getRetailer() {
		// The retailer comes from the retailer cache, which PurchaseLister.references loads.
		return MySQLCache.cacheRetailer.get(get("retailerId"));
	}

	@Override
	public SimpleMoney getTotalCost() {
		return money("totalCost");
	}
}
