/*
 * Exercises the fxbean layer against a file database opened through TrugServer. notebook seeds
 * reference rows with fixed key 1, shuts the database down and selects the MySQL trug, whose
 * handle all tests share. sowing builds an unsaved husbandry from those rows, and stored rereads
 * an entry by key. The tests check editing with save and cancel, storyline links between beans,
 * and purchases saved together with their items.
 */
package uk.co.ixvotro.fxbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.ixvotro.mysql.TestNotebook;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.ITrug;
import uk.co.ixvotro.spi.TrugServer;
import uk.co.ixvotro.util.SimpleMoney;

class DiaryBeanTest {
	/**
	 * Set once in notebook and used by every test; rows saved by one test stay visible to the
	 * others.
	 */
	static ITrug trug;

	@BeforeAll
	static void notebook(@TempDir Path dir) throws Exception {
		TestNotebook.hsqldb(dir);
		// Seeding uses plain JDBC before the trug opens the file; the shutdown closes the database
		// so checkTrug can open it next.
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:file:" + dir + "/ixvotro;user=SA");
				Statement st = con.createStatement()) {
			st.execute("insert into husbandryclass (husbandryClassId, name) values (1, 'Sow')");
			st.execute("insert into plantspecies (plantSpeciesId, commonName) values (1, 'Bean')");
			st.execute("insert into retailer (retailerId, name) values (1, 'Shop')");
			st.execute("insert into productcategory (productCategoryId, name, plantLike) values (1, 'Seed', true)");
			st.execute("insert into product (productId, productCategoryId, plantSpeciesId, name) values (1, 1, 1, 'Bean seed')");
			st.execute("shutdown");
		}
		Preferences root = Preferences.userRoot().node("/uk/co/ixvotro");
		root.put("selectedTrug", "MySQL");
		// checkTrug returns "OK" on success and otherwise a message, so any failure shows its text
		// here.
		assertEquals("OK", TrugServer.getTrugServer().checkTrug(root));
		trug = TrugServer.getTrugServer().getTrug();
	}

	/**
	 * Uses the first, and only, seeded husbandry class and species (both key 1); the bean is not
	 * saved.
	 */
	static HusbandryBean sowing() throws Exception {
		HusbandryBean h = new HusbandryBean();
		h.husbandryClassProperty().set(HusbandryClassBean.of(trug.getHusbandryClassLister().fetch().get(0)));
		h.setPlantSpecies(PlantSpeciesBean.of(trug.getPlantSpeciesLister().fetch().get(0)));
		return h;
	}

	/**
	 * Returns the entry with the given key, or null when none matches; lists can also hold rows
	 * saved by other tests.
	 */
	static <E extends INotebookEntry> E stored(List<E> entries, Integer key) {
		return entries.stream().filter(e -> e.getKey().equals(key)).findFirst().orElse(null);
	}

	@Test
	void editSaveCancelDelete() throws Exception {
		HusbandryBean h = new HusbandryBean();
		// A fresh bean with nothing set needs no save; setting class and species makes needSave
		// true.
		assertFalse(h.needSave());
		h = sowing();
		assertTrue(h.needSave());
		// setSaveRequired(true) puts the bean in edit mode, where changes wait for save() or
		// cancelEdit().
		h.setSaveRequired(true);
		h.getComments().add(new CommentBean());
		h.getComments().get(0).commentProperty().set("first");
		h.save();
		assertNotNull(h.getKey());
		assertFalse(h.needSave());
		assertEquals("first", h.getComments().get(0).getComment());

		h.setSaveRequired(true);
		h.quantityProperty().set("12");
		h.getComments().clear();
		assertTrue(h.needSave());
		// cancelEdit restores the stored state: the quantity goes back to null and the cleared
		// comment list back to its one entry.
		h.cancelEdit();
		assertFalse(h.needSave());
		assertNull(h.quantityProperty().get());
		assertEquals(1, h.getComments().size());

		// a change outside an editor is saved at once
		h.quantityProperty().set("3 rows");
		// Rereading from storage shows the quantity change was written without save(), because the
		// bean was no longer in edit mode.
		HusbandryBean again = new HusbandryBean(stored(trug.getHusbandryLister().fetch(), h.getKey()));
		assertEquals("3 rows", again.quantityProperty().get());
		assertEquals("first", again.getComments().get(0).getComment());

		again.setSaveRequired(true);
		again.getComments().get(0).commentProperty().set("changed");
		again.getComments().add(new CommentBean());
		again.getComments().get(1).commentProperty().set("second");
		assertTrue(again.needSave());
		again.save();
		// Both comments come back in the order they were added, with the first one's changed text.
		assertEquals("[changed, second]", new HusbandryBean(stored(trug.getHusbandryLister().fetch(), h.getKey()))
				.getComments().stream().map(CommentBean::getComment).toList().toString());

		assertTrue(again.canDelete());
		again.delete();
		assertNull(stored(trug.getHusbandryLister().fetch(), h.getKey()));
	}

	@Test
	void storyline() throws Exception {
		HusbandryBean parent = sowing();
		parent.save();
		HusbandryBean child = sowing();
		child.setAncestor(parent); // written when saved
		child.save();
		assertTrue(child.hasAncestor());
		assertTrue(parent.hasDescendant());
		// A parent with a descendant cannot be deleted; this holds until dropLeaf below removes
		// the link.
		assertFalse(parent.canDelete());

		List<INotebookBean> chain = new ArrayList<>();
		// walkTree starts at the root of the ancestor chain, so the parent comes first and the
		// child last.
		child.getAncestors().walkTree((b, level) -> chain.add(b));
		assertEquals(2, chain.size());
		assertTrue(chain.get(0).sameAs(parent));
		assertTrue(chain.get(1).sameAs(child));
		assertTrue(parent.getDescendants().getChildren().get(0).getValue().sameAs(child));

		child.dropLeaf();
		assertFalse(child.hasAncestor());
		assertTrue(parent.canDelete());
	}

	@Test
	void purchaseWithItems() throws Exception {
		PurchaseBean purchase = new PurchaseBean();
		purchase.retailerProperty().set(RetailerBean.of(trug.getRetailerLister().fetch().get(0)));
		PurchaseItemBean item = new PurchaseItemBean();
		item.productProperty().set(ProductBean.of(trug.getProductLister().fetch().get(0)));
		item.itemCostProperty().set(SimpleMoney.parse("2.50"));
		purchase.getPurchaseItem().add(item);
		// Adding the item to the purchase's list also sets the item's back-reference to that
		// purchase.
		assertSame(purchase, item.getPurchase());
		purchase.save();
		// Saving the purchase saves its items too, which gives the item a key.
		assertNotNull(item.getKey());

		PurchaseBean stored = new PurchaseBean(stored(trug.getPurchaseLister().fetch(), purchase.getKey()));
		PurchaseItemBean storedItem = stored.getPurchaseItem().get(0);
		// The item has no species of its own; the species comes from its product, the seeded 'Bean
		// seed'.
		assertEquals("Bean", storedItem.getPlantSpecies().getCommonName());
		assertEquals(SimpleMoney.parse("2.50"), storedItem.itemCostProperty().get());

		// a stored item as ancestor
		HusbandryBean sown = sowing();
		sown.save();
		// The husbandry is already saved, so the link is visible on the item at once without
		// another save.
		sown.setAncestor(storedItem);
		assertTrue(storedItem.hasDescendant());
		assertTrue(sown.getAncestors().getValue().sameAs(storedItem));
		// The purchase cannot be deleted while one of its items has a descendant.
		assertFalse(stored.canDelete());
		sown.delete();

		stored.setSaveRequired(true);
		stored.getPurchaseItem().clear();
		assertTrue(stored.needSave());
		stored.save();
		// Saving with the list cleared removed the stored item, as a fresh bean built from the
		// stored entry shows.
		assertTrue(new PurchaseBean(stored.getItem()).getPurchaseItem().isEmpty());
	}
}
