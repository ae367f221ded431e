/*
 * Edits a retailer through the reference builder, which handles name, comments, save, delete and
 * storyline. These setters add the contact columns and the own-brand flag.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IRetailer;
import uk.co.ixvotro.spi.IRetailerBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;

final class RetailerBuilder extends ReferenceBuilder<IRetailerBuilder, IRetailer> implements IRetailerBuilder {
	RetailerBuilder() {
		this(null);
	}

	RetailerBuilder(IRetailer accessor) {
		// Purchase and retailerhasproduct rows hold a retailerId, so canDelete checks both tables.
		super(new RetailerLister(), NotebookEntryType.RETAILER, accessor, "purchase", "retailerhasproduct");
	}

	@Override
	public IRetailerBuilder address(String address) {
		return set("address", address);
	}

	@Override
	public IRetailerBuilder webSite(String webSite) {
		return set("webSite", webSite);
	}

	@Override
	public IRetailerBuilder eMail(String eMail) {
		return set("eMail", eMail);
	}

	@Override
	public IRetailerBuilder phone(String phone) {
		return set("phone", phone);
	}

	@Override
	public IRetailerBuilder mobile(String mobile) {
		return set("mobile", mobile);
	}

	@Override
	public IRetailerBuilder ownBrandOnly(boolean completeRange) {
		// The argument is stored as the ownBrandOnly column.
		return set("ownBrandOnly", completeRange);
	}
}
