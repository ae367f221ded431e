/*
 * Only fetches plant varieties; it offers no filters.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IPlantVarietyLister {
	List<IPlantVariety> fetch() throws GNDBException;
}
