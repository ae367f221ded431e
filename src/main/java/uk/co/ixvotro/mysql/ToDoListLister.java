package uk.co.ixvotro.mysql;

import java.util.List;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IHusbandry;
import uk.co.ixvotro.spi.IToDoList;
import uk.co.ixvotro.spi.IToDoListLister;

final class ToDoListLister extends DiaryLister<IToDoList, ToDoListLister> implements IToDoListLister {
	ToDoListLister() {
		super(ToDoList.KIND);
	}

	@Override
	public ToDoListLister husbandry(IHusbandry... husbandry) {
		return in("husbandryId", husbandry);
	}

	@Override
	void references() throws GNDBException {
		new HusbandryClassLister().load();
		new PlantSpeciesLister().load();
		new PlantVarietyLister().load();
	}

	@Override
	void parents(List<DiaryEntry> rows) throws GNDBException {
		parentsFrom(rows, "husbandryId", new HusbandryLister());
	}
}
