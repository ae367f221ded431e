/*
 * Serves one relational notebook through the ITrug interface: it lists the four servers
 * DBConnection can reach with their default connection fields, opens and closes the connection,
 * and hands out a fresh lister or builder for each record type. Listers for reference types share
 * caches, so both a successful connection and a finished restore empty them. Backup goes through
 * toJson, one JSON file per type plus StoryLine. fromJson reads those files back in TYPES order,
 * inserting every row with its own id and then its comments. Both need dumpDir in the given
 * preferences to name an existing directory.
 */
package uk.co.ixvotro.mysql;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriterFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.spi.*;

/**
 * The trug for the relational databases DBConnection knows: MySQL, MariaDB, hsqldb and MSSQLServer.
 */
public final class MySQLTrug implements ITrug {
	/**
	 * Used only to log how many rows each restored file holds.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Every stored type, each after the types it refers to: the order of a restore. The table is
	 * the type name in lower case.
	 */
	private static final List<String> TYPES = List.of("AfflictionClass", "Affliction", "CropRotationGroup",
			"PlantSpecies", "PlantVariety", "Location", "HusbandryClass", "GroundworkActivity", "WeatherCondition",
			"WildlifeSpecies", "Retailer", "ProductCategory", "ProductBrand", "Product", "RetailerHasProduct",
			"Husbandry", "Groundwork", "AfflictionEvent", "Weather", "Wildlife", "Purchase", "PurchaseItem", "Sale",
			"SaleItem", "Journal", "Reminder", "ToDoList", "StoryLine");

	/**
	 * A storyline row, for the dump.
	 */
	private static final class Link extends Entry {
		/**
		 * The four link columns in a fixed order, filled once by the constructor; columns()
		 * returns this map itself, not a copy.
		 */
		private final Map<String, Object> columns = new LinkedHashMap<>();

		Link(ResultSet rs) throws SQLException {
			// Entry takes the storyline id and both timestamps; a link has no comments.
			super(rs.getInt("storyLineId"), Store.time(rs, "lastUpdated"), Store.time(rs, "created"), List.of());
			// getObject keeps each value as whatever Java type the driver maps the column to.
			for (String column : List.of("ancestorType", "ancestorId", "descendantType", "descendantId")) {
				columns.put(column, rs.getObject(column));
			}
		}

		@Override
		String table() {
			// Matches the lower-cased StoryLine entry of TYPES that fromJson inserts into.
			return "storyline";
		}

		@Override
		Map<String, Object> columns() {
			return columns;
		}
	}

	@Override
	public String getName() {
		return "MySQL";
	}

	@Override
	public String getServiceType() {
		return "RDBMS";
	}

	/**
	 * The servers DBConnection connects to, each with its fields and their defaults.
	 */
	@Override
	public Map<String, Properties> getServers() {
		// A LinkedHashMap keeps the servers in the order they are put in: MySQL, MariaDB, hsqldb,
		// MSSQLServer.
		Map<String, Properties> servers = new LinkedHashMap<>();
		// The three networked servers share one set of defaults and differ only in port.
		servers.put("MySQL", network("3306"));
		servers.put("MariaDB", network("3307"));
		// hsqldb takes a directory in place of host, port and timeout.
		Properties hsqldb = new Properties();
		// On Windows the data goes under the APPDATA folder, elsewhere under the user's home; a
		// home of /home/user gives /home/user/IxvoTro/hsqldb on a Unix-like system.
		String home = System.getProperty("os.name").startsWith("Window") ? System.getenv("APPDATA") : System.getProperty("user.home");
		hsqldb.setProperty("directory", home + File.separator + "IxvoTro" + File.separator + "hsqldb");
		hsqldb.setProperty("database", "ixvotro");
		hsqldb.setProperty("user", "SA");
		hsqldb.setProperty("password", "");
		servers.put("hsqldb", hsqldb);
		servers.put("MSSQLServer", network("1433"));
		return servers;
	}

	/**
	 * Every value is a string, as Properties holds strings; user and password start blank and the
	 * timeout starts at 1.
	 */
	private static Properties network(String port) {
		Properties server = new Properties();
		server.setProperty("host", "localhost");
		server.setProperty("port", port);
		server.setProperty("database", "ixvotro");
		server.setProperty("user", "");
		server.setProperty("password", "");
		server.setProperty("timeout", "1");
		return server;
	}

	/**
	 * Connects to the server selected in preferences (the trug's node); a failure says why.
	 */
	@Override
	public boolean isAvailable(Preferences preferences) throws GNDBException {
		try {
			// A false result means no connection was made, and the caches are left as they were.
			if (!DBConnection.setConnection(preferences)) {
				return false;
			}
		} catch (SQLException ex) {
			// The SQL error code and state are carried into the GNDBException along with the
			// cause.
			throw new GNDBException(ex, ex.getErrorCode(), ex.getSQLState());
		}
		// Clearing after each successful connection stops rows cached from a previous server from
		// showing against the new one.
		clearCaches();
		return true;
	}

	@Override
	public void close() {
		DBConnection.close();
	}

	@Override
	public boolean isDatabaseEmpty() throws GNDBException {
		// Counts the TYPES tables in order and returns false at the first one holding any row, so
		// only a wholly empty notebook runs all 28 counts; the comment table is not among them.
		for (String type : TYPES) {
			// The table is the type in lower case, so PlantSpecies runs select count(*) as n from
			// plantspecies, and the count is the first element of the one-row result.
			if (Store.query("select count(*) as n from " + type.toLowerCase(), rs -> rs.getInt(1)).get(0) > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds new instances on each call; the thirteen reference listers are here, while
	 * AfflictionLister and CropRotationGroupLister are handled beside the list in clearCaches and
	 * toJson.
	 */
	private static List<ReferenceLister<?>> referenceListers() {
		return List.of(new PlantSpeciesLister(), new PlantVarietyLister(), new LocationLister(), new HusbandryClassLister(),
				new GroundworkActivityLister(), new WeatherConditionLister(), new WildlifeSpeciesLister(), new RetailerLister(),
				new ProductCategoryLister(), new ProductBrandLister(), new ProductLister(), new RetailerHasProductLister(),
				new AfflictionClassLister());
	}

	/**
	 * Empties the reference caches, so a new connection or a restore shows its own rows.
	 */
	private static void clearCaches() {
		new AfflictionLister().clear();
		new CropRotationGroupLister().clear();
		// A fresh lister reaches the same data because each reference lister is built over a
		// static cache and flag in MySQLCache.
		referenceListers().forEach(ReferenceLister::clear);
	}

	@Override
	public IProductCategoryLister getProductCategoryLister() {
		// Every getter below makes a new object on each call; the trug keeps none of them.
		return new ProductCategoryLister();
	}

	@Override
	public IProductCategoryBuilder getProductCategoryBuilder() {
		// An anonymous class with an empty body, so every call runs the interface's default
		// method; the same empty form recurs below for many types.
		return new IProductCategoryBuilder() {};
	}

	@Override
	public IProductCategoryBuilder getProductCategoryBuilder(IProductCategory accessor) {
		// The accessor is not used; the result matches the no-argument form.
		return new IProductCategoryBuilder() {};
	}

	@Override
	public IShoppingListLister getShoppingListLister() {
		return new IShoppingListLister() {};
	}

	@Override
	public IShoppingListBuilder getShoppingListBuilder() {
		return new IShoppingListBuilder() {};
	}

	@Override
	public IShoppingListBuilder getShoppingListBuilder(IShoppingList accessor) {
		return new IShoppingListBuilder() {};
	}

	@Override
	public IPurchaseItemLister getPurchaseItemLister() {
		return new PurchaseItemLister();
	}

	@Override
	public IPurchaseItemBuilder getPurchaseItemBuilder() {
		return new PurchaseItemBuilder();
	}

	@Override
	public IPurchaseItemBuilder getPurchaseItemBuilder(IPurchaseItem accessor) {
		return new PurchaseItemBuilder(accessor);
	}

	@Override
	public IWildlifeSpeciesLister getWildlifeSpeciesLister() {
		return new WildlifeSpeciesLister();
	}

	@Override
	public IWildlifeSpeciesBuilder getWildlifeSpeciesBuilder() {
		return new IWildlifeSpeciesBuilder() {};
	}

	@Override
	public IWildlifeSpeciesBuilder getWildlifeSpeciesBuilder(IWildlifeSpecies accessor) {
		return new IWildlifeSpeciesBuilder() {};
	}

	@Override
	public IGroundworkActivityLister getGroundworkActivityLister() {
		return new GroundworkActivityLister();
	}

	@Override
	public IGroundworkActivityBuilder getGroundworkActivityBuilder() {
		return new IGroundworkActivityBuilder() {};
	}

	@Override
	public IGroundworkActivityBuilder getGroundworkActivityBuilder(IGroundworkActivity accessor) {
		return new IGroundworkActivityBuilder() {};
	}

	@Override
	public IGroundworkLister getGroundworkLister() {
		return new GroundworkLister();
	}

	@Override
	public IGroundworkBuilder getGroundworkBuilder() {
		return new GroundworkBuilder();
	}

	@Override
	public IGroundworkBuilder getGroundworkBuilder(IGroundwork accessor) {
		return new GroundworkBuilder(accessor);
	}

	@Override
	public IAfflictionClassLister getAfflictionClassLister() {
		return new AfflictionClassLister();
	}

	@Override
	public IAfflictionClassBuilder getAfflictionClassBuilder() {
		return new IAfflictionClassBuilder() {};
	}

	@Override
	public IAfflictionClassBuilder getAfflictionClassBuilder(IAfflictionClass accessor) {
		return new IAfflictionClassBuilder() {};
	}

	@Override
	public IWeatherLister getWeatherLister() {
		return new WeatherLister();
	}

	@Override
	public IWeatherBuilder getWeatherBuilder() {
		return new WeatherBuilder();
	}

	@Override
	public IWeatherBuilder getWeatherBuilder(IWeather accessor) {
		return new WeatherBuilder(accessor);
	}

	@Override
	public IRetailerHasProductLister getRetailerHasProductLister() {
		return new RetailerHasProductLister();
	}

	@Override
	public IRetailerHasProductBuilder getRetailerHasProductBuilder() {
		return new IRetailerHasProductBuilder() {};
	}

	@Override
	public IRetailerHasProductBuilder getRetailerHasProductBuilder(IRetailerHasProduct accessor) {
		return new IRetailerHasProductBuilder() {};
	}

	@Override
	public IProductBrandLister getProductBrandLister() {
		return new ProductBrandLister();
	}

	@Override
	public IProductBrandBuilder getProductBrandBuilder() {
		return new IProductBrandBuilder() {};
	}

	@Override
	public IProductBrandBuilder getProductBrandBuilder(IProductBrand accessor) {
		return new IProductBrandBuilder() {};
	}

	@Override
	public IHusbandryClassLister getHusbandryClassLister() {
		return new HusbandryClassLister();
	}

	@Override
	public IHusbandryClassBuilder getHusbandryClassBuilder() {
		return new HusbandryClassBuilder();
	}

	@Override
	public IHusbandryClassBuilder getHusbandryClassBuilder(IHusbandryClass accessor) {
		return new HusbandryClassBuilder(accessor);
	}

	@Override
	public IAfflictionLister getAfflictionLister() {
		return new AfflictionLister();
	}

	@Override
	public IAfflictionBuilder getAfflictionBuilder() {
		return new IAfflictionBuilder() {};
	}

	@Override
	public IAfflictionBuilder getAfflictionBuilder(IAffliction accessor) {
		return new IAfflictionBuilder() {};
	}

	@Override
	public IWildlifeLister getWildlifeLister() {
		return new WildlifeLister();
	}

	@Override
	public IWildlifeBuilder getWildlifeBuilder() {
		return new WildlifeBuilder();
	}

	@Override
	public IWildlifeBuilder getWildlifeBuilder(IWildlife accessor) {
		return new WildlifeBuilder(accessor);
	}

	@Override
	public IProductLister getProductLister() {
		return new ProductLister();
	}

	@Override
	public IProductBuilder getProductBuilder() {
		return new IProductBuilder() {};
	}

	@Override
	public IProductBuilder getProductBuilder(IProduct accessor) {
		return new IProductBuilder() {};
	}

	@Override
	public IReminderLister getReminderLister() {
		return new ReminderLister();
	}

	@Override
	public IReminderBuilder getReminderBuilder() {
		return new ReminderBuilder();
	}

	@Override
	public IReminderBuilder getReminderBuilder(IReminder accessor) {
		return new ReminderBuilder(accessor);
	}

	@Override
	public IRetailerLister getRetailerLister() {
		return new RetailerLister();
	}

	@Override
	public IRetailerBuilder getRetailerBuilder() {
		return new RetailerBuilder();
	}

	@Override
	public IRetailerBuilder getRetailerBuilder(IRetailer accessor) {
		return new RetailerBuilder(accessor);
	}

	@Override
	public IPurchaseLister getPurchaseLister() {
		return new PurchaseLister();
	}

	@Override
	public IPurchaseBuilder getPurchaseBuilder() {
		return new PurchaseBuilder();
	}

	@Override
	public IPurchaseBuilder getPurchaseBuilder(IPurchase accessor) {
		return new PurchaseBuilder(accessor);
	}

	@Override
	public IPlantVarietyLister getPlantVarietyLister() {
		return new PlantVarietyLister();
	}

	@Override
	public IPlantVarietyBuilder getPlantVarietyBuilder() {
		return new IPlantVarietyBuilder() {};
	}

	@Override
	public IPlantVarietyBuilder getPlantVarietyBuilder(IPlantVariety accessor) {
		return new IPlantVarietyBuilder() {};
	}

	@Override
	public IPlantVarietyBuilder getPlantVarietyBuilder(IPlantSpecies restrictingPlantSpecies) {
		// The restricting species is not used either; all four plant variety builder overloads
		// return the same empty implementation.
		return new IPlantVarietyBuilder() {};
	}

	@Override
	public IPlantVarietyBuilder getPlantVarietyBuilder(IPlantSpecies restrictingPlantSpecies, IPlantVariety personalisingAccessor) {
		return new IPlantVarietyBuilder() {};
	}

	@Override
	public IAfflictionEventLister getAfflictionEventLister() {
		return new AfflictionEventLister();
	}

	@Override
	public IAfflictionEventBuilder getAfflictionEventBuilder() {
		return new AfflictionEventBuilder();
	}

	@Override
	public IAfflictionEventBuilder getAfflictionEventBuilder(IAfflictionEvent accessor) {
		return new AfflictionEventBuilder(accessor);
	}

	@Override
	public IPlantNoteLister getPlantNoteLister() {
		// Plant notes, like shopping lists, reviews, cropping plans and cropping actuals, get an
		// empty anonymous lister as well as empty builders.
		return new IPlantNoteLister() {};
	}

	@Override
	public IPlantNoteBuilder getPlantNoteBuilder() {
		return new IPlantNoteBuilder() {};
	}

	@Override
	public IPlantNoteBuilder getPlantNoteBuilder(IPlantNote accessor) {
		return new IPlantNoteBuilder() {};
	}

	@Override
	public IHusbandryLister getHusbandryLister() {
		return new HusbandryLister();
	}

	@Override
	public IHusbandryBuilder getHusbandryBuilder() {
		return new HusbandryBuilder();
	}

	@Override
	public IHusbandryBuilder getHusbandryBuilder(IHusbandry accessor) {
		return new HusbandryBuilder(accessor);
	}

	@Override
	public IToDoListLister getToDoListLister() {
		return new ToDoListLister();
	}

	@Override
	public IToDoListBuilder getToDoListBuilder() {
		return new ToDoListBuilder();
	}

	@Override
	public IToDoListBuilder getToDoListBuilder(IToDoList accessor) {
		return new ToDoListBuilder(accessor);
	}

	@Override
	public IWeatherConditionLister getWeatherConditionLister() {
		return new WeatherConditionLister();
	}

	@Override
	public IWeatherConditionBuilder getWeatherConditionBuilder() {
		return new IWeatherConditionBuilder() {};
	}

	@Override
	public IWeatherConditionBuilder getWeatherConditionBuilder(IWeatherCondition accessor) {
		return new IWeatherConditionBuilder() {};
	}

	@Override
	public IPlantSpeciesLister getPlantSpeciesLister() {
		return new PlantSpeciesLister();
	}

	@Override
	public IPlantSpeciesBuilder getPlantSpeciesBuilder() {
		return new IPlantSpeciesBuilder() {};
	}

	@Override
	public IPlantSpeciesBuilder getPlantSpeciesBuilder(IPlantSpecies accessor) {
		return new IPlantSpeciesBuilder() {};
	}

	@Override
	public ISaleLister getSaleLister() {
		return new SaleLister();
	}

	@Override
	public ISaleBuilder getSaleBuilder() {
		return new SaleBuilder();
	}

	@Override
	public ISaleBuilder getSaleBuilder(ISale accessor) {
		return new SaleBuilder(accessor);
	}

	@Override
	public ISaleItemLister getSaleItemLister() {
		return new SaleItemLister();
	}

	@Override
	public ISaleItemBuilder getSaleItemBuilder() {
		return new SaleItemBuilder();
	}

	@Override
	public ISaleItemBuilder getSaleItemBuilder(ISaleItem accessor) {
		return new SaleItemBuilder(accessor);
	}

	@Override
	public ILocationLister getLocationLister() {
		return new LocationLister();
	}

	@Override
	public ILocationBuilder getLocationBuilder() {
		return new ILocationBuilder() {};
	}

	@Override
	public ILocationBuilder getLocationBuilder(ILocation accessor) {
		return new ILocationBuilder() {};
	}

	@Override
	public IJournalLister getJournalLister() {
		return new JournalLister();
	}

	@Override
	public IJournalBuilder getJournalBuilder() {
		return new JournalBuilder();
	}

	@Override
	public IJournalBuilder getJournalBuilder(IJournal accessor) {
		return new JournalBuilder(accessor);
	}

	@Override
	public IReviewLister getReviewLister() {
		return new IReviewLister() {};
	}

	@Override
	public IReviewBuilder getReviewBuilder() {
		return new IReviewBuilder() {};
	}

	@Override
	public IReviewBuilder getReviewBuilder(IReview accessor) {
		return new IReviewBuilder() {};
	}

	@Override
	public ICropRotationGroupLister getCropRotationGroupLister() {
		return new CropRotationGroupLister();
	}

	@Override
	public ICropRotationGroupBuilder getCropRotationGroupBuilder() {
		return new ICropRotationGroupBuilder() {};
	}

	@Override
	public ICropRotationGroupBuilder getCropRotationGroupBuilder(ICropRotationGroup accessor) {
		return new ICropRotationGroupBuilder() {};
	}

	@Override
	public ICroppingPlanLister getCroppingPlanLister() {
		return new ICroppingPlanLister() {};
	}

	@Override
	public ICroppingPlanBuilder getCroppingPlanBuilder() {
		return new ICroppingPlanBuilder() {};
	}

	@Override
	public ICroppingPlanBuilder getCroppingPlanBuilder(ICroppingPlan accessor) {
		return new ICroppingPlanBuilder() {};
	}

	@Override
	public ICroppingActualLister getCroppingActualLister() {
		return new ICroppingActualLister() {};
	}

	@Override
	public ICroppingActualBuilder getCroppingActualBuilder() {
		return new ICroppingActualBuilder() {};
	}

	@Override
	public ICroppingActualBuilder getCroppingActualBuilder(ICroppingActual accessor) {
		return new ICroppingActualBuilder() {};
	}

	/**
	 * Writes every stored type to dumpDir/Type.json; preferences is the JSON node.
	 */
	@Override
	public void toJson(Preferences preferences) throws IOException, GNDBException {
		// Fails with IOException before any file is written when dumpDir is not an existing
		// directory.
		File dir = dumpDir(preferences);
		// Null configuration maps give the default factories; one builder factory and one writer
		// factory serve every type's write.
		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JsonWriterFactory writerFactory = Json.createWriterFactory(null);
		// Afflictions and crop rotation groups go first, then the reference listers, then the
		// diary listers, then storylines. Each type has its own file, so this order does not set
		// the restore order, which fromJson takes from TYPES.
		new AfflictionLister().toJson(factory, writerFactory, dir);
		new CropRotationGroupLister().toJson(factory, writerFactory, dir);
		for (ReferenceLister<?> lister : referenceListers()) {
			lister.toJson(factory, writerFactory, dir);
		}
		// The explicit type argument lets one List.of hold diary listers of different
		// parameterisations.
		for (DiaryLister<?, ?> lister : List.<DiaryLister<?, ?>>of(new HusbandryLister(), new GroundworkLister(),
				new AfflictionEventLister(), new WeatherLister(), new WildlifeLister(), new PurchaseLister(),
				new PurchaseItemLister(), new SaleLister(), new SaleItemLister(), new JournalLister(), new ReminderLister(),
				new ToDoListLister())) {
			lister.toJson(factory, writerFactory, dir);
		}
		// Storylines have no lister: their rows are read here by ascending id, each wrapped in a
		// Link, and written under the name StoryLine that TYPES also uses.
		Entry.toJson(factory, writerFactory, dir, "StoryLine", Store.query("select * from storyline order by storyLineId", Link::new));
	}

	/**
	 * Reads the files toJson writes back into an empty notebook, keeping the ids; a type with no
	 * file is skipped. hsqldb and MariaDB move their auto-increment past the ids inserted.
	 */
	@Override
	public void fromJson(Preferences preferences) throws IOException, GNDBException {
		// The same directory check as toJson, made before any file is read.
		File dir = dumpDir(preferences);
		for (String type : TYPES) {
			File file = new File(dir, type + ".json");
			// A missing file skips only that type, so a dump holding some types restores those
			// alone.
			if (!file.isFile()) {
				continue;
			}
			List<JsonObject> rows;
			// Closing the JsonReader also closes the FileReader it reads from; the file must hold
			// an object whose values array contains only objects.
			try (JsonReader reader = Json.createReader(new FileReader(file))) {
				rows = reader.readObject().getJsonArray("values").getValuesAs(JsonObject.class);
			}
			LOGGER.info("fromJson(): {} rows of {}", rows.size(), type);
			// Rows go in file order, and each row's comments go in straight after it; every row
			// needs a comments array, empty if it has none. Because TYPES lists referenced types
			// first, PlantSpecies rows are in before the PlantVariety rows that carry a
			// plantSpeciesId.
			for (JsonObject row : rows) {
				insert(type.toLowerCase(), row);
				for (JsonObject comment : row.getJsonArray("comments").getValuesAs(JsonObject.class)) {
					insert("comment", comment);
				}
			}
		}
		// Without this, listers would go on serving reference rows cached before the restore.
		clearCaches();
	}

	/**
	 * Every key except comments becomes a column, in the order the row yields them. The column
	 * list Store.insert builds and the parameters passed to Store.update both come from the one
	 * LinkedHashMap, so they stay in step. A plantspecies row with plantSpeciesId 3, commonName
	 * Leek and an empty comments array binds 3, then Leek.
	 */
	private static void insert(String table, JsonObject row) throws GNDBException {
		Map<String, Object> columns = new LinkedHashMap<>();
		row.forEach((column, value) -> {
			if (!column.equals("comments")) {
				columns.put(column, value(column, value));
			}
		});
		String sql = Store.insert(table, columns);
		// SQL Server takes the dump's ids into identity columns only with identity_insert on, in the same session
		if (DBConnection.DB_IN_USE == DBConnection.RDBMS_ENUM.MSSQLServer) {
			// For plantspecies the statement reads set identity_insert plantspecies on, then the
			// insert, then set identity_insert plantspecies off.
			sql = "set identity_insert " + table + " on; " + sql + "; set identity_insert " + table + " off";
		}
		Store.update(sql, columns.values().toArray());
	}

	/**
	 * The Json value as the JDBC parameter for the column.
	 */
	private static Object value(String column, JsonValue value) {
		// The guarded string cases must stay above the plain one, which takes every other string.
		// A number 3 gives Integer 3 and 2.50 gives BigDecimal 2.50. Strings in date and showFrom
		// parse as ISO dates (yyyy-MM-dd), and those in lastUpdated and created as ISO date-times
		// (yyyy-MM-ddTHH:mm:ss); a malformed one throws DateTimeParseException. Anything else
		// gives null for JSON null, true for true, and false for any other kind.
		return switch (value) {
			case JsonNumber n -> n.isIntegral() ? n.intValue() : n.bigDecimalValue();
			case JsonString s when column.equals("date") || column.equals("showFrom") -> LocalDate.parse(s.getString());
			case JsonString s when column.equals("lastUpdated") || column.equals("created") -> LocalDateTime.parse(s.getString());
			case JsonString s -> s.getString();
			default -> value.getValueType() == JsonValue.ValueType.NULL ? null : value.getValueType() == JsonValue.ValueType.TRUE;
		};
	}

	private static File dumpDir(Preferences preferences) throws IOException {
		// Reads key dumpDir from the node given; without it the relative path JSONDumpDir is used,
		// resolved against the working directory.
		File dir = new File(preferences.get("dumpDir", "JSONDumpDir"));
		if (!dir.isDirectory()) {
			throw new IOException("The JSON dump directory " + dir + " is not a directory");
		}
		return dir;
	}
}
