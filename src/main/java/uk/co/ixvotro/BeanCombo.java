package uk.co.ixvotro;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

import uk.co.ixvotro.spi.GNDBException;

/**
 * A combo box over all beans of a reference type, shown by name. In an editable combo typed text
 * becomes the item of that name; a mandatory combo keeps its value when the text names none.
 */
abstract class BeanCombo<T> extends ComboBox<T> {
	private boolean mandatory;

	/** A bean type's fetchAll. */
	interface Fetch<T> {
		ObservableList<T> all() throws GNDBException;
	}

	BeanCombo(Fetch<T> fetch, T initial) {
		try {
			setItems(fetch.all());
		} catch (GNDBException e) {
			PanicHandler.panic(e);
		}
		setConverter(new StringConverter<>() {
			@Override
			public String toString(T item) {
				return item == null ? "" : item.toString();
			}

			@Override
			public T fromString(String text) {
				return getItems().stream().filter(i -> i.toString().equals(text)).findFirst().orElse(mandatory ? getValue() : null);
			}
		});
		setValue(initial);
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
