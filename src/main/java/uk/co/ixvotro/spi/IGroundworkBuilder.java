/*
 * Edits a groundwork entry. Field setters and comment changes return the builder so calls chain,
 * save returns the stored entry, and canDelete can be checked before delete. The ancestor
 * overloads and descendant queries place the entry in a story line with purchase items,
 * groundwork, affliction events and husbandry.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.StoryLineTree;

public interface IGroundworkBuilder {
	IGroundworkBuilder date(LocalDate date);
	IGroundworkBuilder groundworkActivity(IGroundworkActivity groundworkActivity);
	IGroundworkBuilder plantSpecies(IPlantSpecies plantSpecies);
	IGroundworkBuilder plantVariety(IPlantVariety plantVariety);
	IGroundworkBuilder location(ILocation location);
	IGroundworkBuilder quantity(String quantity);
	/**
	 * Takes any number of comment texts in one call.
	 */
	IGroundworkBuilder addComment(String... comments);
	IGroundworkBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IGroundworkBuilder deleteComment(IComment... comments);
	IGroundwork save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	boolean hasAncestor() throws GNDBException;
	/** The chain from the oldest ancestor down to this entry. */
	StoryLineTree<? extends INotebookEntry> getAncestors() throws GNDBException;
	/**
	 * There is one overload for each kind of entry that may come before this groundwork.
	 */
	IGroundworkBuilder ancestor(IPurchaseItem ancestor) throws GNDBException;
	IGroundworkBuilder ancestor(IGroundwork ancestor) throws GNDBException;
	IGroundworkBuilder ancestor(IAfflictionEvent ancestor) throws GNDBException;
	IGroundworkBuilder ancestor(IHusbandry ancestor) throws GNDBException;
	boolean hasDescendant() throws GNDBException;
	/** This entry with its descendants. */
	StoryLineTree<? extends INotebookEntry> getDescendants() throws GNDBException;
	/** Removes the link to the ancestor of an entry that has no descendants. */
	void dropLeaf() throws GNDBException;
}
