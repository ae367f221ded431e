/*
 * Lists husbandry classes ordered by lower-cased name into MySQLCache.cacheHusbandryClass. Unlike
 * the location and groundwork activity listers, it passes HUSBANDRYCLASS as its entry type. key
 * and name narrow the listing through ReferenceLister's filter and filterName and return this
 * lister so calls can be chained.
 */
package uk.co.ixvotro.mysql;

import java.util.Arrays;
import java.util.List;

import uk.co.ixvotro.spi.IHusbandryClass;
import uk.co.ixvotro.spi.IHusbandryClassLister;
import uk.co.ixvotro.spi.NotebookEntryType;

final class HusbandryClassLister extends ReferenceLister<IHusbandryClass> implements IHusbandryClassLister {
	HusbandryClassLister() {
		super("HusbandryClass", "lower(name)", NotebookEntryType.HUSBANDRYCLASS, MySQLCache.cacheHusbandryClass,
				() -> MySQLCache.invalidHusbandryClass, b -> MySQLCache.invalidHusbandryClass = b, HusbandryClass::new);
	}

	@Override
	public IHusbandryClassLister key(IHusbandryClass... objects) {
		// The varargs form wraps the array as a list and hands it to the list form.
		return key(Arrays.asList(objects));
	}

	@Override
	public IHusbandryClassLister key(List<IHusbandryClass> objects) {
		filter(null, objects);
		return this;
	}

	@Override
	public IHusbandryClassLister name(String... names) {
		filterName(names);
		return this;
	}
}
