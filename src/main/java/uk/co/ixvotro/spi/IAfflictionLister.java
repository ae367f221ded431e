/*
 * Filters afflictions by entry, by class or by name. Each filter takes varargs or a list and
 * returns the lister for chaining before fetch.
 */
package uk.co.ixvotro.spi;

import java.util.List;

public interface IAfflictionLister {
	List<IAffliction> fetch() throws GNDBException;
	IAfflictionLister affliction(IAffliction... objects);
	IAfflictionLister affliction(List<IAffliction> objects);
	IAfflictionLister afflictionClass(IAfflictionClass... objects);
	IAfflictionLister afflictionClass(List<IAfflictionClass> objects);
	IAfflictionLister name(String... names);
}
