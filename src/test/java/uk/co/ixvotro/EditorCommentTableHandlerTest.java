/*
 * Drives the comment table editor through TestFX. start builds a table with a date and a text
 * column, lets EditorCommentTableHandler wire it to an empty JournalBean, and shows it.
 * addEditDelete adds, edits and deletes a comment through the table's context menu, checking after
 * each step that the change reached the bean's comment list.
 */
package uk.co.ixvotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.JournalBean;

@ExtendWith(ApplicationExtension.class)
class EditorCommentTableHandlerTest {
	private final JournalBean bean = new JournalBean();
	private TableView<CommentBean> table;

	@Start
	void start(Stage stage) {
		table = new TableView<>();
		final TableColumn<CommentBean, CommentBean> date = new TableColumn<>();
		final TableColumn<CommentBean, String> text = new TableColumn<>();
		table.getColumns().add(date);
		table.getColumns().add(text);
		// The handler installs the table's context menu, which menu() later shows, and binds the
		// rows to the bean's comments.
		new EditorCommentTableHandler<JournalBean>(ResourceBundle.getBundle("notebook")).constructCommentTable(table, date, text, bean);
		stage.setScene(new Scene(table));
		stage.show();
	}

	@Test
	void addEditDelete(FxRobot robot) {
		menu(robot).clickOn("Add comment").write("frost").type(KeyCode.ENTER);
		assertEquals("frost", bean.getComments().get(0).getComment());
		// The date is set on the FX thread because the picker is a live control; with one row, the
		// lookup finds that row's picker.
		robot.interact(() -> robot.lookup(".date-picker").queryAs(DatePicker.class).setValue(LocalDate.of(2020, 1, 2)));
		assertEquals(LocalDate.of(2020, 1, 2), bean.getComments().get(0).getDate());
		// Clicking the text selects the row, so the following Delete comment acts on it.
		robot.clickOn("frost");
		menu(robot).clickOn("Delete comment");
		assertTrue(bean.getComments().isEmpty());
	}

	// a right click does not open the context menu on Monocle
	private FxRobot menu(FxRobot robot) {
		return robot.interact(() -> table.getContextMenu().show(table, Side.BOTTOM, 0, 0));
	}
}
