/*
 * Fetches WeatherCondition rows through ReferenceLister into the shared weather condition cache.
 * The two lambdas read and set that cache's invalid flag.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IWeatherCondition;
import uk.co.ixvotro.spi.IWeatherConditionLister;

final class WeatherConditionLister extends ReferenceLister<IWeatherCondition> implements IWeatherConditionLister {
	WeatherConditionLister() {
		super("WeatherCondition", "lower(name)", null, MySQLCache.cacheWeatherCondition,
				() -> MySQLCache.invalidWeatherCondition, b -> MySQLCache.invalidWeatherCondition = b, WeatherCondition::new);
	}
}
