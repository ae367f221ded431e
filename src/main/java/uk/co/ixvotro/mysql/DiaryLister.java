package uk.co.ixvotro.mysql;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonWriterFactory;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.NotebookEntryType;

/**
 * Lists the entries of a diary type from the database at each fetch, dated ones by date then key,
 * others by key, with their comments. The filters given apply to the next fetch only.
 */
abstract class DiaryLister<I extends INotebookEntry, L extends DiaryLister<I, L>> {
	private final DiaryEntry.Kind kind;
	private final List<String> conditions = new ArrayList<>();
	private final List<Object> params = new ArrayList<>();

	DiaryLister(DiaryEntry.Kind kind) {
		this.kind = kind;
	}

	@SuppressWarnings("unchecked")
	public List<I> fetch() throws GNDBException {
		references();
		NotebookEntryType type = kind.type();
		Map<Integer, List<IComment>> comments = type == null ? Map.of() : Store.comments(type);
		String sql = "select * from " + kind.table()
				+ (conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions))
				+ " order by " + (kind.columns()[0].equals("date") ? "date, " : "") + kind.table() + "Id";
		List<DiaryEntry> rows = Store.query(sql, rs -> kind.maker().make(rs, comments), params.toArray());
		conditions.clear();
		params.clear();
		parents(rows);
		return (List<I>) (List<?>) rows;
	}

	/**
	 * Loads the caches of the reference types the entries refer to.
	 */
	void references() throws GNDBException {
	}

	/**
	 * Sets the parent of each item.
	 */
	void parents(List<DiaryEntry> rows) throws GNDBException {
	}

	/**
	 * Sets each row's parent to the entry of lister whose key is in the row's column.
	 */
	static void parentsFrom(List<DiaryEntry> rows, String column, DiaryLister<?, ?> lister) throws GNDBException {
		Object[] keys = rows.stream().map(row -> row.columns().get(column)).filter(Objects::nonNull).distinct().toArray();
		if (keys.length == 0) {
			return;
		}
		Map<Object, INotebookEntry> byKey = new HashMap<>();
		for (INotebookEntry parent : lister.in(lister.kind.table() + "Id", keys).fetch()) {
			byKey.put(parent.getKey(), parent);
		}
		rows.forEach(row -> row.parent = byKey.get(row.columns().get(column)));
	}

	public L fromDate(LocalDate from) {
		return from == null ? self() : where("date >= ?", from);
	}

	public L toDate(LocalDate to) {
		return to == null ? self() : where("date <= ?", to);
	}

	L id(int... ids) {
		return in(kind.table() + "Id", Arrays.stream(ids).boxed().toArray());
	}

	/**
	 * Entries whose column holds the key of one of the entries.
	 */
	L in(String column, INotebookEntry... entries) {
		return in(column, Arrays.stream(entries).map(INotebookEntry::getKey).toArray());
	}

	private L in(String column, Object[] keys) {
		return where(column + " in (" + String.join(", ", Collections.nCopies(keys.length, "?")) + ")", keys);
	}

	private L where(String condition, Object... values) {
		conditions.add(condition);
		params.addAll(Arrays.asList(values));
		return self();
	}

	@SuppressWarnings("unchecked")
	private L self() {
		return (L) this;
	}

	/**
	 * Writes every entry to dumpDir/type.json, type being the entry class's name.
	 */
	void toJson(JsonBuilderFactory factory, JsonWriterFactory writerFactory, File dumpDir) throws IOException, GNDBException {
		Entry.toJson(factory, writerFactory, dumpDir, getClass().getSimpleName().replace("Lister", ""), fetch());
	}
}
