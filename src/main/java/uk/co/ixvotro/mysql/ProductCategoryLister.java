/*
 * Product category lister over MySQLCache's category cache, ordered by lower-cased name. The
 * varargs key form forwards to the list form, and key and name pass their arguments to
 * ReferenceLister's filters and return this, so calls chain.
 */
package uk.co.ixvotro.mysql;

import java.util.Arrays;
import java.util.List;

import uk.co.ixvotro.spi.IProductCategory;
import uk.co.ixvotro.spi.IProductCategoryLister;

final class ProductCategoryLister extends ReferenceLister<IProductCategory> implements IProductCategoryLister {
	ProductCategoryLister() {
		super("ProductCategory", "lower(name)", null, MySQLCache.cacheProductCategory,
				() -> MySQLCache.invalidProductCategory, b -> MySQLCache.invalidProductCategory = b, ProductCategory::new);
	}

	@Override
	public IProductCategoryLister key(IProductCategory... objects) {
		return key(Arrays.asList(objects));
	}

	@Override
	public IProductCategoryLister key(List<IProductCategory> objects) {
		filter(null, objects);
		return this;
	}

	@Override
	public IProductCategoryLister name(String... names) {
		filterName(names);
		return this;
	}
}
