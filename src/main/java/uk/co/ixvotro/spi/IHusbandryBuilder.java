/*
 * Edits a husbandry entry. Setters and comment changes return the builder for chaining, save
 * returns the stored entry, and canDelete can be checked before delete. Ancestors and descendants
 * link the entry into a story line with purchase items, groundwork, affliction events and other
 * husbandry.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

import uk.co.ixvotro.util.StoryLineTree;

public interface IHusbandryBuilder {
	IHusbandryBuilder date(LocalDate date);
	IHusbandryBuilder husbandryClass(IHusbandryClass husbandryClass);
	IHusbandryBuilder plantSpecies(IPlantSpecies plantSpecies);
	IHusbandryBuilder plantVariety(IPlantVariety plantVariety);
	/**
	 * Takes an IAffliction, matching IHusbandry.getTerminalAffliction.
	 */
	IHusbandryBuilder terminalAffliction(IAffliction affliction);
	IHusbandryBuilder location(ILocation location);
	IHusbandryBuilder quantity(String quantity);
	IHusbandryBuilder addComment(String... comments);
	IHusbandryBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IHusbandryBuilder deleteComment(IComment... comments);
	IHusbandry save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	boolean hasAncestor() throws GNDBException;
	/** The chain from the oldest ancestor down to this entry. */
	StoryLineTree<? extends INotebookEntry> getAncestors() throws GNDBException;
	/**
	 * The overloads cover the four kinds of entry that can be given as an ancestor.
	 */
	IHusbandryBuilder ancestor(IPurchaseItem ancestor) throws GNDBException;
	IHusbandryBuilder ancestor(IGroundwork ancestor) throws GNDBException;
	IHusbandryBuilder ancestor(IAfflictionEvent ancestor) throws GNDBException;
	IHusbandryBuilder ancestor(IHusbandry ancestor) throws GNDBException;
	boolean hasDescendant() throws GNDBException;
	/** This entry with its descendants. */
	StoryLineTree<? extends INotebookEntry> getDescendants() throws GNDBException;
	/** Removes the link to the ancestor of an entry that has no descendants. */
	void dropLeaf() throws GNDBException;
}
