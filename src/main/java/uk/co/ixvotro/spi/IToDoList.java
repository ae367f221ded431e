/*
 * To-do entry with a husbandry class and a description.
 */
package uk.co.ixvotro.spi;

public interface IToDoList extends INotebookEntry {
	IHusbandryClass getHusbandryClass();
	String getDescription();
}
