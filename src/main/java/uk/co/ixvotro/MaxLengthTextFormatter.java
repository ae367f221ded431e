package uk.co.ixvotro;

import javafx.scene.control.TextFormatter;

/**
 * TextFormatters that refuse any edit leaving the text longer than a maximum.
 */
final class MaxLengthTextFormatter {

	private MaxLengthTextFormatter() {
	}

	/**
	 * A new formatter each call: a TextFormatter serves one control only.
	 */
	static TextFormatter<?> getFormatter(final int maxLength) {
		return new TextFormatter<>(change -> change.getControlNewText().length() > maxLength ? null : change);
	}
}
