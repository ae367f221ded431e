/*
 * Holds the reference rows in static maps from key to object, one map for each reference type,
 * shared by every lister and builder in the package. The reference-type maps are LinkedHashMaps,
 * so they return entries in the order they were put. Each has an invalid flag that starts true and
 * that its lister reads and sets through lambdas. Affliction has no invalid flag: HusbandryLister
 * fills its map with a fetch only when the map is empty. Crop rotation groups have an invalid flag
 * and, like afflictions, a complete flag.
 */
package uk.co.ixvotro.mysql;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IAfflictionClass;
import uk.co.ixvotro.spi.ICropRotationGroup;
import uk.co.ixvotro.spi.IGroundworkActivity;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IProductBrand;
import uk.co.ixvotro.spi.IProductCategory;
import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.IRetailerHasProduct;
import uk.co.ixvotro.spi.IWeatherCondition;
import uk.co.ixvotro.spi.IWildlifeSpecies;

/**
 * The rows of the reference tables, loaded once and shared by the listers and builders.
 */
final class MySQLCache {
	/**
	 * cacheAffliction and cacheCropRotationGroup are HashMaps, so iterating them follows no
	 * insertion order.
	 */
	static final Map<Integer, IAffliction> cacheAffliction = new HashMap<>();
	static boolean completeAffliction = false;

	static final Map<Integer, ICropRotationGroup> cacheCropRotationGroup = new HashMap<>();
	// true until the table has been loaded: CropRotationGroupLister loads only when this is set
	static boolean invalidCropRotationGroup = true;
	static boolean completeCropRotationGroup = false;

	// reference types
	static final Map<Integer, IAfflictionClass> cacheAfflictionClass = new LinkedHashMap<>();
	/**
	 * true until the table has been loaded; AfflictionClass and the types below follow the same
	 * rule as invalidCropRotationGroup.
	 */
	static boolean invalidAfflictionClass = true;
	static final Map<Integer, IPlantSpecies> cachePlantSpecies = new LinkedHashMap<>();
	static boolean invalidPlantSpecies = true;
	static final Map<Integer, IPlantVariety> cachePlantVariety = new LinkedHashMap<>();
	static boolean invalidPlantVariety = true;
	static final Map<Integer, ILocation> cacheLocation = new LinkedHashMap<>();
	static boolean invalidLocation = true;
	static final Map<Integer, IHusbandryClass> cacheHusbandryClass = new LinkedHashMap<>();
	static boolean invalidHusbandryClass = true;
	static final Map<Integer, IGroundworkActivity> cacheGroundworkActivity = new LinkedHashMap<>();
	static boolean invalidGroundworkActivity = true;
	static final Map<Integer, IWeatherCondition> cacheWeatherCondition = new LinkedHashMap<>();
	static boolean invalidWeatherCondition = true;
	static final Map<Integer, IWildlifeSpecies> cacheWildlifeSpecies = new LinkedHashMap<>();
	static boolean invalidWildlifeSpecies = true;
	static final Map<Integer, IRetailer> cacheRetailer = new LinkedHashMap<>();
	static boolean invalidRetailer = true;
	static final Map<Integer, IProductCategory> cacheProductCategory = new LinkedHashMap<>();
	static boolean invalidProductCategory = true;
	static final Map<Integer, IProductBrand> cacheProductBrand = new LinkedHashMap<>();
	static boolean invalidProductBrand = true;
	static final Map<Integer, IProduct> cacheProduct = new LinkedHashMap<>();
	static boolean invalidProduct = true;
	static final Map<Integer, IRetailerHasProduct> cacheRetailerHasProduct = new LinkedHashMap<>();
	static boolean invalidRetailerHasProduct = true;

	/**
	 * A private constructor means no instance can be made; all the state is static.
	 */
	private MySQLCache() {
	}
}
