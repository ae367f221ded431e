/*
 * Lists groundwork activities ordered by lower-cased name into MySQLCache.cacheGroundworkActivity,
 * and reads and sets the cache's invalid flag through the two lambdas; it passes no entry type.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IGroundworkActivity;
import uk.co.ixvotro.spi.IGroundworkActivityLister;

final class GroundworkActivityLister extends ReferenceLister<IGroundworkActivity> implements IGroundworkActivityLister {
	GroundworkActivityLister() {
		super("GroundworkActivity", "lower(name)", null, MySQLCache.cacheGroundworkActivity,
				() -> MySQLCache.invalidGroundworkActivity, b -> MySQLCache.invalidGroundworkActivity = b, GroundworkActivity::new);
	}
}
