/*
 * Collects diary rows from the data store for a date range, filtering each kind of entry by key
 * sets that callers build with the selector methods before calling fetch. Each filter is null
 * (pass everything), a set of keys to pass, the shared empty NONE (pass nothing), or WITHOUT,
 * which holds only null and so passes only entries lacking that reference. fetch asks each kind's
 * lister in a fixed order (husbandry, groundwork, affliction events, weather, wildlife, purchases,
 * sales, journal), so rows come out grouped by kind, not sorted by date. Plant filtering combines
 * whole species with single varieties.
 */
package uk.co.ixvotro;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.fxbean.AfflictionBean;
import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.GroundworkActivityBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.HusbandryClassBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.JournalBean;
import uk.co.ixvotro.fxbean.LocationBean;
import uk.co.ixvotro.fxbean.ProductBrandBean;
import uk.co.ixvotro.fxbean.ProductCategoryBean;
import uk.co.ixvotro.fxbean.PurchaseBean;
import uk.co.ixvotro.fxbean.ReferenceBean;
import uk.co.ixvotro.fxbean.RetailerBean;
import uk.co.ixvotro.fxbean.SaleBean;
import uk.co.ixvotro.fxbean.WeatherBean;
import uk.co.ixvotro.fxbean.WeatherConditionBean;
import uk.co.ixvotro.fxbean.WildlifeBean;
import uk.co.ixvotro.fxbean.WildlifeSpeciesBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IJournal;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IProductLister;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ITrug;
import uk.co.ixvotro.spi.IWeather;
import uk.co.ixvotro.spi.IWildlife;
import uk.co.ixvotro.spi.TrugServer;

/**
 * The diary entries the selector asks for: the date range, then per kind of entry all, some or
 * none of its classes. A kind whose selection is never set is left out, except that plants,
 * locations and brands default to all; their "none" keeps the entries that have none.
 */
final class DiaryBeanLister {
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * fetch tests purchases against this instance by identity. An empty chosen list gives a
	 * different empty set through keys(), so purchases are then fetched but none pass.
	 */
	private static final Set<Integer> NONE = Collections.emptySet();
	/**
	 * has() looks up a null key for an entry with no reference, and this set contains only null,
	 * so only such entries pass.
	 */
	private static final Set<Integer> WITHOUT = Collections.singleton(null);

	private LocalDate fromDate;
	private LocalDate toDate;
	// key filters: null passes all, else the keys passed (a null key for "has none")
	private Set<Integer> husbandryClass = NONE;
	private Set<Integer> groundworkActivity = NONE;
	private Set<Integer> affliction = NONE;
	private Set<Integer> weatherCondition = NONE;
	private Set<Integer> wildlifeSpecies = NONE;
	private Set<Integer> retailer = NONE;
	private Set<Integer> productCategory = NONE;
	/** the products of the chosen brands; null for all */
	private IProductLister brandProducts;
	/**
	 * Sales and journal have no class filter: they are off unless switched on, and nothing
	 * switches them off again.
	 */
	private boolean sales;
	private boolean journal;
	/**
	 * Null until a catalogue entry is chosen, meaning every plant passes.
	 */
	private Set<Integer> plantSpecies;
	/**
	 * Only grows; allPlants and noPlants leave it as it is, and it matters only while plantSpecies
	 * is a set.
	 */
	private final Set<Integer> plantVariety = new HashSet<>();
	private Set<Integer> locations;

	/**
	 * Returns this so a toDate call can follow; toDate returns nothing and ends the chain.
	 */
	DiaryBeanLister fromDate(LocalDate fromDate) {
		this.fromDate = fromDate;
		return this;
	}

	void toDate(LocalDate toDate) {
		this.toDate = toDate;
	}

	void allHusbandryClass() {
		husbandryClass = null;
	}

	void husbandryClass(List<HusbandryClassBean> chosen) {
		husbandryClass = keys(chosen);
	}

	void allGroundworkActivity() {
		groundworkActivity = null;
	}

	void groundworkActivity(List<GroundworkActivityBean> chosen) {
		groundworkActivity = keys(chosen);
	}

	void allAffliction() {
		affliction = null;
	}

	void affliction(List<AfflictionBean> chosen) {
		affliction = keys(chosen);
	}

	void allWeatherCondition() {
		weatherCondition = null;
	}

	void weatherCondition(List<WeatherConditionBean> chosen) {
		weatherCondition = keys(chosen);
	}

	void allWildlife() {
		wildlifeSpecies = null;
	}

	void wildlifeSpecies(List<WildlifeSpeciesBean> chosen) {
		wildlifeSpecies = keys(chosen);
	}

	void allRetailers() {
		retailer = null;
	}

	void retailer(List<RetailerBean> chosen) {
		retailer = keys(chosen);
	}

	void allProductCategories() {
		productCategory = null;
	}

	void productCategory(List<ProductCategoryBean> chosen) {
		productCategory = keys(chosen);
	}

	void allProductBrands() {
		brandProducts = null;
	}

	void noProductBrands() {
		// The lister is only set up here; it is fetched in fetch(), and only if purchases are
		// listed.
		brandProducts = trug().getProductLister().productBrandRequireNull(true);
	}

	void productBrand(List<ProductBrandBean> chosen) {
		brandProducts = trug().getProductLister().productBrand(chosen.stream().map(ProductBrandBean::getItem).toList());
	}

	void allSales() {
		sales = true;
	}

	void allJournal() {
		journal = true;
	}

	void allPlants() {
		plantSpecies = null;
	}

	/** A species with all its varieties, or one variety. */
	void plantCatalogue(PlantCatalogueBean pcb) {
		// The first choice replaces the all-plants null with an empty set, so later choices add up
		// instead of widening to everything.
		if (plantSpecies == null) {
			plantSpecies = new HashSet<>();
		}
		// For example, choosing species 5 and then variety 12 of species 7 passes every species-5
		// entry but only variety-12 entries of species 7.
		if (pcb.getPlantVariety() == null) {
			plantSpecies.add(pcb.getPlantSpecies().getKey());
		} else {
			plantVariety.add(pcb.getPlantVariety().getKey());
		}
	}

	void noPlants() {
		plantSpecies = WITHOUT;
	}

	void allLocations() {
		locations = null;
	}

	void locations(List<LocationBean> chosen) {
		locations = keys(chosen);
	}

	void noLocations() {
		locations = WITHOUT;
	}

	/**
	 * Purchase and sale rows are each followed by their items that pass; one with no item passing is
	 * left out, unless it has no items at all.
	 */
	List<DiaryBean> fetch() {
		final List<DiaryBean> diary = new ArrayList<>();
		final ITrug trug = trug();
		try {
			for (IHusbandry e : trug.getHusbandryLister().fromDate(fromDate).toDate(toDate).fetch()) {
				// An entry is kept only if its class, plant and location filters all pass.
				if (has(husbandryClass, e.getHusbandryClass()) && plant(e.getPlantSpecies(), e.getPlantVariety())
						&& has(locations, e.getLocation())) {
					diary.add(DiaryBean.from(new HusbandryBean(e)));
				}
			}
			for (IGroundwork e : trug.getGroundworkLister().fromDate(fromDate).toDate(toDate).fetch()) {
				if (has(groundworkActivity, e.getGroundworkActivity()) && plant(e.getPlantSpecies(), e.getPlantVariety())
						&& has(locations, e.getLocation())) {
					diary.add(DiaryBean.from(new GroundworkBean(e)));
				}
			}
			for (IAfflictionEvent e : trug.getAfflictionEventLister().fromDate(fromDate).toDate(toDate).fetch()) {
				if (has(affliction, e.getAffliction()) && plant(e.getPlantSpecies(), e.getPlantVariety())
						&& has(locations, e.getLocation())) {
					diary.add(DiaryBean.from(new AfflictionEventBean(e)));
				}
			}
			// Weather has a condition filter only, with no plant or location test.
			for (IWeather e : trug.getWeatherLister().fromDate(fromDate).toDate(toDate).fetch()) {
				if (has(weatherCondition, e.getWeatherCondition())) {
					diary.add(DiaryBean.from(new WeatherBean(e)));
				}
			}
			for (IWildlife e : trug.getWildlifeLister().fromDate(fromDate).toDate(toDate).fetch()) {
				if (has(wildlifeSpecies, e.getWildlifeSpecies()) && has(locations, e.getLocation())) {
					diary.add(DiaryBean.from(new WildlifeBean(e)));
				}
			}
			// Purchases are skipped unless both retailer and category selections have been set.
			if (retailer != NONE && productCategory != NONE) {
				// The allowed product keys are worked out once for all purchases; null when no
				// brand limit is set.
				final Set<Integer> products = brandProducts == null ? null
						: brandProducts.fetch().stream().map(IProduct::getKey).collect(Collectors.toSet());
				for (IPurchase e : trug.getPurchaseLister().fromDate(fromDate).toDate(toDate).fetch()) {
					if (has(retailer, e.getRetailer())) {
						final PurchaseBean pb = new PurchaseBean(e);
						// The purchase row goes in only with the items that pass, by the rule in
						// group().
						group(diary, pb, pb.getPurchaseItem(), i -> product(products, i.getItem().getProduct()));
					}
				}
			}
			// Sales are filtered only through their items' plants.
			if (sales) {
				for (ISale e : trug.getSaleLister().fromDate(fromDate).toDate(toDate).fetch()) {
					final SaleBean sb = new SaleBean(e);
					group(diary, sb, sb.getSaleItem(), i -> plant(i.getItem().getPlantSpecies(), i.getItem().getPlantVariety()));
				}
			}
			// Journal entries pass on date alone.
			if (journal) {
				for (IJournal e : trug.getJournalLister().fromDate(fromDate).toDate(toDate).fetch()) {
					diary.add(DiaryBean.from(new JournalBean(e)));
				}
			}
		} catch (GNDBException e) {
			PanicHandler.panic(e);
		}
		LOGGER.debug("fetch(): {} entries", diary.size());
		return diary;
	}

	private static ITrug trug() {
		return TrugServer.getTrugServer().getTrug();
	}

	private static Set<Integer> keys(List<? extends ReferenceBean<?>> chosen) {
		return chosen.stream().map(ReferenceBean::getKey).collect(Collectors.toSet());
	}

	private static boolean has(Set<Integer> keys, INotebookEntry entry) {
		// A null set passes all. Otherwise the entry's key, or null for a missing entry, must be
		// in the set: with locations = {3}, an entry at location 3 passes and one with no location
		// fails, unless the set is WITHOUT.
		return keys == null || keys.contains(entry == null ? null : entry.getKey());
	}

	private boolean plant(IPlantSpecies species, IPlantVariety variety) {
		// Passes when the species filter passes or the exact variety was chosen; with plantSpecies
		// = WITHOUT an entry with no species passes too.
		return has(plantSpecies, species) || variety != null && plantVariety.contains(variety.getKey());
	}

	private boolean product(Set<Integer> products, IProduct product) {
		// An item must pass category, brand and plant filters. A product with no plant tests
		// plant(null, null), which passes only while plantSpecies is null or WITHOUT, so choosing
		// species hides non-plant products.
		return has(productCategory, product.getProductCategory()) && has(products, product)
				&& plant(product.getPlantSpecies(), product.getPlantVariety());
	}

	private static <T extends INotebookBean> void group(List<DiaryBean> diary, INotebookBean head, List<T> items,
			Predicate<T> keep) {
		final List<T> kept = items.stream().filter(keep).toList();
		// For example, a purchase with three items of which none pass is left out, one with one
		// passing item gives two rows, and one with no items gives its head row alone.
		if (!kept.isEmpty() || items.isEmpty()) {
			diary.add(DiaryBean.from(head));
			kept.forEach(i -> diary.add(DiaryBean.from(i)));
		}
	}
}
