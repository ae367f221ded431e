/*
 * Wraps one weather row as an IWeather: DiaryEntry reads the date, condition key and summary
 * columns named in KIND, and the getters read them back by name.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IWeather;
import uk.co.ixvotro.spi.IWeatherCondition;
import uk.co.ixvotro.spi.NotebookEntryType;

final class Weather extends DiaryEntry implements IWeather {
	static final Kind KIND = new Kind("weather", NotebookEntryType.WEATHER, Weather::new, WeatherLister::new,
			"date", "weatherConditionId", "summary");

	private Weather(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public IWeatherCondition getWeatherCondition() {
		// The condition is resolved through the shared weather condition cache rather than by a
		// query.
		return MySQLCache.cacheWeatherCondition.get(get("weatherConditionId"));
	}

	@Override
	public String getSummary() {
		return get("summary");
	}
}
