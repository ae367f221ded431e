/*
 * Chained setters collect a to-do entry's husbandry, class, plant, variety and description; save
 * stores it and returns the entry.
 */
package uk.co.ixvotro.spi;

public interface IToDoListBuilder {
	IToDoListBuilder husbandry(IHusbandry husbandry);
	IToDoListBuilder husbandryClass(IHusbandryClass husbandryClass);
	IToDoListBuilder plantSpecies(IPlantSpecies plantSpecies);
	IToDoListBuilder plantVariety(IPlantVariety plantVariety);
	IToDoListBuilder description(String description);
	IToDoList save() throws GNDBException;
}
