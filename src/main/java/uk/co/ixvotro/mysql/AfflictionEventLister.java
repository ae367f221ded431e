/*
 * Lists affliction events; before events are read, references loads species, varieties and
 * locations every time, but afflictions only while their cache is empty.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IAfflictionEventLister;

final class AfflictionEventLister extends DiaryLister<IAfflictionEvent, AfflictionEventLister> implements IAfflictionEventLister {
	AfflictionEventLister() {
		super(AfflictionEvent.KIND);
	}

	@Override
	void references() throws GNDBException {
		new PlantSpeciesLister().load();
		new PlantVarietyLister().load();
		new LocationLister().load();
		if (MySQLCache.cacheAffliction.isEmpty()) {
			new AfflictionLister().fetch();
		}
	}
}
