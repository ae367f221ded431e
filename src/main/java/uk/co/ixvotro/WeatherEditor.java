package uk.co.ixvotro;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.WeatherBean;
import uk.co.ixvotro.spi.GNDBException;

/**
 * Editor for adding and editing {@code Weather} entries.
 * <p>
 * The form is loaded from the {@code WeatherEditor.fxml} file.
 */
public final class WeatherEditor extends GridPane implements INotebookLoadable {

    // header object
    // -------------
    private static final Logger LOGGER = LogManager.getLogger();

    // bean object
    // -----------
    private final WeatherBean thisValueBean;

    // load/clear interface parent objects
    // -----------------------------------
    private Consumer<Node> clearTab;

    // internal class properties
    // -------------------------
    private SimpleObjectProperty<WeatherBean> newBean;
    private SimpleObjectProperty<WeatherBean> deletedBean;

    // internal class fields
    // ---------------------
    private final boolean addingItem;

    // javafx interface properties
    // ---------------------------
    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML
    private Button btnSave;

    @FXML
    private Button btnDelete;

    @FXML
    private SafeDatePicker dtpDate;

    @FXML
    private WeatherConditionCombo parentWeatherCondition;

    @FXML
    private TextField fldSummary;

    @FXML
    private TableView<CommentBean> tbvComment;

    @FXML
    private TableColumn<CommentBean, CommentBean> tbvCommentDate;

    @FXML
    private TableColumn<CommentBean, String> tbvCommentText;

    /**
     * constructor for adding a new {@code Weather} entry
     */
    WeatherEditor() {
        this(null);
    }

    /**
     * constructor for editing an existing {@code Weather} entry, or adding a new one if the parameter is null.
     *
     * @param thisValueBean the {@code WeatherBean} to edit, or null for a new entry
     */
    WeatherEditor(final WeatherBean thisValueBean) {
        this.thisValueBean = thisValueBean != null ? thisValueBean : new WeatherBean();
        this.addingItem = (thisValueBean == null);
        this.loadForm();
    }

    /**
     * common form loading
     */
    private void loadForm() {
        final var fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/WeatherEditor.fxml"),
                ResourceBundle.getBundle("notebook"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    @FXML
    private void initialize() {
        final var entryMessage = LOGGER.traceEntry("initialize()");

        // comments table setup
        new EditorCommentTableHandler<WeatherBean>(resources).constructCommentTable(tbvComment, tbvCommentDate, tbvCommentText, thisValueBean);

        // no saving at once while the editor is open
        thisValueBean.setSaveRequired(true);

        // date
        dtpDate.valueProperty().bindBidirectional(thisValueBean.dateProperty());
        dtpDate.setMandatory();

        // weather condition and summary
        parentWeatherCondition.valueProperty().bindBidirectional(thisValueBean.weatherConditionProperty());
        fldSummary.textProperty().bindBidirectional(thisValueBean.summaryProperty());
        fldSummary.setTextFormatter(MaxLengthTextFormatter.getFormatter(255));

        // buttons
        btnSave.disableProperty().bind(dtpDate.valueProperty()
                .isNull()
                .or(parentWeatherCondition.valueProperty().isNull()));
        try {
            btnDelete.setDisable(addingItem || !thisValueBean.canDelete());
        } catch (GNDBException ex) {
            PanicHandler.panic(ex);
        }
        Platform.runLater(() -> dtpDate.requestFocus());

        LOGGER.traceExit(entryMessage);
    }

    //
    //  load/clear interface methods
    //

    @Override
    public void setLoadSplit(final Consumer<Node> loadSplit) {
    }

    @Override
    public void setClearSplit(final Consumer<Node> clearSplit) {
    }

    @Override
    public void setLoadTab(final BiConsumer<String, Node> loadTab) {
    }

    @Override
    public void setClearTab(final Consumer<Node> clearTab) {
        this.clearTab = clearTab;
    }

    //
    //  lifecycle methods
    //

    @Override
    public void clearUpOnClose(final Event event) {
        if (isCancelDenied()) {
            event.consume();
            return;
        }
        thisValueBean.cancelEdit();
    }

    //
    //  fxml event handlers
    //

    @FXML
    private void btnCancelOnAction(final ActionEvent event) {
        if (isCancelDenied()) {
            return;
        }
        thisValueBean.cancelEdit();
        clearTab.accept(this);
    }

    private boolean isCancelDenied() {
        return new NotebookEditorCanceller<WeatherBean>(resources).isCancelDenied(thisValueBean);
    }

    @FXML
    private void btnDeleteOnAction(final ActionEvent event) {
        if (new NotebookBeanDeleter<WeatherBean>(resources).deleteItemImpl(thisValueBean)) {
            this.deletedBeanProperty().setValue(thisValueBean);
            clearTab.accept(this);
        }
    }

    @FXML
    private void btnSaveOnAction(final ActionEvent event) {
        final var entryMessage = LOGGER.traceEntry("btnSaveOnAction()");
        try {
            thisValueBean.save();
        } catch (GNDBException ex) {
            PanicHandler.panic(ex);
        }
        this.newBeanProperty().setValue(thisValueBean);
        clearTab.accept(this);
        LOGGER.traceExit(entryMessage);
    }

    //
    //  property getters
    //

    /**
     * @return the property set to the {@code WeatherBean} once it is saved
     */
    SimpleObjectProperty<WeatherBean> newBeanProperty() {
        if (newBean == null) {
            newBean = new SimpleObjectProperty<>();
        }
        return newBean;
    }

    /**
     * @return the property set to the {@code WeatherBean} once it is deleted
     */
    SimpleObjectProperty<WeatherBean> deletedBeanProperty() {
        if (deletedBean == null) {
            deletedBean = new SimpleObjectProperty<>();
        }
        return deletedBean;
    }
}
