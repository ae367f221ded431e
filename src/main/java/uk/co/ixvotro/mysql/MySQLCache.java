package uk.co.ixvotro.mysql;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.IAfflictionClass;
import uk.co.ixvotro.spi.ICropRotationGroup;

/**
 * The rows of the reference tables, loaded once and shared by the listers and builders.
 */
final class MySQLCache {
	static final Map<Integer, IAffliction> cacheAffliction = new HashMap<>();
	static boolean completeAffliction = false;

	static final Map<Integer, ICropRotationGroup> cacheCropRotationGroup = new HashMap<>();
	// true until the table has been loaded: CropRotationGroupLister loads only when this is set
	static boolean invalidCropRotationGroup = true;
	static boolean completeCropRotationGroup = false;

	// reference types
	static final Map<Integer, IAfflictionClass> cacheAfflictionClass = new LinkedHashMap<>();
	static boolean invalidAfflictionClass = true;

	// diary types

	private MySQLCache() {
	}
}
