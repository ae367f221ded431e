/*
 * Lists sales with the generic diary lister, adding no filters or reference loads.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ISaleLister;

final class SaleLister extends DiaryLister<ISale, SaleLister> implements ISaleLister {
	SaleLister() {
		super(Sale.KIND);
	}
}
