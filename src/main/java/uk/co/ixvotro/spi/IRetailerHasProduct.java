/*
 * Entry that links one retailer to one product.
 */
package uk.co.ixvotro.spi;

public interface IRetailerHasProduct extends INotebookEntry {
	IRetailer getRetailer();
	IProduct getProduct();
}
