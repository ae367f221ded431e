/*
 * Product brand lister: ReferenceLister over MySQLCache's brand cache and invalid flag, ordered by
 * lower-cased name.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IProductBrand;
import uk.co.ixvotro.spi.IProductBrandLister;

final class ProductBrandLister extends ReferenceLister<IProductBrand> implements IProductBrandLister {
	ProductBrandLister() {
		super("ProductBrand", "lower(name)", null, MySQLCache.cacheProductBrand,
				() -> MySQLCache.invalidProductBrand, b -> MySQLCache.invalidProductBrand = b, ProductBrand::new);
	}
}
