package uk.co.ixvotro.spi;

import java.util.List;
import java.util.ServiceLoader;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the trugs (implementations of {@link ITrug}) on the class path and keeps the one that is
 * connected.
 */
public final class TrugServer {
	private static final Logger LOGGER = LogManager.getLogger();

	private static TrugServer trugServer;

	private final List<ITrug> trugs = ServiceLoader.load(ITrug.class).stream().map(ServiceLoader.Provider::get).toList();
	private ITrug trug;

	private TrugServer() {
	}

	public static synchronized TrugServer getTrugServer() {
		if (trugServer == null) {
			trugServer = new TrugServer();
		}
		return trugServer;
	}

	/**
	 * Every trug found, for the user to choose from.
	 */
	public List<ITrug> getTrugs() {
		return trugs;
	}

	/**
	 * The trug connected by the last successful {@link #checkTrug(Preferences)}, or null.
	 */
	public ITrug getTrug() {
		return trug;
	}

	/**
	 * Connects the trug named by selectedTrug in prefs, handing it the node of that name.
	 * @return "OK", or the reason it could not connect
	 */
	public String checkTrug(Preferences prefs) {
		final String selected = prefs.get("selectedTrug", "");
		LOGGER.debug("checkTrug(): selectedTrug: {}", selected);
		ITrug found = trugs.stream().filter(t -> t.getName().equals(selected)).findFirst().orElse(null);
		if (found == null) {
			return "No notebook service named '" + selected + "'";
		}
		try {
			if (!found.isAvailable(prefs.node(selected))) {
				return "The notebook service " + selected + " is not available";
			}
		} catch (GNDBException e) {
			LOGGER.error("checkTrug(): {}", e.getMessage());
			return e.getMessage();
		}
		trug = found;
		return "OK";
	}
}
