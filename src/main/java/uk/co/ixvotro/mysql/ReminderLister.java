/*
 * Lists reminders, optionally only those of given husbandry entries. It loads the husbandry class
 * cache first and resolves each row's husbandry parent through HusbandryLister.
 */
package uk.co.ixvotro.mysql;

import java.util.List;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IReminder;
import uk.co.ixvotro.spi.IReminderLister;

final class ReminderLister extends DiaryLister<IReminder, ReminderLister> implements IReminderLister {
	ReminderLister() {
		super(Reminder.KIND);
	}

	@Override
	public ReminderLister husbandry(IHusbandry... husbandry) {
		return in("husbandryId", husbandry);
	}

	@Override
	void references() throws GNDBException {
		new HusbandryClassLister().load();
	}

	@Override
	void parents(List<DiaryEntry> rows) throws GNDBException {
		// getHusbandry returns the parent chosen here by husbandryId.
		parentsFrom(rows, "husbandryId", new HusbandryLister());
	}
}
