/*
 * Edits an affliction event. Setters and comment changes return the builder for chaining, save
 * returns the stored event, and canDelete can be checked before delete. The ancestor and
 * descendant methods place the event in a story line with purchase items, groundwork, affliction
 * events and husbandry, and return that line as a StoryLineTree.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.StoryLineTree;

public interface IAfflictionEventBuilder {
	IAfflictionEventBuilder date(LocalDate date);
	IAfflictionEventBuilder affliction(IAffliction affliction);
	IAfflictionEventBuilder plantSpecies(IPlantSpecies plantSpecies);
	IAfflictionEventBuilder plantVariety(IPlantVariety plantVariety);
	IAfflictionEventBuilder location(ILocation location);
	IAfflictionEventBuilder quantity(String quantity);
	IAfflictionEventBuilder severity(String severity);
	/**
	 * Comment operations return the builder, so they chain with the field setters.
	 */
	IAfflictionEventBuilder addComment(String... comments);
	IAfflictionEventBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IAfflictionEventBuilder deleteComment(IComment... comments);
	IAfflictionEvent save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	boolean hasAncestor() throws GNDBException;
	/** The chain from the oldest ancestor down to this entry. */
	StoryLineTree<? extends INotebookEntry> getAncestors() throws GNDBException;
	/**
	 * There is one overload for each kind of entry that may come before this event.
	 */
	IAfflictionEventBuilder ancestor(IPurchaseItem ancestor) throws GNDBException;
	IAfflictionEventBuilder ancestor(IGroundwork ancestor) throws GNDBException;
	IAfflictionEventBuilder ancestor(IAfflictionEvent ancestor) throws GNDBException;
	IAfflictionEventBuilder ancestor(IHusbandry ancestor) throws GNDBException;
	boolean hasDescendant() throws GNDBException;
	/** This entry with its descendants. */
	StoryLineTree<? extends INotebookEntry> getDescendants() throws GNDBException;
	/** Removes the link to the ancestor of an entry that has no descendants. */
	void dropLeaf() throws GNDBException;
}
