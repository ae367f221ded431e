/*
 * Only fetches groundwork activities; it offers no filters.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IGroundworkActivityLister {
	List<IGroundworkActivity> fetch() throws GNDBException;
}
