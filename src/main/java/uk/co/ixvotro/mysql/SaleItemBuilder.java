/*
 * Sets sale item columns for the diary builder. The sale, plant species and plant variety are
 * stored as reference keys, the quantity as text, and the item price through money.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.spi.ISaleItemBuilder;
import uk.co.ixvotro.util.SimpleMoney;

final class SaleItemBuilder extends DiaryBuilder<ISaleItem, SaleItemBuilder> implements ISaleItemBuilder {
	SaleItemBuilder() {
		this(null);
	}

	SaleItemBuilder(ISaleItem accessor) {
		super(SaleItem.KIND, accessor);
	}

	@Override
	public SaleItemBuilder sale(ISale sale) {
		// This key is the one SaleItemLister filters on, and SaleBuilder.delete finds a sale's
		// items by it.
		return ref("saleId", sale);
	}

	@Override
	public SaleItemBuilder plantSpecies(IPlantSpecies plantSpecies) {
		return ref("plantSpeciesId", plantSpecies);
	}

	@Override
	public SaleItemBuilder plantVariety(IPlantVariety plantVariety) {
		return ref("plantVarietyId", plantVariety);
	}

	@Override
	public SaleItemBuilder quantity(String quantity) {
		return set("quantity", quantity);
	}

	@Override
	public SaleItemBuilder itemPrice(SimpleMoney itemPrice) {
		return money("itemPrice", itemPrice);
	}
}
