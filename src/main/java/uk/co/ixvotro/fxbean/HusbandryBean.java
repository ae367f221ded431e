/*
 * Edits one husbandry diary entry. Date, class and species must be set for a new entry; variety,
 * terminal affliction, location and quantity are optional. read and write move the values between
 * the properties and the stored entry through a builder, and the comment changes are written in
 * the same save. It also finds what watches for a follow-up of this entry, first among reminders
 * and then among to-do items. The storyline queries and ancestor links match those of groundwork.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryBuilder;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.IReminder;
import uk.co.ixvotro.spi.IToDoList;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.StoryLineTree;

public final class HusbandryBean extends NotebookBean<IHusbandry> {
	private final ObjectProperty<LocalDate> date = req(new SimpleObjectProperty<>(LocalDate.now()));
	private final ObjectProperty<HusbandryClassBean> husbandryClass = req(new SimpleObjectProperty<>());
	/**
	 * Unlike groundwork, species is required here, so a new husbandry is not complete without one.
	 */
	private final ObjectProperty<PlantSpeciesBean> plantSpecies = req(new SimpleObjectProperty<>());
	private final ObjectProperty<PlantVarietyBean> plantVariety = prop(new SimpleObjectProperty<>());
	private final ObjectProperty<AfflictionBean> affliction = prop(new SimpleObjectProperty<>());
	private final ObjectProperty<LocationBean> location = prop(new SimpleObjectProperty<>());
	private final StringProperty quantity = prop(new SimpleStringProperty());

	public HusbandryBean() {
		this(null);
	}

	public HusbandryBean(IHusbandry entry) {
		super(NotebookEntryType.HUSBANDRY);
		load(entry);
	}

	@Override
	void read(IHusbandry e) {
		date.set(e.getDate());
		husbandryClass.set(HusbandryClassBean.of(e.getHusbandryClass()));
		plantSpecies.set(PlantSpeciesBean.of(e.getPlantSpecies()));
		plantVariety.set(PlantVarietyBean.of(e.getPlantVariety()));
		// The stored terminal affliction fills the affliction property, and write sends it back as
		// terminalAffliction.
		affliction.set(AfflictionBean.of(e.getTerminalAffliction()));
		location.set(LocationBean.of(e.getLocation()));
		quantity.set(e.getQuantity());
	}

	@Override
	IHusbandry write() throws GNDBException {
		// A new entry gets a fresh builder; a stored one gets a builder for its item.
		IHusbandryBuilder b = item == null ? trug().getHusbandryBuilder() : builder();
		b.date(getDate()).husbandryClass(entry(getHusbandryClass())).plantSpecies(entry(getPlantSpecies()))
				.plantVariety(entry(getPlantVariety())).terminalAffliction(entry(affliction.get()))
				.location(entry(getLocation())).quantity(quantity.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private IHusbandryBuilder builder() {
		return trug().getHusbandryBuilder(item);
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public LocalDate getDate() {
		return date.get();
	}

	public ObjectProperty<HusbandryClassBean> husbandryClassProperty() {
		return husbandryClass;
	}

	public HusbandryClassBean getHusbandryClass() {
		return husbandryClass.get();
	}

	public ObjectProperty<PlantSpeciesBean> plantSpeciesProperty() {
		return plantSpecies;
	}

	public PlantSpeciesBean getPlantSpecies() {
		return plantSpecies.get();
	}

	public void setPlantSpecies(PlantSpeciesBean value) {
		plantSpecies.set(value);
	}

	public ObjectProperty<PlantVarietyBean> plantVarietyProperty() {
		return plantVariety;
	}

	public boolean hasPlantVariety() {
		return plantVariety.get() != null;
	}

	public PlantVarietyBean getPlantVariety() {
		return plantVariety.get();
	}

	public void setPlantVariety(PlantVarietyBean value) {
		plantVariety.set(value);
	}

	/** The terminal affliction. */
	public ObjectProperty<AfflictionBean> afflictionProperty() {
		return affliction;
	}

	public ObjectProperty<LocationBean> locationProperty() {
		return location;
	}

	public LocationBean getLocation() {
		return location.get();
	}

	public void setLocation(LocationBean value) {
		location.set(value);
	}

	public StringProperty quantityProperty() {
		return quantity;
	}

	/** The reminder, else the to-do item, that watches for a follow-up of this husbandry. */
	private INotebookEntry watchFor() throws GNDBException {
		// A new entry has nothing stored to look up, so nothing can watch it yet.
		if (item == null) {
			return null;
		}
		// Reminders take precedence: to-do items are fetched only when no reminder refers to this
		// husbandry.
		List<? extends INotebookEntry> found = trug().getReminderLister().husbandry(item).fetch();
		if (found.isEmpty()) {
			found = trug().getToDoListLister().husbandry(item).fetch();
		}
		// Only the first match is used; any further reminders or to-do items are ignored.
		return found.isEmpty() ? null : found.get(0);
	}

	public boolean hasWatchFor() throws GNDBException {
		return watchFor() != null;
	}

	public HusbandryClassBean getWatchForHusbandryClass() throws GNDBException {
		// case null is needed because watchFor returns null for a new entry or when nothing
		// watches; an entry of any other type also gives null.
		return switch (watchFor()) {
			case IReminder r -> HusbandryClassBean.of(r.getHusbandryClass());
			case IToDoList t -> HusbandryClassBean.of(t.getHusbandryClass());
			case null, default -> null;
		};
	}

	/** The reminder's showFrom date; null for a to-do item. */
	public LocalDate getWatchForDate() throws GNDBException {
		// instanceof is false both for null and for a to-do item, so both give null.
		return watchFor() instanceof IReminder r ? r.getShowFrom() : null;
	}

	@Override
	public boolean canDelete() throws GNDBException {
		// A new entry cannot be deleted; for a stored one the builder decides.
		return item != null && builder().canDelete();
	}

	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}

	@Override
	public boolean hasAncestor() throws GNDBException {
		return item != null && builder().hasAncestor();
	}

	@Override
	public StoryLineTree<INotebookBean> getAncestors() throws GNDBException {
		return tree(builder().getAncestors());
	}

	@Override
	public boolean hasDescendant() throws GNDBException {
		return item != null && builder().hasDescendant();
	}

	@Override
	public StoryLineTree<INotebookBean> getDescendants() throws GNDBException {
		return tree(builder().getDescendants());
	}

	public void dropLeaf() throws GNDBException {
		builder().dropLeaf();
	}

	/**
	 * Each overload takes the stored item of a different ancestor type; link() runs it now for a
	 * stored entry or keeps it until the first save.
	 */
	public void setAncestor(PurchaseItemBean ancestor) throws GNDBException {
		link(() -> builder().ancestor(ancestor.getItem()));
	}

	public void setAncestor(GroundworkBean ancestor) throws GNDBException {
		link(() -> builder().ancestor(ancestor.getItem()));
	}

	public void setAncestor(HusbandryBean ancestor) throws GNDBException {
		link(() -> builder().ancestor(ancestor.getItem()));
	}

	public void setAncestor(AfflictionEventBean ancestor) throws GNDBException {
		link(() -> builder().ancestor(ancestor.getItem()));
	}
}
