/*
 * Immutable stored affliction: an id, an optional affliction class id, a name and a description,
 * with timestamps and comments kept by Entry. Adding a comment makes a new Affliction from the old
 * one through the copying constructor, whose comment list comes from plus. table and columns give
 * the table name and the own column values in a fixed order.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IComment;

final class Affliction extends Entry implements IAffliction {
	private final Integer afflictionClassId;
	private final String name;
	private final String description;

	Affliction(int id, Integer afflictionClassId, String name, String description,
			LocalDateTime lastUpdated, LocalDateTime created) {
		// Starts with an empty comment list.
		this(id, afflictionClassId, name, description, lastUpdated, created, List.of());
	}

	Affliction(int id, Integer afflictionClassId, String name, String description,
			LocalDateTime lastUpdated, LocalDateTime created, Comment firstComment) {
		// List.of throws on a null element, so firstComment must not be null.
		this(id, afflictionClassId, name, description, lastUpdated, created, List.of(firstComment));
	}

	/**
	 * Copies the id, every field and both timestamps, and takes its comment list from
	 * plus(previous, extraComment).
	 */
	Affliction(Affliction previous, Comment extraComment) {
		this(previous.getId(), previous.afflictionClassId, previous.name, previous.description,
				previous.getLastUpdated(), previous.getCreated(), plus(previous, extraComment));
	}

	private Affliction(int id, Integer afflictionClassId, String name, String description,
			LocalDateTime lastUpdated, LocalDateTime created, List<IComment> comments) {
		super(id, lastUpdated, created, comments);
		this.afflictionClassId = afflictionClassId;
		this.name = name;
		this.description = description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	String table() {
		return "affliction";
	}

	@Override
	Map<String, Object> columns() {
		// LinkedHashMap keeps insertion order, so the columns always come out as class id, name,
		// description; a null class id is kept as a null value.
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("afflictionClassId", afflictionClassId);
		columns.put("name", name);
		columns.put("description", description);
		return columns;
	}
}
