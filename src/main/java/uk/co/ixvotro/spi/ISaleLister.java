package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface ISaleLister {
	List<ISale> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	ISaleLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	ISaleLister toDate(LocalDate to);
}
