/*
 * Holds one product row. Named reads the id from productId, the timestamps, name and description,
 * while the four reference ids and both name details are kept in one ordered map. The getters turn
 * those ids into objects from the MySQLCache caches, and columns() replaces Named's two-column map
 * with a copy of the whole one.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IProductCategory;

final class Product extends Named implements IProduct {
	private final Map<String, Object> columns = new LinkedHashMap<>();

	Product(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "product", comments);
		for (String column : List.of("productCategoryId", "productBrandId", "plantSpeciesId", "plantVarietyId")) {
			columns.put(column, Store.integer(rs, column));
		}
		columns.put("name", getName());
		columns.put("nameDetail_1", rs.getString("nameDetail_1"));
		columns.put("nameDetail_2", rs.getString("nameDetail_2"));
		columns.put("description", getDescription());
	}

	@Override
	public IProductCategory getProductCategory() {
		return MySQLCache.cacheProductCategory.get(columns.get("productCategoryId"));
	}

	@Override
	public IPlantSpecies getPlantSpecies() {
		return MySQLCache.cachePlantSpecies.get(columns.get("plantSpeciesId"));
	}

	@Override
	public IPlantVariety getPlantVariety() {
		return MySQLCache.cachePlantVariety.get(columns.get("plantVarietyId"));
	}

	@Override
	Map<String, Object> columns() {
		// A copy, so a caller changing it cannot alter this product.
		return new LinkedHashMap<>(columns);
	}
}
