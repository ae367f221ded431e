/*
 * Retailer entry with a name and a description.
 */
package uk.co.ixvotro.spi;

public interface IRetailer extends INotebookEntry {
	String getName();
	String getDescription();
}
