package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface IPurchaseLister {
	List<IPurchase> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	IPurchaseLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	IPurchaseLister toDate(LocalDate to);
}
