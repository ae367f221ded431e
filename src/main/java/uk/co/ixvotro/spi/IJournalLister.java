package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface IJournalLister {
	List<IJournal> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	IJournalLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	IJournalLister toDate(LocalDate to);
}
