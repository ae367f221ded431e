package uk.co.ixvotro.mysql;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonWriterFactory;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAfflictionClass;
import uk.co.ixvotro.spi.IAfflictionClassLister;

final class AfflictionClassLister implements IAfflictionClassLister {

	@Override
	public List<IAfflictionClass> fetch() throws GNDBException {
		load();
		return new ArrayList<>(MySQLCache.cacheAfflictionClass.values());
	}

	/**
	 * Loads the table into the cache, in name order, unless it is loaded already.
	 */
	void load() throws GNDBException {
		if (!MySQLCache.invalidAfflictionClass) {
			return;
		}
		for (AfflictionClass ac : Store.query("select * from afflictionclass order by name",
				rs -> new AfflictionClass(rs.getInt("afflictionClassId"), rs.getString("name"), rs.getString("description"),
						Store.time(rs, "lastUpdated"), Store.time(rs, "created")))) {
			MySQLCache.cacheAfflictionClass.put(ac.getId(), ac);
		}
		MySQLCache.invalidAfflictionClass = false;
	}

	void clear() {
		MySQLCache.cacheAfflictionClass.clear();
		MySQLCache.invalidAfflictionClass = true;
	}

	void toJson(JsonBuilderFactory factory, JsonWriterFactory writerFactory, File dumpDir) throws GNDBException {
		load();
		Entry.toJson(factory, writerFactory, dumpDir, "AfflictionClass", MySQLCache.cacheAfflictionClass.values());
	}
}
