/*
 * Holds one groundwork diary row, which DiaryEntry reads column by column in the order KIND lists
 * them. The getters return the stored values and look each reference key up in its MySQLCache map,
 * so they find a reference only after GroundworkLister.references has loaded those caches before
 * the fetch.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IGroundworkActivity;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.NotebookEntryType;

final class Groundwork extends DiaryEntry implements IGroundwork {
	/**
	 * date is the first column, so DiaryLister orders these entries by date and then by key.
	 */
	static final Kind KIND = new Kind("groundwork", NotebookEntryType.GROUNDWORK, Groundwork::new, GroundworkLister::new,
			"date", "groundworkActivityId", "plantSpeciesId", "plantVarietyId", "locationId", "quantity");

	private Groundwork(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public IGroundworkActivity getGroundworkActivity() {
		// A null key, or a key with no cached row, gives null.
		return MySQLCache.cacheGroundworkActivity.get(get("groundworkActivityId"));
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
}
