/*
 * Wraps a wildlifespecies row as a named reference entry, with Named reading the row and keeping
 * its comments.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IWildlifeSpecies;

final class WildlifeSpecies extends Named implements IWildlifeSpecies {
	WildlifeSpecies(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "wildlifespecies", comments);
	}
}
