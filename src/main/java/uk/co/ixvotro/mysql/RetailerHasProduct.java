/*
 * A link row pairing one retailer with one product. It holds only the two keys, resolves each
 * through its cache, and exposes just those keys through columns for the lister's filters.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.IRetailerHasProduct;

final class RetailerHasProduct extends Entry implements IRetailerHasProduct {
	private final int retailerId;
	private final int productId;

	RetailerHasProduct(ResultSet rs, List<IComment> comments) throws SQLException {
		// Key and timestamps go to Entry. The lister passes an empty comment list, since this type
		// has no comment owner.
		super(rs.getInt("retailerHasProductId"), Store.time(rs, "lastUpdated"), Store.time(rs, "created"), comments);
		retailerId = rs.getInt("retailerId");
		productId = rs.getInt("productId");
	}

	@Override
	public IRetailer getRetailer() {
		// Resolved from the retailer cache, which RetailerHasProductLister.load fills before
		// reading this table.
		return MySQLCache.cacheRetailer.get(retailerId);
	}

	@Override
	public IProduct getProduct() {
		return MySQLCache.cacheProduct.get(productId);
	}

	@Override
	String table() {
		return "retailerhasproduct";
	}

	/**
	 * The map holds only the two keys that the retailer and product filters read.
	 */
	@Override
	Map<String, Object> columns() {
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("retailerId", retailerId);
		columns.put("productId", productId);
		return columns;
	}
}
