/*
 * One line of a sale: plant species, variety, a quantity as text, and the item price.
 */
package uk.co.ixvotro.spi;

import uk.co.ixvotro.util.SimpleMoney;

public interface ISaleItem extends INotebookEntry {
	ISale getSale();
	IPlantSpecies getPlantSpecies();
	IPlantVariety getPlantVariety();
	String getQuantity();
	SimpleMoney getItemPrice();
}
