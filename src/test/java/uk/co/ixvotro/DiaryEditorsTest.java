/*
 * Drives each diary editor through TestFX over an hsqldb notebook in a temporary directory, then
 * checks the stored rows with plain JDBC queries. The editors cover purchases, sales, husbandry,
 * groundwork, affliction events, weather, wildlife and journal entries, each created, saved and
 * often deleted again. notebook() seeds the shared reference rows once and connects the trug
 * before any test runs, so the editors' beans read the same file that value() queries. Each test
 * builds its editor on the FX thread through show(), which places it in the one stage from
 * start(); delete() clicks Delete and confirms the dialog. All tests in the class share one
 * database, so a count assertion holds only while no other test leaves rows in that table.
 */
package uk.co.ixvotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDate;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.HusbandryClassBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.PlantSpeciesBean;
import uk.co.ixvotro.fxbean.ProductBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.fxbean.SaleItemBean;
import uk.co.ixvotro.mysql.TestNotebook;
import uk.co.ixvotro.spi.TrugServer;

@ExtendWith(ApplicationExtension.class)
class DiaryEditorsTest extends FxRobot {
	/**
	 * It is static, so one directory, and therefore one notebook file, serves every test in the
	 * class.
	 */
	@TempDir
	static Path dir;
	/**
	 * Set by start() and reused by show() and by journal(), which anchors the comment table's menu
	 * to it.
	 */
	private Stage stage;

	@BeforeAll
	static void notebook() throws Exception {
		// This runs before the inserts below, which go through connect() to a file under the same
		// dir.
		TestNotebook.hsqldb(dir);
		// The literal keys assume identities are given in insertion order from 1: 'Seed' is
		// category 1 and 'Tool' is 2, and Pea is species 1 and Bean is 2. Spade gets no species
		// and a category that is not plant-like, which husbandryFromParentWithoutPlant relies on.
		// Each class, condition, species, activity and affliction has a single row, so select(0)
		// in the tests always picks it.
		sql("insert into retailer (name) values ('Shop')", "insert into productcategory (name, plantLike) values ('Seed', true)",
				"insert into plantspecies (commonName) values ('Pea')", "insert into plantspecies (commonName) values ('Bean')",
				"insert into product (productCategoryId, plantSpeciesId, name) values (1, 1, 'Pea seed')",
				"insert into product (productCategoryId, plantSpeciesId, name) values (1, 2, 'Bean seed')",
				"insert into productcategory (name, plantLike) values ('Tool', false)",
				"insert into product (productCategoryId, name) values (2, 'Spade')",
				"insert into husbandryclass (name) values ('Sow')", "insert into weathercondition (name) values ('Sunny')",
				"insert into wildlifespecies (name) values ('Robin')", "insert into groundworkactivity (name) values ('Dig')",
				"insert into affliction (name) values ('Blight')");
		// checkTrug reads selectedTrug from this node and hands the matching service-loaded trug
		// the child node of the same name.
		Preferences root = Preferences.userRoot().node("/uk/co/ixvotro");
		root.put("selectedTrug", "MySQL");
		// Anything but OK means no trug is connected, and no editor below could load or save its
		// beans.
		assertEquals("OK", TrugServer.getTrugServer().checkTrug(root));
	}

	@Start
	void start(Stage stage) {
		// Kept so show() can swap a new scene into the same window for every editor a test opens.
		this.stage = stage;
	}

	@Test
	void purchase() throws Exception {
		// A no-argument editor starts a new purchase; after save, newBeanProperty holds the stored
		// bean.
		PurchaseEditor ed = show(PurchaseEditor::new);
		// Selection is changed inside interact so it happens on the FX thread.
		interact(() -> lookup("#parentRetailer").queryComboBox().getSelectionModel().select(0));
		// Typed as 3.50 and read back as 3.50, so the stored total keeps both decimal places.
		clickOn("#fldTotalCost").write("3.50");
		// Two clicks give two empty item rows, which are filled through the model below rather
		// than through the cells.
		clickOn("#btnItemAdd").clickOn("#btnItemAdd");
		TableView<PurchaseItemBean> items = lookup("#tbvItem").queryTableView();
		List<ProductBean> products = ProductBean.fetchAll();
		// Only the first item gets a product here, so the save check that follows sees one item
		// still without one.
		interact(() -> items.getItems().get(0).productProperty().set(products.get(0)));
		// not saved while an item has no product
		assertTrue(lookup("#btnSave").query().isDisable());
		interact(() -> items.getItems().get(1).productProperty().set(products.get(1)));
		clickOn("#btnSave");
		// Total and item count are joined into one string so a single assertion checks both
		// tables.
		assertEquals("3.50 2", value("select totalCost from purchase") + " " + value("select count(*) from purchaseitem"));

		// Reopening the saved bean gives an editor for an existing purchase, whose Delete button
		// removes it.
		PurchaseEditor del = show(() -> new PurchaseEditor(ed.newBeanProperty().get()));
		delete();
		// The deleted bean must be the same object the editor was given, not an equal copy.
		assertSame(ed.newBeanProperty().get(), del.deletedBeanProperty().get());
		// Both counts are zero, so deleting the purchase removed its items as well.
		assertEquals("0 0", value("select count(*) from purchase") + " " + value("select count(*) from purchaseitem"));
	}

	@Test
	void sale() throws Exception {
		SaleEditor ed = show(SaleEditor::new);
		// The total is typed as 2 and expected back as 2.00, a value with two decimal places.
		clickOn("#fldPurchaser").write("Ann").clickOn("#fldTotalPrice").write("2");
		clickOn("#btnItemAdd").clickOn("#btnItemAdd");
		TableView<SaleItemBean> table = lookup("#tbvItem").queryTableView();
		PlantSpeciesBean pea = PlantSpeciesBean.fetchAll().get(0);
		// Every row gets Pea, since a sale item here is tied to a plant species rather than a
		// product.
		interact(() -> table.getItems().forEach(item -> item.plantSpeciesProperty().set(pea)));
		clickOn("#btnSave");
		// The key is known only after save, and it narrows both queries to this sale.
		String sale = " from sale where saleId = " + ed.newBeanProperty().get().getKey();
		String items = " from saleitem where saleId = " + ed.newBeanProperty().get().getKey();
		assertEquals("Ann 2.00 2", value("select purchaser" + sale) + " " + value("select totalPrice" + sale) + " "
				+ value("select count(*)" + items));

		SaleEditor del = show(() -> new SaleEditor(ed.newBeanProperty().get()));
		delete();
		assertSame(ed.newBeanProperty().get(), del.deletedBeanProperty().get());
		assertEquals("0 0", value("select count(*)" + sale) + " " + value("select count(*)" + items));
	}

	@Test
	void saleFromHusbandry() throws Exception {
		// The husbandry is built and saved through its bean, not an editor, so the sale is its
		// only use of the UI.
		HusbandryBean sown = new HusbandryBean();
		sown.husbandryClassProperty().set(HusbandryClassBean.fetchAll().get(0));
		sown.setPlantSpecies(PlantSpeciesBean.fetchAll().get(1));
		sown.save();
		// The sale editor starts from the saved husbandry; saving it must create one linked sale
		// item.
		SaleEditor ed = show(() -> new SaleEditor(sown, true));
		clickOn("#btnSave");
		SaleItemBean linked = ed.newLinkedItemBeanProperty().get();
		// Bean, species 2, was set on the husbandry, and the linked item must carry the same
		// species key.
		assertEquals("" + sown.getPlantSpecies().getKey(), value("select plantSpeciesId from saleitem where saleItemId = " + linked.getKey()));
		// as DiaryTab does
		linked.setAncestor(sown);
		// Setting the ancestor is what gives the husbandry a descendant; the assertion checks that
		// link.
		assertTrue(sown.hasDescendant());
		// the husbandry can still be edited, no later than its sale
		show(() -> new HusbandryEditor(sown));
	}

	@Test
	void husbandryWatchFor() throws Exception {
		// The loop saves two husbandries: the first waits two days and the second one day. The
		// final query expects the first as the only reminder and the second as the only to-do row.
		LocalDate later = LocalDate.now().plusDays(2);
		for (LocalDate delay : List.of(later, LocalDate.now().plusDays(1))) {
			show(HusbandryEditor::new);
			// Save stays disabled until a class and a species are chosen.
			assertTrue(lookup("#btnSave").queryButton().isDisabled());
			interact(() -> {
				lookup("#parentHusbandryClass").queryComboBox().getSelectionModel().select(0);
				lookup("#parentPlantSpecies").queryComboBox().getSelectionModel().select(0);
				// The watch-for class and its delay together ask the editor to schedule a
				// follow-up.
				lookup("#watchForHusbandryClassCombo").queryComboBox().getSelectionModel().select(0);
				lookup("#dtpDelayWatchFor").queryAs(DatePicker.class).setValue(delay);
			});
			clickOn("#btnSave");
		}
		// after tomorrow a reminder, else a to-do item
		assertEquals(later + " 1", value("select showFrom from reminder") + " " + value("select count(*) from todolist"));
	}

	@Test
	void husbandryFromParentWithoutPlant() throws Exception {
		PurchaseItemBean spade = new PurchaseItemBean();
		// The first product whose category is not plant-like is Spade, so this purchase item
		// carries no plant.
		spade.productProperty().set(ProductBean.fetchAll().stream().filter(p -> !p.getProductCategory().isPlantLike()).findFirst().get());
		// DiaryTab and StoryLineTab offer no husbandry for these; the editor refuses them rather than show no form
		for (INotebookBean parent : List.of(spade, new GroundworkBean(), new AfflictionEventBean())) {
			// Each editor is built on the test thread, not through show(), because construction
			// itself is expected to throw.
			assertThrows(IllegalArgumentException.class, () -> new HusbandryEditor(parent, true));
		}
	}

	@Test
	void groundworkFromParentAndAfflictionEvent() throws Exception {
		HusbandryBean sown = new HusbandryBean();
		sown.husbandryClassProperty().set(HusbandryClassBean.fetchAll().get(0));
		sown.setPlantSpecies(PlantSpeciesBean.fetchAll().get(0));
		sown.dateProperty().setValue(LocalDate.of(2024, 5, 1));
		sown.save();
		// This groundwork editor starts with the saved husbandry as its parent.
		show(() -> new GroundworkEditor(sown, true));
		DatePicker date = lookup("#dtpDate").queryAs(DatePicker.class);
		// Tries the day before the husbandry's date. The next assertion holds only if the picker
		// ended up later than that, so a descendant cannot be dated before its ancestor.
		interact(() -> date.setValue(LocalDate.of(2024, 4, 30)));
		assertTrue(date.getValue().isAfter(LocalDate.of(2024, 4, 30)));
		interact(() -> lookup("#parentGroundworkActivity").queryComboBox().getSelectionModel().select(0));
		clickOn("#btnSave");
		// Groundwork gets no plant field here, yet the stored row carries the husbandry's species
		// key, so it is taken from the parent.
		assertEquals("" + sown.getPlantSpecies().getKey(), value("select plantSpeciesId from groundwork"));

		AfflictionEventEditor ed = show(AfflictionEventEditor::new);
		interact(() -> lookup("#parentAffliction").queryComboBox().getSelectionModel().select(0));
		clickOn("#btnSave");
		// The count is 1 because no other test in the class writes affliction events.
		assertEquals("1", value("select count(*) from afflictionevent"));
		// Reopening the saved event gives an editor with a Delete button.
		show(() -> new AfflictionEventEditor(ed.newBeanProperty().get()));
		delete();
		assertEquals("0", value("select count(*) from afflictionevent"));
	}

	@Test
	void weather() throws Exception {
		WeatherEditor ed = show(WeatherEditor::new);
		// The only seeded condition is chosen; the summary is then typed into its field.
		interact(() -> lookup("#parentWeatherCondition").queryComboBox().getSelectionModel().select(0));
		clickOn("#fldSummary").write("Dry");
		clickOn("#btnSave");
		assertEquals("Dry", value("select summary from weather"));
		// The editor is rebuilt from the saved bean, so it deletes the stored row rather than a
		// new one.
		WeatherEditor del = show(() -> new WeatherEditor(ed.newBeanProperty().get()));
		delete();
		assertSame(ed.newBeanProperty().get(), del.deletedBeanProperty().get());
		assertEquals("0", value("select count(*) from weather"));
	}

	@Test
	void wildlife() throws Exception {
		WildlifeEditor ed = show(WildlifeEditor::new);
		// The only seeded species is chosen; the variety is then typed into its field.
		interact(() -> lookup("#parentWildlifeSpecies").queryComboBox().getSelectionModel().select(0));
		clickOn("#fldVariety").write("Young");
		clickOn("#btnSave");
		assertEquals("Young", value("select variety from wildlife"));
		WildlifeEditor del = show(() -> new WildlifeEditor(ed.newBeanProperty().get()));
		delete();
		assertSame(ed.newBeanProperty().get(), del.deletedBeanProperty().get());
		assertEquals("0", value("select count(*) from wildlife"));
	}

	@Test
	void journal() throws Exception {
		JournalEditor ed = show(JournalEditor::new);
		clickOn("#fldTitle").write("Plans").clickOn("#fldDescription").write("More peas");
		// the comment table's menu (a right click does not open it on Monocle)
		interact(() -> lookup("#tbvComment").queryAs(TableView.class).getContextMenu().show(stage, 0, 0));
		// The menu item is found by its text; ENTER commits the new comment's cell before save.
		clickOn("Add comment").write("frost").type(KeyCode.ENTER);
		clickOn("#btnSave");
		// JN is the code NotebookEntryType gives JOURNAL, so the comment query matches only
		// comments owned by journal entries.
		assertEquals("Plans More peas frost", value("select title from journal") + " " + value("select description from journal")
				+ " " + value("select comment from comment where ownerType = 'JN'"));
		JournalEditor del = show(() -> new JournalEditor(ed.newBeanProperty().get()));
		delete();
		assertSame(ed.newBeanProperty().get(), del.deletedBeanProperty().get());
		// Only the journal row is counted after the delete; the comment table is not checked.
		assertEquals("0", value("select count(*) from journal"));
	}

	/** The editor, made on the FX thread, as the stage's scene. */
	private <E extends Parent & INotebookLoadable> E show(Supplier<E> editor) throws Exception {
		// asyncFx builds the editor on the FX thread; get() waits for it and rethrows a
		// constructor failure as an ExecutionException.
		E e = WaitForAsyncUtils.asyncFx(editor::get).get();
		// There are no tabs here, so the clear-tab callback, which DiaryTabTest uses to remove an
		// editor's tab, does nothing.
		e.setClearTab(n -> {});
		interact(() -> {
			// A new scene replaces whatever editor the stage showed before.
			stage.setScene(new Scene(e, 800, 600));
			stage.show();
		});
		return e;
	}

	/** Delete, and Yes to the confirmation. */
	private void delete() {
		clickOn("#btnDelete");
		// The confirmation is found by its dialog-pane style class, and its YES button by button
		// type.
		Node yes = lookup(".dialog-pane").queryAs(DialogPane.class).lookupButton(ButtonType.YES);
		clickOn(yes);
	}

	/**
	 * All statements run one after another on one connection, which is closed when the loop ends.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/**
	 * Returns the first column of the first row as text, or null when the query matches no row;
	 * callers compare it with strings such as 3.50 or 0.
	 */
	private static String value(String query) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static Connection connect() throws Exception {
		// Each call opens a new connection to the notebook file under dir as user SA; callers
		// close it with try-with-resources.
		return DriverManager.getConnection("jdbc:hsqldb:file:" + dir + "/ixvotro;user=SA");
	}
}
