/*
 * Holds one husbandry diary row, which DiaryEntry reads in the order KIND gives its columns. The
 * getters turn the stored reference keys into objects through the MySQLCache maps. The terminal
 * affliction is looked up in the affliction cache, which HusbandryLister fills with a full fetch
 * only when it is empty; the other four references come from caches that are loaded before each
 * fetch.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.NotebookEntryType;

final class Husbandry extends DiaryEntry implements IHusbandry {
	/**
	 * date comes first, so fetches sort by date and then by key; terminalAfflictionId sits between
	 * plantVarietyId and locationId, in table order.
	 */
	static final Kind KIND = new Kind("husbandry", NotebookEntryType.HUSBANDRY, Husbandry::new, HusbandryLister::new,
			"date", "husbandryClassId", "plantSpeciesId", "plantVarietyId", "terminalAfflictionId", "locationId", "quantity");

	private Husbandry(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public IHusbandryClass getHusbandryClass() {
		return MySQLCache.cacheHusbandryClass.get(get("husbandryClassId"));
	}

	@Override
	public IPlantSpecies getPlantSpecies() {
		return MySQLCache.cachePlantSpecies.get(get("plantSpeciesId"));
	}

	@Override
	public IPlantVariety getPlantVariety() {
		return MySQLCache.cachePlantVariety.get(get("plantVarietyId"));
	}

	@Override
	public IAffliction getTerminalAffliction() {
		// Gives null when the key is null or the affliction cache does not hold that key.
		return MySQLCache.cacheAffliction.get(get("terminalAfflictionId"));
	}

	@Override
	public ILocation getLocation() {
		return MySQLCache.cacheLocation.get(get("locationId"));
	}

	@Override
	public String getQuantity() {
		return get("quantity");
	}
}
