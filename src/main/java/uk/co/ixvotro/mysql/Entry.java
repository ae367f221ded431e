package uk.co.ixvotro.mysql;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.INotebookEntry;

/**
 * What every stored row has: its key, its time stamps and its comments, oldest first.
 */
abstract class Entry implements INotebookEntry {
	private static final Logger LOGGER = LogManager.getLogger();

	private final int id;
	private final LocalDateTime lastUpdated;
	private final LocalDateTime created;
	private final List<IComment> comments;

	Entry(int id, LocalDateTime lastUpdated, LocalDateTime created, List<IComment> comments) {
		this.id = id;
		this.lastUpdated = lastUpdated;
		this.created = created;
		this.comments = List.copyOf(comments);
	}

	/**
	 * The comments of previous with extraComment added at the end.
	 */
	static List<IComment> plus(Entry previous, Comment extraComment) {
		List<IComment> list = new ArrayList<>(previous.comments);
		list.add(extraComment);
		return list;
	}

	int getId() {
		return id;
	}

	@Override
	public Integer getKey() {
		return id;
	}

	@Override
	public List<IComment> getComments() {
		return comments;
	}

	LocalDateTime getLastUpdated() {
		return lastUpdated;
	}

	LocalDateTime getCreated() {
		return created;
	}

	/**
	 * The table the entry is stored in; its key column is the table name followed by Id.
	 */
	abstract String table();

	/**
	 * The stored columns other than the key and the time stamps, by column name, in table order.
	 */
	abstract Map<String, Object> columns();

	/**
	 * The row as a Json object keyed by column name, its comments under "comments".
	 */
	JsonObjectBuilder toJson(JsonBuilderFactory factory) {
		JsonObjectBuilder builder = factory.createObjectBuilder().add(table() + "Id", id);
		columns().forEach((column, value) -> {
			switch (value) {
				case null -> builder.addNull(column);
				case Integer i -> builder.add(column, i);
				case Boolean b -> builder.add(column, b);
				case BigDecimal d -> builder.add(column, d);
				default -> builder.add(column, value.toString());
			}
		});
		builder.add("lastUpdated", lastUpdated.toString()).add("created", created.toString());
		JsonArrayBuilder commentArray = factory.createArrayBuilder();
		comments.forEach(c -> commentArray.add(((Comment) c).toJson(factory)));
		return builder.add("comments", commentArray);
	}

	/**
	 * Writes the entries to dumpDir/type.json in the shape {"JsonMode": "DUMP", "JsonNBClass":
	 * type, "values": [...]}; a write failure is logged and passed on.
	 */
	static void toJson(JsonBuilderFactory factory, JsonWriterFactory writerFactory, File dumpDir, String type,
			Collection<?> entries) throws IOException {
		JsonArrayBuilder values = factory.createArrayBuilder();
		entries.forEach(e -> values.add(((Entry) e).toJson(factory)));
		try (JsonWriter writer = writerFactory.createWriter(new FileWriter(new File(dumpDir, type + ".json"), false))) {
			writer.writeObject(factory.createObjectBuilder().add("JsonMode", "DUMP").add("JsonNBClass", type)
					.add("values", values).build());
		} catch (IOException e) {
			LOGGER.error("toJson(): IOException", e);
			throw e;
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + ", " + columns() + ", comments: " + comments + "]";
	}
}
