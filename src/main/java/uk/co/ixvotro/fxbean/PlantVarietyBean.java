/*
 * Exposes the plant varieties of every species as reference beans from a shared cache loaded
 * through the trug's plant variety lister, named by their common name.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPlantVariety;

public final class PlantVarietyBean extends ReferenceBean<IPlantVariety> {
	private static final Cache<IPlantVariety, PlantVarietyBean> CACHE = new Cache<>(PlantVarietyBean::new, t -> t.getPlantVarietyLister().fetch());

	private PlantVarietyBean(IPlantVariety item) {
		super(item, item.getCommonName(), item.getDescription());
	}

	/** The varieties of all species. */
	public static ObservableList<PlantVarietyBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	/** Fetches the varieties again. */
	public static void forceLoad() throws GNDBException {
		CACHE.load();
	}

	public static PlantVarietyBean of(IPlantVariety entry) {
		return CACHE.of(entry);
	}

	public String getCommonName() {
		return name.get();
	}

	public PlantSpeciesBean getPlantSpecies() {
		// The stored species is turned into its bean through PlantSpeciesBean.of, the same path
		// the diary beans' read methods use.
		return PlantSpeciesBean.of(getItem().getPlantSpecies());
	}
}
