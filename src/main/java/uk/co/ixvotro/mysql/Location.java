/*
 * Holds a location reference row: the fields Named reads from the location table plus an optional
 * key of a parent location. The parent is looked up in the same location cache.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.ILocation;

final class Location extends Named implements ILocation {
	private final Integer parentLocationId;

	Location(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "location", comments);
		parentLocationId = Store.integer(rs, "parentLocationId");
	}

	@Override
	public ILocation getParentLocation() {
		// Gives null for a top-level location, or when the parent's key is not in the cache.
		return MySQLCache.cacheLocation.get(parentLocationId);
	}

	@Override
	Map<String, Object> columns() {
		// parentLocationId is put before Named's columns, so it leads the Json object.
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("parentLocationId", parentLocationId);
		columns.putAll(super.columns());
		return columns;
	}
}
