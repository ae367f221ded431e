/*
 * A retailer read from its row. Named supplies the name columns, and the contact columns and
 * ownBrandOnly are added to that same map.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IRetailer;

final class Retailer extends Named implements IRetailer {
	private final Map<String, Object> columns;

	Retailer(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "retailer", comments);
		// Keeps the map Named built from the row and extends it.
		columns = super.columns();
		for (String column : List.of("address", "webSite", "eMail", "phone", "mobile")) {
			columns.put(column, rs.getString(column));
		}
		columns.put("ownBrandOnly", rs.getBoolean("ownBrandOnly"));
	}

	@Override
	Map<String, Object> columns() {
		// Returns a copy, so a builder editing the columns cannot change this cached entry.
		return new LinkedHashMap<>(columns);
	}
}
