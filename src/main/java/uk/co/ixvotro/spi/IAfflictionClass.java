/*
 * Adds nothing to the key and comments from INotebookEntry.
 */
package uk.co.ixvotro.spi;

public interface IAfflictionClass extends INotebookEntry {
}
