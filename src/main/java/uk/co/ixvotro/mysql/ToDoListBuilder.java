/*
 * Collects changes to a to-do entry for DiaryBuilder to save. ref handles columns that point at
 * other entries and set handles plain values, and every setter returns this builder so calls
 * chain.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.IPlantSpecies;
import uk.co.ixvotro.spi.IPlantVariety;
import uk.co.ixvotro.spi.IToDoList;
import uk.co.ixvotro.spi.IToDoListBuilder;

final class ToDoListBuilder extends DiaryBuilder<IToDoList, ToDoListBuilder> implements IToDoListBuilder {
	ToDoListBuilder() {
		// Passes no accessor, which is the case for a new entry.
		this(null);
	}

	ToDoListBuilder(IToDoList accessor) {
		// Passing an accessor ties the builder to an existing entry.
		super(ToDoList.KIND, accessor);
	}

	@Override
	public ToDoListBuilder husbandry(IHusbandry husbandry) {
		return ref("husbandryId", husbandry);
	}

	@Override
	public ToDoListBuilder husbandryClass(IHusbandryClass husbandryClass) {
		return ref("husbandryClassId", husbandryClass);
	}

	@Override
	public ToDoListBuilder plantSpecies(IPlantSpecies plantSpecies) {
		return ref("plantSpeciesId", plantSpecies);
	}

	@Override
	public ToDoListBuilder plantVariety(IPlantVariety plantVariety) {
		return ref("plantVarietyId", plantVariety);
	}

	@Override
	public ToDoListBuilder description(String description) {
		return set("description", description);
	}
}
