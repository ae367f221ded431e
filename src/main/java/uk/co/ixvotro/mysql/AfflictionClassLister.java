/*
 * Gives ReferenceLister the type name, the name column, the shared affliction-class cache, lambdas
 * that read and set its invalid flag in MySQLCache, and the row constructor.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IAfflictionClass;
import uk.co.ixvotro.spi.IAfflictionClassLister;

final class AfflictionClassLister extends ReferenceLister<IAfflictionClass> implements IAfflictionClassLister {
	AfflictionClassLister() {
		super("AfflictionClass", "name", null, MySQLCache.cacheAfflictionClass,
				() -> MySQLCache.invalidAfflictionClass, b -> MySQLCache.invalidAfflictionClass = b, AfflictionClass::new);
	}
}
