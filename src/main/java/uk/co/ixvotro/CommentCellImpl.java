/*
 * Builds a diary table cell's graphic from a live list of comment beans: labels of date and text
 * in view mode, or in edit mode one text field per comment plus a blank one for a new comment.
 * Each field's Enter handler applies its text to the list, saves the parent notebook bean if it
 * reports a save is needed, then ends the cell's edit. setParent has to be called before edit-mode
 * fields are built, since each field captures the parent when it is created.
 */
package uk.co.ixvotro;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.spi.GNDBException;

/**
 * The content of a diary comment cell: the entry's comments, one a line. While the cell edits, each
 * comment is a text field (emptied, it is deleted) with one more for a new comment; Enter saves the
 * entry.
 */
final class CommentCellImpl {
	/**
	 * Short localized date style in the default locale, placed before each comment's text in view
	 * mode.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

	private final ResourceBundle resources;
	/**
	 * Read once per field when it is built, so later calls to setParent do not change which bean
	 * fields already on screen will save.
	 */
	private INotebookBean parent;

	CommentCellImpl(ResourceBundle resources) {
		this.resources = resources;
	}

	void setParent(INotebookBean parent) {
		this.parent = parent;
	}

	<T> void updateViewMode(TableCell<?, T> cell, ObservableList<CommentBean> comments) {
		final VBox box = new VBox();
		for (CommentBean c : comments) {
			// Clearing a comment's text deletes the comment instead of storing empty text.
			box.getChildren().add(cell.isEditing() ? field(cell, c.getComment(), text -> {
				if (text.isBlank()) {
					comments.remove(c);
				} else {
					c.commentProperty().set(text);
				}
			}) : new Label(c.getDate().format(DATE) + " " + c.getComment()));
		}
		if (cell.isEditing()) {
			final TextField added = field(cell, "", text -> {
				// A blank new-comment field adds nothing, so pressing Enter on it only ends the
				// edit.
				if (!text.isBlank()) {
					final CommentBean c = new CommentBean();
					c.commentProperty().set(text);
					comments.add(c);
				}
			});
			added.setPromptText(resources.getString("diary.newcomment"));
			box.getChildren().add(added);
		}
		cell.setText(null);
		cell.setGraphic(box);
	}

	private <T> TextField field(TableCell<?, T> cell, String text, Consumer<String> change) {
		final TextField field = new TextField(text);
		final INotebookBean owner = parent;
		field.setOnAction(e -> {
			change.accept(field.getText());
			try {
				if (owner.needSave()) {
					owner.save();
				}
			} catch (GNDBException ex) {
				PanicHandler.panic(ex);
			}
			// Commits the cell's current item unchanged, which ends the edit; the comment list was
			// already changed in place and saved above.
			cell.commitEdit(cell.getItem());
		});
		return field;
	}
}
