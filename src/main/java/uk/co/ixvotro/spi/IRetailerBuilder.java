package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

import uk.co.ixvotro.util.StoryLineTree;

/**
 * Builds an IRetailer to save, in the same shape as the other builders: set fields, adjust
 * comments, link story-line entries, then call save.
 */
public interface IRetailerBuilder {
	/**
	 * Lets a caller test a name before passing it to name(), which may throw
	 * IllegalArgumentException or GNDBException.
	 */
	boolean isNameDuplicate(String name) throws GNDBException;
	IRetailerBuilder name(String arg) throws IllegalArgumentException, GNDBException;
	IRetailerBuilder description(String arg);
	
	/** Set full address as a String. Suggest format something like:
	 * 1 Example Street
	 * Sampleton
	 * Exampleshire
	 * Post Code may be in another field.
	 * @param arg
	 */
	IRetailerBuilder address(String arg);
	/**
	 * Contact fields are plain strings and this interface sets no format for them.
	 */
	IRetailerBuilder webSite(String arg);
	IRetailerBuilder eMail(String arg);
	IRetailerBuilder phone(String arg);
	IRetailerBuilder mobile(String arg);
	/**
	 * @param completeRange if true, implies that this retailer has own-brand items for every product.
	 */
	IRetailerBuilder ownBrandOnly(boolean completeRange);
	
	IRetailerBuilder addComment(String... arg);
	IRetailerBuilder addComment(List<String> arg);
	IRetailerBuilder deleteComment(IComment... arg);
	IRetailerBuilder deleteComment(List<IComment> arg);
	IRetailerBuilder changeComment(IComment comment, String newText);
	IRetailerBuilder changeComment(IComment comment, LocalDate newDate);
	IRetailerBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	
	
	boolean needSave();
	boolean canSave();
	IRetailer save() throws GNDBException;
	
	/**
	 * canDelete lets a caller check before calling delete; both declare GNDBException.
	 */
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	
	boolean hasAncestor() throws GNDBException;
	/**
	 * Provides the ancestors of the {@link IRetailer} being built.
	 * @return tree of notebook entries which are ancestors.
	 * @throws GNDBException 
	 */
	StoryLineTree<? extends INotebookEntry> getAncestors() throws GNDBException;
	IRetailerBuilder ancestor(IPurchaseItem arg)  throws GNDBException;
	IRetailerBuilder ancestor(IGroundwork arg)  throws GNDBException;
	IRetailerBuilder ancestor(IAfflictionEvent arg)  throws GNDBException;
	IRetailerBuilder ancestor(IHusbandry arg)  throws GNDBException;
	IRetailerBuilder ancestor(ISaleItem arg)  throws GNDBException;
	
	boolean hasDescendant() throws GNDBException;
	StoryLineTree<? extends INotebookEntry> getDescendants() throws GNDBException;
	/**
	 * addDescendant reports its outcome as a boolean, unlike ancestor, which returns the builder.
	 */
	boolean addDescendant(IPurchaseItem arg)  throws GNDBException;
	boolean addDescendant(IGroundwork arg)  throws GNDBException;
	boolean addDescendant(IAfflictionEvent arg)  throws GNDBException;
	boolean addDescendant(IHusbandry arg)  throws GNDBException;
	boolean addDescendant(ISaleItem arg)  throws GNDBException;

}
