/*
 * Builder for affliction events: the no-argument form starts a new event, and the accessor form
 * edits an existing one. Plain values go through set and references through ref, under the same
 * column names AfflictionEvent reads. Each method returns this builder's own type, so calls can be
 * chained.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IAfflictionEventBuilder;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;

final class AfflictionEventBuilder extends DiaryBuilder<IAfflictionEvent, AfflictionEventBuilder> implements IAfflictionEventBuilder {
	AfflictionEventBuilder() {
		this(null);
	}

	AfflictionEventBuilder(IAfflictionEvent accessor) {
		super(AfflictionEvent.KIND, accessor);
	}

	@Override
	public AfflictionEventBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public AfflictionEventBuilder affliction(IAffliction affliction) {
		return ref("afflictionId", affliction);
	}

	@Override
	public AfflictionEventBuilder plantSpecies(IPlantSpecies plantSpecies) {
		return ref("plantSpeciesId", plantSpecies);
	}

	@Override
	public AfflictionEventBuilder plantVariety(IPlantVariety plantVariety) {
		return ref("plantVarietyId", plantVariety);
	}

	@Override
	public AfflictionEventBuilder location(ILocation location) {
		return ref("locationId", location);
	}

	@Override
	public AfflictionEventBuilder quantity(String quantity) {
		return set("quantity", quantity);
	}

	@Override
	public AfflictionEventBuilder severity(String severity) {
		return set("severity", severity);
	}
}
