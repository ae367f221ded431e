package uk.co.ixvotro.fxbean;

import javafx.collections.ObservableList;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * A diary entry as the UI edits it: editors bind its properties, then save or cancel.
 */
public interface INotebookBean {
	NotebookEntryType getType();
	/** null until the entry is first saved */
	Integer getKey();
	boolean sameAs(INotebookBean other);
	/** Edited in place; saved with the entry. */
	ObservableList<CommentBean> getComments();
	boolean needSave();
	void save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
	boolean hasAncestor() throws GNDBException;
	/** From the oldest ancestor down to this entry; null for types outside storylines. */
	StoryLineTree<INotebookBean> getAncestors() throws GNDBException;
	boolean hasDescendant() throws GNDBException;
	/** This entry with its descendants. */
	StoryLineTree<INotebookBean> getDescendants() throws GNDBException;
}
