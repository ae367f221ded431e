/*
 * A stored affliction class, read by Named from a result-set row under the table name
 * afflictionclass, together with its comments.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import uk.co.ixvotro.spi.IAfflictionClass;
import uk.co.ixvotro.spi.IComment;

final class AfflictionClass extends Named implements IAfflictionClass {
	AfflictionClass(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "afflictionclass", comments);
	}
}
