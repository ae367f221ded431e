package uk.co.ixvotro;

import java.util.Objects;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Last-resort error report: logs the failure and shows it in an error Alert. Never throws, so
 * callers carry on after it returns.
 */
final class PanicHandler {
	private static final Logger LOGGER = LogManager.getLogger();

	private PanicHandler() {
	}

	static void panic(final Throwable ex) {
		LOGGER.error("panic", ex);
		try {
			if (Platform.isFxApplicationThread()) {
				show(ex);
			} else {
				Platform.runLater(() -> show(ex));
			}
		} catch (RuntimeException x) {
			// e.g. the FX toolkit is not running
			LOGGER.error("panic: cannot show the alert", x);
		}
	}

	private static void show(final Throwable ex) {
		try {
			new Alert(Alert.AlertType.ERROR, Objects.toString(ex.getMessage(), ex.toString()), ButtonType.OK).show();
		} catch (RuntimeException x) {
			LOGGER.error("panic: cannot show the alert", x);
		}
	}
}
