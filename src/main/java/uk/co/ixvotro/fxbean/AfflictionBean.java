/*
 * Wraps an IAffliction as a named bean carrying its name and description. Beans come only through
 * a static Cache built from the private constructor and a loader that calls
 * getAfflictionLister().fetch(); both fetchAll and of go through that cache.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAffliction;

public final class AfflictionBean extends NamedBean<IAffliction> {
	private static final Cache<IAffliction, AfflictionBean> CACHE = new Cache<>(AfflictionBean::new, t -> t.getAfflictionLister().fetch());

	private AfflictionBean(IAffliction item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<AfflictionBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static AfflictionBean of(IAffliction entry) {
		return CACHE.of(entry);
	}
}
