package uk.co.ixvotro;

import java.time.LocalDate;

import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;

/**
 * A DatePicker limited to [min, max] (both inclusive) and, when mandatory, never empty. A value
 * outside these limits is refused: the last valid value is put back.
 */
public class SafeDatePicker extends DatePicker {
	private LocalDate minDate = LocalDate.MIN;
	private LocalDate maxDate = LocalDate.MAX;
	private boolean mandatory;
	private LocalDate lastValid;

	public SafeDatePicker() {
		setDayCellFactory(p -> new DateCell() {
			@Override
			public void updateItem(LocalDate item, boolean empty) {
				super.updateItem(item, empty);
				setDisable(empty || !isValid(item));
			}
		});
		valueProperty().addListener((obs, old, val) -> {
			if (isValid(val)) {
				lastValid = val;
			} else {
				// reverting to an invalid lastValid (null) stops here: no change, no event
				setValue(lastValid);
			}
		});
	}

	private boolean isValid(LocalDate date) {
		return date == null ? !mandatory : !date.isBefore(minDate) && !date.isAfter(maxDate);
	}

	public SafeDatePicker setMandatory() {
		mandatory = true;
		return this;
	}

	public SafeDatePicker setMinValidDate(LocalDate minDate) {
		this.minDate = minDate;
		return this;
	}

	public void setMaxValidDate(LocalDate maxDate) {
		this.maxDate = maxDate;
	}
}
