/*
 * Plant variety entry that points to its plant species.
 */
package uk.co.ixvotro.spi;

public interface IPlantVariety extends INotebookEntry {
	IPlantSpecies getPlantSpecies();
	String getCommonName();
	String getDescription();
}
