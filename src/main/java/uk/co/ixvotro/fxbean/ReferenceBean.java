package uk.co.ixvotro.fxbean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.INotebookEntry;
import uk.co.ixvotro.spi.ITrug;

/**
 * A read-only view of one reference entry (a husbandry class, a location, ...). Each type keeps its
 * beans in a {@link Cache}, so there is one bean per key and beans compare by identity.
 */
public abstract class ReferenceBean<E extends INotebookEntry> {
	private final E item;
	/** The display name (the common name of species and varieties). */
	final ReadOnlyStringProperty name;
	private final ReadOnlyStringProperty description;

	ReferenceBean(E item, String name, String description) {
		this.item = item;
		this.name = new ReadOnlyStringWrapper(name).getReadOnlyProperty();
		this.description = new ReadOnlyStringWrapper(description).getReadOnlyProperty();
	}

	public E getItem() {
		return item;
	}

	public Integer getKey() {
		return item.getKey();
	}

	public ObservableValue<String> descriptionProperty() {
		return description;
	}

	/** Same key; false for null. */
	public boolean sameAs(ReferenceBean<E> other) {
		return other != null && getKey().equals(other.getKey());
	}

	@Override
	public String toString() {
		return name.get();
	}

	/** Reads a type's entries from the connected trug. */
	interface Lister<E> {
		List<E> fetch(ITrug trug) throws GNDBException;
	}

	/** The beans of one type: one per key, and the list of all, fetched once. */
	static final class Cache<E extends INotebookEntry, B> {
		private final Map<Integer, B> beans = new HashMap<>();
		private final Function<E, B> make;
		private final Lister<E> lister;
		private ObservableList<B> all;

		Cache(Function<E, B> make, Lister<E> lister) {
			this.make = make;
			this.lister = lister;
		}

		B of(E entry) {
			return entry == null ? null : beans.computeIfAbsent(entry.getKey(), k -> make.apply(entry));
		}

		ObservableList<B> fetchAll() throws GNDBException {
			return all == null ? load() : all;
		}

		/** Fetches the entries again; the list keeps its identity, so combos showing it follow. */
		ObservableList<B> load() throws GNDBException {
			List<B> list = lister.fetch(NotebookBean.trug()).stream().map(this::of).toList();
			if (all == null) {
				all = FXCollections.observableArrayList(list);
			} else {
				all.setAll(list);
			}
			return all;
		}
	}
}
