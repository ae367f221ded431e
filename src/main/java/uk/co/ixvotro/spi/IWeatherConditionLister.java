/*
 * Fetches weather conditions; unlike the date-based listers, it declares no filter methods.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IWeatherConditionLister {
	List<IWeatherCondition> fetch() throws GNDBException;
}
