/*
 * Filters crop rotation groups by entry, given as varargs or a list, or by name, chaining before
 * fetch.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface ICropRotationGroupLister {
	List<ICropRotationGroup> fetch() throws GNDBException;
	ICropRotationGroupLister cropRotationGroup(ICropRotationGroup... objects);
	ICropRotationGroupLister cropRotationGroup(List<ICropRotationGroup> objects);
	ICropRotationGroupLister name(String... names);
}
