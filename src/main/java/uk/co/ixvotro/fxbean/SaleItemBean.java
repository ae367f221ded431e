/*
 * Edit bean for one line of a sale: a required plant species, an optional variety, a free-text
 * quantity and the item price, filled by read and saved by write under the parent sale's entry.
 * The parent comes from the field the sale's item list sets, or is built lazily from the stored
 * item. Besides deletion, it can walk its ancestors and link itself to a groundwork, husbandry or
 * affliction-event ancestor, all through a builder bound to the stored entry.
 */
package uk.co.ixvotro.fxbean;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ISaleItem;
import uk.co.ixvotro.spi.ISaleItemBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * An item of a sale; new items are added to {@link SaleBean#getSaleItem()}.
 */
public final class SaleItemBean extends NotebookBean<ISaleItem> {
	/**
	 * Set by SaleBean's item list or filled by getSale(); a new item can only get it from the
	 * list.
	 */
	SaleBean sale;
	private final ObjectProperty<PlantSpeciesBean> plantSpecies = req(new SimpleObjectProperty<>());
	/**
	 * Species is made with req; variety, quantity and price use prop, and a null variety is passed
	 * on through entry().
	 */
	private final ObjectProperty<PlantVarietyBean> plantVariety = prop(new SimpleObjectProperty<>());
	private final StringProperty quantity = prop(new SimpleStringProperty());
	private final ObjectProperty<SimpleMoney> itemPrice = prop(new SimpleObjectProperty<>());

	public SaleItemBean() {
		this(null);
	}

	public SaleItemBean(ISaleItem entry) {
		super(NotebookEntryType.SALEITEM);
		load(entry);
	}

	@Override
	void read(ISaleItem e) {
		plantSpecies.set(PlantSpeciesBean.of(e.getPlantSpecies()));
		plantVariety.set(PlantVarietyBean.of(e.getPlantVariety()));
		quantity.set(e.getQuantity());
		itemPrice.set(e.getItemPrice());
	}

	@Override
	ISaleItem write() throws GNDBException {
		ISaleItemBuilder b = item == null ? trug().getSaleItemBuilder() : builder();
		// For a new item getSale() returns only what the sale list set, so that link must exist
		// before write.
		b.sale(getSale().getItem()).plantSpecies(entry(plantSpecies.get())).plantVariety(entry(plantVariety.get()))
				.quantity(quantity.get()).itemPrice(itemPrice.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private ISaleItemBuilder builder() {
		return trug().getSaleItemBuilder(item);
	}

	public SaleBean getSale() {
		// Built once from the stored item's sale, as a new SaleBean of its own.
		if (sale == null && item != null) {
			sale = new SaleBean(item.getSale());
		}
		return sale;
	}

	public ObjectProperty<PlantSpeciesBean> plantSpeciesProperty() {
		return plantSpecies;
	}

	public ObjectProperty<PlantVarietyBean> plantVarietyProperty() {
		return plantVariety;
	}

	public StringProperty quantityProperty() {
		return quantity;
	}

	public ObjectProperty<SimpleMoney> itemPriceProperty() {
		return itemPrice;
	}

	@Override
	public boolean canDelete() throws GNDBException {
		return item != null && builder().canDelete();
	}

	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}

	@Override
	public boolean hasAncestor() throws GNDBException {
		// False for an unsaved item, so builder() is never built without one.
		return item != null && builder().hasAncestor();
	}

	@Override
	public StoryLineTree<INotebookBean> getAncestors() throws GNDBException {
		// Calls builder() with no null check, so it is for stored items only; the builder's result
		// is turned into a bean tree by tree().
		return tree(builder().getAncestors());
	}

	public void dropLeaf() throws GNDBException {
		// Goes straight to the builder for the stored item, so the item must already be saved.
		builder().dropLeaf();
	}

	public void setAncestor(GroundworkBean ancestor) throws GNDBException {
		// Each overload hands link a step that sets this item's ancestor to the given bean's
		// entry; the step uses builder(), so the item must be stored.
		link(() -> builder().ancestor(ancestor.getItem()));
	}

	public void setAncestor(HusbandryBean ancestor) throws GNDBException {
		link(() -> builder().ancestor(ancestor.getItem()));
	}

	public void setAncestor(AfflictionEventBean ancestor) throws GNDBException {
		link(() -> builder().ancestor(ancestor.getItem()));
	}
}
