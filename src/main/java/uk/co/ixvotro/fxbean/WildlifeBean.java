/*
 * Edit bean for one wildlife sighting: the date, the wildlife species, an optional location and a
 * free-text variety are properties that read fills from a stored entry and write saves through a
 * wildlife builder, together with comment changes. A bean made with no entry is a new sighting
 * dated today. Species and location beans come from their caches through of, and go back to
 * entries through entry() when saved. Deleting and the delete check use a builder bound to the
 * stored entry.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IWildlife;
import uk.co.ixvotro.spi.IWildlifeBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;

public final class WildlifeBean extends NotebookBean<IWildlife> {
	/**
	 * Date and species are made with req; location and variety use prop.
	 */
	private final ObjectProperty<LocalDate> date = req(new SimpleObjectProperty<>(LocalDate.now()));
	private final ObjectProperty<WildlifeSpeciesBean> wildlifeSpecies = req(new SimpleObjectProperty<>());
	private final ObjectProperty<LocationBean> location = prop(new SimpleObjectProperty<>());
	private final StringProperty variety = prop(new SimpleStringProperty());

	public WildlifeBean() {
		this(null);
	}

	public WildlifeBean(IWildlife entry) {
		super(NotebookEntryType.WILDLIFE);
		load(entry);
	}

	@Override
	void read(IWildlife e) {
		date.set(e.getDate());
		wildlifeSpecies.set(WildlifeSpeciesBean.of(e.getWildlifeSpecies()));
		location.set(LocationBean.of(e.getLocation()));
		variety.set(e.getVariety());
	}

	@Override
	IWildlife write() throws GNDBException {
		// A null item means the sighting isn't stored yet, so it takes the no-argument builder;
		// otherwise it takes the builder bound to the stored item.
		IWildlifeBuilder b = item == null ? trug().getWildlifeBuilder() : builder();
		// Both bean-valued fields go through entry() before reaching the builder.
		b.date(date.get()).wildlifeSpecies(entry(wildlifeSpecies.get())).location(entry(location.get())).variety(variety.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private IWildlifeBuilder builder() {
		return trug().getWildlifeBuilder(item);
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public ObjectProperty<WildlifeSpeciesBean> wildlifeSpeciesProperty() {
		return wildlifeSpecies;
	}

	public ObjectProperty<LocationBean> locationProperty() {
		return location;
	}

	public StringProperty varietyProperty() {
		return variety;
	}

	@Override
	public boolean canDelete() throws GNDBException {
		// False for an unsaved sighting, so builder() is only built for a stored one.
		return item != null && builder().canDelete();
	}

	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}
}
