/*
 * Wraps retailer entries as named beans held one per key in a shared cache: fetchAll lists every
 * retailer, fetching only once, and of maps one entry to its bean, or to null for null.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IRetailer;

public final class RetailerBean extends NamedBean<IRetailer> {
	private static final Cache<IRetailer, RetailerBean> CACHE = new Cache<>(RetailerBean::new, t -> t.getRetailerLister().fetch());

	private RetailerBean(IRetailer item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<RetailerBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static RetailerBean of(IRetailer entry) {
		return CACHE.of(entry);
	}
}
