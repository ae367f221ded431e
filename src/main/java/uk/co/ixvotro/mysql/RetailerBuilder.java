package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.IRetailerBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;

final class RetailerBuilder extends ReferenceBuilder<IRetailerBuilder, IRetailer> implements IRetailerBuilder {
	RetailerBuilder() {
		this(null);
	}

	RetailerBuilder(IRetailer accessor) {
		super(new RetailerLister(), NotebookEntryType.RETAILER, accessor, "purchase", "retailerhasproduct");
	}

	@Override
	public IRetailerBuilder address(String arg) {
		return set("address", arg);
	}

	@Override
	public IRetailerBuilder webSite(String arg) {
		return set("webSite", arg);
	}

	@Override
	public IRetailerBuilder eMail(String arg) {
		return set("eMail", arg);
	}

	@Override
	public IRetailerBuilder phone(String arg) {
		return set("phone", arg);
	}

	@Override
	public IRetailerBuilder mobile(String arg) {
		return set("mobile", arg);
	}

	@Override
	public IRetailerBuilder ownBrandOnly(boolean completeRange) {
		return set("ownBrandOnly", completeRange);
	}
}
