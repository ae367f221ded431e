package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

public interface IHusbandryLister {
	List<IHusbandry> fetch() throws GNDBException;
	/** Entries dated on or after from; null for no lower bound. */
	IHusbandryLister fromDate(LocalDate from);
	/** Entries dated on or before to; null for no upper bound. */
	IHusbandryLister toDate(LocalDate to);
}
