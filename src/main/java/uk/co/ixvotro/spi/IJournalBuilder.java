/*
 * Edits a journal entry. Unlike the husbandry and groundwork builders, it has no ancestor or
 * descendant links: only fields, comments, save and delete.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IJournalBuilder {
	IJournalBuilder date(LocalDate date);
	IJournalBuilder title(String title);
	IJournalBuilder description(String description);
	IJournalBuilder addComment(String... comments);
	IJournalBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IJournalBuilder deleteComment(IComment... comments);
	IJournal save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
}
