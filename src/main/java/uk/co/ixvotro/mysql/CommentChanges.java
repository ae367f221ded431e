/*
 * Collects new comment texts, edits and deletions for one entry and writes them in write: inserts
 * first, then updates, then deletes, each through Store.update. The three lists are cleared only
 * after all the statements have run, so the same object can collect changes again.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.NotebookEntryType;

/**
 * The comment changes a builder collects, written when the builder saves.
 */
final class CommentChanges {
	private final List<String> added = new ArrayList<>();
	private final Map<IComment, Comment> changed = new LinkedHashMap<>();
	private final List<IComment> deleted = new ArrayList<>();

	void add(List<String> texts) {
		// Null and blank texts are dropped, so add(List.of(" ")) leaves isEmpty() true.
		texts.stream().filter(t -> t != null && !t.isBlank()).forEach(added::add);
	}

	/**
	 * A null date or text keeps the comment's own.
	 */
	void change(IComment comment, LocalDate newDate, String newText) {
		// A second change to the same comment builds on the first one: changing the date, then
		// changing the text with a null date, keeps the new date and the new text.
		IComment base = changed.containsKey(comment) ? changed.get(comment) : comment;
		// Only the key, date and text are filled; write reads no other fields of these records.
		changed.put(comment, new Comment(comment.getKey(), 0, null, newDate == null ? base.getDate() : newDate,
				newText == null ? base.getComment() : newText, null, null));
	}

	void delete(List<IComment> comments) {
		deleted.addAll(comments);
	}

	boolean isEmpty() {
		return added.isEmpty() && changed.isEmpty() && deleted.isEmpty();
	}

	void write(NotebookEntryType type, int ownerId) throws GNDBException {
		for (String text : added) {
			// New comments are always dated today.
			Store.update("insert into comment (ownerId, ownerType, date, comment) values (?, ?, ?, ?)",
					ownerId, type.type(), LocalDate.now(), text);
		}
		for (Comment c : changed.values()) {
			Store.update("update comment set date = ?, comment = ?, lastUpdated = current_timestamp where commentId = ?",
					c.date(), c.comment(), c.commentId());
		}
		for (IComment c : deleted) {
			Store.update("delete from comment where commentId = ?", c.getKey());
		}
		// If a statement throws, nothing is cleared, and every change is still held.
		added.clear();
		changed.clear();
		deleted.clear();
	}
}
