/*
 * Lists retailer-product links from their cache, which is loaded in key order with no comments.
 * Links are filtered in memory by link, product or retailer. Filters of different kinds must all
 * pass, while several entries given to one kind are alternatives.
 */
package uk.co.ixvotro.mysql;

import java.util.Arrays;
import java.util.List;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.IRetailerHasProduct;
import uk.co.ixvotro.spi.IRetailerHasProductLister;

final class RetailerHasProductLister extends ReferenceLister<IRetailerHasProduct> implements IRetailerHasProductLister {
	RetailerHasProductLister() {
		// The null comment type makes load skip the comment query.
		super("RetailerHasProduct", "retailerHasProductId", null, MySQLCache.cacheRetailerHasProduct,
				() -> MySQLCache.invalidRetailerHasProduct, b -> MySQLCache.invalidRetailerHasProduct = b, RetailerHasProduct::new);
	}

	@Override
	void load() throws GNDBException {
		// Retailers and products load first, so every listed link can resolve its getters from the
		// caches.
		new RetailerLister().load();
		new ProductLister().load();
		super.load();
	}

	@Override
	public IRetailerHasProductLister retailerHasProduct(IRetailerHasProduct... objects) {
		return retailerHasProduct(Arrays.asList(objects));
	}

	@Override
	public IRetailerHasProductLister retailerHasProduct(List<IRetailerHasProduct> objects) {
		// A null column filters on the link's own key.
		filter(null, objects);
		return this;
	}

	@Override
	public IRetailerHasProductLister product(IProduct... objects) {
		return product(Arrays.asList(objects));
	}

	@Override
	public IRetailerHasProductLister product(List<IProduct> objects) {
		// Keeps links whose productId equals the key of any given product. Null entries are
		// dropped, and an empty list adds no filter.
		filter("productId", objects);
		return this;
	}

	@Override
	public IRetailerHasProductLister retailer(IRetailer... objects) {
		return retailer(Arrays.asList(objects));
	}

	@Override
	public IRetailerHasProductLister retailer(List<IRetailer> objects) {
		filter("retailerId", objects);
		return this;
	}
}
