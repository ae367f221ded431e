/*
 * Named product entry linked to a category, a plant species and a variety.
 */
package uk.co.ixvotro.spi;

public interface IProduct extends INotebookEntry {
	IProductCategory getProductCategory();
	IPlantSpecies getPlantSpecies();
	IPlantVariety getPlantVariety();
	String getName();
}
