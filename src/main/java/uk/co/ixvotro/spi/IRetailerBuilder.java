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
	IRetailerBuilder name(String name) throws IllegalArgumentException, GNDBException;
	IRetailerBuilder description(String description);
	
	/** Set full address as a String. Suggest format something like:
	 * 1 Example Street
	 * Sampleton
	 * Exampleshire
	 * Post Code may be in another field.
	 * @param address
	 */
	IRetailerBuilder address(String address);
	/**
	 * Contact fields are plain strings and this interface sets no format for them.
	 */
	IRetailerBuilder webSite(String webSite);
	IRetailerBuilder eMail(String eMail);
	IRetailerBuilder phone(String phone);
	IRetailerBuilder mobile(String mobile);
	/**
	 * @param completeRange if true, implies that this retailer has own-brand items for every product.
	 */
	IRetailerBuilder ownBrandOnly(boolean completeRange);
	
	IRetailerBuilder addComment(String... comments);
	IRetailerBuilder addComment(List<String> comments);
	IRetailerBuilder deleteComment(IComment... comments);
	IRetailerBuilder deleteComment(List<IComment> comments);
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
	IRetailerBuilder ancestor(IPurchaseItem ancestor)  throws GNDBException;
	IRetailerBuilder ancestor(IGroundwork ancestor)  throws GNDBException;
	IRetailerBuilder ancestor(IAfflictionEvent ancestor)  throws GNDBException;
	IRetailerBuilder ancestor(IHusbandry ancestor)  throws GNDBException;
	IRetailerBuilder ancestor(ISaleItem ancestor)  throws GNDBException;
	
	boolean hasDescendant() throws GNDBException;
	StoryLineTree<? extends INotebookEntry> getDescendants() throws GNDBException;
	/**
	 * addDescendant reports its outcome as a boolean, unlike ancestor, which returns the builder.
	 */
	boolean addDescendant(IPurchaseItem descendant)  throws GNDBException;
	boolean addDescendant(IGroundwork descendant)  throws GNDBException;
	boolean addDescendant(IAfflictionEvent descendant)  throws GNDBException;
	boolean addDescendant(IHusbandry descendant)  throws GNDBException;
	boolean addDescendant(ISaleItem descendant)  throws GNDBException;

}
