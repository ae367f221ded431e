/*
 * Plant species lister: ReferenceLister does the work, ordered by lower-cased common name, over
 * the static cache and invalid flag held in MySQLCache.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantSpeciesLister;

final class PlantSpeciesLister extends ReferenceLister<IPlantSpecies> implements IPlantSpeciesLister {
	PlantSpeciesLister() {
		super("PlantSpecies", "lower(commonName)", null, MySQLCache.cachePlantSpecies,
				() -> MySQLCache.invalidPlantSpecies, b -> MySQLCache.invalidPlantSpecies = b, PlantSpecies::new);
	}
}
