/*
 * Wraps wildlife species entries as named beans held one per key in a shared cache: fetchAll lists
 * every species, fetching only once, and of maps one entry to its bean, or to null for null.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IWildlifeSpecies;

public final class WildlifeSpeciesBean extends NamedBean<IWildlifeSpecies> {
	private static final Cache<IWildlifeSpecies, WildlifeSpeciesBean> CACHE = new Cache<>(WildlifeSpeciesBean::new, t -> t.getWildlifeSpeciesLister().fetch());

	private WildlifeSpeciesBean(IWildlifeSpecies item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<WildlifeSpeciesBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static WildlifeSpeciesBean of(IWildlifeSpecies entry) {
		return CACHE.of(entry);
	}
}
