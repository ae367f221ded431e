/*
 * Holds a groundwork activity reference row that Named reads from the groundworkactivity table,
 * with its comments; it adds nothing to Named.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IGroundworkActivity;

final class GroundworkActivity extends Named implements IGroundworkActivity {
	GroundworkActivity(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "groundworkactivity", comments);
	}
}
