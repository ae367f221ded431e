/*
 * Reads retailers into the retailer cache, ordered by lower-cased name, with the comments owned by
 * RETAILER entries. Filtering and fetch come from ReferenceLister.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.IRetailerLister;
import uk.co.ixvotro.spi.NotebookEntryType;

final class RetailerLister extends ReferenceLister<IRetailer> implements IRetailerLister {
	RetailerLister() {
		super("Retailer", "lower(name)", NotebookEntryType.RETAILER, MySQLCache.cacheRetailer,
				() -> MySQLCache.invalidRetailer, b -> MySQLCache.invalidRetailer = b, Retailer::new);
	}
}
