package uk.co.ixvotro.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static uk.co.ixvotro.mysql.ReferenceTest.comment;
import static uk.co.ixvotro.mysql.ReferenceTest.comments;
import static uk.co.ixvotro.mysql.ReferenceTest.keys;
import static uk.co.ixvotro.mysql.ReferenceTest.open;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.prefs.Preferences;

import jakarta.json.Json;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IAffliction;
import uk.co.ixvotro.spi.ICropRotationGroup;

class FirstCommitListerTest {

	@ParameterizedTest
	@MethodSource(ReferenceTest.NOTEBOOKS)
	void afflictionLister(Preferences trug, @TempDir Path dir) throws Exception {
		open(trug, "insert into afflictionclass (name) values ('Pest'), ('Disease')",
				"insert into affliction (afflictionClassId, name) values (1, 'Aphid'), (2, 'blight'), (null, 'Slug')",
				comment(2, "AF", 2, "b"), comment(2, "AF", 1, "a"), comment(3, "AF", 1, "s"), comment(1, "CR", 1, "not mine"));
		List<IAffliction> all = new AfflictionLister().fetch();
		assertEquals(List.of(1, 2, 3), keys(all));
		assertEquals(List.of(List.of(), List.of("a", "b"), List.of("s")), all.stream().map(ReferenceTest::comments).toList());
		assertEquals(List.of(2), keys(new AfflictionLister().name("BLIGHT").fetch()));
		assertEquals(List.of(1, 3), keys(new AfflictionLister().affliction(all.get(2), all.get(0)).fetch()));
		assertEquals(List.of(1), keys(new AfflictionLister().afflictionClass(new AfflictionClassLister().fetch().get(1)).fetch()));
		new AfflictionLister().toJson(Json.createBuilderFactory(null), Json.createWriterFactory(null), dir.toFile());
		String json = Files.readString(dir.resolve("Affliction.json"));
		assertTrue(json.contains("\"JsonNBClass\":\"Affliction\"") && json.contains("\"comment\":\"s\""), json);
	}

	@ParameterizedTest
	@MethodSource(ReferenceTest.NOTEBOOKS)
	void cropRotationGroupLister(Preferences trug, @TempDir Path dir) throws Exception {
		open(trug, "insert into croprotationgroup (name, subsequentCropGroupId) values ('Roots', 2), ('Legumes', 3), ('Brassicas', 1)",
				comment(2, "CR", 2, "b"), comment(2, "CR", 1, "a"), comment(1, "AF", 1, "not mine"));
		assertEquals(List.of(List.of(), List.of("a", "b"), List.of()),
				new CropRotationGroupLister().fetch().stream().map(ReferenceTest::comments).toList());
		List<ICropRotationGroup> legumes = new CropRotationGroupLister().name("Legumes").fetch();
		assertEquals(List.of("a", "b"), comments(legumes.get(0)));
		assertEquals(List.of(2, 1), keys(new CropRotationGroupLister().name("Roots").cropRotationGroup(legumes).fetch()));
		new CropRotationGroupLister().toJson(Json.createBuilderFactory(null), Json.createWriterFactory(null), dir.toFile());
		assertTrue(Files.readString(dir.resolve("CropRotationGroup.json")).contains("Brassicas"));
	}

	@Test
	void failedConnection(@TempDir Path dir) {
		Preferences trug = Preferences.userRoot().node("/uk/co/ixvotro/failed");
		trug.put("selectedServer", "hsqldb");
		trug.node("hsqldb").put("directory", dir.toString());
		assertThrows(SQLException.class, () -> DBConnection.setConnection(trug));
		assertThrows(GNDBException.class, () -> new AfflictionLister().fetch());
		trug.put("selectedServer", "MariaDB");
		trug.node("MariaDB").put("port", "1");
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(SQLException.class, () -> DBConnection.setConnection(trug)));
	}

	/** A server reached over the network that offers no encryption is not sent the user's credentials. */
	@ParameterizedTest
	@ValueSource(strings = {"MySQL", "MariaDB"})
	void remoteServerWithoutEncryption(String server) throws Exception {
		InetAddress address = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
		assumeTrue(address != null, "no network address");
		// a protocol 10 greeting of a server without TLS: version, thread id, salt, capabilities, charset, status, plugin
		byte[] greeting = ("\n8.0.40\0\1\0\0\0abcdefgh\0\u0009\u00a2\u00ff\2\0\u000f\0\u0015" + "\0".repeat(10)
				+ "ijklmnopqrst\0mysql_native_password\0").getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try (ServerSocket listener = new ServerSocket(0, 50, address)) {
			Thread peer = new Thread(() -> {
				try (Socket s = listener.accept()) {
					s.getOutputStream().write(new byte[] {(byte) greeting.length, 0, 0, 0});
					s.getOutputStream().write(greeting);
					s.setSoTimeout(2000);
					s.getInputStream().transferTo(received);
				} catch (IOException ex) {
					// the client hung up or sent nothing more
				}
			});
			peer.start();
			Preferences trug = Preferences.userRoot().node("/uk/co/ixvotro/remote");
			trug.put("selectedServer", server);
			for (String[] kv : new String[][] {{"host", address.getHostAddress()}, {"port", "" + listener.getLocalPort()},
					{"user", "gardener"}, {"password", "secret"}}) {
				trug.node(server).put(kv[0], kv[1]);
			}
			assertThrows(SQLException.class, () -> DBConnection.setConnection(trug));
			peer.join();
		}
		assertFalse(received.toString(StandardCharsets.ISO_8859_1).contains("gardener"));
	}
}
