/*
 * Product brand entry with a name and a description.
 */
package uk.co.ixvotro.spi;

public interface IProductBrand extends INotebookEntry {
	String getName();
	String getDescription();
}
