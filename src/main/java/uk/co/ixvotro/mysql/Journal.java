/*
 * Holds a journal diary row with a date, a title and a description. It has no reference columns,
 * so no caches are needed to read it.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IJournal;
import uk.co.ixvotro.spi.NotebookEntryType;

final class Journal extends DiaryEntry implements IJournal {
	/**
	 * date is the first column, so journal fetches sort by date and then by key.
	 */
	static final Kind KIND = new Kind("journal", NotebookEntryType.JOURNAL, Journal::new, JournalLister::new,
			"date", "title", "description");

	private Journal(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public String getTitle() {
		return get("title");
	}

	@Override
	public String getDescription() {
		return get("description");
	}
}
