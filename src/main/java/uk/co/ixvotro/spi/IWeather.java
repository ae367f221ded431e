/*
 * A dated weather notebook entry, with its condition and summary text.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IWeather extends INotebookEntry {
	LocalDate getDate();
	IWeatherCondition getWeatherCondition();
	String getSummary();
}
