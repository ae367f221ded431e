/*
 * Edits one journal diary entry: its date is the only required value, and title and description
 * are optional. read fills the properties from a stored journal, and write sends them and the
 * comment changes through a builder before saving. Journals keep the base class's empty ancestor
 * and descendant answers.
 */
package uk.co.ixvotro.fxbean;

import java.time.LocalDate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IJournal;
import uk.co.ixvotro.spi.IJournalBuilder;
import uk.co.ixvotro.spi.NotebookEntryType;

public final class JournalBean extends NotebookBean<IJournal> {
	/**
	 * Defaults to today, so a new journal is complete as soon as it exists, and needSave is true
	 * for it at once.
	 */
	private final ObjectProperty<LocalDate> date = req(new SimpleObjectProperty<>(LocalDate.now()));
	private final StringProperty title = prop(new SimpleStringProperty());
	private final StringProperty description = prop(new SimpleStringProperty());

	public JournalBean() {
		this(null);
	}

	public JournalBean(IJournal entry) {
		super(NotebookEntryType.JOURNAL);
		load(entry);
	}

	@Override
	void read(IJournal e) {
		date.set(e.getDate());
		title.set(e.getTitle());
		description.set(e.getDescription());
	}

	@Override
	IJournal write() throws GNDBException {
		// A new journal gets a fresh builder; a stored one gets a builder for its item.
		IJournalBuilder b = item == null ? trug().getJournalBuilder() : builder();
		b.date(date.get()).title(title.get()).description(description.get());
		comments(b::addComment, b::deleteComment, b::changeComment);
		return b.save();
	}

	private IJournalBuilder builder() {
		return trug().getJournalBuilder(item);
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public StringProperty titleProperty() {
		return title;
	}

	public StringProperty descriptionProperty() {
		return description;
	}

	@Override
	public boolean canDelete() throws GNDBException {
		// A new journal cannot be deleted; for a stored one the builder decides.
		return item != null && builder().canDelete();
	}

	@Override
	public void delete() throws GNDBException {
		builder().delete();
	}
}
