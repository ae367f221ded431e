package uk.co.ixvotro.spi;

import java.time.LocalDate;
import java.util.List;

import uk.co.ixvotro.util.StoryLineTree;

/**
 * Builds an instance of {@link IHusbandryClass}, in order to save the newly defined husbandry class to the database.
 * 
 * Produce an instance by calling {@link ITrug#getHusbandryClassBuilder()}
 * 
 * Manipulate the resulting object and finally save it by calling {@link #save()}
 */
public interface IHusbandryClassBuilder {
	/**
	 * Lets a caller test a name before passing it to name(), which declares
	 * IllegalArgumentException as well as GNDBException.
	 */
	boolean isNameDuplicate(String name) throws GNDBException;
	IHusbandryClassBuilder name(String name) throws IllegalArgumentException, GNDBException;
	IHusbandryClassBuilder description(String description);
	IHusbandryClassBuilder terminal(boolean terminal);
	/**
	 * Comment changes, in varargs or List form, return the builder so they can be chained before
	 * save().
	 */
	IHusbandryClassBuilder addComment(String... comments);
	IHusbandryClassBuilder addComment(List<String> comments);
	IHusbandryClassBuilder deleteComment(IComment... comments);
	IHusbandryClassBuilder deleteComment(List<IComment> comments);
	IHusbandryClassBuilder changeComment(IComment comment, String newText);
	IHusbandryClassBuilder changeComment(IComment comment, LocalDate newDate);
	IHusbandryClassBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	
	
	/**
	 * needSave and canSave let a caller check state before writing; of the three, only save
	 * declares GNDBException.
	 */
	boolean needSave();
	boolean canSave();
	IHusbandryClass save() throws GNDBException;
	
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	
	boolean hasAncestor() throws GNDBException;
	/**
	 * Provides the ancestors of the {@link IHusbandryClass} being built.
	 * @return tree of notebook entries which are ancestors.
	 * @throws GNDBException 
	 */
	StoryLineTree<? extends INotebookEntry> getAncestors() throws GNDBException;
	/**
	 * ancestor returns the builder for chaining, whereas addDescendant reports its outcome as a
	 * boolean.
	 */
	IHusbandryClassBuilder ancestor(IPurchaseItem ancestor)  throws GNDBException;
	IHusbandryClassBuilder ancestor(IGroundwork ancestor)  throws GNDBException;
	IHusbandryClassBuilder ancestor(IAfflictionEvent ancestor)  throws GNDBException;
	IHusbandryClassBuilder ancestor(IHusbandry ancestor)  throws GNDBException;
	IHusbandryClassBuilder ancestor(ISaleItem ancestor)  throws GNDBException;
	
	boolean hasDescendant() throws GNDBException;
	StoryLineTree<? extends INotebookEntry> getDescendants() throws GNDBException;
	boolean addDescendant(IPurchaseItem descendant)  throws GNDBException;
	boolean addDescendant(IGroundwork descendant)  throws GNDBException;
	boolean addDescendant(IAfflictionEvent descendant)  throws GNDBException;
	boolean addDescendant(IHusbandry descendant)  throws GNDBException;
	boolean addDescendant(ISaleItem descendant)  throws GNDBException;
}
