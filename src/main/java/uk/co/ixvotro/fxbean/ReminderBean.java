/*
 * Collects a reminder's husbandry, husbandry class, plant species, plant variety, show-from date
 * and text through setters and writes them once through save. save chains them onto the trug's
 * no-argument reminder builder, the kind other beans use for new entries. The husbandry is read
 * directly, while the class, species and variety beans go through NotebookBean.entry.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;

import uk.co.ixvotro.spi.GNDBException;

/**
 * A reminder to watch for a follow-up of a husbandry, shown from a date.
 */
public final class ReminderBean {
	private HusbandryBean husbandry;
	private HusbandryClassBean husbandryClass;
	private PlantSpeciesBean plantSpecies;
	private PlantVarietyBean plantVariety;
	private LocalDate showFrom;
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

	public void setShowFrom(LocalDate showFrom) {
		this.showFrom = showFrom;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void save() throws GNDBException {
		// husbandry must be set before save, because its item is read without a null check; the
		// other three beans are converted by entry().
		NotebookBean.trug().getReminderBuilder().husbandry(husbandry.getItem())
				.husbandryClass(NotebookBean.entry(husbandryClass)).plantSpecies(NotebookBean.entry(plantSpecies))
				.plantVariety(NotebookBean.entry(plantVariety)).showFrom(showFrom).description(description).save();
	}

	@Override
	public String toString() {
		// Shows the class through its toString, which gives the class name; a field that was never
		// set prints as null.
		return "Reminder " + husbandryClass + " from " + showFrom + ": " + description;
	}
}
