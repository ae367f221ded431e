/*
 * Wraps one wildlife row as an IWildlife: DiaryEntry reads the date, species key, location key and
 * variety columns named in KIND, and the getters read them back by name. Species and location come
 * from shared caches rather than queries, and WildlifeLister.references loads both of those lists.
 */
package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.IWildlife;
import uk.co.ixvotro.spi.IWildlifeSpecies;
import uk.co.ixvotro.spi.NotebookEntryType;

final class Wildlife extends DiaryEntry implements IWildlife {
	static final Kind KIND = new Kind("wildlife", NotebookEntryType.WILDLIFE, Wildlife::new, WildlifeLister::new,
			"date", "wildlifeSpeciesId", "locationId", "variety");

	private Wildlife(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public LocalDate getDate() {
		return get("date");
	}

	@Override
	public IWildlifeSpecies getWildlifeSpecies() {
		// A key that is not in the cache yields whatever the cache returns for a missing key.
		return MySQLCache.cacheWildlifeSpecies.get(get("wildlifeSpeciesId"));
	}

	@Override
	public ILocation getLocation() {
		return MySQLCache.cacheLocation.get(get("locationId"));
	}

	@Override
	public String getVariety() {
		return get("variety");
	}
}
