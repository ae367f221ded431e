/*
 * Adds name accessors to a reference bean built with the entry's name. nameProperty returns the
 * property as an ObservableValue, so callers get no setter through this type.
 */
package uk.co.ixvotro.fxbean;

import javafx.beans.value.ObservableValue;

import uk.co.ixvotro.spi.INotebookEntry;

/**
 * A reference bean known by its name.
 */
public abstract class NamedBean<E extends INotebookEntry> extends ReferenceBean<E> {

	NamedBean(E item, String name, String description) {
		super(item, name, description);
	}

	public String getName() {
		return name.get();
	}

	public ObservableValue<String> nameProperty() {
		return name;
	}
}
