/*
 * Tests run once for each notebook the factory method below supplies. Each one calls open to
 * select that notebook and add its fixture rows through raw SQL. It then checks how the listers
 * order, filter and attach comments, and how the builders save, change and delete entries. open
 * must run before any lister or builder is made, because they all read the connection DBConnection
 * holds.
 */
package uk.co.ixvotro.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.prefs.Preferences;

import jakarta.json.Json;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.IProduct;
import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.IRetailerHasProduct;

class ReferenceTest {
	/**
	 * Names the factory method that yields an hsqldb notebook and, when a server answers, a
	 * MariaDB one, so every test below runs once per notebook.
	 */
	static final String NOTEBOOKS = "uk.co.ixvotro.mysql.TestNotebook#notebooks";

	/** Connects to the notebook, empties the caches and runs the statements. */
	static void open(Preferences trug, String... statements) throws Exception {
		// Each run gets a new, empty notebook, so any cached entries left from an earlier run
		// would not match its rows and must be emptied before fetching.
		assertTrue(DBConnection.setConnection(trug));
		List.of(new PlantSpeciesLister(), new PlantVarietyLister(), new LocationLister(), new HusbandryClassLister(),
				new GroundworkActivityLister(), new WeatherConditionLister(), new WildlifeSpeciesLister(), new RetailerLister(),
				new ProductCategoryLister(), new ProductBrandLister(), new ProductLister(), new RetailerHasProductLister())
				.forEach(ReferenceLister::clear);
		// These three are cleared one by one rather than through the ReferenceLister::clear list
		// above.
		new AfflictionLister().clear();
		new AfflictionClassLister().clear();
		new CropRotationGroupLister().clear();
		sql(statements);
	}

	/**
	 * Statements run in order on one Statement, and both it and the Connection are closed
	 * afterwards. A failing statement throws and the ones after it are skipped.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			for (String sql : statements) {
				st.execute(sql);
			}
		}
	}

	/**
	 * day is appended to a one-digit day field, so it must be 1 to 9, and text is spliced in
	 * unquoted, so it must not contain a single quote. For example, comment(3, "RT", 1, "x") adds
	 * comment "x" on day 1 for owner 3 of type RT.
	 */
	static String comment(int ownerId, String type, int day, String text) {
		return "insert into comment (ownerId, ownerType, date, comment) values (" + ownerId + ", '" + type
				+ "', DATE '2024-05-0" + day + "', '" + text + "')";
	}

	static List<Integer> keys(List<? extends INotebookEntry> entries) {
		return entries.stream().map(INotebookEntry::getKey).toList();
	}

	/**
	 * Casts each element to Named, so passing anything that does not implement it throws
	 * ClassCastException.
	 */
	static List<String> names(List<?> entries) {
		return entries.stream().map(e -> ((Named) e).getName()).toList();
	}

	static List<String> comments(INotebookEntry entry) {
		return entry.getComments().stream().map(IComment::getComment).toList();
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void plainListers(Preferences trug, @TempDir Path dir) throws Exception {
		open(trug, "insert into plantspecies (plantSpeciesId, commonName, latinName) values (1, 'tomato', 'Solanum'), (2, 'Bean', null)",
				"insert into plantvariety (plantSpeciesId, commonName) values (1, 'Alicante')",
				"insert into location (locationId, parentLocationId, name) values (1, null, 'Garden'), (2, 1, 'Bed')",
				"insert into weathercondition (name) values ('Rain')", "insert into wildlifespecies (name) values ('Robin')",
				"insert into retailer (retailerId, name, phone) values (3, 'Shop', '123')", comment(3, "RT", 1, "open Sundays"));
		// The list comes back in name order, so species 2, "Bean", is first ahead of "tomato".
		assertEquals("Bean", new PlantSpeciesLister().fetch().get(0).getCommonName());
		// The variety row holds species 1, so its species resolves to the one whose latin name is
		// Solanum.
		assertEquals("Solanum", new PlantVarietyLister().fetch().get(0).getPlantSpecies().getLatinName());
		List<ILocation> locations = new LocationLister().fetch();
		// In name order "Bed" is index 0, and its parent, location 1, is "Garden" at index 1,
		// which has no parent.
		assertEquals(List.of("Bed", "Garden"), names(locations));
		assertEquals(locations.get(1), locations.get(0).getParentLocation());
		assertNull(locations.get(1).getParentLocation());
		assertEquals(List.of("Rain", "Robin"), names(List.of(new WeatherConditionLister().fetch().get(0),
				new WildlifeSpeciesLister().fetch().get(0))));
		// No groundwork rows were inserted, so fetch yields an empty list rather than null.
		assertEquals(List.of(), new GroundworkActivityLister().fetch());
		// The file includes retailer 3's comment because that comment row has ownerId 3 and
		// ownerType RT.
		new RetailerLister().toJson(Json.createBuilderFactory(null), Json.createWriterFactory(null), dir.toFile());
		String json = Files.readString(dir.resolve("Retailer.json"));
		assertTrue(json.contains("\"JsonNBClass\":\"Retailer\"") && json.contains("\"phone\":\"123\"") && json.contains("open Sundays"), json);
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void keyAndNameListers(Preferences trug) throws Exception {
		open(trug, "insert into husbandryclass (husbandryClassId, name, terminal) values (1, 'Sow', false), (2, 'Harvest', true), (3, 'Pot on', false)",
				comment(2, "HC", 2, "b"), comment(2, "HC", 1, "a"), comment(2, "RT", 1, "not mine"),
				"insert into productcategory (productCategoryId, name) values (1, 'Seed'), (2, 'Tool')");
		HusbandryClassLister classes = new HusbandryClassLister();
		List<IHusbandryClass> all = classes.fetch();
		assertEquals(List.of("Harvest", "Pot on", "Sow"), names(all));
		// Only ownerType HC rows for owner 2 are attached, ordered by date. "a" (day 1) comes
		// before "b" (day 2) even though it was inserted later, and the RT row with the same
		// ownerId is left out.
		assertEquals(List.of("a", "b"), comments(all.get(0)));
		// key calls accumulate. all.get(2) is Sow (key 1) and all.get(0) is Harvest (key 2), and
		// the result keeps name order, giving 2 then 1.
		assertEquals(List.of(2, 1), keys(classes.key(all.get(2)).key(List.of(all.get(0))).fetch()));
		assertEquals(List.of(3), keys(classes.name("Pot on").fetch()));
		// A plain fetch after the filtered ones returns every row again, so filters do not carry
		// over past a fetch.
		assertEquals(all, classes.fetch());
		ProductCategoryLister categories = new ProductCategoryLister();
		// In name order index 1 is "Tool", key 2.
		assertEquals(List.of(2), keys(categories.key(categories.fetch().get(1)).fetch()));
		assertEquals(List.of(1), keys(categories.name("Seed").fetch()));
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void productLister(Preferences trug) throws Exception {
		open(trug, "insert into productcategory (productCategoryId, name) values (1, 'Seed'), (2, 'Tool')",
				"insert into productbrand (name) values ('Acme')", "insert into plantspecies (commonName) values ('Tomato')",
				"insert into plantvariety (plantSpeciesId, commonName) values (1, 'Alicante')",
				"insert into product (productCategoryId, productBrandId, plantSpeciesId, plantVarietyId, name, nameDetail_1, nameDetail_2)"
				+ " values (1, 1, 1, 1, 'Seeds', 'Alicante', '50'), (1, null, 1, null, 'Seeds', null, null), (2, 1, null, null, 'Spade', 'big', null)");
		ProductLister products = new ProductLister();
		List<IProduct> all = products.fetch();
		// The two "Seeds" rows come out with key 2, which has no brand or details, ahead of key 1.
		// Key 3, the Tool, is last.
		assertEquals(List.of(2, 1, 3), keys(all));
		IProduct p1 = all.get(1);
		assertEquals("Seed Tomato Alicante", p1.getProductCategory().getName() + " " + p1.getPlantSpecies().getCommonName()
				+ " " + p1.getPlantVariety().getCommonName());
		assertEquals(List.of(1), keys(products.product(p1).fetch()));
		assertEquals(List.of(2, 1), keys(products.plantSpecies(p1.getPlantSpecies()).fetch()));
		// Only one brand exists, so passing the whole brand list keeps the two branded products, 1
		// and 3.
		assertEquals(List.of(1, 3), keys(products.productBrand(new ProductBrandLister().fetch()).fetch()));
		assertEquals(List.of(1), keys(products.plantVariety(p1.getPlantVariety()).fetch()));
		assertEquals(List.of(3), keys(products.productCategory(all.get(2).getProductCategory()).fetch()));
		// Separate name calls are alternatives. A null third part matches Spade's null
		// nameDetail_2, while the Alicante/50 triple picks product 1.
		assertEquals(List.of(1, 3), keys(products.name("Seeds", "Alicante", "50").name("Spade", "big", null).fetch()));
		// RequireNull keeps only rows whose column is null: product 2 has no brand, and product 3
		// has no species.
		assertEquals(List.of(2), keys(products.productBrandRequireNull(true).fetch()));
		assertEquals(List.of(3), keys(products.plantSpeciesRequireNull(true).fetch()));
		// Different filters combine: a null variety leaves 2 and 3, and category Seed then drops
		// 3.
		assertEquals(List.of(2), keys(products.plantVarietyRequireNull(true).productCategory(p1.getProductCategory()).fetch()));
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void retailerHasProductLister(Preferences trug) throws Exception {
		// Auto keys make retailer A 1 and B 2, product Fork 1 and Hoe 2, and links 1 to 3 in
		// insert order.
		open(trug, "insert into retailer (name) values ('A'), ('B')", "insert into productcategory (name) values ('Tool')",
				"insert into product (productCategoryId, name) values (1, 'Fork'), (1, 'Hoe')",
				"insert into retailerhasproduct (retailerId, productId) values (1, 1), (1, 2), (2, 1)");
		RetailerHasProductLister links = new RetailerHasProductLister();
		List<IRetailerHasProduct> all = links.fetch();
		assertEquals(List.of("A", "Hoe"), names(List.of(all.get(1).getRetailer(), all.get(1).getProduct())));
		assertEquals(List.of(2), keys(links.retailerHasProduct(all.get(1)).fetch()));
		// Fork, product 1, appears in link 1 (retailer A) and link 3 (retailer B).
		assertEquals(List.of(1, 3), keys(links.product(all.get(0).getProduct()).fetch()));
		// Retailer A and product Fork together match only link 1.
		assertEquals(List.of(1), keys(links.retailer(all.get(0).getRetailer()).product(all.get(2).getProduct()).fetch()));
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void husbandryClassBuilder(Preferences trug) throws Exception {
		open(trug, "insert into husbandryclass (name) values ('Sow')");
		HusbandryClassBuilder builder = new HusbandryClassBuilder();
		// A new builder has no name yet, so it cannot be saved.
		assertFalse(builder.canSave());
		// The duplicate check ignores case, so "SOW" clashes with the existing "Sow".
		assertThrows(IllegalArgumentException.class, () -> builder.name("SOW"));
		IHusbandryClass harvest = builder.name("Harvest").terminal(true).addComment("first").save();
		assertEquals(List.of("Harvest", "Sow"), names(new HusbandryClassLister().fetch()));
		assertTrue(harvest.isTerminal());

		HusbandryClassBuilder change = new HusbandryClassBuilder(harvest);
		// An entry's own name, in any case, does not count as a duplicate when editing that entry.
		assertFalse(change.isNameDuplicate("harvest"));
		change.description("cut").changeComment(harvest.getComments().get(0), "1st").addComment("second");
		// The description and comment edits are held in the builder until save, and needSave turns
		// false once they are written.
		assertTrue(change.needSave());
		harvest = change.save();
		assertFalse(change.needSave());
		assertEquals("cut", new HusbandryClassLister().name("Harvest").fetch().get(0).getDescription());
		assertEquals(List.of("1st", "second"), comments(harvest));

		sql("insert into todolist (husbandryClassId, plantSpeciesId) values (" + harvest.getKey() + ", 1)");
		assertFalse(change.canDelete());
		sql("delete from todolist");
		change.delete();
		assertEquals(List.of("Sow"), names(new HusbandryClassLister().fetch()));
		// Only Harvest had comments, so an empty comment table shows that deleting the class
		// removed its comments too.
		assertEquals(List.of(), Store.query("select * from comment", rs -> 1));
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void retailerBuilder(Preferences trug) throws Exception {
		open(trug, "insert into retailer (name) values ('Shop')");
		RetailerBuilder builder = new RetailerBuilder();
		// "shop" clashes with the existing "Shop" regardless of case.
		assertThrows(IllegalArgumentException.class, () -> builder.name("shop"));
		IRetailer nursery = builder.name("Nursery").ownBrandOnly(true).addComment("first", "second").save();
		assertEquals(List.of("Nursery", "Shop"), names(new RetailerLister().fetch()));

		RetailerBuilder change = new RetailerBuilder(nursery);
		nursery = change.phone("3").deleteComment(nursery.getComments().get(0)).save();
		assertEquals(List.of("second"), comments(nursery));
		// ownBrandOnly kept its value from the first save, while phone took the new value.
		assertEquals("3 true", ((Entry) nursery).columns().get("phone") + " " + ((Entry) nursery).columns().get("ownBrandOnly"));

		sql("insert into retailerhasproduct (retailerId, productId) values (" + nursery.getKey() + ", 1)");
		assertFalse(change.canDelete());
		sql("delete from retailerhasproduct");
		// canDelete is checked again on each call, so it turns true once the linking row is gone.
		assertTrue(change.canDelete());
		change.delete();
		assertEquals(List.of("Shop"), names(new RetailerLister().fetch()));
	}
}
