/*
 * Only fetches locations; it offers no filters.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface ILocationLister {
	List<ILocation> fetch() throws GNDBException;
}
