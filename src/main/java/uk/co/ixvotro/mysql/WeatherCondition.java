/*
 * Wraps a weathercondition row as a named reference entry; Named reads the row and keeps its
 * comments.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IWeatherCondition;

final class WeatherCondition extends Named implements IWeatherCondition {
	WeatherCondition(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "weathercondition", comments);
	}
}
