/*
 * Collects a to-do item's husbandry, husbandry class, plant species, plant variety and text
 * through setters and writes them once through save, using the trug's no-argument to-do list
 * builder. The husbandry is read directly; the other beans go through NotebookBean.entry.
 */
package uk.co.ixvotro.fxbean;

import uk.co.ixvotro.spi.GNDBException;

/**
 * A to-do item to watch for a follow-up of a husbandry.
 */
public final class ToDoListBean {
	private HusbandryBean husbandry;
	private HusbandryClassBean husbandryClass;
	private PlantSpeciesBean plantSpecies;
	private PlantVarietyBean plantVariety;
	private String description;

	public void setHusbandry(HusbandryBean husbandry) {
		this.husbandry = husbandry;
	}

	public void setHusbandryClass(HusbandryClassBean husbandryClass) {
		this.husbandryClass = husbandryClass;
	}

	public void setPlantSpecies(PlantSpeciesBean plantSpecies) {
		this.plantSpecies = plantSpecies;
	}

	public void setPlantVariety(PlantVarietyBean plantVariety) {
		this.plantVariety = plantVariety;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void save() throws GNDBException {
		// husbandry must be set first, since its item is read without a null check; class, species
		// and variety may be left unset and are converted by entry().
		NotebookBean.trug().getToDoListBuilder().husbandry(husbandry.getItem())
				.husbandryClass(NotebookBean.entry(husbandryClass)).plantSpecies(NotebookBean.entry(plantSpecies))
				.plantVariety(NotebookBean.entry(plantVariety)).description(description).save();
	}
}
