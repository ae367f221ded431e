/*
 * Builds and runs a query over the affliction table left-joined to its 'AF' comments, optionally
 * filtered by affliction id, affliction class id and lowercased name, and folds the joined rows
 * into Affliction objects. Callers chain the selector methods to record filters, then call fetch,
 * which picks the SQL builder and row reader matching DBConnection.DB_IN_USE. Building the SQL
 * consumes and resets the recorded filters, so they apply only to the next fetch. Fetched
 * afflictions go into MySQLCache.cacheAffliction, the cache is marked complete when no filter was
 * set, and affliction classes are loaded afterwards; toJson dumps the whole cache to a file.
 */
package uk.co.ixvotro.mysql;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IAfflictionClass;
import uk.co.ixvotro.spi.IAfflictionLister;
import uk.co.ixvotro.spi.NotebookEntryType;

final class AfflictionLister implements IAfflictionLister {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Name filter state: the flag, a growable buffer, and the count of used slots; slots at or
	 * beyond nameNext hold stale values and are never read.
	 */
	private boolean useName;
	private String[] nameList;
	private int nameNext;

	private boolean useId;
	private int[] idList;
	private int idNext;

	private boolean useAfflictionClassId;
	private int[] afflictionClassIdList;
	private int afflictionClassIdNext;

	/**
	 * Set by every selector that records a value and read by fetch; true means a where clause is
	 * built and the fetch does not count as loading the complete table.
	 */
	private boolean useWhere;

	/**
	 * Starts with no filters and room for ten values per list; the selectors grow the lists when
	 * needed.
	 */
	AfflictionLister() {
		useName = false;
		nameList = new String[10];
		nameNext = 0;
		useId = false;
		idList = new int[10];
		idNext = 0;
		useAfflictionClassId = false;
		afflictionClassIdList = new int[10];
		afflictionClassIdNext = 0;
		useWhere = false;
	}

	@Override
	public List<IAffliction> fetch() throws GNDBException {
		EntryMessage em = LOGGER.traceEntry("fetch()");
		List<IAffliction> retList = new ArrayList<>();

		// Captured before the SQL builders clear useWhere; afterwards the flag would always read
		// false.
		boolean loadingCompleteTable = !useWhere;
		// building the SQL resets the name selection, so keep it for the parameters
		boolean fetchByName = useName;
		int nameCount = nameNext;

		String sql = "";
		switch (DBConnection.DB_IN_USE) {
		case MariaDB:
		case MySQL:
			sql = buildSQL_MySQL();
			break;
		case hsqldb:
			sql = buildSQL_hsqldb();
			break;
		case MSSQLServer:
			sql = buildSQL_MSSQLServer();
			break;
		default:
			LOGGER.debug("fetch(): no known rdbms");
			throw new GNDBException(new IllegalStateException("no known RDBMS"));
		}
		LOGGER.debug("fetch(): query: {}", sql);

		// Only name filters use ? placeholders, since ids and class ids are written into the SQL
		// as literals, so the PreparedStatement exists only for name queries; a null resource in
		// try-with-resources is simply not closed.
		try (Connection con = DBConnection.getConnection(); Statement stmt = con.createStatement();
				PreparedStatement pstmt = fetchByName ? con.prepareStatement(sql) : null) {

			ResultSet srs = null;
			if (fetchByName) {
				int pstmtIx = 1;
				// Parameters are bound from index 1 in list order and lowercased to match the
				// LOWER(d.name) comparison in the where clause.
				for (int ix = 0; ix < nameCount; ix++) {
					LOGGER.debug("fetch(): pstmtIx: {} = {}", pstmtIx, nameList[ix].toLowerCase());
					pstmt.setString(pstmtIx++, nameList[ix].toLowerCase());
				}
				srs = pstmt.executeQuery();
			} else {
				srs = stmt.executeQuery(sql);
			}
			switch (DBConnection.DB_IN_USE) {
			case MariaDB:
			case MySQL:
				retList = processResults_MySQL(srs);
				break;
			case hsqldb:
				retList = processResults_hsqldb(srs);
				break;
			case MSSQLServer:
				retList = processResults_MSSQLServer(srs);
				break;
			default:
				LOGGER.debug("fetch(): no known rdbms");
				throw new GNDBException(new IllegalStateException("no known RDBMS"));
			}
		} catch (SQLException e) {
			LOGGER.error("fetch(): SQLException: errorCode: {}, SQLstate: {}, message: {}", e.getErrorCode(),
					e.getSQLState(), e.getMessage());
			throw new GNDBException(e, e.getErrorCode(), e.getSQLState());
		}

		// An empty result returns an immutable empty list and skips caching, the completeness flag
		// and the affliction class load.
		if (retList.isEmpty()) {
			return Collections.emptyList();
		}

		for (IAffliction affliction : retList) {
			// putIfAbsent keeps any instance already cached under the same key, so the cache can
			// hold an earlier object while the returned list holds the newly built one.
			MySQLCache.cacheAffliction.putIfAbsent(affliction.getKey(), affliction);
		}
		if (loadingCompleteTable) {
			MySQLCache.completeAffliction = true;
		}

		// Runs after every non-empty fetch, filtered or not.
		populateAfflictionClass();

		LOGGER.traceExit(em);
		return retList;
	}

	/**
	 * The left join keeps afflictions with no comment as one row with null comment columns;
	 * ordering by lowercased name, then id, then comment date keeps all rows of one affliction
	 * adjacent, which the row readers rely on.
	 */
	private String buildSQL_MySQL() {
		StringBuilder sql = new StringBuilder("select d.*, c.* from affliction as d ");
		sql.append("left join (select * from comment where ownerType = 'AF') as c ");
		sql.append("on d.afflictionId = c.ownerId ");

		if (useWhere) {
			// Cleared before the where clause is added so the next fetch without selectors reads
			// the whole table.
			useWhere = false;
			buildCommonSQL(sql);
		}

		sql.append(" order by LOWER(d.name), d.afflictionId, c.date");
		return sql.toString();

	}

	/**
	 * Comment columns get c_ aliases so the reader can tell them apart from the affliction columns
	 * of the same name.
	 */
	private String buildSQL_hsqldb() {
		StringBuilder sql = new StringBuilder("select d.*, c.* from affliction as d ");
		sql.append(
				"left join (select commentId as c_commentId, ownerId as c_ownerId, date as c_date, comment as c_comment, ");
		sql.append("lastUpdated as c_lastUpdated, created as c_created ");
		sql.append("from comment where ownerType = 'AF') as c ");
		sql.append("on d.afflictionId = c_ownerId ");

		if (useWhere) {
			useWhere = false;
			buildCommonSQL(sql);
		}

		sql.append(" order by LOWER(d.name), d.afflictionId, c_date");
		return sql.toString();
	}

	/**
	 * Unlike the other builders, the affliction columns are aliased with a d_ prefix as well as
	 * the comment columns with c_.
	 */
	private String buildSQL_MSSQLServer() {
		StringBuilder sql = new StringBuilder(
				"select d.afflictionId as d_afflictionId, d.afflictionClassId as d_afflictionClassId, ");
		sql.append("d.name as d_name, d.description as d_description, d.lastUpdated as d_lastUpdated, ");
		sql.append("d.created as d_created,  c.* from affliction as d ");
		sql.append(
				"left join (select commentId as c_commentId, ownerId as c_ownerId, date as c_date, comment as c_comment, ");
		sql.append("lastUpdated as c_lastUpdated, created as c_created ");
		sql.append("from comment where ownerType = 'AF') as c ");
		sql.append("on d.afflictionId = c_ownerId ");

		if (useWhere) {
			useWhere = false;
			buildCommonSQL(sql);
		}

		sql.append(" order by LOWER(d.name), d.afflictionId, c_date");
		return sql.toString();
	}

	/**
	 * Appends the where clause: ids and class ids as literal numbers, names as placeholders. For
	 * ids 3 and 7 plus class 2 it yields " where  d.afflictionId in (3, 7) and d.afflictionClassId
	 * = 2". Each block clears its flag and count once written.
	 */
	private void buildCommonSQL(StringBuilder sql) {
		boolean addWhere = true;
		if (useId) {
			if (addWhere) {
				sql.append(" where ");
			} else {
				sql.append(" and");
			}
			if (idNext > 1) {
				sql.append(" d.afflictionId in (");
				for (int ix = 0; ix < idNext; ix++) {
					sql.append(idList[ix]).append(", ");
				}
				// Replaces the trailing ", " left by the loop with the closing parenthesis,
				// turning "(3, 7, " into "(3, 7)".
				sql.replace(sql.length() - 2, sql.length(), ")");
			} else {
				sql.append(" d.afflictionId = ").append(idList[0]);
			}
			addWhere = false;
			// Only the count is reset; the array keeps its size and old values, which later
			// selectors overwrite from index 0.
			useId = false;
			idNext = 0;
		}
		if (useAfflictionClassId) {
			if (addWhere) {
				sql.append(" where ");
			} else {
				sql.append(" and");
			}
			if (afflictionClassIdNext > 1) {
				sql.append(" d.afflictionClassId in (");
				for (int ix = 0; ix < afflictionClassIdNext; ix++) {
					sql.append(afflictionClassIdList[ix]).append(", ");
				}
				sql.replace(sql.length() - 2, sql.length(), ")");
			} else {
				sql.append(" d.afflictionClassId = ").append(afflictionClassIdList[0]);
			}
			addWhere = false;
			useAfflictionClassId = false;
			afflictionClassIdNext = 0;
		}
		// do NOT change order as required for PreparedStatement
		if (useName) {
			if (addWhere) {
				sql.append(" where ");
			} else {
				sql.append(" and");
			}
			if (nameNext > 1) {
				sql.append(" LOWER(d.name) in (");
				// One "?, " per name, so two names give "?, ?, ", trimmed below to "?, ?)"; the
				// count must equal the number of values bound in fetch.
				sql.append("?, ".repeat(nameNext));
				sql.replace(sql.length() - 2, sql.length(), ")");
			} else {
				sql.append(" LOWER(d.name) = ?");
			}
			useName = false;
			nameNext = 0;
		}
	}

	/**
	 * Folds consecutive rows of one afflictionId into a single Affliction. aff is the pending
	 * object; it is added to the list when a row with another id arrives and once more after the
	 * loop. Rows (5, comment 11), (5, comment 12), (6, no comment) give affliction 5 with two
	 * comments and affliction 6 with none.
	 */
	private List<IAffliction> processResults_MySQL(ResultSet srs) throws SQLException {
		EntryMessage em = LOGGER.traceEntry("processResults_MySQL()");
		List<IAffliction> retList = new ArrayList<>();

		Affliction aff = null;

		while (srs.next()) {
			int afflictionId = srs.getInt("d.afflictionId");
			int rawAfflictionClassId = srs.getInt("d.afflictionClassId");
			// wasNull after getInt distinguishes a null class id from a real 0, so a missing class
			// becomes null.
			Integer afflictionClassId = srs.wasNull() ? null : rawAfflictionClassId;
			String name = srs.getString("d.name");
			String descriptionValue = srs.getString("d.description");
			LocalDateTime lastUpdatedDateTimeValue = srs.getTimestamp("d.lastUpdated").toLocalDateTime();
			LocalDateTime createdDateTimeValue = srs.getTimestamp("d.created").toLocalDateTime();

			LOGGER.debug("afflictionId: {}, afflictionClassId: {}, name: {}, description: {}, lastUpdated: {}, created: {}",
					afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue, createdDateTimeValue);

			// Same id as the pending affliction means this row only adds a comment; this depends
			// on the ORDER BY keeping an affliction's rows together.
			if (aff != null && afflictionId == aff.getId()) {
				LOGGER.debug("processResults_MySQL(): got additional comment for: {}", aff);
				Comment comment = new Comment(srs.getInt("commentId"), srs.getInt("ownerId"), NotebookEntryType.AFFLICTION.type(),
						srs.getDate("c.date").toLocalDate(), srs.getString("c.comment"),
						srs.getTimestamp("c.lastUpdated").toLocalDateTime(),
						srs.getTimestamp("c.created").toLocalDateTime());
				LOGGER.debug("processResults_MySQL(): extra comment is: {}", comment);
				// The pending object is replaced by one built from it plus the extra comment.
				aff = new Affliction(aff, comment);
				continue;
			}

			if (aff != null) {
				retList.add(aff);
			}

			// A null comment id means the left join found no comment for this affliction.
			int commentId = srs.getInt("c.commentId");
			if (srs.wasNull()) {
				aff = new Affliction(afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue,
						createdDateTimeValue);
				continue;
			}

			Comment comment = new Comment(commentId, afflictionId, NotebookEntryType.AFFLICTION.type(), srs.getDate("c.date").toLocalDate(),
					srs.getString("c.comment"), srs.getTimestamp("c.lastUpdated").toLocalDateTime(),
					srs.getTimestamp("c.created").toLocalDateTime());
			LOGGER.debug("processResults_MySQL(): first comment is: {}", comment);

			aff = new Affliction(afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue,
					createdDateTimeValue, comment);
		}
		// Flushes the last pending affliction, which no later row triggered.
		if (aff != null) {
			retList.add(aff);
		}

		LOGGER.traceExit(em);
		return retList;
	}

	/**
	 * Same folding as the MySQL reader; affliction columns are read qualified by table name and
	 * comment columns through their c_ aliases.
	 */
	private List<IAffliction> processResults_hsqldb(ResultSet srs) throws SQLException {
		EntryMessage em = LOGGER.traceEntry("processResults_hsqldb()");
		List<IAffliction> retList = new ArrayList<>();

		Affliction aff = null;

		while (srs.next()) {
			int afflictionId = srs.getInt("affliction.afflictionId");
			int rawAfflictionClassId = srs.getInt("affliction.afflictionClassId");
			Integer afflictionClassId = srs.wasNull() ? null : rawAfflictionClassId;
			String name = srs.getString("affliction.name");
			String descriptionValue = srs.getString("affliction.description");
			LocalDateTime lastUpdatedDateTimeValue = srs.getTimestamp("affliction.lastUpdated").toLocalDateTime();
			LocalDateTime createdDateTimeValue = srs.getTimestamp("affliction.created").toLocalDateTime();

			LOGGER.debug("afflictionId: {}, afflictionClassId: {}, name: {}, description: {}, lastUpdated: {}, created: {}",
					afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue, createdDateTimeValue);

			if (aff != null && afflictionId == aff.getId()) {
				LOGGER.debug("processResults_hsqldb(): got additional comment for: {}", aff);
				Comment comment = new Comment(srs.getInt("c_commentId"), srs.getInt("c_ownerId"), NotebookEntryType.AFFLICTION.type(),
						srs.getDate("c_date").toLocalDate(), srs.getString("c_comment"),
						srs.getTimestamp("c_lastUpdated").toLocalDateTime(),
						srs.getTimestamp("c_created").toLocalDateTime());
				LOGGER.debug("processResults_hsqldb(): extra comment is: {}", comment);
				aff = new Affliction(aff, comment);
				continue;
			}

			if (aff != null) {
				retList.add(aff);
			}

			int commentId = srs.getInt("c_commentId");
			if (srs.wasNull()) {
				aff = new Affliction(afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue,
						createdDateTimeValue);
				continue;
			}

			Comment comment = new Comment(commentId, afflictionId, NotebookEntryType.AFFLICTION.type(), srs.getDate("c_date").toLocalDate(),
					srs.getString("c_comment"), srs.getTimestamp("c_lastUpdated").toLocalDateTime(),
					srs.getTimestamp("c_created").toLocalDateTime());
			LOGGER.debug("processResults_hsqldb(): first comment is: {}", comment);

			aff = new Affliction(afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue,
					createdDateTimeValue, comment);
		}
		if (aff != null) {
			retList.add(aff);
		}

		LOGGER.traceExit(em);
		return retList;
	}

	/**
	 * Same folding again, reading affliction columns by their d_ aliases and comment columns by
	 * their c_ aliases.
	 */
	private List<IAffliction> processResults_MSSQLServer(ResultSet srs) throws SQLException {
		EntryMessage em = LOGGER.traceEntry("processResults_MSSQLServer()");
		List<IAffliction> retList = new ArrayList<>();

		Affliction aff = null;

		while (srs.next()) {
			int afflictionId = srs.getInt("d_afflictionId");
			int rawAfflictionClassId = srs.getInt("d_afflictionClassId");
			Integer afflictionClassId = srs.wasNull() ? null : rawAfflictionClassId;
			String name = srs.getString("d_name");
			String descriptionValue = srs.getString("d_description");
			LocalDateTime lastUpdatedDateTimeValue = srs.getTimestamp("d_lastUpdated").toLocalDateTime();
			LocalDateTime createdDateTimeValue = srs.getTimestamp("d_created").toLocalDateTime();

			LOGGER.debug("afflictionId: {}, afflictionClassId: {}, name: {}, description: {}, lastUpdated: {}, created: {}",
					afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue, createdDateTimeValue);

			if (aff != null && afflictionId == aff.getId()) {
				LOGGER.debug("processResults_MSSQLServer(): got additional comment for: {}", aff);
				Comment comment = new Comment(srs.getInt("c_commentId"), srs.getInt("c_ownerId"), NotebookEntryType.AFFLICTION.type(),
						srs.getDate("c_date").toLocalDate(), srs.getString("c_comment"),
						srs.getTimestamp("c_lastUpdated").toLocalDateTime(),
						srs.getTimestamp("c_created").toLocalDateTime());
				LOGGER.debug("processResults_MSSQLServer(): extra comment is: {}", comment);
				aff = new Affliction(aff, comment);
				continue;
			}

			if (aff != null) {
				retList.add(aff);
			}

			int commentId = srs.getInt("c_commentId");
			if (srs.wasNull()) {
				aff = new Affliction(afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue,
						createdDateTimeValue);
				continue;
			}

			Comment comment = new Comment(commentId, afflictionId, NotebookEntryType.AFFLICTION.type(), srs.getDate("c_date").toLocalDate(),
					srs.getString("c_comment"), srs.getTimestamp("c_lastUpdated").toLocalDateTime(),
					srs.getTimestamp("c_created").toLocalDateTime());
			LOGGER.debug("processResults_MSSQLServer(): first comment is: {}", comment);

			aff = new Affliction(afflictionId, afflictionClassId, name, descriptionValue, lastUpdatedDateTimeValue,
					createdDateTimeValue, comment);
		}
		if (aff != null) {
			retList.add(aff);
		}

		LOGGER.traceExit(em);
		return retList;
	}

	/**
	 * Uses a fresh AfflictionClassLister on each call and only invokes its load.
	 */
	private void populateAfflictionClass() throws GNDBException {
		EntryMessage em = LOGGER.traceEntry("populateAfflictionClass()");
		
		AfflictionClassLister afflictionClassLister = new AfflictionClassLister();
		afflictionClassLister.load();

		LOGGER.traceExit(em);
	}

	/**
	 * Empties the shared affliction cache and clears the completeness flag.
	 */
	void clear() {
		MySQLCache.cacheAffliction.clear();
		MySQLCache.completeAffliction = false;
	}

	/**
	 * Appends ids and turns on filtering. The buffer grows when the new total would reach its
	 * capacity, by the new count plus ten: capacity 10 with 8 used plus 3 ids gives 11 >= 10, so
	 * it grows to 23.
	 */
	AfflictionLister id(int... pIds) {
		useId = true;
		if ((idNext + pIds.length) >= idList.length) {
			idList = Arrays.copyOf(idList, idList.length + pIds.length + 10);
		}
		for (int v : pIds) {
			idList[idNext++] = v;
		}
		useWhere = true;
		return this;
	}

	@Override
	public IAfflictionLister affliction(IAffliction... pAffliction) {
		if (pAffliction == null) { return this; }
		if (pAffliction.length == 0) { return this; }
		int[] affList = new int[pAffliction.length];
		int affNext = 0;
		for (IAffliction affliction : pAffliction) {
			if (affliction != null) {
				Integer key = affliction.getKey();
				if (key != null) {
					affList[affNext++] = key;
				}
			}
		}
		if (affNext == 0) { return this; }
		// Trims the key array to the number actually filled before passing it to id.
		return id(Arrays.copyOf(affList, affNext));
	}

	@Override
	public IAfflictionLister affliction(List<IAffliction> pAffliction) {
		if (pAffliction == null) { return this; }
		if (pAffliction.isEmpty()) { return this; }
		return affliction(pAffliction.toArray(new IAffliction[0]));
	}

	@Override
	public IAfflictionLister afflictionClass(IAfflictionClass ... pAC) {
		if (pAC == null) { return this; }
		if (pAC.length == 0) { return this; }
		useAfflictionClassId = true;
		if ((afflictionClassIdNext + pAC.length) >= afflictionClassIdList.length) {
			afflictionClassIdList = Arrays.copyOf(afflictionClassIdList, afflictionClassIdList.length + pAC.length + 10);
		}
		for (IAfflictionClass ac : pAC) {
			if (ac != null) {
				Integer key = ac.getKey();
				if (key != null) {
					afflictionClassIdList[afflictionClassIdNext++] = key;
				}
			}
		}
		useWhere = true;
		return this;
	}

	@Override
	public IAfflictionLister afflictionClass(List<IAfflictionClass> pAC) {
		if (pAC == null) { return this; }
		if (pAC.isEmpty()) { return this; }
		return afflictionClass(pAC.toArray(new IAfflictionClass[0]));
	}

	@Override
	public IAfflictionLister name(String ... pNames) {
		if (pNames == null) { return this; }
		if (pNames.length == 0) { return this; }
		useName = true;
		if ((nameNext + pNames.length) >= nameList.length) {
			nameList = Arrays.copyOf(nameList, nameList.length + pNames.length + 10);
		}
		for (String name : pNames) {
			if (name != null) {
				nameList[nameNext++] = name;
			}
		}
		useWhere = true;
		return this;
	}

	/**
	 * Clears useWhere so fetch reads the whole table, then writes every cached affliction, which
	 * includes any entries cached by earlier fetches.
	 */
	void toJson(JsonBuilderFactory factory, JsonWriterFactory writerFactory, File dumpDir) throws IOException, GNDBException {
		// first get all the data
		useWhere = false;
		fetch();

		JsonArrayBuilder afflictionArray = factory.createArrayBuilder();
		for (IAffliction affliction : MySQLCache.cacheAffliction.values()) {
			// The cast assumes every cached value is an Affliction.
			afflictionArray.add(((Affliction) affliction).toJson(factory));
		}
		JsonObjectBuilder out = factory.createObjectBuilder();
		// Wraps the array with markers for the dump mode and the notebook class.
		out.add("JsonMode", "DUMP");
		out.add("JsonNBClass", "Affliction");
		out.add("values", afflictionArray);

		// The file is overwritten, not appended to; a write failure is logged and passed to the
		// caller.
		try (JsonWriter jWriter = writerFactory.createWriter(new FileWriter(new File(dumpDir, "Affliction.json"), false))) {
			jWriter.writeObject(out.build());
		} catch (IOException e) {
			LOGGER.error("toJson(): IOException", e);
			throw e;
		}
	}
}
