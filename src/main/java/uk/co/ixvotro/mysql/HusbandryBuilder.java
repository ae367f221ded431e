/*
 * Creates or changes a husbandry entry through DiaryBuilder. Each setter records one column, and
 * each reference is stored as its key. A builder made with no accessor inserts on save; one made
 * with an accessor starts from that entry's stored values and updates it. Husbandry entries can be
 * linked to an ancestor through DiaryBuilder's ancestor methods.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryBuilder;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;

final class HusbandryBuilder extends DiaryBuilder<IHusbandry, HusbandryBuilder> implements IHusbandryBuilder {
	HusbandryBuilder() {
		this(null);
	}

	HusbandryBuilder(IHusbandry accessor) {
		super(Husbandry.KIND, accessor);
	}

	@Override
	public HusbandryBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public HusbandryBuilder husbandryClass(IHusbandryClass husbandryClass) {
		return ref("husbandryClassId", husbandryClass);
	}

	@Override
	public HusbandryBuilder plantSpecies(IPlantSpecies plantSpecies) {
		return ref("plantSpeciesId", plantSpecies);
	}

	@Override
	public HusbandryBuilder plantVariety(IPlantVariety plantVariety) {
		return ref("plantVarietyId", plantVariety);
	}

	@Override
	public HusbandryBuilder terminalAffliction(IAffliction affliction) {
		// The affliction is stored as its key in terminalAfflictionId; null clears it.
		return ref("terminalAfflictionId", affliction);
	}

	@Override
	public HusbandryBuilder location(ILocation location) {
		return ref("locationId", location);
	}

	@Override
	public HusbandryBuilder quantity(String quantity) {
		return set("quantity", quantity);
	}
}
