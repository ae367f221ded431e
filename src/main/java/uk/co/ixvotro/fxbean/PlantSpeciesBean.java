/*
 * Exposes plant species as reference beans from a shared cache loaded through the trug's plant
 * species lister, with the common name used as the bean's name.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPlantSpecies;

public final class PlantSpeciesBean extends ReferenceBean<IPlantSpecies> {
	private static final Cache<IPlantSpecies, PlantSpeciesBean> CACHE = new Cache<>(PlantSpeciesBean::new, t -> t.getPlantSpeciesLister().fetch());

	private PlantSpeciesBean(IPlantSpecies item) {
		// The common name is passed as the name, so getCommonName reads it back from the inherited
		// name property.
		super(item, item.getCommonName(), item.getDescription());
	}

	public static ObservableList<PlantSpeciesBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	/** Fetches the species again. */
	public static void forceLoad() throws GNDBException {
		CACHE.load();
	}

	public static PlantSpeciesBean of(IPlantSpecies entry) {
		return CACHE.of(entry);
	}

	public String getCommonName() {
		return name.get();
	}
}
