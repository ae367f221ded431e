/*
 * Lists to-do entries through DiaryLister, optionally only those for given husbandry entries;
 * references loads husbandry classes.
 */
package uk.co.ixvotro.mysql;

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
		// Matches the husbandryId column against the given entries.
		return in("husbandryId", husbandry);
	}

	@Override
	void references() throws GNDBException {
		new HusbandryClassLister().load();
	}
}
