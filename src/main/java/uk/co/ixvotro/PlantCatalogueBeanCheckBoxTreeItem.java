package uk.co.ixvotro;

import javafx.scene.control.CheckBoxTreeItem;

/**
 * A tick box for a catalogue entry, with one for each of its varieties below it.
 */
final class PlantCatalogueBeanCheckBoxTreeItem extends CheckBoxTreeItem<PlantCatalogueBean> {

	PlantCatalogueBeanCheckBoxTreeItem(PlantCatalogueBean pcb) {
		super(pcb);
		for (PlantCatalogueBean variety : pcb.getVarieties()) {
			getChildren().add(new PlantCatalogueBeanCheckBoxTreeItem(variety));
		}
	}
}
