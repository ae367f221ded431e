/*
 * A named, described kind of weather that weather entries point to.
 */
package uk.co.ixvotro.spi;

public interface IWeatherCondition extends INotebookEntry {
	String getName();
	String getDescription();
}
