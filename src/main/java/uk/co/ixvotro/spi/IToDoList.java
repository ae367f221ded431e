package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IToDoList extends INotebookEntry {
	IHusbandry getHusbandry();
	IHusbandryClass getHusbandryClass();
	IPlantSpecies getPlantSpecies();
	IPlantVariety getPlantVariety();
	String getDescription();
}
