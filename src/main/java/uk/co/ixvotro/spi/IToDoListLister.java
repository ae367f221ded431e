/*
 * Fetches to-do list entries, optionally narrowed to the given husbandry entries.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IToDoListLister {
	List<IToDoList> fetch() throws GNDBException;
	IToDoListLister husbandry(IHusbandry... husbandry);
}
