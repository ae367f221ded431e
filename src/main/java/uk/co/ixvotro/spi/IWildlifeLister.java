package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface IWildlifeLister {
	List<IWildlife> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	IWildlifeLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	IWildlifeLister toDate(LocalDate to);
}
