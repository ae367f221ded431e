/*
 * Only fetches retailers; it offers no filters.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IRetailerLister {
	List<IRetailer> fetch() throws GNDBException;
}
