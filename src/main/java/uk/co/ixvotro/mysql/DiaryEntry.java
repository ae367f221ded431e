package uk.co.ixvotro.mysql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;

/**
 * A diary row, or a reminder or to-do item: its stored columns by name, read and written alike by
 * DiaryLister and DiaryBuilder. References to reference types are looked up in MySQLCache.
 */
abstract class DiaryEntry extends Entry {

	/**
	 * What listers and builders know of a diary type: its table, its comment and storyline type
	 * (null for none), how a row becomes an entry, its lister, and its columns in table order.
	 */
	record Kind(String table, NotebookEntryType type, Maker maker, Supplier<DiaryLister<?, ?>> lister,
			String... columns) {
		/**
		 * The stored entry with the key.
		 */
		INotebookEntry find(int id) throws GNDBException {
			return lister.get().id(id).fetch().get(0);
		}
	}

	interface Maker {
		DiaryEntry make(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException;
	}

	private final Kind kind;
	private final Map<String, Object> columns = new LinkedHashMap<>();
	// the purchase, sale or husbandry an item belongs to, set by its lister
	INotebookEntry parent;

	DiaryEntry(Kind kind, ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(rs.getInt(kind.table() + "Id"), Store.time(rs, "lastUpdated"), Store.time(rs, "created"),
				comments.getOrDefault(rs.getInt(kind.table() + "Id"), List.of()));
		this.kind = kind;
		for (String column : kind.columns()) {
			Object value = rs.getObject(column);
			columns.put(column, value instanceof Date date ? date.toLocalDate() : value);
		}
	}

	@SuppressWarnings("unchecked")
	<T> T get(String column) {
		return (T) columns.get(column);
	}

	/**
	 * The amount in the column with the row's currency.
	 */
	SimpleMoney money(String column) {
		BigDecimal amount = get(column);
		return amount == null ? null : new SimpleMoney(Currency.getInstance((String) get("currency")), amount);
	}

	@Override
	String table() {
		return kind.table();
	}

	@Override
	Map<String, Object> columns() {
		return Collections.unmodifiableMap(columns);
	}
}
