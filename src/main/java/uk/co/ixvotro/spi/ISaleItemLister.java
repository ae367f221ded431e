/*
 * Fetches sale items; sale narrows them to the given sales.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface ISaleItemLister {
	List<ISaleItem> fetch() throws GNDBException;
	ISaleItemLister sale(ISale... sales);
}
