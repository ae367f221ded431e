/*
 * A BeanCombo filled from WeatherConditionBean.fetchAll; the no-argument form starts with no
 * initial selection.
 */
package uk.co.ixvotro;

import uk.co.ixvotro.fxbean.WeatherConditionBean;

public final class WeatherConditionCombo extends BeanCombo<WeatherConditionBean> {

	public WeatherConditionCombo() {
		this(null);
	}

	public WeatherConditionCombo(WeatherConditionBean initial) {
		super(WeatherConditionBean::fetchAll, initial);
	}
}
