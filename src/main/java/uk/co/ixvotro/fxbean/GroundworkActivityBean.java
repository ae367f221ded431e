/*
 * Exposes groundwork activities as named reference beans from a shared cache whose loader fetches
 * them with the trug's groundwork activity lister; fetchAll and of both delegate to it.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IGroundworkActivity;

public final class GroundworkActivityBean extends NamedBean<IGroundworkActivity> {
	private static final Cache<IGroundworkActivity, GroundworkActivityBean> CACHE = new Cache<>(GroundworkActivityBean::new, t -> t.getGroundworkActivityLister().fetch());

	private GroundworkActivityBean(IGroundworkActivity item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<GroundworkActivityBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static GroundworkActivityBean of(IGroundworkActivity entry) {
		return CACHE.of(entry);
	}
}
