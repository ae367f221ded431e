/*
 * Fetches WildlifeSpecies rows through ReferenceLister into the shared wildlife species cache,
 * passing lambdas that read and set its invalid flag.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IWildlifeSpecies;
import uk.co.ixvotro.spi.IWildlifeSpeciesLister;

final class WildlifeSpeciesLister extends ReferenceLister<IWildlifeSpecies> implements IWildlifeSpeciesLister {
	WildlifeSpeciesLister() {
		super("WildlifeSpecies", "lower(name)", null, MySQLCache.cacheWildlifeSpecies,
				() -> MySQLCache.invalidWildlifeSpecies, b -> MySQLCache.invalidWildlifeSpecies = b, WildlifeSpecies::new);
	}
}
