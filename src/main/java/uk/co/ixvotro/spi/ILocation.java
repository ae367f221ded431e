package uk.co.ixvotro.spi;

public interface ILocation extends INotebookEntry {
	/** null for a top level location */
	ILocation getParentLocation();
	String getName();
	String getDescription();
}
