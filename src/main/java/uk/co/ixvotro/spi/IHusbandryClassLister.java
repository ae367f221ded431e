package uk.co.ixvotro.spi;

import java.util.List;

/**
 * Lists all objects of type {@link IHusbandryClass}.
 * Use embedded methods to filter the selection.
 * @see ITrug#getHusbandryClassLister()
 *
 */
public interface IHusbandryClassLister {
	/**
	 * The key and name filters return the lister, so they are chained first and fetch is called
	 * last.
	 */
	List<IHusbandryClass> fetch() throws GNDBException;
	IHusbandryClassLister key(IHusbandryClass... objects);
	IHusbandryClassLister key(List<IHusbandryClass> objects);
	IHusbandryClassLister name(String... names);
}
