/*
 * Husbandry class entry with a name, a description and a terminal flag.
 */
package uk.co.ixvotro.spi;

public interface IHusbandryClass extends INotebookEntry {
	String getName();
	String getDescription();
	boolean isTerminal();
}
