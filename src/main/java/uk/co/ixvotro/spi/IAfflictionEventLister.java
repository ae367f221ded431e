package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface IAfflictionEventLister {
	List<IAfflictionEvent> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	IAfflictionEventLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	IAfflictionEventLister toDate(LocalDate to);
}
