/*
 * Groundwork activity entry with a name and a description.
 */
package uk.co.ixvotro.spi;

public interface IGroundworkActivity extends INotebookEntry {
	String getName();
	String getDescription();
}
