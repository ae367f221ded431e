/*
 * Runs one delete in three steps for any notebook bean: a yes/no confirmation, then the bean's own
 * canDelete check with an information alert when it refuses, then delete. A GNDBException from the
 * check or the delete goes to PanicHandler and counts as not deleted.
 */
package uk.co.ixvotro;

import static javafx.scene.control.Alert.AlertType.CONFIRMATION;
import static javafx.scene.control.Alert.AlertType.INFORMATION;
import static javafx.scene.control.ButtonType.NO;
import static javafx.scene.control.ButtonType.OK;
import static javafx.scene.control.ButtonType.YES;

import java.util.ResourceBundle;

import javafx.scene.control.Alert;

import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.spi.GNDBException;

/**
 * Deletes an editor's bean after the user confirms, when nothing else refers to it.
 */
final class NotebookBeanDeleter<T extends INotebookBean> {
	private final ResourceBundle resources;

	NotebookBeanDeleter(final ResourceBundle resources) {
		this.resources = resources;
	}

	/**
	 * @return true when the bean was deleted
	 */
	boolean deleteItemImpl(final T bean) {
		// Only an explicit YES goes on. NO, or closing the dialog (an empty result, mapped to NO),
		// returns false before the bean is touched.
		if (new Alert(CONFIRMATION, resources.getString("alert.confirmdelete"), NO, YES).showAndWait().orElse(NO) != YES) {
			return false;
		}
		try {
			if (!bean.canDelete()) {
				new Alert(INFORMATION, resources.getString("alert.cannotdelete"), OK).showAndWait();
				return false;
			}
			bean.delete();
			return true;
		} catch (GNDBException ex) {
			PanicHandler.panic(ex);
			return false;
		}
	}
}
