/*
 * Creates or changes a groundwork entry through DiaryBuilder. Each setter records one column
 * value, and the reference setters store the key of the chosen reference, or null when none is
 * given. With no accessor every column starts as null and save inserts a new row; with an accessor
 * the columns start from its stored values and save updates that row.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IGroundworkActivity;
import uk.co.ixvotro.spi.IGroundworkBuilder;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;

final class GroundworkBuilder extends DiaryBuilder<IGroundwork, GroundworkBuilder> implements IGroundworkBuilder {
	GroundworkBuilder() {
		// A null accessor marks a new entry with no key yet.
		this(null);
	}

	GroundworkBuilder(IGroundwork accessor) {
		super(Groundwork.KIND, accessor);
	}

	@Override
	public GroundworkBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public GroundworkBuilder groundworkActivity(IGroundworkActivity groundworkActivity) {
		return ref("groundworkActivityId", groundworkActivity);
	}

	@Override
	public GroundworkBuilder plantSpecies(IPlantSpecies plantSpecies) {
		return ref("plantSpeciesId", plantSpecies);
	}

	@Override
	public GroundworkBuilder plantVariety(IPlantVariety plantVariety) {
		return ref("plantVarietyId", plantVariety);
	}

	@Override
	public GroundworkBuilder location(ILocation location) {
		return ref("locationId", location);
	}

	@Override
	public GroundworkBuilder quantity(String quantity) {
		return set("quantity", quantity);
	}
}
