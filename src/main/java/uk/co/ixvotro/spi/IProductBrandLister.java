/*
 * Only fetches product brands; it offers no filters.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IProductBrandLister {
	List<IProductBrand> fetch() throws GNDBException;
}
