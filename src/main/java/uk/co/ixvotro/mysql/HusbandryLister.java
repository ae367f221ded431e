/*
 * Lists husbandry entries by date and then by key. Before each fetch, references fills every cache
 * that the Husbandry getters read.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryLister;

final class HusbandryLister extends DiaryLister<IHusbandry, HusbandryLister> implements IHusbandryLister {
	HusbandryLister() {
		super(Husbandry.KIND);
	}

	@Override
	void references() throws GNDBException {
		new HusbandryClassLister().load();
		new PlantSpeciesLister().load();
		new PlantVarietyLister().load();
		new LocationLister().load();
		// The affliction cache has no invalid flag, so it is filled by a full fetch only while it
		// is empty.
		if (MySQLCache.cacheAffliction.isEmpty()) {
			new AfflictionLister().fetch();
		}
	}
}
