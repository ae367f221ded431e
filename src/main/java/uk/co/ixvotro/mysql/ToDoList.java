package uk.co.ixvotro.mysql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.IToDoList;

final class ToDoList extends DiaryEntry implements IToDoList {
	static final Kind KIND = new Kind("todolist", null, ToDoList::new, ToDoListLister::new,
			"husbandryId", "husbandryClassId", "plantSpeciesId", "plantVarietyId", "description");

	private ToDoList(ResultSet rs, Map<Integer, List<IComment>> comments) throws SQLException {
		super(KIND, rs, comments);
	}

	@Override
	public IHusbandryClass getHusbandryClass() {
		// The class comes from the shared husbandry class cache by key, not from a query.
		return MySQLCache.cacheHusbandryClass.get(get("husbandryClassId"));
	}

	@Override
	public String getDescription() {
		return get("description");
	}
}
