/*
 * Collects weather entry changes for DiaryBuilder to save. Date and summary are set as plain
 * values and the condition through ref, and each setter returns this builder for chaining.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.IWeather;
import uk.co.ixvotro.spi.IWeatherBuilder;
import uk.co.ixvotro.spi.IWeatherCondition;

final class WeatherBuilder extends DiaryBuilder<IWeather, WeatherBuilder> implements IWeatherBuilder {
	WeatherBuilder() {
		// No accessor, as for a new entry.
		this(null);
	}

	WeatherBuilder(IWeather accessor) {
		super(Weather.KIND, accessor);
	}

	@Override
	public WeatherBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public WeatherBuilder weatherCondition(IWeatherCondition weatherCondition) {
		return ref("weatherConditionId", weatherCondition);
	}

	@Override
	public WeatherBuilder summary(String summary) {
		return set("summary", summary);
	}
}
