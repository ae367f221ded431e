package uk.co.ixvotro;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.transformation.FilteredList;

import uk.co.ixvotro.fxbean.PlantSpeciesBean;
import uk.co.ixvotro.fxbean.PlantVarietyBean;

/**
 * Lists the varieties of the species in {@link #plantSpeciesProperty()} (none without a species).
 * A change of species drops a value of another species.
 */
public final class PlantVarietyCombo extends BeanCombo<PlantVarietyBean> {
	private final ObjectProperty<PlantSpeciesBean> plantSpecies = new SimpleObjectProperty<>();

	public PlantVarietyCombo() {
		this(null, null);
	}

	public PlantVarietyCombo(PlantSpeciesBean species, PlantVarietyBean initial) {
		super(PlantVarietyBean::fetchAll, null);
		FilteredList<PlantVarietyBean> varieties = getItems().filtered(v -> false);
		setItems(varieties);
		plantSpecies.addListener((obs, old, s) -> {
			// cleared first, so the filter does not move the selection to another item
			if (getValue() != null && !getValue().getPlantSpecies().sameAs(s)) {
				setValue(null);
			}
			varieties.setPredicate(v -> v.getPlantSpecies().sameAs(s));
		});
		plantSpecies.set(species);
		setValue(initial);
	}

	public ObjectProperty<PlantSpeciesBean> plantSpeciesProperty() {
		return plantSpecies;
	}
}
