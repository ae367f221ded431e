package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IProduct;

/**
 * A product as bought; plant species and variety are null unless its category is plant-like.
 * A product has no description.
 */
public final class ProductBean extends NamedBean<IProduct> {
	private static final Cache<IProduct, ProductBean> CACHE = new Cache<>(ProductBean::new, t -> t.getProductLister().fetch());

	private ProductBean(IProduct item) {
		super(item, item.getName(), null);
	}

	public static ObservableList<ProductBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static ProductBean of(IProduct entry) {
		return CACHE.of(entry);
	}

	public ProductCategoryBean getProductCategory() {
		return ProductCategoryBean.of(getItem().getProductCategory());
	}

	public PlantSpeciesBean getPlantSpecies() {
		return PlantSpeciesBean.of(getItem().getPlantSpecies());
	}

	public PlantVarietyBean getPlantVariety() {
		return PlantVarietyBean.of(getItem().getPlantVariety());
	}
}
