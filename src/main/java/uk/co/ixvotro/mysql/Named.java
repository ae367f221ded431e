package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;

/**
 * A reference row with a name and a description, read from the current row of a select * on its table.
 */
abstract class Named extends Entry {
	private final String table;
	private final String name;
	private final String description;

	Named(ResultSet rs, String table, List<IComment> comments) throws SQLException {
		super(rs.getInt(table + "Id"), Store.time(rs, "lastUpdated"), Store.time(rs, "created"), comments);
		this.table = table;
		this.name = rs.getString("name");
		this.description = rs.getString("description");
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	String table() {
		return table;
	}

	@Override
	Map<String, Object> columns() {
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("name", name);
		columns.put("description", description);
		return columns;
	}
}
