package uk.co.ixvotro.mysql;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.io.TempDir;

/**
 * Empty notebooks made from ixvotro.sql, with the Preferences layout the program uses.
 * Each method returns the trug node to hand to DBConnection.setConnection.
 * For both RDBMSs: {@code @ParameterizedTest @MethodSource("uk.co.ixvotro.mysql.TestNotebook#notebooks")}.
 */
public final class TestNotebook {

	/** A new hsqldb notebook "ixvotro" in dir, selected. */
	public static Preferences hsqldb(Path dir) throws SQLException {
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:file:" + dir + "/ixvotro;user=SA");
				Statement st = con.createStatement()) {
			st.execute("SET DATABASE SQL SYNTAX MYS TRUE");
			for (String sql : schema()) st.execute(sql);
			st.execute("shutdown");
		}
		return trug("hsqldb", "directory", dir.toString(), "database", "ixvotro", "user", "SA", "password", "");
	}

	/** The MariaDB notebook ixvotro_test on localhost:3307, all tables new and empty, selected; null when no server answers. */
	public static Preferences mariadb() {
		try (Connection con = DriverManager.getConnection(
				"jdbc:mariadb://localhost:3307/ixvotro_test?user=ixvotro&password=ixvotro&connectTimeout=1000");
				Statement st = con.createStatement()) {
			for (String sql : schema()) {
				st.execute("drop table if exists " + sql.replaceAll("(?s).*create table (\\w+).*", "$1"));
				st.execute(sql);
			}
		} catch (SQLException ex) {
			return null;
		}
		return trug("MariaDB", "host", "localhost", "port", "3307", "database", "ixvotro_test", "user", "ixvotro", "password", "ixvotro");
	}

	/** hsqldb in dir, then MariaDB when a server answers; each is made and selected only when the test reaches it. */
	public static Stream<Named<Preferences>> notebooks(@TempDir Path dir) {
		return Stream.of("hsqldb", "MariaDB").map(server -> {
			try {
				return server.equals("hsqldb") ? hsqldb(dir) : mariadb();
			} catch (SQLException ex) {
				throw new IllegalStateException(ex);
			}
		}).filter(Objects::nonNull).map(trug -> Named.of(trug.get("selectedServer", ""), trug));
	}

	private static Preferences trug(String server, String... keyValues) {
		Preferences trug = Preferences.userRoot().node("/uk/co/ixvotro").node("MySQL");
		trug.put("selectedServer", server);
		for (int i = 0; i < keyValues.length; i += 2) trug.node(server).put(keyValues[i], keyValues[i + 1]);
		return trug;
	}

	private static String[] schema() {
		try (InputStream in = TestNotebook.class.getResourceAsStream("/ixvotro.sql")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).strip().split(";");
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
