/*
 * Filter methods return the lister itself, so they chain before fetch(); each related type has
 * both a varargs and a List overload.
 */
package uk.co.ixvotro.spi;

import java.util.List;

/**
 * Lists all objects of type {@link IProduct}.
 * Use embedded methods to filter the selection.
 * @see ITrug#getProductLister()
 *
 */
public interface IProductLister {
	List<IProduct> fetch() throws GNDBException;
	IProductLister product(IProduct... objects);
	IProductLister product(List<IProduct> objects);
	IProductLister plantSpecies(IPlantSpecies... objects);
	IProductLister plantSpecies(List<IPlantSpecies> objects);
	IProductLister productBrand(IProductBrand... objects);
	IProductLister productBrand(List<IProductBrand> objects);
	IProductLister plantVariety(IPlantVariety... objects);
	IProductLister plantVariety(List<IPlantVariety> objects);
	IProductLister productCategory(IProductCategory... objects);
	IProductLister productCategory(List<IProductCategory> objects);
	/**
	 * Name filtering takes three strings in one call rather than a varargs list, unlike the
	 * category and husbandry class listers.
	 */
	IProductLister name(String name, String nameDetail1, String nameDetail2);
	/**
	 * The three RequireNull flags each take a boolean and are kept apart from the brand, species
	 * and variety object filters.
	 */
	IProductLister productBrandRequireNull(boolean b);
	IProductLister plantSpeciesRequireNull(boolean b);
	IProductLister plantVarietyRequireNull(boolean b);
}
