/*
 * Edit bean for one line of a purchase: the product, a free-text quantity and the item cost,
 * filled by read from a stored entry and saved by write through a purchase-item builder tied to
 * the parent purchase's entry. The parent comes from the field the purchase's item list sets, or
 * is built lazily from the stored item. The category, species and variety getters forward to the
 * chosen product. Deletion, the delete check and descendant lookups go through a builder bound to
 * the stored entry.
 */
package uk.co.ixvotro.fxbean;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPurchaseItem;
import uk.co.ixvotro.spi.IPurchaseItemBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * An item of a purchase; new items are added to {@link PurchaseBean#getPurchaseItem()}.
 */
public final class PurchaseItemBean extends NotebookBean<IPurchaseItem> {
	/**
	 * Set from PurchaseBean's item list, or filled by getPurchase() from the stored item; for a
	 * new item only the list can set it.
	 */
	PurchaseBean purchase;
	private final ObjectProperty<ProductBean> product = req(new SimpleObjectProperty<>());
	private final StringProperty quantity = prop(new SimpleStringProperty());
	private final ObjectProperty<SimpleMoney> itemCost = prop(new SimpleObjectProperty<>());

	public PurchaseItemBean() {
		this(null);
	}

	public PurchaseItemBean(IPurchaseItem entry) {
		super(NotebookEntryType.PURCHASEITEM);
		load(entry);
	}

	@Override
	void read(IPurchaseItem e) {
		product.set(ProductBean.of(e.getProduct()));
		quantity.set(e.getQuantity());
		itemCost.set(e.getItemCost());
	}

	@Override
	IPurchaseItem write() throws GNDBException {
		IPurchaseItemBuilder b = item == null ? trug().getPurchaseItemBuilder() : builder();
		// getPurchase() must give a bean: for a new item, with item null, it returns only what the
		// purchase list set, so write needs that link made first.
		b.purchase(getPurchase().getItem()).product(entry(product.get())).quantity(quantity.get()).itemCost(itemCost.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private IPurchaseItemBuilder builder() {
		return trug().getPurchaseItemBuilder(item);
	}

	public PurchaseBean getPurchase() {
		// Built once, from the stored item's purchase; the result is a new PurchaseBean of its
		// own, not one shared with other items.
		if (purchase == null && item != null) {
			purchase = new PurchaseBean(item.getPurchase());
		}
		return purchase;
	}

	public ObjectProperty<ProductBean> productProperty() {
		return product;
	}

	public StringProperty quantityProperty() {
		return quantity;
	}

	public ObjectProperty<SimpleMoney> itemCostProperty() {
		return itemCost;
	}

	public ProductCategoryBean getProductCategory() {
		// These getters give null while no product is chosen; hasPlantSpecies and hasPlantVariety
		// only test their getter for non-null.
		return product.get() == null ? null : product.get().getProductCategory();
	}

	public boolean hasPlantSpecies() {
		return getPlantSpecies() != null;
	}

	public PlantSpeciesBean getPlantSpecies() {
		return product.get() == null ? null : product.get().getPlantSpecies();
	}

	public boolean hasPlantVariety() {
		return getPlantVariety() != null;
	}

	public PlantVarietyBean getPlantVariety() {
		return product.get() == null ? null : product.get().getPlantVariety();
	}

	@Override
	public boolean canDelete() throws GNDBException {
		// An unsaved item gives false without building a builder, since builder() needs a stored
		// item.
		return item != null && builder().canDelete();
	}

	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}

	@Override
	public boolean hasDescendant() throws GNDBException {
		return item != null && builder().hasDescendant();
	}

	@Override
	public StoryLineTree<INotebookBean> getDescendants() throws GNDBException {
		// Unlike hasDescendant, this calls builder() with no null check, so it is only for a
		// stored item.
		return tree(builder().getDescendants());
	}
}
