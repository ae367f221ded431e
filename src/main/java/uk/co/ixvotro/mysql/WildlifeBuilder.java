/*
 * Collects wildlife entry changes for DiaryBuilder to save. Date and variety go through set as
 * plain values, species and location go through ref as links to other entries, and each setter
 * returns this builder so calls chain.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IWildlife;
import uk.co.ixvotro.spi.IWildlifeBuilder;
import uk.co.ixvotro.spi.IWildlifeSpecies;

final class WildlifeBuilder extends DiaryBuilder<IWildlife, WildlifeBuilder> implements IWildlifeBuilder {
	WildlifeBuilder() {
		// No accessor, as for a new entry.
		this(null);
	}

	WildlifeBuilder(IWildlife accessor) {
		super(Wildlife.KIND, accessor);
	}

	@Override
	public WildlifeBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public WildlifeBuilder wildlifeSpecies(IWildlifeSpecies wildlifeSpecies) {
		return ref("wildlifeSpeciesId", wildlifeSpecies);
	}

	@Override
	public WildlifeBuilder location(ILocation location) {
		return ref("locationId", location);
	}

	@Override
	public WildlifeBuilder variety(String variety) {
		return set("variety", variety);
	}
}
