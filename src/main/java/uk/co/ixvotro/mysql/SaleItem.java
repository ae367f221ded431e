/*
 * One line of a sale: a plant species or variety, a quantity kept as text, and an item price read
 * through money. Its parent sale is set by SaleItemLister.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;

final class SaleItem extends DiaryEntry implements ISaleItem {
	static final Kind KIND = new Kind("saleitem", NotebookEntryType.SALEITEM, SaleItem::new, SaleItemLister::new,
			"saleId", "plantSpeciesId", "plantVarietyId", "quantity", "itemPrice", "currency");

	private SaleItem(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public ISale getSale() {
		// The cast holds because SaleItemLister takes the parent from SaleLister, through saleId.
		return (ISale) parent;
	}

	@Override
	public IPlantSpecies getPlantSpecies() {
		// Resolved from the species cache, which SaleItemLister.references loads together with the
		// variety cache.
		return MySQLCache.cachePlantSpecies.get(get("plantSpeciesId"));
	}

	@Override
	public IPlantVariety getPlantVariety() {
		return MySQLCache.cachePlantVariety.get(get("plantVarietyId"));
	}

	@Override
	public String getQuantity() {
		return get("quantity");
	}

	@Override
	public SimpleMoney getItemPrice() {
		return money("itemPrice");
	}
}
