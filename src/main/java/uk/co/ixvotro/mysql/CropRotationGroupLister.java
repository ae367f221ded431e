/*
 * Serves crop rotation groups from the shared MySQLCache, filling the cache from the database
 * whenever it is flagged invalid. Callers queue ids (through id or cropRotationGroup) and names
 * (through name) on one lister, then call fetch. fetch turns the names into ids against the cache,
 * drops duplicates and ids not in the cache, returns the matches sorted by name ignoring case, and
 * resets the queued selection so the lister can be used again. With nothing queued, fetch returns
 * every cached group. load picks a SQL dialect and a matching row reader from
 * DBConnection.DB_IN_USE; each reader folds one group's joined comment rows into a single object.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ICropRotationGroup;
import uk.co.ixvotro.spi.ICropRotationGroupLister;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.NotebookEntryType;

final class CropRotationGroupLister implements ICropRotationGroupLister {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Pending selection for the next fetch: useId and useName record whether anything was queued,
	 * and idNext and nameNext count the filled slots at the front of idList and nameList.
	 */
	private boolean useName = false;
	private String[] nameList = new String[10];
	private int nameNext = 0;
	private boolean useId = false;
	private int[] idList = new int[10];
	private int idNext = 0;

        @Override
	public List<ICropRotationGroup> fetch() throws GNDBException {
		var entryMessage = LOGGER.traceEntry("fetch()");
		// Reloads only when the cache is flagged invalid; load checks the same flag again itself.
		if (MySQLCache.invalidCropRotationGroup) {
			load();
		}
		// Nothing queued, so every cached group is returned in the cache's own iteration order,
		// without the name sort used below.
		if (!useId && !useName) {
			useId = false;
			idNext = 0;
			useName = false;
			nameNext = 0;
			// load leaves the invalid flag set; fetch clears it here so later calls are served
			// from the cache without querying again.
			MySQLCache.invalidCropRotationGroup = false;
			// Copied into a new ArrayList, so changes the caller makes to the list do not reach
			// the cache.
			return new ArrayList<>(MySQLCache.cacheCropRotationGroup.values().stream().toList());
		}
		List<ICropRotationGroup> cropRotationGroupList = new ArrayList<>();
		// Trims to the queued ids so unused zero slots are not read as ids. For example, after
		// id(3, 7) into a 10-slot array, idNext is 2 and idList becomes [3, 7]; id() grows it
		// again if more are queued.
		idList = Arrays.copyOf(idList, idNext);
		if (useName) {
			nameList = Arrays.copyOf(nameList, nameNext);
			// Names match exactly and case-sensitively. Each cached group whose name equals any
			// queued name contributes its key. For example, queuing "Roots" when group 4 is named
			// "Roots" gives [4].
			int[] idsFromNames = MySQLCache.cacheCropRotationGroup.values().stream()
					.filter(group -> Arrays.stream(nameList).anyMatch(name -> name.equals(group.getName())))
					.mapToInt(INotebookEntry::getKey).toArray();
			idList = IntStream.concat(Arrays.stream(idsFromNames), Arrays.stream(idList)).toArray();
		}
		// A group picked both by name and by id appears once: [4, 4] becomes [4].
		idList = Arrays.stream(idList).distinct().toArray();
		for (int id : idList) {
			// an id no longer stored (a deleted group) is left out
			if (MySQLCache.cacheCropRotationGroup.containsKey(id)) {
				cropRotationGroupList.add(MySQLCache.cacheCropRotationGroup.get(id));
			}
		}
		useId = false;
		idNext = 0;
		useName = false;
		nameNext = 0;
		MySQLCache.invalidCropRotationGroup = false;
		LOGGER.traceExit(entryMessage);
		// Sorted by name ignoring case, so "beans" and "Alliums" come back as Alliums, beans;
		// Stream.toList gives an unmodifiable list.
		return cropRotationGroupList.stream().sorted((first, second) -> first.getName().compareToIgnoreCase(second.getName())).toList();
	}

	/**
	 * Runs its query only while the cache is flagged invalid. It builds the SQL for DB_IN_USE,
	 * runs it, and parses the rows with the reader for the same dialect. putIfAbsent then adds
	 * each group, so a group already cached keeps its existing object. SQL failures come back as
	 * GNDBException.
	 */
	void load() throws GNDBException {
		var entryMessage = LOGGER.traceEntry("load()");
		if (MySQLCache.invalidCropRotationGroup) {
			String sql = "";
			List<CropRotationGroup> cropRotationGroupList = new ArrayList<>();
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
					LOGGER.debug("load(): no known rdbms");
					throw new GNDBException(new IllegalStateException("no known RDBMS"));
			}
			
			LOGGER.debug("load(): query: {}", sql);

			// Both the connection and the statement are closed when the block ends; closing the
			// statement also closes the ResultSet.
			try (Connection con = DBConnection.getConnection();
					Statement stmt = con.createStatement()) {
				ResultSet rs = stmt.executeQuery(sql);
				switch (DBConnection.DB_IN_USE) {
					case MariaDB:
					case MySQL:
						cropRotationGroupList = processResults_MySQL(rs);
						break;
					case hsqldb:
						cropRotationGroupList = processResults_hsqldb(rs);
						break;
					case MSSQLServer:
						cropRotationGroupList = processResults_MSSQLServer(rs);
						break;
					default:
						LOGGER.debug("load(): no known rdbms");
						throw new GNDBException(new IllegalStateException("no known RDBMS"));
				}
			} catch (SQLException sqlex) {
				LOGGER.error("load(): SQLException: errorCode: {}, SQLstate: {}, message: {}",
						sqlex.getErrorCode(), sqlex.getSQLState(), sqlex.getMessage());
				// The vendor error code and SQLState travel with the GNDBException so callers can
				// inspect them.
				throw new GNDBException(sqlex, sqlex.getErrorCode(), sqlex.getSQLState());
			}
			for (CropRotationGroup group : cropRotationGroupList) {
				LOGGER.debug("storing: {}", group);
				MySQLCache.cacheCropRotationGroup.putIfAbsent(group.getId(), group);
			}
		}
		LOGGER.traceExit(entryMessage);
	}
	
	/**
	 * The left join keeps a group that has no comments as one row with NULL comment columns. The
	 * comment subquery is limited to comments owned by crop rotation groups.
	 */
	private String buildSQL_MySQL() {
	  return
			"select d.*, c.* from croprotationgroup as d left"
			+ " join (select * from comment where ownerType = '"
			+ NotebookEntryType.CROPROTATIONGROUP.type()
			+ "') as c on d.cropRotationGroupId = c.ownerId "
			+ " order by d.subsequentCropGroupId, c.date"
			;
	}
	
	/**
	 * The comment columns get c_ aliases here; processResults_hsqldb reads the group columns by
	 * their table-qualified labels.
	 */
	private String buildSQL_hsqldb() {
	  return
			"select d.*, c.* from croprotationgroup as d left"
			+ " join (select commentId as c_commentId,"
			+ " ownerId as c_ownerId, date as c_date, comment as c_comment,"
			+ " lastUpdated as c_lastUpdated, created as c_created"
			+ " from comment where ownerType = '"
			+ NotebookEntryType.CROPROTATIONGROUP.type()
			+ "') as c on d.cropRotationGroupId = c_ownerId "
			+ " order by d.subsequentCropGroupId, c_date";
	}
	
	/**
	 * Every column is aliased (d_ for the group, c_ for the comment), and
	 * processResults_MSSQLServer reads these plain labels; subsequentCropGroupId becomes
	 * d_subsequent.
	 */
	private String buildSQL_MSSQLServer() {
	  return "select d.cropRotationGroupId as d_cropRotationGroupId,"
			+ " d.name as d_name, d.description as d_description,"
			+ " d.subsequentCropGroupId as d_subsequent,"
			+ " d.created as d_created, d.lastUpdated as d_lastUpdated,"
			+ " c.* from croprotationgroup as d left"
			+ " join (select commentId as c_commentId,"
			+ " ownerId as c_ownerId, date as c_date, comment as c_comment,"
			+ " lastUpdated as c_lastUpdated, created as c_created"
			+ " from comment where ownerType = '"
			+ NotebookEntryType.CROPROTATIONGROUP.type()
			+ "') as c on d.cropRotationGroupId = c_ownerId "
			+ " order by d_subsequent, c_date"
			;
	}
	
	/**
	 * Walks the rows while holding the group under construction. A row with that group's id adds
	 * its comment through CropRotationGroup(group, comment). A row with a new id moves the
	 * finished group to the list and starts the next one, with or without a first comment. For
	 * example, rows (5, c1), (5, c2), (6, no comment) give group 5 with two comments and group 6
	 * with none.
	 */
	private List<CropRotationGroup> processResults_MySQL(ResultSet rs) throws SQLException {
		var entryMessage = LOGGER.traceEntry("processResults_MySQL()");
		var cropRotationGroupList  = new ArrayList<CropRotationGroup>();
		{ // scope for thisCropRotationGroup
			CropRotationGroup thisCropRotationGroup = null;
			while (rs.next()) {
				int cropRotationGroupId = rs.getInt("d.cropRotationGroupId");
				String name = rs.getString("d.name");
				String description = rs.getString("d.description");
				int subsequentCropGroupId = rs.getInt("d.subsequentCropGroupId");
				LocalDateTime croprotationgroupLastUpdated = rs.getTimestamp("d.lastUpdated").toLocalDateTime();
				LocalDateTime croprotationgroupCreated = rs.getTimestamp("d.created").toLocalDateTime();
				
				LOGGER.debug("processResults_MySQL(): CropRotationGroupId: {}, name: {},"
					+ " description: {}, subsequentCropGroupId: {}, lastUpdated: {}, created: {}",
					cropRotationGroupId, name,
					description, subsequentCropGroupId,
					croprotationgroupLastUpdated, croprotationgroupCreated
				);

				// Only consecutive rows are merged; this row belongs to the group already being
				// built, so only its comment columns are used.
				if (thisCropRotationGroup != null && cropRotationGroupId == thisCropRotationGroup.getId()) {
					LOGGER.debug("processResults_MySQL(): got additional comment for: {}", thisCropRotationGroup);
					var extraComment = new Comment(
						rs.getInt("c.commentId"),
						rs.getInt("c.ownerId"),
						NotebookEntryType.CROPROTATIONGROUP.type(),
						rs.getDate("c.date").toLocalDate(),
						rs.getString("c.comment"),
						rs.getTimestamp("c.lastUpdated").toLocalDateTime(),
						rs.getTimestamp("c.created").toLocalDateTime()
					);
					LOGGER.debug("processResults_MySQL(): extra comment is: {}", extraComment);
					thisCropRotationGroup = new CropRotationGroup(thisCropRotationGroup, extraComment);
					continue;
				}

				// A new id means the previous group has seen all its rows.
				if (thisCropRotationGroup != null) {
					cropRotationGroupList.add(thisCropRotationGroup);
				}
				// getInt returns 0 for SQL NULL, so wasNull is what tells a comment-less left-join
				// row apart from a real comment id.
				int cId = rs.getInt("c.commentId");
				if (rs.wasNull()) {
					thisCropRotationGroup = new CropRotationGroup(
						cropRotationGroupId, name, description, subsequentCropGroupId,
						croprotationgroupLastUpdated, croprotationgroupCreated
					);
					continue;
				}
				Comment thisComment = new Comment(
					cId, cropRotationGroupId, NotebookEntryType.CROPROTATIONGROUP.type(),
					rs.getDate("c.date").toLocalDate(),
					rs.getString("c.comment"),
					rs.getTimestamp("c.lastUpdated").toLocalDateTime(),
					rs.getTimestamp("c.created").toLocalDateTime()
				);
				LOGGER.debug("processResults_MySQL(): first comment is: {}", thisComment);
				thisCropRotationGroup = new CropRotationGroup(
					cropRotationGroupId, name, description, subsequentCropGroupId,
					croprotationgroupLastUpdated,
					croprotationgroupCreated,
					thisComment
				);
			}

			// The last group is never followed by a new id, so it has to be added after the loop.
			if (thisCropRotationGroup != null) {
				cropRotationGroupList.add(thisCropRotationGroup);
			}
		}
		LOGGER.traceExit(entryMessage);
		return cropRotationGroupList;
	}
	
	/**
	 * Same merge as processResults_MySQL; group columns use table-qualified labels and comment
	 * columns use the c_ aliases from buildSQL_hsqldb.
	 */
	private List<CropRotationGroup> processResults_hsqldb(ResultSet rs) throws SQLException {
		var entryMessage = LOGGER.traceEntry("processResults_hsqldb()");
		var cropRotationGroupList  = new ArrayList<CropRotationGroup>();
		{ // scope for thisCropRotationGroup
			CropRotationGroup thisCropRotationGroup = null;
			while (rs.next()) {
				int cropRotationGroupId = rs.getInt("croprotationgroup.cropRotationGroupId");
				String name = rs.getString("croprotationgroup.name");
				String description = rs.getString("croprotationgroup.description");
				int subsequentCropGroupId = rs.getInt("croprotationgroup.subsequentCropGroupId");
				LocalDateTime croprotationgroupLastUpdated = rs.getTimestamp("croprotationgroup.lastUpdated").toLocalDateTime();
				LocalDateTime croprotationgroupCreated = rs.getTimestamp("croprotationgroup.created").toLocalDateTime();
				
				LOGGER.debug("processResults_hsqldb(): cropRotationGroupId: {}, name: {},"
					+ " description: {}, subsequentCropGroupId: {}, lastUpdated: {}, created: {}",
					cropRotationGroupId, name,
					description, subsequentCropGroupId,
					croprotationgroupLastUpdated, croprotationgroupCreated
				);

				if (thisCropRotationGroup != null && cropRotationGroupId == thisCropRotationGroup.getId()) {
					LOGGER.debug("processResults_hsqldb(): got additional comment for: {}", thisCropRotationGroup);
					var extraComment = new Comment(
						rs.getInt("c_commentId"),
						rs.getInt("c_ownerId"),
						NotebookEntryType.CROPROTATIONGROUP.type(),
						rs.getDate("c_date").toLocalDate(),
						rs.getString("c_comment"),
						rs.getTimestamp("c_lastUpdated").toLocalDateTime(),
						rs.getTimestamp("c_created").toLocalDateTime()
					);
					LOGGER.debug("processResults_hsqldb(): extra comment is: {}", extraComment);
					thisCropRotationGroup = new CropRotationGroup(thisCropRotationGroup, extraComment);
					continue;
				}

				if (thisCropRotationGroup != null) {
					cropRotationGroupList.add(thisCropRotationGroup);
				}
				// NULL c_commentId marks a group with no comments.
				int cId = rs.getInt("c_commentId");
				if (rs.wasNull()) {
					thisCropRotationGroup = new CropRotationGroup(
						cropRotationGroupId, name, description, subsequentCropGroupId,
						croprotationgroupLastUpdated, croprotationgroupCreated
					);
					continue;
				}
				Comment thisComment = new Comment(
					cId, cropRotationGroupId, NotebookEntryType.CROPROTATIONGROUP.type(),
					rs.getDate("c_date").toLocalDate(),
					rs.getString("c_comment"),
					rs.getTimestamp("c_lastUpdated").toLocalDateTime(),
					rs.getTimestamp("c_created").toLocalDateTime()
				);
				LOGGER.debug("processResults_hsqldb(): first comment is: {}", thisComment);
				thisCropRotationGroup = new CropRotationGroup(
					cropRotationGroupId, name, description, subsequentCropGroupId,
					croprotationgroupLastUpdated,
					croprotationgroupCreated,
					thisComment
				);
			}

			if (thisCropRotationGroup != null) {
				cropRotationGroupList.add(thisCropRotationGroup);
			}
		}
		LOGGER.traceExit(entryMessage);
		return cropRotationGroupList;
	}
	
	/**
	 * Same merge as processResults_MySQL, reading the d_ and c_ aliases set up by
	 * buildSQL_MSSQLServer.
	 */
	private List<CropRotationGroup> processResults_MSSQLServer(ResultSet rs) throws SQLException {
		var entryMessage = LOGGER.traceEntry("processResults_MSSQLServer()");
		var cropRotationGroupList  = new ArrayList<CropRotationGroup>();
		{ // scope for thisCropRotationGroup
			CropRotationGroup thisCropRotationGroup = null;
			while (rs.next()) {
				int cropRotationGroupId = rs.getInt("d_cropRotationGroupId");
				String name = rs.getString("d_name");
				String description = rs.getString("d_description");
				int subsequentCropGroupId = rs.getInt("d_subsequent");
				LocalDateTime croprotationgroupLastUpdated = rs.getTimestamp("d_lastUpdated").toLocalDateTime();
				LocalDateTime croprotationgroupCreated = rs.getTimestamp("d_created").toLocalDateTime();
				
				LOGGER.debug("processResults_MSSQLServer(): CropRotationGroupId: {}, name: {},"
					+ " description: {}, lastUpdated: {}, created: {}",
					cropRotationGroupId, name,
					description, croprotationgroupLastUpdated, croprotationgroupCreated
				);

				if (thisCropRotationGroup != null && cropRotationGroupId == thisCropRotationGroup.getId()) {
					LOGGER.debug("processResults_MSSQLServer(): got additional comment for: {}", thisCropRotationGroup);
					var extraComment = new Comment(
						rs.getInt("c_commentId"),
						rs.getInt("c_ownerId"),
						NotebookEntryType.CROPROTATIONGROUP.type(),
						rs.getDate("c_date").toLocalDate(),
						rs.getString("c_comment"),
						rs.getTimestamp("c_lastUpdated").toLocalDateTime(),
						rs.getTimestamp("c_created").toLocalDateTime()
					);
					LOGGER.debug("processResults_MSSQLServer(): extra comment is: {}", extraComment);
					thisCropRotationGroup = new CropRotationGroup(thisCropRotationGroup, extraComment);
					continue;
				}

				if (thisCropRotationGroup != null) {
					cropRotationGroupList.add(thisCropRotationGroup);
				}
				// NULL c_commentId marks a group with no comments.
				int cId = rs.getInt("c_commentId");
				if (rs.wasNull()) {
					thisCropRotationGroup = new CropRotationGroup(
						cropRotationGroupId, name, description, subsequentCropGroupId,
						croprotationgroupLastUpdated, croprotationgroupCreated
					);
					continue;
				}
				Comment thisComment = new Comment(
					cId, cropRotationGroupId, NotebookEntryType.CROPROTATIONGROUP.type(),
					rs.getDate("c_date").toLocalDate(),
					rs.getString("c_comment"),
					rs.getTimestamp("c_lastUpdated").toLocalDateTime(),
					rs.getTimestamp("c_created").toLocalDateTime()
				);
				LOGGER.debug("processResults_MSSQLServer(): first comment is: {}", thisComment);
				thisCropRotationGroup = new CropRotationGroup(
					cropRotationGroupId, name, description, subsequentCropGroupId,
					croprotationgroupLastUpdated, croprotationgroupCreated,
					thisComment
				);
			}

			// The last group is added here because no later row closes it.
			if (thisCropRotationGroup != null) {
				cropRotationGroupList.add(thisCropRotationGroup);
			}
		}
		LOGGER.traceExit(entryMessage);
		return cropRotationGroupList;
	}

	/**
	 * Empties the cache and flags it invalid, so the next fetch or toJson reloads from the
	 * database; it also marks the cache as not complete.
	 */
	void clear() {
		MySQLCache.cacheCropRotationGroup.clear();
		MySQLCache.invalidCropRotationGroup = true;
		MySQLCache.completeCropRotationGroup = false;
	}
	
	/**
	 * Appends ids for the next fetch and returns this for chaining. When room may run short, the
	 * array grows by the incoming count plus 10: with length 10, idNext 8 and three ids, 11 >= 10
	 * gives a new length of 23. A call with no ids still sets useId, so fetch then filters instead
	 * of returning every group.
	 */
	CropRotationGroupLister id(int... ids) {
		useId = true;
		if (idNext + ids.length >= idList.length) {
			idList = Arrays.copyOf(idList, idList.length + ids.length + 10);
		}
		for (int id : ids) {
			idList[idNext++] = id;
		}
		return this;
	}

        @Override
	public ICropRotationGroupLister cropRotationGroup(ICropRotationGroup... cropRotationGroups) {
		if (cropRotationGroups == null) {
			return this;
		}
		if (cropRotationGroups.length == 0) {
			return this;
		}
		int[] thisIdList = new int[cropRotationGroups.length];
		int thisNext = 0;
		for (ICropRotationGroup cg : cropRotationGroups) {
			if (cg != null) {
				Integer key = cg.getKey();
				if (key != null) {
					thisIdList[thisNext++] = key;
				}
			}
		}
		if (thisNext == 0) {
			return this;
		}
		// Only the filled slots are passed on.
		return id(Arrays.copyOf(thisIdList, thisNext));
	}

        @Override
	public ICropRotationGroupLister cropRotationGroup(List<ICropRotationGroup> cropRotationGroups) {
		if (cropRotationGroups == null) {
			return this;
		}
		if (cropRotationGroups.isEmpty()) {
			return this;
		}
		// Converted to an array so the same skipping rules apply.
		return this.cropRotationGroup(cropRotationGroups.toArray(ICropRotationGroup[]::new));
	}

        @Override
	public ICropRotationGroupLister name(String... names) {
		if (names == null) {
			return this;
		}
		if (names.length == 0) {
			return this;
		}
		useName = true;
		if (nameNext + names.length >= nameList.length) {
			nameList = Arrays.copyOf(nameList, nameList.length + names.length + 10);
		}
		for (String name : names) {
			nameList[nameNext++] = name;
		}
		return this;
	}

	/**
	 * Loads the cache if invalid, then writes every cached group, in cache order, under "values",
	 * together with mode and class markers. The output goes to CropRotationGroup.json in
	 * dumpDirectory and replaces any existing file, since append is false. An IOException is
	 * logged and rethrown.
	 */
	void toJson(JsonBuilderFactory factory, JsonWriterFactory writerFactory, File dumpDirectory) throws IOException, GNDBException {
		if (MySQLCache.invalidCropRotationGroup) {
			load();
		}
		JsonArrayBuilder cropRotationGroupArrayBuilder = factory.createArrayBuilder();
		for (ICropRotationGroup cropRotationGroup : MySQLCache.cacheCropRotationGroup.values()) {
			// The cast relies on the cache holding CropRotationGroup objects, which provide
			// toJson.
			cropRotationGroupArrayBuilder.add(((CropRotationGroup)cropRotationGroup).toJson(factory));
		}
		JsonObjectBuilder cropRotationGroupsBuilder = factory.createObjectBuilder();
		cropRotationGroupsBuilder.add("JsonMode", "DUMP");
		cropRotationGroupsBuilder.add("JsonNBClass", "CropRotationGroup");
		cropRotationGroupsBuilder.add("values", cropRotationGroupArrayBuilder);
		try (JsonWriter jsonWriter =
				writerFactory.createWriter(
						new FileWriter(new File(dumpDirectory, "CropRotationGroup.json"),
								false))) {
			jsonWriter.writeObject(cropRotationGroupsBuilder.build());
		} catch (IOException ex) {
			LOGGER.error("toJson(): IOException: ", ex);
			throw ex;
		}
	}
	
}
