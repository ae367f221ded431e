/*
 * Declares a chainable query over retailer-to-product links, filterable by the link itself, by
 * product or by retailer, each in varargs and List form, ending in fetch().
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IRetailerHasProductLister {
	List<IRetailerHasProduct> fetch() throws GNDBException;
	IRetailerHasProductLister retailerHasProduct(IRetailerHasProduct... objects);
	IRetailerHasProductLister retailerHasProduct(List<IRetailerHasProduct> objects);
	IRetailerHasProductLister product(IProduct... objects);
	IRetailerHasProductLister product(List<IProduct> objects);
	IRetailerHasProductLister retailer(IRetailer... objects);
	IRetailerHasProductLister retailer(List<IRetailer> objects);
}
