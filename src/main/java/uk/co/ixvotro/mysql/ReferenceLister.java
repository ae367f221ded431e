package uk.co.ixvotro.mysql;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonWriterFactory;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.NotebookEntryType;

/**
 * A reference table, loaded once into its MySQLCache map and listed from there. Filters set before
 * fetch() select in memory: an entry passes when it passes every kind of filter, a kind passing
 * any value given to it; fetch() clears them.
 */
abstract class ReferenceLister<T extends INotebookEntry> {
	interface Reader<T> {
		T read(ResultSet rs, List<IComment> comments) throws SQLException;
	}

	private final String type;
	private final String order;
	private final NotebookEntryType commentType;
	private final Map<Integer, T> cache;
	private final BooleanSupplier invalid;
	private final Consumer<Boolean> setInvalid;
	private final Reader<? extends T> reader;
	private final Map<String, Predicate<T>> filters = new HashMap<>();

	/**
	 * @param type the Json class name; its lower case is the table
	 * @param order the order by clause of the load
	 * @param commentType the owner type of the comments, null when the type has none
	 * @param invalid and setInvalid read and set the cache's invalid flag
	 */
	ReferenceLister(String type, String order, NotebookEntryType commentType, Map<Integer, T> cache,
			BooleanSupplier invalid, Consumer<Boolean> setInvalid, Reader<? extends T> reader) {
		this.type = type;
		this.order = order;
		this.commentType = commentType;
		this.cache = cache;
		this.invalid = invalid;
		this.setInvalid = setInvalid;
		this.reader = reader;
	}

	public List<T> fetch() throws GNDBException {
		load();
		List<T> list = new ArrayList<>();
		for (T entry : cache.values()) {
			if (filters.values().stream().allMatch(f -> f.test(entry))) {
				list.add(entry);
			}
		}
		filters.clear();
		return list;
	}

	/**
	 * Loads the table into the cache unless it is loaded already.
	 */
	void load() throws GNDBException {
		if (!invalid.getAsBoolean()) {
			return;
		}
		String table = type.toLowerCase();
		Map<Integer, List<IComment>> comments = commentType == null ? Map.of() : Store.comments(commentType);
		for (T entry : Store.query("select * from " + table + " order by " + order,
				rs -> reader.read(rs, comments.getOrDefault(rs.getInt(table + "Id"), List.of())))) {
			cache.put(entry.getKey(), entry);
		}
		setInvalid.accept(false);
	}

	void clear() {
		cache.clear();
		setInvalid.accept(true);
	}

	/**
	 * Reads the table afresh after a builder has changed it.
	 * @return the entry of the key, null once deleted
	 */
	T reload(int key) throws GNDBException {
		clear();
		load();
		return cache.get(key);
	}

	void toJson(JsonBuilderFactory factory, JsonWriterFactory writerFactory, File dumpDir) throws IOException, GNDBException {
		load();
		Entry.toJson(factory, writerFactory, dumpDir, type, cache.values());
	}

	/**
	 * Adds a filter of the kind: the entry's value must be one of wanted.
	 */
	void filter(String kind, Function<T, Object> value, Collection<?> wanted) {
		if (!wanted.isEmpty()) {
			Set<Object> values = new HashSet<>(wanted);
			filters.merge(kind, e -> values.contains(value.apply(e)), Predicate::or);
		}
	}

	/**
	 * Adds a filter on the key (column null), or on a column holding a key, to the keys of the entries.
	 */
	void filter(String column, List<? extends INotebookEntry> entries) {
		filter(column, e -> column == null ? e.getKey() : ((Entry) e).columns().get(column),
				entries.stream().filter(Objects::nonNull).map(INotebookEntry::getKey).toList());
	}

	void filterName(String... names) {
		filter("name", e -> ((Entry) e).columns().get("name"), List.of(names));
	}
}
