/*
 * Edit bean for one purchase: its date, retailer and total cost are JavaFX properties that read
 * fills from a stored entry and write saves back through a purchase builder, together with comment
 * changes. A bean made with no entry stands for a new purchase. Its items are fetched lazily into
 * one list that lives as long as the bean. Deleting and the delete check both go through a builder
 * bound to the stored entry.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPurchase;
import uk.co.ixvotro.spi.IPurchaseBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;

public final class PurchaseBean extends NotebookBean<IPurchase> {
	/**
	 * Date and retailer are made with req and the total cost with prop; a new purchase starts
	 * dated today.
	 */
	private final ObjectProperty<LocalDate> date = req(new SimpleObjectProperty<>(LocalDate.now()));
	private final ObjectProperty<RetailerBean> retailer = req(new SimpleObjectProperty<>());
	private final ObjectProperty<SimpleMoney> totalCost = prop(new SimpleObjectProperty<>());
	/**
	 * Null until getPurchaseItem first runs, then reused on every later call.
	 */
	private Items<PurchaseItemBean> purchaseItems;

	public PurchaseBean() {
		this(null);
	}

	public PurchaseBean(IPurchase entry) {
		super(NotebookEntryType.PURCHASE);
		load(entry);
	}

	@Override
	void read(IPurchase e) {
		date.set(e.getDate());
		retailer.set(RetailerBean.of(e.getRetailer()));
		totalCost.set(e.getTotalCost());
	}

	@Override
	IPurchase write() throws GNDBException {
		// item stays null until the purchase is stored, so a null item takes the no-argument
		// builder and a stored one takes the builder bound to it.
		IPurchaseBuilder b = item == null ? trug().getPurchaseBuilder() : builder();
		// The retailer bean is turned back into its entry by entry(); a null total cost is passed
		// on as it is.
		b.date(getDate()).retailer(entry(retailer.get())).totalCost(totalCost.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private IPurchaseBuilder builder() {
		return trug().getPurchaseBuilder(item);
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public LocalDate getDate() {
		return date.get();
	}

	public ObjectProperty<RetailerBean> retailerProperty() {
		return retailer;
	}

	public ObjectProperty<SimpleMoney> totalCostProperty() {
		return totalCost;
	}

	/**
	 * The items, fetched once. Items added to the list are saved with the purchase, removed ones
	 * are deleted then.
	 */
	public ObservableList<PurchaseItemBean> getPurchaseItem() throws GNDBException {
		if (purchaseItems == null) {
			// A purchase that isn't stored yet has no items to fetch, so the list starts empty and
			// no lister is asked.
			List<PurchaseItemBean> stored = item == null ? List.of()
					: trug().getPurchaseItemLister().purchase(item).fetch().stream().map(PurchaseItemBean::new).toList();
			// The callback sets an item's purchase field to this bean, which is the parent that
			// PurchaseItemBean.write reads through getPurchase().
			purchaseItems = items(stored, i -> i.purchase = this);
		}
		return purchaseItems.list;
	}

	/** false while one of its items has descendants */
	@Override
	public boolean canDelete() throws GNDBException {
		// An unsaved purchase gives false at once, so builder() is only built for a stored item.
		return item != null && builder().canDelete();
	}

	/** Deletes its items too. */
	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}
}
