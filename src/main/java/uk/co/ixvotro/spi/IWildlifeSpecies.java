/*
 * A named, described wildlife species that wildlife sightings point to.
 */
package uk.co.ixvotro.spi;

public interface IWildlifeSpecies extends INotebookEntry {
	String getName();
	String getDescription();
}
