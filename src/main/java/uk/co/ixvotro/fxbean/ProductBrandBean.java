/*
 * Wraps product brand entries as read-only named beans held one per key in a shared cache;
 * fetchAll lists every brand from the connected trug, fetching only once.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IProductBrand;

public final class ProductBrandBean extends NamedBean<IProductBrand> {
	private static final Cache<IProductBrand, ProductBrandBean> CACHE = new Cache<>(ProductBrandBean::new, t -> t.getProductBrandLister().fetch());

	private ProductBrandBean(IProductBrand item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<ProductBrandBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}
}
