/*
 * Edits a sale through the diary builder. delete first removes every item fetched for the stored
 * sale, each through its own builder, and only then the sale itself.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ISaleBuilder;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.util.SimpleMoney;

final class SaleBuilder extends DiaryBuilder<ISale, SaleBuilder> implements ISaleBuilder {
	SaleBuilder() {
		this(null);
	}

	SaleBuilder(ISale accessor) {
		super(Sale.KIND, accessor);
	}

	@Override
	public SaleBuilder date(LocalDate date) {
		return set("date", date);
	}

	@Override
	public SaleBuilder purchaser(String purchaser) {
		return set("purchaser", purchaser);
	}

	@Override
	public SaleBuilder totalPrice(SimpleMoney totalPrice) {
		return money("totalPrice", totalPrice);
	}

	/**
	 * Removes the sale with its items.
	 */
	@Override
	public void delete() throws GNDBException {
		for (ISaleItem item : new SaleItemLister().sale(stored()).fetch()) {
			// Each item is deleted through SaleItemBuilder, so the item's own deletion steps run.
			new SaleItemBuilder(item).delete();
		}
		super.delete();
	}
}
