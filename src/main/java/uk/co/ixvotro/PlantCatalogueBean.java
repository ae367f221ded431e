/*
 * Builds the catalogue in two passes. Every species becomes a top-level entry in a LinkedHashMap
 * keyed by species, keeping fetch order. Then each variety is added as a child entry under its
 * species. A variety entry holds both beans, so getCommonName prefers the variety's name.
 */
package uk.co.ixvotro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.fxbean.PlantSpeciesBean;
import uk.co.ixvotro.fxbean.PlantVarietyBean;
import uk.co.ixvotro.spi.GNDBException;

/**
 * An entry of the plant catalogue: a species with its varieties, or one variety.
 */
final class PlantCatalogueBean {
	private final PlantSpeciesBean plantSpecies;
	private final PlantVarietyBean plantVariety;
	private final List<PlantCatalogueBean> varieties = new ArrayList<>();

	private PlantCatalogueBean(PlantSpeciesBean plantSpecies, PlantVarietyBean plantVariety) {
		this.plantSpecies = plantSpecies;
		this.plantVariety = plantVariety;
	}

	/**
	 * Every species, each with its varieties when withVarieties is set.
	 */
	static List<PlantCatalogueBean> getPlantCatalogue(boolean withVarieties) {
		final Map<PlantSpeciesBean, PlantCatalogueBean> catalogue = new LinkedHashMap<>();
		try {
			for (PlantSpeciesBean ps : PlantSpeciesBean.fetchAll()) {
				catalogue.put(ps, new PlantCatalogueBean(ps, null));
			}
			if (withVarieties) {
				for (PlantVarietyBean pv : PlantVarietyBean.fetchAll()) {
					// Variety entries never get children of their own, so the catalogue is at most
					// two levels deep.
					catalogue.get(pv.getPlantSpecies()).varieties.add(new PlantCatalogueBean(pv.getPlantSpecies(), pv));
				}
			}
		} catch (GNDBException e) {
			// Whatever was built before the failure is still returned, for example species without
			// some or all of their varieties.
			PanicHandler.panic(e);
		}
		return new ArrayList<>(catalogue.values());
	}

	String getCommonName() {
		return plantVariety == null ? plantSpecies.getCommonName() : plantVariety.getCommonName();
	}

	PlantSpeciesBean getPlantSpecies() {
		return plantSpecies;
	}

	/** null for a species */
	PlantVarietyBean getPlantVariety() {
		return plantVariety;
	}

	/**
	 * Returns the live list, not a copy. It is empty for a variety and when varieties were not
	 * fetched.
	 */
	List<PlantCatalogueBean> getVarieties() {
		return varieties;
	}
}
