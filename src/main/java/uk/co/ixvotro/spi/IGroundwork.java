/*
 * Read view of a dated groundwork entry: its activity, plant species, variety, location, and
 * quantity as text.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IGroundwork extends INotebookEntry {
	LocalDate getDate();
	IGroundworkActivity getGroundworkActivity();
	IPlantSpecies getPlantSpecies();
	IPlantVariety getPlantVariety();
	ILocation getLocation();
	String getQuantity();
}
