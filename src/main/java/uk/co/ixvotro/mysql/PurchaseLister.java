/*
 * Lists purchases with the generic diary lister. Its one extra step loads the retailer cache, so
 * getRetailer can resolve each purchase's retailerId.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IPurchaseLister;

final class PurchaseLister extends DiaryLister<IPurchase, PurchaseLister> implements IPurchaseLister {
	PurchaseLister() {
		super(Purchase.KIND);
	}

	@Override
	void references() throws GNDBException {
		new RetailerLister().load();
	}
}
