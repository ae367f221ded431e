/*
 * Holds one plant variety read from the current result-set row, keeping its species only as
 * plantSpeciesId. The species object is looked up in the shared plant species cache on each
 * getPlantSpecies call. columns() lists the id with the names and description, including
 * latinName, which no getter here returns.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;

final class PlantVariety extends Entry implements IPlantVariety {
	private final int plantSpeciesId;
	private final String commonName;
	private final String latinName;
	private final String description;

	PlantVariety(ResultSet rs, List<IComment> comments) throws SQLException {
		super(rs.getInt("plantVarietyId"), Store.time(rs, "lastUpdated"), Store.time(rs, "created"), comments);
		plantSpeciesId = rs.getInt("plantSpeciesId");
		commonName = rs.getString("commonName");
		latinName = rs.getString("latinName");
		description = rs.getString("description");
	}

	@Override
	public IPlantSpecies getPlantSpecies() {
		// Finds the species only once the species cache is loaded; PlantVarietyLister.load loads
		// it first.
		return MySQLCache.cachePlantSpecies.get(plantSpeciesId);
	}

	@Override
	public String getCommonName() {
		return commonName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	String table() {
		return "plantvariety";
	}

	@Override
	Map<String, Object> columns() {
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("plantSpeciesId", plantSpeciesId);
		columns.put("commonName", commonName);
		columns.put("latinName", latinName);
		columns.put("description", description);
		return columns;
	}
}
