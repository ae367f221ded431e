/*
 * Lists groundwork entries by date and then by key. Before each fetch, references loads the four
 * reference caches that the Groundwork getters read.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IGroundworkLister;

final class GroundworkLister extends DiaryLister<IGroundwork, GroundworkLister> implements IGroundworkLister {
	GroundworkLister() {
		super(Groundwork.KIND);
	}

	@Override
	void references() throws GNDBException {
		new GroundworkActivityLister().load();
		new PlantSpeciesLister().load();
		new PlantVarietyLister().load();
		new LocationLister().load();
	}
}
