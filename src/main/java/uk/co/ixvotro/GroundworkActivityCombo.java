/*
 * A combo box listing every groundwork activity bean, starting on the given one or on none.
 */
package uk.co.ixvotro;

import uk.co.ixvotro.fxbean.GroundworkActivityBean;

public final class GroundworkActivityCombo extends BeanCombo<GroundworkActivityBean> {

	public GroundworkActivityCombo() {
		this(null);
	}

	public GroundworkActivityCombo(GroundworkActivityBean initial) {
		super(GroundworkActivityBean::fetchAll, initial);
	}
}
