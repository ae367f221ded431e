/*
 * Product lister over MySQLCache's product cache, ordered by lower-cased name and then both name
 * details. Each selector hands its arguments to ReferenceLister's filter under the product column
 * it tests and returns this, so calls chain; the varargs forms forward to the list forms. load
 * fills the caches that products refer to before loading the products.
 */
package uk.co.ixvotro.mysql;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IProductBrand;
import uk.co.ixvotro.spi.IProductCategory;
import uk.co.ixvotro.spi.IProductLister;

/**
 * A RequireNull flag adds the products without that reference to the ones its filter selects.
 */
final class ProductLister extends ReferenceLister<IProduct> implements IProductLister {
	ProductLister() {
		super("Product", "lower(name), lower(nameDetail_1), lower(nameDetail_2)", null, MySQLCache.cacheProduct,
				() -> MySQLCache.invalidProduct, b -> MySQLCache.invalidProduct = b, Product::new);
	}

	@Override
	void load() throws GNDBException {
		// Categories, then varieties (whose load brings in species), then products, so Product's
		// getters find their references cached.
		new ProductCategoryLister().load();
		new PlantVarietyLister().load();
		super.load();
	}

	@Override
	public IProductLister product(IProduct... objects) {
		return product(Arrays.asList(objects));
	}

	@Override
	public IProductLister product(List<IProduct> objects) {
		filter(null, objects);
		return this;
	}

	@Override
	public IProductLister plantSpecies(IPlantSpecies... objects) {
		return plantSpecies(Arrays.asList(objects));
	}

	@Override
	public IProductLister plantSpecies(List<IPlantSpecies> objects) {
		filter("plantSpeciesId", objects);
		return this;
	}

	@Override
	public IProductLister productBrand(IProductBrand... objects) {
		return productBrand(Arrays.asList(objects));
	}

	@Override
	public IProductLister productBrand(List<IProductBrand> objects) {
		filter("productBrandId", objects);
		return this;
	}

	@Override
	public IProductLister plantVariety(IPlantVariety... objects) {
		return plantVariety(Arrays.asList(objects));
	}

	@Override
	public IProductLister plantVariety(List<IPlantVariety> objects) {
		filter("plantVarietyId", objects);
		return this;
	}

	@Override
	public IProductLister productCategory(IProductCategory... objects) {
		return productCategory(Arrays.asList(objects));
	}

	@Override
	public IProductLister productCategory(List<IProductCategory> objects) {
		filter("productCategoryId", objects);
		return this;
	}

	/**
	 * The whole name: the name and both details must equal the ones given, a null detail matching a null one.
	 */
	@Override
	public IProductLister name(String name, String nameDetail1, String nameDetail2) {
		// Arrays.asList is used because it allows nulls where List.of throws, so a null detail can
		// be matched. name("Compost", null, null) matches a product named Compost with both
		// details null, but not one with either detail set.
		filter("name", e -> {
			Map<String, Object> columns = ((Entry) e).columns();
			return Arrays.asList(columns.get("name"), columns.get("nameDetail_1"), columns.get("nameDetail_2"));
		}, List.of(Arrays.asList(name, nameDetail1, nameDetail2)));
		return this;
	}

	@Override
	public IProductLister productBrandRequireNull(boolean b) {
		return requireNull("productBrandId", b);
	}

	@Override
	public IProductLister plantSpeciesRequireNull(boolean b) {
		return requireNull("plantSpeciesId", b);
	}

	@Override
	public IProductLister plantVarietyRequireNull(boolean b) {
		return requireNull("plantVarietyId", b);
	}

	private IProductLister requireNull(String column, boolean b) {
		// false adds no filter and leaves the lister as it was.
		if (b) {
			// Collections.singleton(null) is a one-element set holding null, which Set.of and
			// List.of refuse; it matches products whose value for the column in columns() is null.
			filter(column, e -> ((Entry) e).columns().get(column), Collections.singleton(null));
		}
		return this;
	}
}
