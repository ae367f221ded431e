package uk.co.ixvotro.spi;

import java.util.List;

/**
 * Every stored item: its key in the store and its comments, oldest first.
 */
public interface INotebookEntry {
	Integer getKey();
	List<IComment> getComments();
}
