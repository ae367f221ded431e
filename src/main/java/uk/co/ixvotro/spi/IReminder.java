/*
 * Reminder with a husbandry entry, a husbandry class, a show-from date and a description.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IReminder extends INotebookEntry {
	IHusbandry getHusbandry();
	IHusbandryClass getHusbandryClass();
	LocalDate getShowFrom();
	String getDescription();
}
