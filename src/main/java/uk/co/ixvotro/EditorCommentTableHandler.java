package uk.co.ixvotro;

import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;

import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.INotebookBean;

/**
 * An editor's comment table over its bean's comments: date and text are edited in place, the
 * context menu adds and deletes comments. The bean saves the changes with itself.
 */
final class EditorCommentTableHandler<T extends INotebookBean> {
	private final ResourceBundle resources;

	EditorCommentTableHandler(final ResourceBundle resources) {
		this.resources = resources;
	}

	void constructCommentTable(final TableView<CommentBean> table, final TableColumn<CommentBean, CommentBean> dateColumn,
			final TableColumn<CommentBean, String> textColumn, final T bean) {
		table.setEditable(true);
		table.setItems(bean.getComments());
		dateColumn.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(c.getValue()));
		dateColumn.setCellFactory(c -> new CommentDateCell());
		// the comment property is writable, so the column's default commit handler sets it
		textColumn.setCellValueFactory(c -> c.getValue().commentProperty());
		textColumn.setCellFactory(TextFieldTableCell.forTableColumn());

		final MenuItem add = new MenuItem(resources.getString("comment.add"));
		add.setOnAction(e -> {
			bean.getComments().add(new CommentBean());
			table.layout();
			table.edit(table.getItems().size() - 1, textColumn);
		});
		final MenuItem delete = new MenuItem(resources.getString("comment.delete"));
		delete.disableProperty().bind(table.getSelectionModel().selectedItemProperty().isNull());
		delete.setOnAction(e -> bean.getComments().remove(table.getSelectionModel().getSelectedItem()));
		table.setContextMenu(new ContextMenu(add, delete));
	}

	/**
	 * The comment's date in a picker bound to it; an empty date is refused.
	 */
	private static final class CommentDateCell extends TableCell<CommentBean, CommentBean> {
		private final SafeDatePicker picker = new SafeDatePicker().setMandatory();

		@Override
		protected void updateItem(final CommentBean item, final boolean empty) {
			if (getItem() != null) {
				picker.valueProperty().unbindBidirectional(getItem().dateProperty());
			}
			super.updateItem(item, empty);
			if (!empty && item != null) {
				picker.valueProperty().bindBidirectional(item.dateProperty());
			}
			setGraphic(empty || item == null ? null : picker);
		}
	}
}
