/*
 * Edit bean for one weather record: the date, the weather condition and a free-text summary are
 * properties that read fills from a stored entry and write saves through a weather builder along
 * with comment changes. A bean made with no entry is a new record dated today. Deleting and the
 * delete check use a builder bound to the stored entry.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IWeather;
import uk.co.ixvotro.spi.IWeatherBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;

public final class WeatherBean extends NotebookBean<IWeather> {
	/**
	 * Date and condition are made with req, the summary with prop.
	 */
	private final ObjectProperty<LocalDate> date = req(new SimpleObjectProperty<>(LocalDate.now()));
	private final ObjectProperty<WeatherConditionBean> weatherCondition = req(new SimpleObjectProperty<>());
	private final StringProperty summary = prop(new SimpleStringProperty());

	public WeatherBean() {
		this(null);
	}

	public WeatherBean(IWeather entry) {
		super(NotebookEntryType.WEATHER);
		load(entry);
	}

	@Override
	void read(IWeather e) {
		date.set(e.getDate());
		weatherCondition.set(WeatherConditionBean.of(e.getWeatherCondition()));
		summary.set(e.getSummary());
	}

	@Override
	IWeather write() throws GNDBException {
		// A null item marks an unsaved record and takes the no-argument builder; a stored one gets
		// a builder bound to it.
		IWeatherBuilder b = item == null ? trug().getWeatherBuilder() : builder();
		// The condition bean is turned back into its entry by entry(); the summary is passed as it
		// stands, null included.
		b.date(date.get()).weatherCondition(entry(weatherCondition.get())).summary(summary.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private IWeatherBuilder builder() {
		return trug().getWeatherBuilder(item);
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public ObjectProperty<WeatherConditionBean> weatherConditionProperty() {
		return weatherCondition;
	}

	public StringProperty summaryProperty() {
		return summary;
	}

	@Override
	public boolean canDelete() throws GNDBException {
		// False until stored, and builder() is only built for a stored item.
		return item != null && builder().canDelete();
	}

	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}
}
