/*
 * Stored affliction event read from a result-set row by DiaryEntry, using the column list in KIND.
 * Each getter reads one named column through get, and the id columns are turned into reference
 * entries by looking them up in MySQLCache. KIND also ties the table name and entry type to the
 * row constructor and to the lister.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.NotebookEntryType;

final class AfflictionEvent extends DiaryEntry implements IAfflictionEvent {
	/**
	 * These column names are the keys the getters pass to get and the builder passes to set and
	 * ref, so a rename has to match in all three places.
	 */
	static final Kind KIND = new Kind("afflictionevent", NotebookEntryType.AFFLICTIONEVENT, AfflictionEvent::new, AfflictionEventLister::new,
			"date", "afflictionId", "plantSpeciesId", "plantVarietyId", "locationId", "quantity", "severity");

	private AfflictionEvent(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public IAffliction getAffliction() {
		// AfflictionEventLister.references is what loads the affliction, species, variety and
		// location caches these lookups use.
		return MySQLCache.cacheAffliction.get(get("afflictionId"));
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
	public ILocation getLocation() {
		return MySQLCache.cacheLocation.get(get("locationId"));
	}

	@Override
	public String getQuantity() {
		return get("quantity");
	}

	@Override
	public String getSeverity() {
		return get("severity");
	}
}
