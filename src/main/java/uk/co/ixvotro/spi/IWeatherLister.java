package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface IWeatherLister {
	List<IWeather> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	IWeatherLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	IWeatherLister toDate(LocalDate to);
}
