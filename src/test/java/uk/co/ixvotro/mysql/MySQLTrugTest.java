/*
 * Tests the MySQL trug against the file database and each notebook from TestNotebook.notebooks.
 * The first test checks that checkTrug connects or returns a reason, including a quick answer for
 * a closed port. The second fills a notebook through Store.update, dumps it to JSON, restores the
 * dump into an empty notebook of the same kind, and requires a second dump to match the first file
 * by file.
 */
package uk.co.ixvotro.mysql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import uk.co.ixvotro.spi.TrugServer;

class MySQLTrugTest {
	/**
	 * The application's preference root, where selectedTrug and the JSON dump settings are stored.
	 */
	private static final Preferences ROOT = Preferences.userRoot().node("/uk/co/ixvotro");

	@TempDir
	Path dir;

	@Test
	void checkTrugConnectsOrSaysWhy() throws Exception {
		Preferences trug = TestNotebook.hsqldb(dir);
		ROOT.put("selectedTrug", "MySQL");
		TrugServer server = TrugServer.getTrugServer();
		assertEquals("OK", server.checkTrug(ROOT));
		// The open trug is closed before the settings change, so the next checkTrug has to
		// reconnect.
		server.getTrug().close();
		trug.node("hsqldb").put("database", "missing");
		// With the database name changed, the returned message includes the missing name.
		assertTrue(server.checkTrug(ROOT).contains("missing"));
		trug.put("selectedServer", "MariaDB");
		trug.node("MariaDB").put("port", "1");
		// Port 1 on MariaDB has to fail within 5 seconds with a message other than "OK".
		assertNotEquals("OK", assertTimeout(Duration.ofSeconds(5), () -> server.checkTrug(ROOT)));
	}

	@ParameterizedTest
	@MethodSource("uk.co.ixvotro.mysql.TestNotebook#notebooks")
	void dumpRestoresIntoAnEmptyNotebook(Preferences notebook) throws Exception {
		MySQLTrug trug = new MySQLTrug();
		assertTrue(trug.isAvailable(notebook));
		// Each provided notebook starts empty, and one inserted row is enough to change that.
		assertTrue(trug.isDatabaseEmpty());
		LocalDate day = LocalDate.of(2024, 5, 1);
		// Store.update binds the trailing arguments to the ? placeholders in order; the foreign
		// keys of 1 refer to rows inserted just above.
		Store.update("insert into afflictionclass (name) values (?)", "pests");
		Store.update("insert into affliction (afflictionClassId, name) values (?, ?)", 1, "aphid");
		Store.update("insert into plantspecies (commonName) values (?)", "bean");
		Store.update("insert into husbandryclass (name, terminal) values (?, ?)", "sow", true);
		Store.update("insert into retailer (name, ownBrandOnly) values (?, ?)", "shop", true);
		Store.update("insert into husbandry (date, husbandryClassId, plantSpeciesId, quantity) values (?, ?, ?, ?)", day, 1, 1, "a row");
		Store.update("insert into purchase (date, retailerId, totalCost, currency) values (?, ?, ?, ?)", day, 1, new BigDecimal("3.50"), "GBP");
		Store.update("insert into comment (ownerId, ownerType, date, comment) values (?, ?, ?, ?)", 1, "HU", day, "watered");
		// Links purchase 1 as the ancestor of husbandry 1, so the dump has to carry storyline
		// rows.
		Store.update("insert into storyline (ancestorType, ancestorId, descendantType, descendantId) values (?, ?, ?, ?)", "PU", 1, "HU", 1);
		assertFalse(trug.isDatabaseEmpty());
		Path dump = Files.createDirectory(dir.resolve("dump")), again = Files.createDirectory(dir.resolve("again"));
		Preferences json = ROOT.node("JSON");
		json.put("dumpDir", dump.toString());
		trug.toJson(json);
		trug.close();
		// The dump directory must hold exactly 28 files.
		assertEquals(28, dump.toFile().list().length);
		assertTrue(Files.readString(dump.resolve("Husbandry.json")).contains("watered"));
		assertTrue(Files.readString(dump.resolve("StoryLine.json")).contains("\"PU\""));

		// Reconnects to an empty notebook of the same server kind: a new file database in a fresh
		// directory, or the MariaDB test notebook.
		assertTrue(trug.isAvailable(notebook.get("selectedServer", "").equals("hsqldb")
				? TestNotebook.hsqldb(Files.createDirectory(dir.resolve("empty"))) : TestNotebook.mariadb()));
		assertTrue(trug.isDatabaseEmpty());
		trug.fromJson(json);
		assertFalse(trug.isDatabaseEmpty());
		json.put("dumpDir", again.toString());
		trug.toJson(json);
		// Every file of the second dump must equal the first, so the restore keeps all data and
		// keys unchanged.
		for (File file : dump.toFile().listFiles()) {
			assertEquals(Files.readString(file.toPath()), Files.readString(again.resolve(file.getName())), file.getName());
		}
		// The next husbandry insert must return 2, one above the restored row's key 1.
		assertEquals(2, Store.update("insert into husbandry (date, husbandryClassId, plantSpeciesId) values (?, ?, ?)", day, 1, 1));
		json.put("dumpDir", dir.resolve("none").toString());
		// Dumping into a directory that does not exist must fail with IOException.
		assertThrows(java.io.IOException.class, () -> trug.toJson(json));
		trug.close();
	}
}
