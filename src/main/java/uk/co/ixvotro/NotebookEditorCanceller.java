package uk.co.ixvotro;

import static javafx.scene.control.Alert.AlertType.CONFIRMATION;
import static javafx.scene.control.ButtonType.NO;
import static javafx.scene.control.ButtonType.YES;

import java.util.ResourceBundle;

import javafx.scene.control.Alert;

import uk.co.ixvotro.fxbean.INotebookBean;

/**
 * Asks before an editor's unsaved changes are thrown away.
 */
final class NotebookEditorCanceller<T extends INotebookBean> {
	private final ResourceBundle resources;

	NotebookEditorCanceller(final ResourceBundle resources) {
		this.resources = resources;
	}

	/**
	 * @return true when the user keeps editing (NO, or the dialog closed)
	 */
	boolean isCancelDenied(final T bean) {
		return bean.needSave() && new Alert(CONFIRMATION, resources.getString("alert.confirmcancel"), NO, YES).showAndWait().orElse(NO) != YES;
	}
}
