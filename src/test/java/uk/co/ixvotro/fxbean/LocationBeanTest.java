/*
 * Checks that location beans are built into a tree. Two rows are inserted directly, Garden and Bed
 * under it, before the trug opens the notebook. fetchAll, fetchTop and of must return the same
 * bean instances, with children linked to parents.
 */
package uk.co.ixvotro.fxbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.ixvotro.mysql.TestNotebook;
import uk.co.ixvotro.spi.TrugServer;

class LocationBeanTest {

	@Test
	void locationTree(@TempDir Path dir) throws Exception {
		TestNotebook.hsqldb(dir);
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:file:" + dir + "/ixvotro;user=SA");
				Statement st = con.createStatement()) {
			st.execute("insert into location (locationId, name) values (1, 'Garden')");
			// Bed's parentLocationId 1 places it under Garden.
			st.execute("insert into location (locationId, parentLocationId, name) values (2, 1, 'Bed')");
			st.execute("shutdown");
		}
		Preferences root = Preferences.userRoot().node("/uk/co/ixvotro");
		root.put("selectedTrug", "MySQL");
		assertEquals("OK", TrugServer.getTrugServer().checkTrug(root));

		// fetchAll returns every location, while fetchTop returns only the one with no parent.
		assertEquals(2, LocationBean.fetchAll().size());
		List<LocationBean> top = LocationBean.fetchTop();
		assertEquals("[Garden]", top.toString());
		LocationBean bed = top.get(0).getSubLocations().get(0);
		assertEquals("Bed", bed.getName());
		// assertSame shows one bean instance per location: the child's parent is the top-level
		// bean itself, and of() returns the existing bean for a stored item.
		assertSame(top.get(0), bed.getParentLocation());
		assertSame(bed, LocationBean.of(bed.getItem()));
	}
}
