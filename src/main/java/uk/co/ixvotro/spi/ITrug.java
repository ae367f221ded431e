/*
 * Declares the notebook's service entry point: identity and connection metadata, availability and
 * lifecycle calls, then one factory trio per stored type, ending with Json export and import. Each
 * trio is a lister for querying, a builder with no argument, and a builder taking an existing
 * instance of that type. Listers and builders are chained through their own methods and finished
 * with fetch() or save(), as the husbandry class and retailer interfaces show, and those calls may
 * throw GNDBException.
 */
package uk.co.ixvotro.spi;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * Provides Listers and Builders for each type held in the notebook.
 */
public interface ITrug {
	String getName();
	String getServiceType();
	/**
	 * Returns server settings as a map from a String key to one Properties object each.
	 */
	Map<String, Properties> getServers();
	/**
	 * Takes the same Preferences type that toJson and fromJson read their location from, and can
	 * throw GNDBException rather than returning false.
	 */
	boolean isAvailable(Preferences preferences) throws GNDBException;
	/**
	 * Declares no checked exception, unlike the availability and emptiness checks around it.
	 */
	void close();
	boolean isDatabaseEmpty() throws GNDBException;
	
	
	/**
	 * From here each type follows the same pattern, so a new stored type needs a lister getter and
	 * both builder overloads in this same shape.
	 */
	IProductCategoryLister getProductCategoryLister();
	IProductCategoryBuilder getProductCategoryBuilder();
	IProductCategoryBuilder getProductCategoryBuilder(IProductCategory accessor);

	IShoppingListLister getShoppingListLister();
	IShoppingListBuilder getShoppingListBuilder();
	IShoppingListBuilder getShoppingListBuilder(IShoppingList accessor);

	IPurchaseItemLister getPurchaseItemLister();
	IPurchaseItemBuilder getPurchaseItemBuilder();
	IPurchaseItemBuilder getPurchaseItemBuilder(IPurchaseItem accessor);

	IWildlifeSpeciesLister getWildlifeSpeciesLister();
	IWildlifeSpeciesBuilder getWildlifeSpeciesBuilder();
	IWildlifeSpeciesBuilder getWildlifeSpeciesBuilder(IWildlifeSpecies accessor);

	IGroundworkActivityLister getGroundworkActivityLister();
	IGroundworkActivityBuilder getGroundworkActivityBuilder();
	IGroundworkActivityBuilder getGroundworkActivityBuilder(IGroundworkActivity accessor);

	IGroundworkLister getGroundworkLister();
	IGroundworkBuilder getGroundworkBuilder();
	IGroundworkBuilder getGroundworkBuilder(IGroundwork accessor);

	IAfflictionClassLister getAfflictionClassLister();
	IAfflictionClassBuilder getAfflictionClassBuilder();
	IAfflictionClassBuilder getAfflictionClassBuilder(IAfflictionClass accessor);

	IWeatherLister getWeatherLister();
	IWeatherBuilder getWeatherBuilder();
	IWeatherBuilder getWeatherBuilder(IWeather accessor);

	/**
	 * The retailer-product link type has its own lister, filterable by link, product or retailer.
	 */
	IRetailerHasProductLister getRetailerHasProductLister();
	IRetailerHasProductBuilder getRetailerHasProductBuilder();
	IRetailerHasProductBuilder getRetailerHasProductBuilder(IRetailerHasProduct accessor);

	IProductBrandLister getProductBrandLister();
	IProductBrandBuilder getProductBrandBuilder();
	IProductBrandBuilder getProductBrandBuilder(IProductBrand accessor);

	/**
	 * IHusbandryClassBuilder names getHusbandryClassBuilder() as the way to obtain one; that
	 * builder can also carry ancestor and descendant notebook entries.
	 */
	IHusbandryClassLister getHusbandryClassLister();
	IHusbandryClassBuilder getHusbandryClassBuilder();
	IHusbandryClassBuilder getHusbandryClassBuilder(IHusbandryClass accessor);

	IAfflictionLister getAfflictionLister();
	IAfflictionBuilder getAfflictionBuilder();
	IAfflictionBuilder getAfflictionBuilder(IAffliction accessor);

	IWildlifeLister getWildlifeLister();
	IWildlifeBuilder getWildlifeBuilder();
	IWildlifeBuilder getWildlifeBuilder(IWildlife accessor);

	IProductLister getProductLister();
	IProductBuilder getProductBuilder();
	IProductBuilder getProductBuilder(IProduct accessor);

	IReminderLister getReminderLister();
	IReminderBuilder getReminderBuilder();
	IReminderBuilder getReminderBuilder(IReminder accessor);

	/**
	 * Retailer builders carry contact fields and an own-brand flag as well as comments, ancestors
	 * and descendants.
	 */
	IRetailerLister getRetailerLister();
	IRetailerBuilder getRetailerBuilder();
	IRetailerBuilder getRetailerBuilder(IRetailer accessor);

	IPurchaseLister getPurchaseLister();
	IPurchaseBuilder getPurchaseBuilder();
	IPurchaseBuilder getPurchaseBuilder(IPurchase accessor);

	/**
	 * Plant variety is the only type with extra builder overloads: one takes a plant species, one
	 * a species and an existing variety, besides the usual pair.
	 */
	IPlantVarietyLister getPlantVarietyLister();
	IPlantVarietyBuilder getPlantVarietyBuilder();
	IPlantVarietyBuilder getPlantVarietyBuilder(IPlantVariety accessor);
	IPlantVarietyBuilder getPlantVarietyBuilder(IPlantSpecies restrictingPlantSpecies);
	IPlantVarietyBuilder getPlantVarietyBuilder(IPlantSpecies restrictingPlantSpecies, IPlantVariety personalisingAccessor);

	IAfflictionEventLister getAfflictionEventLister();
	IAfflictionEventBuilder getAfflictionEventBuilder();
	IAfflictionEventBuilder getAfflictionEventBuilder(IAfflictionEvent accessor);

	IPlantNoteLister getPlantNoteLister();
	IPlantNoteBuilder getPlantNoteBuilder();
	IPlantNoteBuilder getPlantNoteBuilder(IPlantNote accessor);

	IHusbandryLister getHusbandryLister();
	IHusbandryBuilder getHusbandryBuilder();
	IHusbandryBuilder getHusbandryBuilder(IHusbandry accessor);

	IToDoListLister getToDoListLister();
	IToDoListBuilder getToDoListBuilder();
	IToDoListBuilder getToDoListBuilder(IToDoList accessor);

	IWeatherConditionLister getWeatherConditionLister();
	IWeatherConditionBuilder getWeatherConditionBuilder();
	IWeatherConditionBuilder getWeatherConditionBuilder(IWeatherCondition accessor);

	IPlantSpeciesLister getPlantSpeciesLister();
	IPlantSpeciesBuilder getPlantSpeciesBuilder();
	IPlantSpeciesBuilder getPlantSpeciesBuilder(IPlantSpecies accessor);

	ISaleLister getSaleLister();
	ISaleBuilder getSaleBuilder();
	ISaleBuilder getSaleBuilder(ISale accessor);

	ISaleItemLister getSaleItemLister();
	ISaleItemBuilder getSaleItemBuilder();
	ISaleItemBuilder getSaleItemBuilder(ISaleItem accessor);

	ILocationLister getLocationLister();
	ILocationBuilder getLocationBuilder();
	ILocationBuilder getLocationBuilder(ILocation accessor);

	IJournalLister getJournalLister();
	IJournalBuilder getJournalBuilder();
	IJournalBuilder getJournalBuilder(IJournal accessor);
	
	IReviewLister getReviewLister();
	IReviewBuilder getReviewBuilder();
	IReviewBuilder getReviewBuilder(IReview accessor);
	
	/**
	 * The crop rotation group, cropping plan and cropping actual types each follow the usual
	 * three-method pattern.
	 */
	ICropRotationGroupLister getCropRotationGroupLister();
	ICropRotationGroupBuilder getCropRotationGroupBuilder();
	ICropRotationGroupBuilder getCropRotationGroupBuilder(ICropRotationGroup accessor);
	
	ICroppingPlanLister getCroppingPlanLister();
	ICroppingPlanBuilder getCroppingPlanBuilder();
	ICroppingPlanBuilder getCroppingPlanBuilder(ICroppingPlan accessor);
	
	/**
	 * Cropping actual is the last trio; the Json export and import that follow share the
	 * Preferences argument with isAvailable.
	 */
	ICroppingActualLister getCroppingActualLister();
	ICroppingActualBuilder getCroppingActualBuilder();
	ICroppingActualBuilder getCroppingActualBuilder(ICroppingActual accessor);
	
	/**
	 * Writes the notebook content out as Json, using the location given in the preferences.
	 */
	void toJson(Preferences preferences) throws IOException, GNDBException;

	/**
	 * Reads the notebook content in from Json, using the location given in the preferences.
	 */
	void fromJson(Preferences preferences) throws IOException, GNDBException;
}
