/*
 * Fetches reminders; husbandry narrows them to the given husbandry entries.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IReminderLister {
	List<IReminder> fetch() throws GNDBException;
	IReminderLister husbandry(IHusbandry... husbandry);
}
