/*
 * Read view of a dated husbandry entry with its class, plant species, variety, terminal
 * affliction, location and quantity.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IHusbandry extends INotebookEntry {
	LocalDate getDate();
	IHusbandryClass getHusbandryClass();
	IPlantSpecies getPlantSpecies();
	IPlantVariety getPlantVariety();
	IAffliction getTerminalAffliction();
	ILocation getLocation();
	String getQuantity();
}
