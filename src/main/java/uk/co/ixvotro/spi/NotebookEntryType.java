package uk.co.ixvotro.spi;

/**
 * The kinds of notebook entry that own comments or take part in storylines, with the two-letter
 * code the store uses for each.
 */
public enum NotebookEntryType {
	AFFLICTION("AF"),
	CROPROTATIONGROUP("CR"),
	HUSBANDRYCLASS("HC"),
	RETAILER("RT"),
	HUSBANDRY("HU"),
	GROUNDWORK("GW"),
	AFFLICTIONEVENT("AE"),
	WEATHER("WE"),
	WILDLIFE("WL"),
	PURCHASE("PU"),
	PURCHASEITEM("PI"),
	SALE("SA"),
	SALEITEM("SI"),
	JOURNAL("JN");

	private final String type;

	NotebookEntryType(String type) {
		this.type = type;
	}

	public String type() {
		return type;
	}
}
