/*
 * Wraps weather condition entries as named beans held one per key in a shared cache: fetchAll
 * lists every condition, fetching only once, and of maps one entry to its bean, or to null for
 * null.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IWeatherCondition;

public final class WeatherConditionBean extends NamedBean<IWeatherCondition> {
	private static final Cache<IWeatherCondition, WeatherConditionBean> CACHE = new Cache<>(WeatherConditionBean::new, t -> t.getWeatherConditionLister().fetch());

	private WeatherConditionBean(IWeatherCondition item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<WeatherConditionBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static WeatherConditionBean of(IWeatherCondition entry) {
		return CACHE.of(entry);
	}
}
