/*
 * Sets reminder fields in chained calls and saves them. It offers no comment, delete or story line
 * operations.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IReminderBuilder {
	IReminderBuilder husbandry(IHusbandry husbandry);
	IReminderBuilder husbandryClass(IHusbandryClass husbandryClass);
	IReminderBuilder plantSpecies(IPlantSpecies plantSpecies);
	IReminderBuilder plantVariety(IPlantVariety plantVariety);
	IReminderBuilder showFrom(LocalDate showFrom);
	IReminderBuilder description(String description);
	IReminder save() throws GNDBException;
}
