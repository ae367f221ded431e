/*
 * Creates or changes a journal entry through DiaryBuilder. date, title and description each set
 * one column, and save inserts a new row when there was no accessor or updates the accessor's row.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.IJournal;
import uk.co.ixvotro.spi.IJournalBuilder;

final class JournalBuilder extends DiaryBuilder<IJournal, JournalBuilder> implements IJournalBuilder {
	JournalBuilder() {
		this(null);
	}

	JournalBuilder(IJournal accessor) {
		super(Journal.KIND, accessor);
	}

	@Override
	public JournalBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public JournalBuilder title(String title) {
		return set("title", title);
	}

	@Override
	public JournalBuilder description(String description) {
		return set("description", description);
	}
}
