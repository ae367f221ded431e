/*
 * Crop rotation group entry that exposes only a name beyond key and comments.
 */
package uk.co.ixvotro.spi;

public interface ICropRotationGroup extends INotebookEntry {
	String getName();
}
