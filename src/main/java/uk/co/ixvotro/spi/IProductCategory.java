/*
 * Product category entry with a name, a description and a plant-like flag.
 */
package uk.co.ixvotro.spi;

public interface IProductCategory extends INotebookEntry {
	String getName();
	String getDescription();
	boolean isPlantLike();
}
