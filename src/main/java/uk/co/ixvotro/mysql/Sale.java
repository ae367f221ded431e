/*
 * A sale row read through the diary-entry machinery. It gives its date, the purchaser as text, and
 * the total price read through money from the columns named in KIND.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;

final class Sale extends DiaryEntry implements ISale {
	/**
	 * SaleLister is the lister this kind uses, and SaleItemLister resolves sale parents through
	 * it.
	 */
	static final Kind KIND = new Kind("sale", NotebookEntryType.SALE, Sale::new, SaleLister::new,
			"date", "purchaser", "totalPrice", "currency");

	private Sale(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public String getPurchaser() {
		return get("purchaser");
	}

	@Override
	public SimpleMoney getTotalPrice() {
		return money("totalPrice");
	}
}
