/*
 * Read view of an affliction entry: its name and description.
 */
package uk.co.ixvotro.spi;

public interface IAffliction extends INotebookEntry {
	String getName();
	String getDescription();
}
