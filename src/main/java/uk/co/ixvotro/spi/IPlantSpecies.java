/*
 * Plant species entry with common and Latin names and a description.
 */
package uk.co.ixvotro.spi;

public interface IPlantSpecies extends INotebookEntry {
	String getCommonName();
	String getLatinName();
	String getDescription();
}
