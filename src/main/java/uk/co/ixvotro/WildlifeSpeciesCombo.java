/*
 * A BeanCombo filled from WildlifeSpeciesBean.fetchAll; the no-argument form starts with no
 * initial selection.
 */
package uk.co.ixvotro;

import uk.co.ixvotro.fxbean.WildlifeSpeciesBean;

public final class WildlifeSpeciesCombo extends BeanCombo<WildlifeSpeciesBean> {

	public WildlifeSpeciesCombo() {
		this(null);
	}

	public WildlifeSpeciesCombo(WildlifeSpeciesBean initial) {
		super(WildlifeSpeciesBean::fetchAll, initial);
	}
}
