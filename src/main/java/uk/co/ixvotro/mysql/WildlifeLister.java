/*
 * Lists wildlife entries through DiaryLister; references loads both lists the entries point at,
 * species first and then location.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IWildlife;
import uk.co.ixvotro.spi.IWildlifeLister;

final class WildlifeLister extends DiaryLister<IWildlife, WildlifeLister> implements IWildlifeLister {
	WildlifeLister() {
		super(Wildlife.KIND);
	}

	@Override
	void references() throws GNDBException {
		new WildlifeSpeciesLister().load();
		new LocationLister().load();
	}
}
