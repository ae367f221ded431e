package uk.co.ixvotro.mysql;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IAfflictionClass;

final class AfflictionClass extends Entry implements IAfflictionClass {
	private final String name;
	private final String description;

	AfflictionClass(int id, String name, String description, LocalDateTime lastUpdated, LocalDateTime created) {
		super(id, lastUpdated, created, List.of());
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
		return "afflictionclass";
	}

	@Override
	Map<String, Object> columns() {
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("name", name);
		columns.put("description", description);
		return columns;
	}
}
