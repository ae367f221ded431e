/*
 * Lists locations ordered by lower-cased name into MySQLCache.cacheLocation, and reads and sets
 * invalidLocation through the two lambdas.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.ILocation;
import uk.co.ixvotro.spi.ILocationLister;

final class LocationLister extends ReferenceLister<ILocation> implements ILocationLister {
	LocationLister() {
		super("Location", "lower(name)", null, MySQLCache.cacheLocation,
				() -> MySQLCache.invalidLocation, b -> MySQLCache.invalidLocation = b, Location::new);
	}
}
