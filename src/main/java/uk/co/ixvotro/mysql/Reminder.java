/*
 * A reminder row read through the diary-entry machinery. It is tied to a husbandry as its parent
 * and names a husbandry class, a date to show from and a description.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.IReminder;

final class Reminder extends DiaryEntry implements IReminder {
	/**
	 * No NotebookEntryType is passed here, where the purchase and sale kinds pass their own.
	 */
	static final Kind KIND = new Kind("reminder", null, Reminder::new, ReminderLister::new,
			"husbandryId", "husbandryClassId", "plantSpeciesId", "plantVarietyId", "showFrom", "description");

	private Reminder(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public IHusbandry getHusbandry() {
		// The cast holds because ReminderLister takes the parent from HusbandryLister, through
		// husbandryId.
		return (IHusbandry) parent;
	}

	@Override
	public IHusbandryClass getHusbandryClass() {
		// Resolved from the husbandry class cache, which ReminderLister.references loads.
		return MySQLCache.cacheHusbandryClass.get(get("husbandryClassId"));
	}

	@Override
	public LocalDate getShowFrom() {
		return get("showFrom");
	}

	@Override
	public String getDescription() {
		return get("description");
	}
}
