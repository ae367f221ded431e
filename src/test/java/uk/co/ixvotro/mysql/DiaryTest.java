/*
 * Runs each diary scenario against every notebook in ReferenceTest.NOTEBOOKS, using the mysql
 * package's builders and listers directly. open seeds one row of each reference type. Small
 * helpers save a dig, start a sowing and print a storyline tree by class name. Each test saves
 * entries, rereads them through date or owner filters, and checks storyline links, comments and
 * what a delete takes with it.
 */
package uk.co.ixvotro.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.co.ixvotro.mysql.ReferenceTest.NOTEBOOKS;
import static uk.co.ixvotro.mysql.ReferenceTest.comments;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Currency;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import uk.co.ixvotro.spi.IAfflictionEvent;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.IJournal;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.IReminder;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.spi.IWeather;
import uk.co.ixvotro.spi.IWildlife;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;
import uk.co.ixvotro.util.StoryLineTree;

class DiaryTest {
	/**
	 * Three consecutive days, so the inclusive date filters below can pick out one day or a range.
	 */
	static final LocalDate D1 = LocalDate.of(2024, 5, 1), D2 = D1.plusDays(1), D3 = D1.plusDays(2);
	/**
	 * One amount used for every cost and price, so each check compares against the same value.
	 */
	static final SimpleMoney EUR = new SimpleMoney(Currency.getInstance("EUR"), new BigDecimal("2.5"));
	/**
	 * Set by open from the only seeded species and husbandry class.
	 */
	IPlantSpecies bean;
	IHusbandryClass sowing;

	/** Opens the notebook with one row of each reference type the diary refers to. */
	void open(Preferences trug) throws Exception {
		// Product category 1 gets an explicit key so the product row can refer to it.
		ReferenceTest.open(trug, "insert into plantspecies (commonName) values ('Bean')",
				"insert into husbandryclass (name) values ('Sow')", "insert into groundworkactivity (name) values ('Dig')",
				"insert into affliction (name) values ('Aphid')", "insert into weathercondition (name) values ('Rain')",
				"insert into wildlifespecies (name) values ('Robin')", "insert into retailer (name) values ('Shop')",
				"insert into productcategory (productCategoryId, name) values (1, 'Seed')",
				"insert into product (productCategoryId, name) values (1, 'Beans')");
		bean = new PlantSpeciesLister().fetch().get(0);
		sowing = new HusbandryClassLister().fetch().get(0);
	}

	/**
	 * Prints a tree by class name, for example "Groundwork -> [Husbandry]" for a dig with one
	 * sowing under it.
	 */
	static String tree(StoryLineTree<? extends INotebookEntry> tree) {
		return tree.map(e -> e.getClass().getSimpleName()).toString();
	}

	IGroundwork dig(LocalDate date) throws Exception {
		return new GroundworkBuilder().date(date).groundworkActivity(new GroundworkActivityLister().fetch().get(0)).save();
	}

	/**
	 * Left unsaved so callers can add an ancestor or comments before save().
	 */
	HusbandryBuilder sow(LocalDate date) {
		return new HusbandryBuilder().date(date).husbandryClass(sowing).plantSpecies(bean);
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void husbandryGroundworkAfflictionEvent(Preferences trug) throws Exception {
		open(trug);
		IGroundwork dig = dig(D1);
		// addComment with two texts adds two comments, "rows" then "late", which the edit below
		// changes by position.
		IHusbandry sow = sow(D2).ancestor(dig).addComment("rows", "late").save();
		// A builder on a saved entry writes the ancestor link at once; this second dig becomes
		// dig's second descendant.
		new GroundworkBuilder(dig(D2)).ancestor(dig);
		IAfflictionEvent aphids = new AfflictionEventBuilder().date(D3).affliction(new AfflictionLister().fetch().get(0))
				.plantSpecies(bean).severity("bad").save();
		AfflictionEventBuilder aphidsBuilder = new AfflictionEventBuilder(aphids).ancestor(sow);
		// Ancestors are printed from the root down: dig, then sow, then aphids.
		assertEquals("Groundwork -> [Husbandry -> [AfflictionEvent]]", tree(aphidsBuilder.getAncestors()));
		assertEquals("Groundwork -> [Husbandry -> [AfflictionEvent], Groundwork]", tree(new GroundworkBuilder(dig).getDescendants()));

		HusbandryBuilder sowBuilder = new HusbandryBuilder(sow);
		// sow still has aphids below it, so it cannot be deleted.
		assertFalse(sowBuilder.canDelete());
		// sow is not a leaf, so dropLeaf keeps its link to dig; on the leaf aphids it removes the
		// link, which frees sow for deletion.
		sowBuilder.dropLeaf();
		assertTrue(sowBuilder.hasAncestor());
		aphidsBuilder.dropLeaf();
		assertFalse(aphidsBuilder.hasAncestor());
		assertTrue(sowBuilder.canDelete());

		// "rows" becomes "3 rows", "late" is removed and "wet" is added, so the stored comments
		// read [3 rows, wet].
		sowBuilder.quantity("20").changeComment(sow.getComments().get(0), null, "3 rows")
				.deleteComment(sow.getComments().get(1)).addComment("wet").save();
		// Both date bounds on D2 select only the sowing.
		IHusbandry found = new HusbandryLister().fromDate(D2).toDate(D2).fetch().get(0);
		assertEquals(List.of("20", "Bean", "Sow"), List.of(found.getQuantity(), found.getPlantSpecies().getCommonName(),
				found.getHusbandryClass().getName()));
		assertEquals(List.of("3 rows", "wet"), comments(found));
		assertEquals("Aphid", new AfflictionEventLister().fromDate(D3).fetch().get(0).getAffliction().getName());
		// toDate(D2) includes both digs on D1 and D2, in date order.
		assertEquals(List.of(D1, D2), new GroundworkLister().toDate(D2).fetch().stream().map(IGroundwork::getDate).toList());

		// Deleting the sowing also removes its comments and its link under dig, leaving only the
		// second dig as dig's descendant.
		sowBuilder.delete();
		assertTrue(new HusbandryLister().fetch().isEmpty());
		assertTrue(Store.comments(NotebookEntryType.HUSBANDRY).isEmpty());
		assertEquals("Groundwork -> [Groundwork]", tree(new GroundworkBuilder(dig).getDescendants()));
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void purchaseAndItems(Preferences trug) throws Exception {
		open(trug);
		IPurchase buy = new PurchaseBuilder().date(D1).retailer(new RetailerLister().fetch().get(0)).totalCost(EUR).save();
		PurchaseItemBuilder item = new PurchaseItemBuilder().purchase(buy).product(new ProductLister().fetch().get(0));
		IPurchaseItem seeds = item.quantity("2").itemCost(EUR).addComment("F1").save();
		// A second item with no cost or comment, so the purchase has two items.
		new PurchaseItemBuilder().purchase(buy).product(seeds.getProduct()).save();
		IPurchase found = new PurchaseLister().fromDate(D1).toDate(D1).fetch().get(0);
		assertEquals(List.of(EUR, "Shop"), List.of(found.getTotalCost(), found.getRetailer().getName()));
		List<IPurchaseItem> items = new PurchaseItemLister().purchase(found).fetch();
		// The first item listed is the one saved first, carrying the cost and the "F1" comment.
		assertEquals(List.of(found.getKey(), "Beans", EUR, "F1"), List.of(items.get(0).getPurchase().getKey(),
				items.get(0).getProduct().getName(), items.get(0).getItemCost(), comments(items.get(0)).get(0)));
		assertEquals(2, items.size());

		IHusbandry sow = sow(D2).ancestor(seeds).save();
		// The builder reads the storyline at call time, so it sees the sowing saved after the
		// item.
		assertEquals("PurchaseItem -> [Husbandry]", tree(item.getDescendants()));
		PurchaseBuilder buyBuilder = new PurchaseBuilder(found);
		// The purchase cannot be deleted while one of its items has a descendant; deleting the
		// sowing clears that.
		assertFalse(buyBuilder.canDelete());
		new HusbandryBuilder(sow).delete();
		assertTrue(buyBuilder.canDelete());
		// Deleting the purchase also removes its items and their comments.
		buyBuilder.delete();
		assertTrue(new PurchaseLister().fetch().isEmpty());
		assertTrue(new PurchaseItemLister().fetch().isEmpty());
		assertTrue(Store.comments(NotebookEntryType.PURCHASEITEM).isEmpty());
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void saleAndItems(Preferences trug) throws Exception {
		open(trug);
		IGroundwork dig = dig(D1);
		ISale sale = new SaleBuilder().date(D2).purchaser("Ann").totalPrice(EUR).addComment("paid").save();
		// The sale item descends from dig, which keeps dig from being deleted below.
		new SaleItemBuilder().sale(sale).plantSpecies(bean).quantity("5").itemPrice(EUR).ancestor(dig).save();
		ISaleItem found = new SaleItemLister().sale(new SaleLister().fromDate(D2).fetch().get(0)).fetch().get(0);
		assertEquals(List.of("Ann", "Bean", EUR), List.of(found.getSale().getPurchaser(),
				found.getPlantSpecies().getCommonName(), found.getItemPrice()));
		SaleItemBuilder itemBuilder = new SaleItemBuilder(found);
		assertEquals("Groundwork -> [SaleItem]", tree(itemBuilder.getAncestors()));
		assertFalse(new GroundworkBuilder(dig).canDelete());
		itemBuilder.dropLeaf();
		assertFalse(itemBuilder.hasAncestor());

		// The link is restored so that deleting the sale must also remove it, which the final
		// check confirms.
		itemBuilder.ancestor(dig);
		// Deleting the sale removes its items, its comments and the item's link, leaving dig with
		// no descendant.
		new SaleBuilder(sale).delete();
		assertTrue(new SaleLister().fetch().isEmpty());
		assertTrue(new SaleItemLister().fetch().isEmpty());
		assertTrue(Store.comments(NotebookEntryType.SALE).isEmpty());
		assertFalse(new GroundworkBuilder(dig).hasDescendant());
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void weatherWildlifeJournal(Preferences trug) throws Exception {
		open(trug);
		WeatherBuilder rain = new WeatherBuilder().date(D2).weatherCondition(new WeatherConditionLister().fetch().get(0));
		IWeather wet = rain.summary("wet").save();
		new WeatherBuilder().date(D1).weatherCondition(wet.getWeatherCondition()).save();
		// The D2 weather was saved first, yet the lister returns entries in date order.
		assertEquals(List.of(D1, D2), new WeatherLister().fetch().stream().map(IWeather::getDate).toList());
		assertEquals(List.of("wet", "Rain"), new WeatherLister().fromDate(D2).fetch().stream()
				.flatMap(w -> List.of(w.getSummary(), w.getWeatherCondition().getName()).stream()).toList());
		IWildlife robin = new WildlifeBuilder().date(D1).wildlifeSpecies(new WildlifeSpeciesLister().fetch().get(0))
				.variety("young").addComment("nest").save();
		assertEquals("Robin", new WildlifeLister().toDate(D1).fetch().get(0).getWildlifeSpecies().getName());
		IJournal note = new JournalBuilder().date(D3).title("May").description("warm").save();
		// A builder on the stored journal changes only the title; the description "warm" stays and
		// a comment is added.
		new JournalBuilder(note).title("June").addComment("dry").save();
		IJournal found = new JournalLister().fromDate(D3).fetch().get(0);
		assertEquals(List.of("June", "warm", "dry"), List.of(found.getTitle(), found.getDescription(), comments(found).get(0)));

		// rain's builder deletes the D2 entry it saved, so only the D1 weather is left.
		rain.delete();
		new WildlifeBuilder(robin).delete();
		new JournalBuilder(found).delete();
		assertEquals(List.of(D1), new WeatherLister().fetch().stream().map(IWeather::getDate).toList());
		assertTrue(new WildlifeLister().fetch().isEmpty());
		assertTrue(new JournalLister().fetch().isEmpty());
		assertTrue(Store.comments(NotebookEntryType.WILDLIFE).isEmpty());
	}

	@ParameterizedTest
	@MethodSource(NOTEBOOKS)
	void watchForByHusbandry(Preferences trug) throws Exception {
		open(trug);
		// other gives a second husbandry with no reminder or to-do, to check the husbandry filter.
		IHusbandry sow = sow(D1).save(), other = sow(D2).save();
		new ReminderBuilder().husbandry(sow).husbandryClass(sowing).plantSpecies(bean).showFrom(D3).description("thin").save();
		new ToDoListBuilder().husbandry(sow).husbandryClass(sowing).plantSpecies(bean).description("water").save();
		IReminder reminder = new ReminderLister().husbandry(sow).fetch().get(0);
		assertEquals(List.of(D3, sow.getKey(), "Sow", "thin"), List.of(reminder.getShowFrom(), reminder.getHusbandry().getKey(),
				reminder.getHusbandryClass().getName(), reminder.getDescription()));
		assertEquals("water", new ToDoListLister().husbandry(sow).fetch().get(0).getDescription());
		// Filtering by husbandry keeps the reminder and to-do of sow away from other.
		assertTrue(new ReminderLister().husbandry(other).fetch().isEmpty());
		assertTrue(new ToDoListLister().husbandry(other).fetch().isEmpty());
	}
}
