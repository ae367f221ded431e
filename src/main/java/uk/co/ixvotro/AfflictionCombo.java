/*
 * A combo box listing every affliction bean, starting on the given one or on none.
 */
package uk.co.ixvotro;

import uk.co.ixvotro.fxbean.AfflictionBean;

public final class AfflictionCombo extends BeanCombo<AfflictionBean> {

	public AfflictionCombo() {
		this(null);
	}

	public AfflictionCombo(AfflictionBean initial) {
		super(AfflictionBean::fetchAll, initial);
	}
}
