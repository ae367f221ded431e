/*
 * Chained setters set a weather entry's date, condition, summary and comments. save stores the
 * entry and returns it. canDelete reports whether delete may be called.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IWeatherBuilder {
	IWeatherBuilder date(LocalDate date);
	IWeatherBuilder weatherCondition(IWeatherCondition weatherCondition);
	IWeatherBuilder summary(String summary);
	IWeatherBuilder addComment(String... comments);
	IWeatherBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IWeatherBuilder deleteComment(IComment... comments);
	IWeather save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
}
