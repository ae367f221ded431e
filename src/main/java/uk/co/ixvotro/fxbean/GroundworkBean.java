/*
 * Edits one groundwork diary entry. Date and activity must be set before a new entry is complete;
 * species, variety, location and quantity are optional, and any property change can trigger the
 * base class's autosave. read copies a stored entry into the properties. write pushes them and the
 * comment changes through a builder, then saves. Deletion and storyline queries go through a
 * builder made for the stored item, and setAncestor links either at once or after the first save.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IGroundwork;
import uk.co.ixvotro.spi.IGroundworkBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.StoryLineTree;

public final class GroundworkBean extends NotebookBean<IGroundwork> {
	/**
	 * Defaults to today, so a new entry already has its date; req also makes it count toward
	 * isComplete.
	 */
	private final ObjectProperty<LocalDate> date = req(new SimpleObjectProperty<>(LocalDate.now()));
	private final ObjectProperty<GroundworkActivityBean> groundworkActivity = req(new SimpleObjectProperty<>());
	private final ObjectProperty<PlantSpeciesBean> plantSpecies = prop(new SimpleObjectProperty<>());
	private final ObjectProperty<PlantVarietyBean> plantVariety = prop(new SimpleObjectProperty<>());
	private final ObjectProperty<LocationBean> location = prop(new SimpleObjectProperty<>());
	private final StringProperty quantity = prop(new SimpleStringProperty());

	public GroundworkBean() {
		this(null);
	}

	public GroundworkBean(IGroundwork entry) {
		super(NotebookEntryType.GROUNDWORK);
		load(entry);
	}

	@Override
	void read(IGroundwork e) {
		date.set(e.getDate());
		groundworkActivity.set(GroundworkActivityBean.of(e.getGroundworkActivity()));
		plantSpecies.set(PlantSpeciesBean.of(e.getPlantSpecies()));
		plantVariety.set(PlantVarietyBean.of(e.getPlantVariety()));
		location.set(LocationBean.of(e.getLocation()));
		quantity.set(e.getQuantity());
	}

	@Override
	IGroundwork write() throws GNDBException {
		// A new entry (item null) gets a fresh builder; a stored one gets a builder for that item.
		IGroundworkBuilder b = item == null ? trug().getGroundworkBuilder() : builder();
		// entry() turns each unset reference bean into null, so optional fields reach the builder
		// as null.
		b.date(getDate()).groundworkActivity(entry(groundworkActivity.get())).plantSpecies(entry(getPlantSpecies()))
				.plantVariety(entry(getPlantVariety())).location(entry(getLocation())).quantity(quantity.get());
		// Comment deletes, adds and changes go to the same builder before save, so they are
		// written together with the entry.
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private IGroundworkBuilder builder() {
		return trug().getGroundworkBuilder(item);
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public LocalDate getDate() {
		return date.get();
	}

	public ObjectProperty<GroundworkActivityBean> groundworkActivityProperty() {
		return groundworkActivity;
	}

	public ObjectProperty<PlantSpeciesBean> plantSpeciesProperty() {
		return plantSpecies;
	}

	public boolean hasPlantSpecies() {
		return plantSpecies.get() != null;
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

	/**
	 * A new entry has no stored item, so it cannot be deleted; for a stored one the builder
	 * decides.
	 */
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
		return item != null && builder().hasAncestor();
	}

	@Override
	public StoryLineTree<INotebookBean> getAncestors() throws GNDBException {
		// tree() maps each entry of the builder's tree to a new bean of its own type; a null tree
		// stays null.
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
	 * Each overload takes the stored item of a different ancestor type; link() runs the call at
	 * once for a stored entry, or keeps it until this entry's first save.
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
