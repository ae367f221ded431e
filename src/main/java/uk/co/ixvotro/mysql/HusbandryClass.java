/*
 * Holds a husbandry class reference row: the fields Named reads from the husbandryclass table plus
 * a terminal flag taken from the same row.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IHusbandryClass;

final class HusbandryClass extends Named implements IHusbandryClass {
	private final boolean terminal;

	HusbandryClass(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "husbandryclass", comments);
		terminal = rs.getBoolean("terminal");
	}

	@Override
	public boolean isTerminal() {
		return terminal;
	}

	@Override
	Map<String, Object> columns() {
		// terminal is put after Named's columns, so it comes last in the Json output.
		Map<String, Object> columns = super.columns();
		columns.put("terminal", terminal);
		return columns;
	}
}
