/*
 * Holds the package-wide JDBC connection string and database type in static fields. setConnection
 * builds the string from the preferences node named by selectedServer and sets DB_IN_USE. It then
 * opens one connection to test the settings and saves the server's version string back into
 * preferences. Afterwards getConnection opens a new connection from the saved string on each call,
 * so setConnection or forceConnectionString must run first. close acts only for hsqldb, which it
 * sends a shutdown.
 */
package uk.co.ixvotro.mysql;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class DBConnection  {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Set only by setConnection and forceConnectionString; getConnection reads it on every call.
	 */
	private static  String connString;
	/**
	 * Read by the listers to choose their SQL dialect and row reader.
	 */
	static RDBMS_ENUM DB_IN_USE;

	private DBConnection() {
	}

	/**
	 * Returns false when selectedServer matches none of the four server names, compared ignoring
	 * case. Otherwise it returns whether the test connection opened; an SQLException from
	 * connecting or from the version query propagates.
	 */
	static boolean setConnection(final Preferences app_prefs) throws SQLException {
		LOGGER.traceEntry("setConnection(prefs): prefs {}", app_prefs);
		Preferences gndb_prefs;
		if ("MySQL".equalsIgnoreCase(app_prefs.get("selectedServer", ""))) {
			gndb_prefs = app_prefs.node("MySQL");
			// Host and port default to localhost and 3306. The timeout preference is in seconds
			// and becomes milliseconds here: timeout 5 gives connectTimeout=5000.
			connString = "jdbc:mysql://"
					+ gndb_prefs.get("host", "localhost") + ":" + gndb_prefs.get("port", "3306")
					+ "/" + gndb_prefs.get("database", "ixvotro")
					+ "?user=" + gndb_prefs.get("user", "")
					+ "&password=" + gndb_prefs.get("password", "")
					// encrypted unless the server is on this machine
					+ (loopback(gndb_prefs.get("host", "localhost")) ? "&useSSL=false&allowPublicKeyRetrieval=true&sslMode=DISABLED" : "&sslMode=REQUIRED")
					+ "&connectTimeout=" + (gndb_prefs.getInt("timeout", 1) * 1000); // 1 second or as set
			// Driver tuning options for prepared-statement caching, plus UTC as the server time
			// zone.
			connString += 
					"&cachePrepStmts=true&prepStmtCacheSize=250"
					+ "&prepStmtCacheSqlLimit=2048"
					+ "&maintainTimeStats=false"
					+ "&disableMariaDbDriver=true"
					+ "&serverTimezone=UTC";
			DB_IN_USE = RDBMS_ENUM.MySQL;
		} else if ("MariaDB".equalsIgnoreCase(app_prefs.get("selectedServer", ""))) {
			gndb_prefs = app_prefs.node("MariaDB");
			// Defaults to port 3307. A remote host gets sslMode=trust, and the driver is asked for
			// a pool of at least 2 connections.
			connString = "jdbc:mariadb://"
					+ gndb_prefs.get("host", "localhost") + ":" + gndb_prefs.get("port", "3307")
					+ "/" + gndb_prefs.get("database", "ixvotro")
					+ "?user=" + gndb_prefs.get("user", "")
					+ "&password=" + gndb_prefs.get("password", "")
					// encrypted unless the server is on this machine
					+ (loopback(gndb_prefs.get("host", "localhost")) ? "&useSSL=false&allowPublicKeyRetrieval=true&sslMode=DISABLED" : "&sslMode=trust")
					+ "&pool&minPoolSize=2"
					+ "&connectTimeout=" + (gndb_prefs.getInt("timeout", 1) * 1000); // 1 second or as set
			DB_IN_USE = RDBMS_ENUM.MariaDB;
		} else if ("hsqldb".equalsIgnoreCase(app_prefs.get("selectedServer", ""))) {
			gndb_prefs = app_prefs.node("hsqldb");
			String defaultLocation;
			// The default directory is a hsqldb folder under the application's folder in APPDATA
			// on Windows and in the user's home elsewhere. ifexists=true makes hsqldb refuse to
			// create a database that is not already there.
			if (System.getProperty("os.name").startsWith("Window")) {
				LOGGER.debug("using Windows");
				defaultLocation = System.getenv("APPDATA") + System.getProperty("file.separator") + "IxvoTro"
						+ System.getProperty("file.separator") + "hsqldb";
			} else {
				LOGGER.debug("not Windows");
				defaultLocation = System.getProperty("user.home") + System.getProperty("file.separator") + "IxvoTro"
						+ System.getProperty("file.separator") + "hsqldb";
			}
			connString = "jdbc:hsqldb:file:"
					+ gndb_prefs.get("directory", defaultLocation) + "/"
					+ gndb_prefs.get("database", "ixvotro")
					+ "?user=" + gndb_prefs.get("user", "SA")
					+ "&password=" + gndb_prefs.get("password", "")
					+ ";ifexists=true;close_result=true";
			DB_IN_USE = RDBMS_ENUM.hsqldb;
		} else if ("MSSQLServer".equalsIgnoreCase(app_prefs.get("selectedServer", ""))) {
			gndb_prefs = app_prefs.node("MSSQLServer");
			// loginTimeout is passed in seconds, unlike the millisecond connectTimeout used for
			// MySQL and MariaDB.
			connString = "jdbc:sqlserver://"
					+ gndb_prefs.get("host", "localhost") + ":" + gndb_prefs.get("port", "1433")
					+ ";databaseName=" + gndb_prefs.get("database", "ixvotro")
					+ ";user=" + gndb_prefs.get("user", "")
					+ ";password=" + gndb_prefs.get("password", "")
					+ ";applicationName=IxvoTro"
					+ ";loginTimeout=" + gndb_prefs.getInt("timeout", 1) // 1 second or as set
					+ ";columnEncryptionSetting=Disabled"
					+ ";TrustServerCertificate =true;"
					;
			DB_IN_USE = RDBMS_ENUM.MSSQLServer;
		} else {
			LOGGER.error("No suitable connection could be made");
			return false;
		}
		// the password is masked before logging
		LOGGER.debug("connection string: {}", connString.replaceAll("password=[^&;]*", "password=****"));
		// A test connection that confirms the settings work before the method reports success.
		Connection con = DBConnection.getConnection();
		boolean success = (con != null);
		if (success) { // grab the version string
			// closed however the query ends
			try (con) {
				ResultSet rs = null;
				switch (DBConnection.DB_IN_USE) {
					case MariaDB:
					case MySQL:
						rs = con.createStatement().executeQuery("select version()");
						break;
					case MSSQLServer:
						rs = con.createStatement().executeQuery("select @@version");
						break;
					case hsqldb:
						// hsqldb exposes its version through a built-in function, which is invoked
						// as a call.
						rs = con.prepareCall("call database_version()").executeQuery();
						break;
					default:
						LOGGER.debug("setConnection: no DB_IN_USE: {}", DBConnection.DB_IN_USE);
						return false;
				}
				// Each row overwrites the dbversion preference, so the last row returned wins.
				while (rs.next()) {
					String version = rs.getString(1);
					LOGGER.info("database {}, version: {}", DBConnection.DB_IN_USE,  version);
					gndb_prefs.put("dbversion", version);
				}
				// Closes the statement behind rs; the connection is closed by the enclosing try.
				rs.getStatement().close();
			}
		}
		return success;
	}

	/**
	 * A host that resolves to this machine's loopback address: the connection does not cross the network.
	 */
	private static boolean loopback(String host) {
		try {
			// getByName may do a name lookup. A host that cannot be resolved counts as remote and
			// gets the encrypted settings.
			return InetAddress.getByName(host).isLoopbackAddress();
		} catch (UnknownHostException ex) {
			return false;
		}
	}

	/**
	 * Opens a new connection on each call, and the caller must close it. An SQLException is logged
	 * and rethrown as is; any other Throwable is wrapped in an SQLException carrying only its
	 * message, so callers handle a single exception type.
	 */
	static Connection getConnection() throws SQLException {
		LOGGER.traceEntry("getConnection()");
                Connection connection = null;

                try {
                    connection = DriverManager.getConnection(connString);
                } catch (SQLException sqlex) {
                    LOGGER.error("getConnection(): SQLException: errorCode: {}, SQLstate: {}, message: {}",
                            sqlex.getErrorCode(), sqlex.getSQLState(), sqlex.getMessage());
                    throw sqlex;
                } catch (Throwable exception) {
                    LOGGER.error("getConnection(): unexpected error: {}", exception.getMessage());
                    throw new SQLException("Unexpected error in getConnection: " +  exception.getMessage());
                }
		return connection;
	}

	/**
	 * The server databases need nothing here. For hsqldb a fresh connection executes shutdown so
	 * the file database is closed; a failure is logged to both loggers and not thrown.
	 */
	static void close() {
		LOGGER.traceEntry("close()");
		switch (DB_IN_USE) {
			case MySQL:
			case MariaDB:
			case MSSQLServer:
				break;
			case hsqldb:
				try {
					getConnection().createStatement().execute("shutdown");
				} catch (SQLException ex) {
					LOGGER.debug("close(): exception: {}", ex);
					java.util.logging.Logger.getLogger(DBConnection.class.getName()).log(Level.SEVERE, null, ex);
				}
				break;
			default:
				LOGGER.debug("close(): no known rdbms");
		}
	}

	/**
	 * The four database types the switches in this package branch on.
	 */
	enum RDBMS_ENUM {
		MySQL, MariaDB, hsqldb, MSSQLServer
	}

	/**
	 * Sets the type and connection string directly, with no preferences and no test connection.
	 */
	static void forceConnectionString(RDBMS_ENUM aDB, String aConn) {
		DB_IN_USE = aDB;
		connString = aConn;
	}

}
