/*
 * Wraps one notebook bean as a diary table row, choosing for each entry type the property that
 * holds its date and up to four of its properties for the main title, subtitle, variety and detail
 * columns. The static factory is the only way to build one; the other methods pass type, key,
 * comments and storyline questions straight to the wrapped bean. Column text is given as string
 * bindings that follow the chosen property, with constant empty text for a column the type leaves
 * unfilled.
 */
package uk.co.ixvotro;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.JournalBean;
import uk.co.ixvotro.fxbean.PurchaseBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.fxbean.SaleBean;
import uk.co.ixvotro.fxbean.SaleItemBean;
import uk.co.ixvotro.fxbean.WeatherBean;
import uk.co.ixvotro.fxbean.WildlifeBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * One row of the diary: a diary bean with its date (a purchase or sale item's is its purchase's or
 * sale's) and the four fields the columns show. The field properties are the bean's own, so an
 * edit in the table changes the bean, which saves it at once.
 */
final class DiaryBean {
	private final INotebookBean item;
	private final ObjectProperty<LocalDate> date;
	/**
	 * Any of these four may be null when the entry type has nothing for that column; text() and
	 * the property getters must allow for that.
	 */
	private final Property<?> mainTitle;
	private final Property<?> subTitle;
	private final Property<?> variety;
	private final Property<?> detail;

	/**
	 * Only called from from(), which picks the properties per type.
	 */
	private DiaryBean(INotebookBean item, ObjectProperty<LocalDate> date, Property<?> mainTitle, Property<?> subTitle,
			Property<?> variety, Property<?> detail) {
		this.item = item;
		this.date = date;
		this.mainTitle = mainTitle;
		this.subTitle = subTitle;
		this.variety = variety;
		this.detail = detail;
	}

	// the fields per type, as DiaryTab's cell editors cast them
	static DiaryBean from(INotebookBean bean) {
		// For example, a WeatherBean gives main title = weather condition and subtitle = summary,
		// with no variety or detail, so those two columns show empty text.
		return switch (bean) {
			case HusbandryBean b -> new DiaryBean(b, b.dateProperty(), b.husbandryClassProperty(), b.plantSpeciesProperty(),
					b.plantVarietyProperty(), b.locationProperty());
			case GroundworkBean b -> new DiaryBean(b, b.dateProperty(), b.groundworkActivityProperty(), b.plantSpeciesProperty(),
					b.plantVarietyProperty(), b.locationProperty());
			case AfflictionEventBean b -> new DiaryBean(b, b.dateProperty(), b.afflictionProperty(), b.plantSpeciesProperty(),
					b.plantVarietyProperty(), b.locationProperty());
			case WeatherBean b -> new DiaryBean(b, b.dateProperty(), b.weatherConditionProperty(), b.summaryProperty(), null, null);
			case WildlifeBean b -> new DiaryBean(b, b.dateProperty(), b.wildlifeSpeciesProperty(), b.varietyProperty(), null,
					b.locationProperty());
			case PurchaseBean b -> new DiaryBean(b, b.dateProperty(), b.retailerProperty(), null, b.totalCostProperty(), null);
			// A purchase item has no date of its own, so its row holds the purchase's date
			// property; setDate on an item row changes the date of the whole purchase.
			case PurchaseItemBean b -> new DiaryBean(b, b.getPurchase().dateProperty(), b.productProperty(), b.quantityProperty(),
					null, b.itemCostProperty());
			case SaleBean b -> new DiaryBean(b, b.dateProperty(), b.purchaserProperty(), null, b.totalPriceProperty(), null);
			// A sale item's main title is its quantity, not a reference bean, unlike the other
			// types.
			case SaleItemBean b -> new DiaryBean(b, b.getSale().dateProperty(), b.quantityProperty(), b.plantSpeciesProperty(),
					b.plantVarietyProperty(), b.itemPriceProperty());
			case JournalBean b -> new DiaryBean(b, b.dateProperty(), b.titleProperty(), b.descriptionProperty(), null, null);
			// Only the ten types above can become diary rows; anything else fails here.
			default -> throw new IllegalArgumentException("not a diary entry: " + bean.getType());
		};
	}

	NotebookEntryType getItemType() {
		return item.getType();
	}

	INotebookBean getItem() {
		return item;
	}

	Integer getKey() {
		return item.getKey();
	}

	LocalDate getDate() {
		return date.get();
	}

	/**
	 * Writes through to the bean's own property, or to its purchase's or sale's for item rows.
	 */
	void setDate(LocalDate date) {
		this.date.set(date);
	}

	ObservableList<CommentBean> getComments() {
		return item.getComments();
	}

	boolean hasAncestor() throws GNDBException {
		return item.hasAncestor();
	}

	boolean hasDescendant() throws GNDBException {
		return item.hasDescendant();
	}

	StoryLineTree<INotebookBean> getAncestors() throws GNDBException {
		return item.getAncestors();
	}

	StoryLineTree<INotebookBean> getDescendants() throws GNDBException {
		return item.getDescendants();
	}

	StringBinding getMainTitleText() {
		return text(mainTitle);
	}

	StringBinding getSubTitleText() {
		return text(subTitle);
	}

	StringBinding getVarietyText() {
		return text(variety);
	}

	StringBinding getDetailText() {
		return text(detail);
	}

	/** A text main title (sale, journal) comes inside an ObjectProperty. */
	@SuppressWarnings("rawtypes")
	ObjectProperty mainTitleProperty() {
		return mainTitle instanceof ObjectProperty<?> op ? op : new SimpleObjectProperty<>(mainTitle);
	}

	@SuppressWarnings("rawtypes")
	Property subTitleProperty() {
		// Null for purchase and sale rows, which have no subtitle.
		return subTitle;
	}

	@SuppressWarnings("rawtypes")
	Property varietyProperty() {
		// Null for weather, wildlife, purchase item and journal rows; purchase and sale rows put
		// their total here.
		return variety;
	}

	@SuppressWarnings("rawtypes")
	Property detailProperty() {
		// Null for weather, purchase, sale and journal rows.
		return detail;
	}

	private static StringBinding text(Property<?> field) {
		// A null field gives a constant empty binding with no dependency. Otherwise the binding
		// reads the property again whenever it changes and shows a null value as empty text, so a
		// husbandry row with no location shows "" in its detail column.
		return field == null ? Bindings.createStringBinding(() -> "")
				: Bindings.createStringBinding(() -> Objects.toString(field.getValue(), ""), field);
	}
}
