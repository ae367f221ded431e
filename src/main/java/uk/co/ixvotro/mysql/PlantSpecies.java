/*
 * Holds one plant species read from the current result-set row. Entry takes the id from
 * plantSpeciesId and both timestamps, while the two names and the description stay here for the
 * getters and for columns(); table() gives the lower-case table name.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IPlantSpecies;

final class PlantSpecies extends Entry implements IPlantSpecies {
	private final String commonName;
	private final String latinName;
	private final String description;

	PlantSpecies(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs.getInt("plantSpeciesId"), Store.time(rs, "lastUpdated"), Store.time(rs, "created"), comments);
		commonName = rs.getString("commonName");
		latinName = rs.getString("latinName");
		description = rs.getString("description");
	}

	@Override
	public String getCommonName() {
		return commonName;
	}

	@Override
	public String getLatinName() {
		return latinName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	String table() {
		return "plantspecies";
	}

	@Override
	Map<String, Object> columns() {
		// A new map on each call, in column order, so a caller can add to it without touching this
		// object.
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("commonName", commonName);
		columns.put("latinName", latinName);
		columns.put("description", description);
		return columns;
	}
}
