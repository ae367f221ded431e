/*
 * Exposes husbandry classes as named reference beans from a shared cache loaded through the trug's
 * husbandry class lister, and reports whether the wrapped class is terminal.
 */
package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IHusbandryClass;

public final class HusbandryClassBean extends NamedBean<IHusbandryClass> {
	private static final Cache<IHusbandryClass, HusbandryClassBean> CACHE = new Cache<>(HusbandryClassBean::new, t -> t.getHusbandryClassLister().fetch());

	private HusbandryClassBean(IHusbandryClass item) {
		super(item, item.getName(), item.getDescription());
	}

	public static ObservableList<HusbandryClassBean> fetchAll() throws GNDBException {
		return CACHE.fetchAll();
	}

	public static HusbandryClassBean of(IHusbandryClass entry) {
		return CACHE.of(entry);
	}

	/** A terminal class (e.g. died) ends the plant's story and can name an affliction. */
	public boolean isTerminal() {
		// Read from the wrapped entry on each call rather than from a property.
		return getItem().isTerminal();
	}
}
