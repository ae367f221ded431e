/*
 * A combo box listing every husbandry class bean, starting on the given one or on none.
 */
package uk.co.ixvotro;

import uk.co.ixvotro.fxbean.HusbandryClassBean;

public final class HusbandryClassCombo extends BeanCombo<HusbandryClassBean> {

	public HusbandryClassCombo() {
		this(null);
	}

	public HusbandryClassCombo(HusbandryClassBean initial) {
		super(HusbandryClassBean::fetchAll, initial);
	}
}
