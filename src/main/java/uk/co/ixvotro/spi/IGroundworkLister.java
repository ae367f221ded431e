package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface IGroundworkLister {
	List<IGroundwork> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	IGroundworkLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	IGroundworkLister toDate(LocalDate to);
}
