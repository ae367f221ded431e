/*
 * Edit bean for one sale: the date, the purchaser's name and the total price are properties that
 * read fills from a stored entry and write saves, with comment changes, through a sale builder. A
 * bean made with no entry stands for a new sale. Its items are fetched lazily into one list kept
 * for the bean's life, and each item is pointed back at this sale. Deleting and the delete check
 * go through a builder bound to the stored entry.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.ISale;
import uk.co.ixvotro.spi.ISaleBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;

public final class SaleBean extends NotebookBean<ISale> {
	/**
	 * Only the date is made with req; purchaser and total price use prop. A new sale starts dated
	 * today.
	 */
	private final ObjectProperty<LocalDate> date = req(new SimpleObjectProperty<>(LocalDate.now()));
	private final StringProperty purchaser = prop(new SimpleStringProperty());
	private final ObjectProperty<SimpleMoney> totalPrice = prop(new SimpleObjectProperty<>());
	/**
	 * Null until getSaleItem first runs, then reused.
	 */
	private Items<SaleItemBean> saleItems;

	public SaleBean() {
		this(null);
	}

	public SaleBean(ISale entry) {
		super(NotebookEntryType.SALE);
		load(entry);
	}

	@Override
	void read(ISale e) {
		date.set(e.getDate());
		purchaser.set(e.getPurchaser());
		totalPrice.set(e.getTotalPrice());
	}

	@Override
	ISale write() throws GNDBException {
		// A null item means the sale isn't stored yet, so it takes the no-argument builder;
		// otherwise it takes the builder bound to the entry.
		ISaleBuilder b = item == null ? trug().getSaleBuilder() : builder();
		b.date(date.get()).purchaser(purchaser.get()).totalPrice(totalPrice.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private ISaleBuilder builder() {
		return trug().getSaleBuilder(item);
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public LocalDate getDate() {
		return date.get();
	}

	public StringProperty purchaserProperty() {
		return purchaser;
	}

	public ObjectProperty<SimpleMoney> totalPriceProperty() {
		return totalPrice;
	}

	/**
	 * The items, fetched once. Items added to the list are saved with the sale, removed ones are
	 * deleted then.
	 */
	public ObservableList<SaleItemBean> getSaleItem() throws GNDBException {
		if (saleItems == null) {
			// An unsaved sale has no stored items, so the list starts empty and no lister call is
			// made.
			List<SaleItemBean> stored = item == null ? List.of()
					: trug().getSaleItemLister().sale(item).fetch().stream().map(SaleItemBean::new).toList();
			// The callback sets an item's sale field to this bean, which is what
			// SaleItemBean.write reaches through getSale().
			saleItems = items(stored, i -> i.sale = this);
		}
		return saleItems.list;
	}

	@Override
	public boolean canDelete() throws GNDBException {
		// False for an unsaved sale, and builder() is only built once an item exists.
		return item != null && builder().canDelete();
	}

	/** Deletes its items too. */
	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}
}
