/*
 * Exercises the diary selector, the diary table it fills and storyline tabs, inside a TabPane that
 * stands in for the main window. The notebook is hsqldb in a temporary directory. notebook()
 * inserts, before any test, two husbandry storylines, locations nested three deep, weather, a
 * purchase with two items and a sale, and then connects the trug. start() opens a fresh
 * DiarySelector as the first tab before each test. load() wires each loadable node it adds, so
 * editors and storyline tabs opened from the diary arrive as further tabs and remove their own tab
 * when cleared. The database is shared by every test in the class, so rows one test adds or
 * deletes stay for the tests that run after it.
 */
package uk.co.ixvotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.geometry.Side;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.ixvotro.fxbean.HusbandryClassBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.mysql.TestNotebook;
import uk.co.ixvotro.spi.TrugServer;

/** The selector, the diary and storylines, in the main window over an hsqldb notebook. */
@ExtendWith(ApplicationExtension.class)
class DiaryTabTest extends FxRobot {
	/**
	 * It is static, so every test in the class reads and writes the same notebook file.
	 */
	@TempDir
	static Path dir;
	/**
	 * Rebuilt in start() before each test; load() adds tabs to it and tests read its selected tab
	 * to find what opened.
	 */
	private TabPane tabs;

	@BeforeAll
	static void notebook() throws Exception {
		// This runs before the inserts, which go through connect() to a file under the same dir.
		TestNotebook.hsqldb(dir);
		// HU1 -> HU2 and HU3 -> HU4 are storylines; locations nest three deep
		sql("insert into plantspecies (commonName) values ('Tomato'), ('Bean')",
				"insert into location (parentLocationId, name) values (null, 'Garden'), (1, 'Bed'), (2, 'Row')",
				"insert into husbandryclass (name) values ('Sow'), ('Plant out')",
				"insert into weathercondition (name) values ('Sunny')", "insert into retailer (name) values ('Shop')",
				"insert into productcategory (name, plantLike) values ('Seed', true)",
				"insert into product (productCategoryId, plantSpeciesId, name) values (1, 1, 'Tomato seed'), (1, 2, 'Bean seed')",
				"insert into husbandry (date, husbandryClassId, plantSpeciesId, locationId) values ('2024-03-01', 1, 1, 3), "
						+ "('2024-04-01', 2, 1, 3), ('2024-03-05', 1, 2, null), ('2024-04-02', 2, 2, null)",
				"insert into storyline (ancestorType, ancestorId, descendantType, descendantId) values ('HU', 1, 'HU', 2), ('HU', 3, 'HU', 4)",
				"insert into weather (date, weatherConditionId, summary) values ('2024-03-01', 1, 'warm'), ('2024-06-01', 1, 'wet')",
				"insert into purchase (date, retailerId, totalCost, currency) values ('2024-02-15', 1, 5, 'GBP')",
				"insert into purchaseitem (purchaseId, productId, quantity, itemCost, currency) values (1, 1, '1', 2, 'GBP'), (1, 2, '1', 3, 'GBP')",
				"insert into sale (date, purchaser, totalPrice, currency) values ('2024-04-10', 'Ann', 1.5, 'GBP')",
				"insert into saleitem (saleId, plantSpeciesId, quantity, itemPrice, currency) values (1, 1, '2', 1.5, 'GBP')");
		Preferences root = Preferences.userRoot().node("/uk/co/ixvotro");
		root.put("selectedTrug", "MySQL");
		// Anything but OK leaves no trug connected, and the selector could fetch nothing.
		assertEquals("OK", TrugServer.getTrugServer().checkTrug(root));
	}

	@Start
	void start(Stage stage) {
		// A new TabPane per test means tabs left open by the previous test are gone.
		tabs = new TabPane();
		// The selector is loaded like any other tab, so the diary it opens comes back through
		// load().
		load("Select", new DiarySelector());
		stage.setScene(new Scene(tabs, 1200, 800));
		stage.show();
	}

	/** As the main window's loadTab. */
	private void load(String title, Node node) {
		if (node instanceof INotebookLoadable loadable) {
			// Passing this method itself means tabs opened from a loaded node are wired the same
			// way, however deep the chain goes.
			loadable.setLoadTab(this::load);
			// Tabs are matched by identity with the node, so clearing removes only that node's
			// tab.
			loadable.setClearTab(n -> tabs.getTabs().removeIf(t -> t.getContent() == n));
		}
		tabs.getTabs().add(new Tab(title, node));
		// Selecting the new tab is what lets deleteAndChange and wholeStoryline find the editor or
		// storyline as the selected tab's content.
		tabs.getSelectionModel().selectLast();
	}

	@Test
	void fetchRangeAndSubset() throws Exception {
		interact(() -> {
			// The range covers the purchase, the husbandries and the sale but leaves out the later
			// weather entry.
			lookup("#dtpFrom").queryAs(DatePicker.class).setValue(LocalDate.of(2024, 2, 1));
			lookup("#dtpTo").queryAs(DatePicker.class).setValue(LocalDate.of(2024, 4, 30));
			lookup("#tpHusbandry").queryAs(TitledPane.class).setExpanded(true);
		});
		// a new selector's list panes start at None, so with Sales and Journal at None nothing is selected
		toggles("SalesClearAll", "JournalClearAll");
		// Fetch is disabled while no type is selected at all.
		assertTrue(lookup("#btnFetch").query().isDisable());
		// Ticks Sow only, so just husbandries 1 and 3 pass and the Plant out entries, 2 and 4, are
		// left out.
		clickOn(from(row(HusbandryClassBean.class, "Sow")).lookup(".check-box").queryAs(Node.class));
		toggles("PurchasesSelectAll", "SalesSelectAll");
		clickOn("#btnFetch");
		List<String> rows = new ArrayList<>();
		// Each row becomes its type and date, then three pairs, each a span digit followed by an
		// index digit: date, purchase and sale.
		lookup("#diaryTable").<IndexedDiaryBean>queryTableView().getItems().forEach(i -> rows.add(i.beanType() + " " + i.getItem().getDate()
				+ " " + i.dateSpan() + i.inDateIndex() + " " + i.purchaseSpan() + i.inPurchaseIndex() + " " + i.saleSpan() + i.inSaleIndex()));
		// PURCHASE 30 30 10 means a date span of 3 at index 0 and a purchase span of 3 at index 0,
		// since the purchase and its two items share a date and a purchase. Its items, 31 and 32,
		// take indices 1 and 2. Rows outside a sale show 10, a group of one. Weather, left at
		// None, gives no rows.
		assertEquals(List.of("PURCHASE 2024-02-15 30 30 10", "PURCHASEITEM 2024-02-15 31 31 10", "PURCHASEITEM 2024-02-15 32 32 10",
				"HUSBANDRY 2024-03-01 10 10 10", "HUSBANDRY 2024-03-05 10 10 10", "SALE 2024-04-10 20 10 20",
				"SALEITEM 2024-04-10 21 10 21"), rows);
	}

	@Test
	void deleteAndChange() throws Exception {
		// Fetching after the inserts in notebook() makes both weather entries and all four
		// husbandries visible.
		TableView<IndexedDiaryBean> diary = fetch();
		int size = diary.getItems().size();
		// Rows are found by their type and key, so WEATHER 2 is the entry with key 2.
		clickOn(row(IndexedDiaryBean.class, "WEATHER 2"));
		clickOn("#btnDelete");
		clickOn(lookup(".dialog-pane").queryAs(DialogPane.class).lookupButton(ButtonType.YES));
		// The table loses the row at once, with no new fetch.
		assertEquals(size - 1, diary.getItems().size());
		assertEquals("0", value("select count(*) from weather where weatherId = 2"));

		clickOn(row(IndexedDiaryBean.class, "HUSBANDRY 3"));
		// Change opens the editor through load(), so it becomes the selected tab.
		clickOn("#btnChange");
		assertTrue(tabs.getSelectionModel().getSelectedItem().getContent() instanceof HusbandryEditor);
		// Husbandry 3 was inserted with no quantity, so the field ends up holding just 10.
		clickOn("#fldQuantity").write("10");
		clickOn("#btnSave");
		assertEquals("10", value("select quantity from husbandry where husbandryId = 3"));
	}

	@Test
	void changedAndDeletedRows() throws Exception {
		// The two journals are inserted in one statement, so Moved is expected to have the key
		// just after Gone. The purchase gets no total.
		sql("insert into journal (date, title) values ('2024-07-01', 'Gone'), ('2024-07-03', 'Moved')",
				"insert into purchase (date, retailerId) values ('2024-07-02', 1)");
		// Keys are read back instead of assumed, because earlier tests may already have used
		// journal and purchase identities.
		String journal = value("select journalId from journal where title = 'Gone'");
		String purchase = value("select purchaseId from purchase where date = '2024-07-02'");
		sql("insert into purchaseitem (purchaseId, productId) values (" + purchase + ", 1), (" + purchase + ", 2)");
		// The fetch comes after the inserts so that the new rows appear in the table.
		TableView<IndexedDiaryBean> diary = fetch();
		// a changed date moves the row at once
		clickOn(row(IndexedDiaryBean.class, "JOURNAL " + (Integer.parseInt(journal) + 1)));
		clickOn("#btnChange");
		// The new date falls before every other entry, so after save the moved row must be first
		// in the table.
		interact(() -> lookup("#dtpDate").queryAs(DatePicker.class).setValue(LocalDate.of(2024, 1, 1)));
		clickOn("#btnSave");
		assertEquals("JOURNAL " + (Integer.parseInt(journal) + 1), text(diary.getItems().get(0)));
		// deleted from its editor and from the diary, then a new entry rebuilds the table
		clickOn(row(IndexedDiaryBean.class, "JOURNAL " + journal));
		clickOn("#btnChange");
		clickOn("#btnDelete");
		clickOn(lookup(".dialog-pane").queryAs(DialogPane.class).lookupButton(ButtonType.YES));
		clickOn(row(IndexedDiaryBean.class, "PURCHASE " + purchase));
		clickOn("#btnDelete");
		clickOn(lookup(".dialog-pane").queryAs(DialogPane.class).lookupButton(ButtonType.YES));
		// The eighth item of the Add menu must open a journal editor, since the rows checked below
		// must include a journal with the next key.
		interact(() -> lookup("#btnAdd").queryAs(MenuButton.class).getItems().get(7).fire());
		clickOn("#btnSave");
		// Purchase items get their purchase's key appended, so items left over from the deleted
		// purchase would show up in the check below.
		List<String> rows = diary.getItems().stream().map(i -> text(i)
				+ (i.getItem().getItem() instanceof PurchaseItemBean p ? " of " + p.getPurchase().getKey() : "")).toList();
		// Gone plus two is the key after Moved, which the newly saved journal should take.
		assertTrue(rows.contains("JOURNAL " + (Integer.parseInt(journal) + 2)), rows.toString());
		assertFalse(rows.stream().anyMatch(r -> r.equals("JOURNAL " + journal) || r.equals("PURCHASE " + purchase) || r.endsWith(" of " + purchase)), rows.toString());
	}

	@Test
	void ancestorsAndNewDescendant() throws Exception {
		TableView<IndexedDiaryBean> diary = fetch();
		int size = diary.getItems().size();
		// Item 6 of the diary's context menu is the new-descendant submenu, kept so its disabled
		// state can be read after each menu is shown.
		Menu diaryNewDescendant = (Menu) diary.getContextMenu().getItems().get(6);
		menu(diary, row(IndexedDiaryBean.class, "WEATHER 1"));
		// A weather entry gets no new-descendant choices.
		assertTrue(diaryNewDescendant.isDisable());
		// The menu is hidden first so that it can be shown again over the next row.
		interact(() -> diary.getContextMenu().hide());
		menu(diary, row(IndexedDiaryBean.class, "HUSBANDRY 2"));
		assertFalse(diaryNewDescendant.isDisable());
		// Ancestors opens a StoryLineTab for husbandry 2; its root is the ancestor, key 1, with 2
		// as the only child checked.
		clickOn("Ancestors");
		StoryLineTab tab = lookup(n -> n instanceof StoryLineTab).query();
		assertEquals("1 2", tab.getRoot().getValue().getKey() + " " + tab.getRoot().getChildren().get(0).getValue().getKey());

		// Tree rows hold plain DiaryBeans rather than indexed ones, hence the different type
		// passed to row().
		menu(tab, row(DiaryBean.class, "HUSBANDRY 2"));
		Menu newDescendant = (Menu) tab.getContextMenu().getItems().get(0);
		assertFalse(newDescendant.getItems().get(0).isDisable());
		// The first choice opens a husbandry editor, because the next step picks from its
		// husbandry class combo.
		interact(() -> newDescendant.getItems().get(0).fire());
		interact(() -> lookup("#parentHusbandryClass").queryComboBox().getSelectionModel().select(0));
		clickOn("#btnSave");
		// Saving must add one storyline row with husbandry 2 as ancestor and a husbandry as
		// descendant.
		assertEquals("1", value("select count(*) from storyline where ancestorId = 2 and descendantType = 'HU'"));
		// The new descendant also appears in the diary table without a new fetch.
		assertEquals(size + 1, diary.getItems().size());
	}

	@Test
	void wholeStoryline() throws Exception {
		menu(fetch(), row(IndexedDiaryBean.class, "HUSBANDRY 2"));
		// For husbandry 2 the whole storyline starts at its top ancestor, 1, which the root check
		// confirms.
		clickOn("Whole storyline");
		// load() selected the new tab, so it is the selected tab's content.
		StoryLineTab tab = (StoryLineTab) tabs.getSelectionModel().getSelectedItem().getContent();
		assertEquals("1 2", tab.getRoot().getValue().getKey() + " " + tab.getRoot().getChildren().get(0).getValue().getKey());
	}

	@Test
	void editInCell() throws Exception {
		TableView<IndexedDiaryBean> diary = fetch();
		// The index of the WEATHER 1 row is found in the model so that edit() can start a cell
		// edit there without clicking.
		int weather = diary.getItems().indexOf(diary.getItems().stream().filter(i -> text(i).equals("WEATHER 1")).findFirst().get());
		// Column 2 edits the summary and column 5 adds a comment, as the combined assertion below
		// shows.
		interact(() -> diary.edit(weather, diary.getColumns().get(2)));
		enter(lookup(".table-cell .text-field").query(), "hot");
		interact(() -> diary.edit(weather, diary.getColumns().get(5)));
		enter(lookup(".table-cell .text-field").query(), "frost");
		// WE is the code NotebookEntryType gives WEATHER, so the query finds comments owned by
		// weather entries.
		assertEquals("hot frost", value("select summary from weather where weatherId = 1") + " "
				+ value("select comment from comment where ownerType = 'WE'"));
	}

	@Test
	void dropLeaf() throws Exception {
		// Husbandry 4 is the leaf of the 3 to 4 storyline.
		menu(fetch(), row(IndexedDiaryBean.class, "HUSBANDRY 4"));
		clickOn("Drop from storyline");
		clickOn(lookup(".dialog-pane").queryAs(DialogPane.class).lookupButton(ButtonType.YES));
		// Once dropped, no storyline row names husbandry 4 as a descendant.
		assertEquals("0", value("select count(*) from storyline where descendantId = 4"));
	}

	@Test
	void locationsNone() {
		// Collects exceptions thrown on the FX thread, which would otherwise never fail the test.
		List<Throwable> thrown = new ArrayList<>();
		interact(() -> {
			// The handler is set inside interact, so it is installed on the FX thread, where the
			// clear-all event handlers run.
			Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
			// The Locations pane has no id, so it is found by its title.
			lookup((TitledPane p) -> p.getText().equals("Locations")).queryAs(TitledPane.class).setExpanded(true);
		});
		clickOn("#tgbLocationsClearAll");
		// No exception was raised by clearing every location.
		assertEquals(List.of(), thrown);
		// Husbandry 1 is at Row, location 3, so with no location selected it must not be fetched.
		assertFalse(fetch().getItems().stream().anyMatch(i -> text(i).equals("HUSBANDRY 1")));
	}

	/** Fetches with every list pane at All. */
	private TableView<IndexedDiaryBean> fetch() {
		// Sales and Journal are not toggled, so they keep whatever the selector set them to.
		toggles("HusbandrySelectAll", "GWASelectAll", "AfflictionSelectAll", "WeatherSelectAll", "PurchasesSelectAll", "WildlifeSelectAll");
		clickOn("#btnFetch");
		return lookup("#diaryTable").queryTableView();
	}

	/** The table or tree row showing item, known by text(item), once the table has laid it out. */
	private Node row(Class<?> type, String item) throws TimeoutException {
		// TableCells are excluded so only whole rows match. An empty cell's item is null, text()
		// turns it into an empty string, and it never matches.
		Predicate<Node> shows = n -> n instanceof IndexedCell<?> r && !(n instanceof TableCell) && type.isInstance(r.getItem())
				&& text(r.getItem()).equals(item);
		// Rows exist only once the table has laid them out, so this waits up to five seconds and
		// throws TimeoutException if the row never appears.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> lookup(shows).tryQuery().isPresent());
		return lookup(shows).query();
	}

	/** Selects row and shows the context menu over it (a right click does not open it on Monocle). */
	private void menu(Control control, Node row) {
		// The click selects the row first, so the menu acts on that entry.
		clickOn(row);
		// The menu is anchored below the row rather than at a mouse position.
		interact(() -> control.getContextMenu().show(row, Side.BOTTOM, 0, 0));
	}

	private static String text(Object item) {
		return switch (item) {
			// An IndexedDiaryBean is unwrapped, so both the table and the tree rows give strings
			// such as HUSBANDRY 3.
			case IndexedDiaryBean i -> text(i.getItem());
			case DiaryBean d -> d.getItemType() + " " + d.getKey();
			case null -> "";
			default -> item.toString();
		};
	}

	private void toggles(String... ids) {
		// Each id is prefixed with #tgb and fired on the FX thread, in the order given.
		interact(() -> List.of(ids).forEach(id -> lookup("#tgb" + id).queryAs(ToggleButton.class).fire()));
	}

	private void enter(TextField field, String text) {
		interact(() -> {
			// Setting the text alone changes nothing; the ActionEvent, which a TextField fires on
			// Enter, is what editInCell relies on to commit the cell edit.
			field.setText(text);
			field.fireEvent(new ActionEvent());
		});
	}

	/**
	 * All statements run in turn on one connection, which is closed afterwards.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/**
	 * Returns the first column of the first row as text, or null when nothing matches, so counts
	 * come back as strings such as 0.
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
