package uk.co.ixvotro.fxbean;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ILocation;

/**
 * A place in the garden; locations form a tree through their parent location.
 */
public final class LocationBean extends NamedBean<ILocation> {
	private static final Cache<ILocation, LocationBean> CACHE = new Cache<>(LocationBean::new, t -> t.getLocationLister().fetch());

	private LocationBean(ILocation item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<LocationBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static LocationBean of(ILocation entry) {
		return CACHE.of(entry);
	}

	/** The locations with no parent. */
	public static ObservableList<LocationBean> fetchTop() throws GNDBException {
		return under(null);
	}

	/** The direct children of this location. */
	public ObservableList<LocationBean> getSubLocations() throws GNDBException {
		return under(this);
	}

	/** null for a top level location */
	public LocationBean getParentLocation() {
		return of(getItem().getParentLocation());
	}

	// one bean per key, so parents compare by identity
	private static ObservableList<LocationBean> under(LocationBean parent) throws GNDBException {
		return FXCollections.observableArrayList(fetchAll().stream().filter(l -> l.getParentLocation() == parent).toList());
	}
}
