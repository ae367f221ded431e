/*
 * Sets reminder columns for the diary builder. The husbandry, husbandry class, plant species and
 * plant variety are stored as reference keys, and the show-from date and description as plain
 * values. Saving and deleting come from DiaryBuilder.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.IReminder;
import uk.co.ixvotro.spi.IReminderBuilder;

final class ReminderBuilder extends DiaryBuilder<IReminder, ReminderBuilder> implements IReminderBuilder {
	ReminderBuilder() {
		this(null);
	}

	ReminderBuilder(IReminder accessor) {
		super(Reminder.KIND, accessor);
	}

	@Override
	public ReminderBuilder husbandry(IHusbandry husbandry) {
		// This key is the one ReminderLister filters on and turns into the reminder's parent.
		return ref("husbandryId", husbandry);
	}

	@Override
	public ReminderBuilder husbandryClass(IHusbandryClass husbandryClass) {
		return ref("husbandryClassId", husbandryClass);
	}

	@Override
	public ReminderBuilder plantSpecies(IPlantSpecies plantSpecies) {
		return ref("plantSpeciesId", plantSpecies);
	}

	@Override
	public ReminderBuilder plantVariety(IPlantVariety plantVariety) {
		return ref("plantVarietyId", plantVariety);
	}

	@Override
	public ReminderBuilder showFrom(LocalDate showFrom) {
		return set("showFrom", showFrom);
	}

	@Override
	public ReminderBuilder description(String description) {
		return set("description", description);
	}
}
