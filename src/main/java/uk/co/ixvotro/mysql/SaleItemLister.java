/*
 * Lists sale items, optionally only those of given sales. It loads the species and variety caches
 * first and resolves each row's sale parent through SaleLister.
 */
package uk.co.ixvotro.mysql;

import java.util.List;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.spi.ISaleItemLister;

final class SaleItemLister extends DiaryLister<ISaleItem, SaleItemLister> implements ISaleItemLister {
	SaleItemLister() {
		super(SaleItem.KIND);
	}

	@Override
	public SaleItemLister sale(ISale... sales) {
		return in("saleId", sales);
	}

	@Override
	void references() throws GNDBException {
		new PlantSpeciesLister().load();
		new PlantVarietyLister().load();
	}

	@Override
	void parents(List<DiaryEntry> rows) throws GNDBException {
		parentsFrom(rows, "saleId", new SaleLister());
	}
}
