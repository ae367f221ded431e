/*
 * A combo box listing every location bean, starting on the given one or on none.
 */
package uk.co.ixvotro;

import uk.co.ixvotro.fxbean.LocationBean;

public final class LocationCombo extends BeanCombo<LocationBean> {

	public LocationCombo() {
		this(null);
	}

	public LocationCombo(LocationBean initial) {
		super(LocationBean::fetchAll, initial);
	}
}
