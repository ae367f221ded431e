/*
 * Dated journal entry with a title and a description.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IJournal extends INotebookEntry {
	LocalDate getDate();
	String getTitle();
	String getDescription();
}
