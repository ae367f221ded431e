/*
 * Fetches wildlife species; it declares no filter methods to narrow the list.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IWildlifeSpeciesLister {
	List<IWildlifeSpecies> fetch() throws GNDBException;
}
