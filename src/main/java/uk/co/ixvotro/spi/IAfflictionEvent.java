/*
 * Read view of a dated affliction record that links an affliction, a plant species, a variety and
 * a location.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IAfflictionEvent extends INotebookEntry {
	LocalDate getDate();
	IAffliction getAffliction();
	IPlantSpecies getPlantSpecies();
	IPlantVariety getPlantVariety();
	ILocation getLocation();
	String getQuantity();
	String getSeverity();
}
