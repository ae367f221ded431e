/*
 * Declares a chainable product-category query: filter methods return the lister, and fetch()
 * returns a list.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IProductCategoryLister {
	List<IProductCategory> fetch() throws GNDBException;
	IProductCategoryLister key(IProductCategory... objects);
	IProductCategoryLister key(List<IProductCategory> objects);
	IProductCategoryLister name(String... names);
}
