/*
 * Wraps product category entries as named beans held one per key in a shared cache: fetchAll lists
 * them all, fetching only once, and of maps one entry to its bean, or to null for a null entry.
 * Each bean also carries the category's plant-like flag as a property for table cells.
 */
package uk.co.ixvotro.fxbean;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IProductCategory;

public final class ProductCategoryBean extends NamedBean<IProductCategory> {
	private static final Cache<IProductCategory, ProductCategoryBean> CACHE = new Cache<>(ProductCategoryBean::new, t -> t.getProductCategoryLister().fetch());
	private final BooleanProperty plantLike;

	private ProductCategoryBean(IProductCategory item) {
		super(item, item.getName(), item.getDescription());
		// Copied once from the item; setting the property later changes neither the item nor what
		// isPlantLike() returns.
		plantLike = new SimpleBooleanProperty(item.isPlantLike());
	}

	public static ObservableList<ProductCategoryBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static ProductCategoryBean of(IProductCategory entry) {
		return CACHE.of(entry);
	}

	/** Products of a plant-like category (seeds, plants) name a plant species. */
	public boolean isPlantLike() {
		return getItem().isPlantLike();
	}

	/** A BooleanProperty, the one kind a CheckBoxTableCell shows. */
	public BooleanProperty plantLikeProperty() {
		return plantLike;
	}
}
