/*
 * Only fetches plant species; it offers no filters.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IPlantSpeciesLister {
	List<IPlantSpecies> fetch() throws GNDBException;
}
