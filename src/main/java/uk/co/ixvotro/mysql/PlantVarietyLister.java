/*
 * Plant variety lister over MySQLCache's variety cache; load fills the species cache before the
 * varieties, so each variety's getPlantSpecies can find its species.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.IPlantVarietyLister;

final class PlantVarietyLister extends ReferenceLister<IPlantVariety> implements IPlantVarietyLister {
	PlantVarietyLister() {
		super("PlantVariety", "lower(commonName)", null, MySQLCache.cachePlantVariety,
				() -> MySQLCache.invalidPlantVariety, b -> MySQLCache.invalidPlantVariety = b, PlantVariety::new);
	}

	@Override
	void load() throws GNDBException {
		new PlantSpeciesLister().load();
		super.load();
	}
}
