/*
 * Wraps one diary comment in editable JavaFX properties. The date and text start from the stored
 * comment, or from today and an empty string for a new one. changed() compares the current values
 * with the stored ones, so the entry's save can tell which comments to add and which to change.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.IComment;

/**
 * One comment of a diary bean: a stored one, or a new one dated today.
 */
public final class CommentBean {
	/** null for a new comment */
	final IComment stored;
	private final ObjectProperty<LocalDate> date;
	private final StringProperty comment;

	public CommentBean() {
		this(null);
	}

	CommentBean(IComment stored) {
		this.stored = stored;
		date = new SimpleObjectProperty<>(stored == null ? LocalDate.now() : stored.getDate());
		comment = new SimpleStringProperty(stored == null ? "" : stored.getComment());
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public StringProperty commentProperty() {
		return comment;
	}

	public LocalDate getDate() {
		return date.get();
	}

	public String getComment() {
		return comment.get();
	}

	/**
	 * Every new comment counts as changed; for a stored one, Objects.equals lets a null date or
	 * text on either side compare without failing.
	 */
	boolean changed() {
		return stored == null || !Objects.equals(getDate(), stored.getDate()) || !Objects.equals(getComment(), stored.getComment());
	}
}
