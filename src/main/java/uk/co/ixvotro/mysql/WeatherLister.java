/*
 * Lists weather entries through DiaryLister; references loads the weather conditions that entries
 * point at.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IWeather;
import uk.co.ixvotro.spi.IWeatherLister;

final class WeatherLister extends DiaryLister<IWeather, WeatherLister> implements IWeatherLister {
	WeatherLister() {
		super(Weather.KIND);
	}

	@Override
	void references() throws GNDBException {
		new WeatherConditionLister().load();
	}
}
