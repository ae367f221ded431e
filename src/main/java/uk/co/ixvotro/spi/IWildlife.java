/*
 * A dated wildlife sighting, with its species, location and variety text.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IWildlife extends INotebookEntry {
	LocalDate getDate();
	IWildlifeSpecies getWildlifeSpecies();
	ILocation getLocation();
	String getVariety();
}
