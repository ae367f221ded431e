/*
 * Creates or changes a husbandry class through ReferenceBuilder. It passes on a new
 * HusbandryClassLister, the HUSBANDRYCLASS entry type, the accessor, which is null for a new
 * class, and three table names. terminal sets the one extra column.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.IHusbandryClassBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;

final class HusbandryClassBuilder extends ReferenceBuilder<IHusbandryClassBuilder, IHusbandryClass>
		implements IHusbandryClassBuilder {
	HusbandryClassBuilder() {
		this(null);
	}

	HusbandryClassBuilder(IHusbandryClass accessor) {
		super(new HusbandryClassLister(), NotebookEntryType.HUSBANDRYCLASS, accessor, "husbandry", "reminder", "todolist");
	}

	@Override
	public IHusbandryClassBuilder terminal(boolean terminal) {
		return set("terminal", terminal);
	}
}
