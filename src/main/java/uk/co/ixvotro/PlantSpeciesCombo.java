/*
 * A BeanCombo offering every species from PlantSpeciesBean.fetchAll, optionally preselecting one.
 */
package uk.co.ixvotro;

import uk.co.ixvotro.fxbean.PlantSpeciesBean;

public final class PlantSpeciesCombo extends BeanCombo<PlantSpeciesBean> {

	public PlantSpeciesCombo() {
		this(null);
	}

	public PlantSpeciesCombo(PlantSpeciesBean initial) {
		super(PlantSpeciesBean::fetchAll, initial);
	}
}
