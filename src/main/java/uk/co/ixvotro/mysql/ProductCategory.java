/*
 * A product category: a Named row plus the plantLike flag, which columns() appends after name and
 * description to the new map Named builds on each call, so the stored fields stay unchanged.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IProductCategory;

final class ProductCategory extends Named implements IProductCategory {
	private final boolean plantLike;

	ProductCategory(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "productcategory", comments);
		plantLike = rs.getBoolean("plantLike");
	}

	@Override
	public boolean isPlantLike() {
		return plantLike;
	}

	@Override
	Map<String, Object> columns() {
		Map<String, Object> columns = super.columns();
		columns.put("plantLike", plantLike);
		return columns;
	}
}
