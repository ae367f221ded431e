/*
 * A product brand is a plain Named row; its id comes from the column productbrandId, the table
 * name plus Id.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IProductBrand;

final class ProductBrand extends Named implements IProductBrand {
	ProductBrand(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs, "productbrand", comments);
	}
}
