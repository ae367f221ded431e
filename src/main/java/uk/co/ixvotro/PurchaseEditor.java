package uk.co.ixvotro;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.ProductBean;
import uk.co.ixvotro.fxbean.PurchaseBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.fxbean.RetailerBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.util.SimpleMoney;

/**
 * Editor for adding and editing {@code Purchase} entries with their items.
 * <p>
 * The form is loaded from the {@code PurchaseEditor.fxml} file. Items added or removed here are
 * written when the purchase is saved.
 */
public final class PurchaseEditor extends GridPane implements INotebookLoadable {

    // header object
    // -------------
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Money as the editors show it (SimpleMoney's text); blank, or a text that is not money, for none.
     */
    static final StringConverter<SimpleMoney> MONEY = new StringConverter<>() {
        @Override
        public String toString(final SimpleMoney money) {
            return money == null ? "" : money.toString();
        }

        @Override
        public SimpleMoney fromString(final String text) {
            try {
                return text == null || text.isBlank() ? null : SimpleMoney.parse(text);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
    };

    // bean object
    // -----------
    private final PurchaseBean thisValueBean;

    // load/clear interface parent objects
    // -----------------------------------
    private Consumer<Node> clearTab;

    // internal class properties
    // -------------------------
    private SimpleObjectProperty<PurchaseBean> newBean;
    private SimpleObjectProperty<PurchaseBean> deletedBean;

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
    private Button btnItemRemove;

    @FXML
    private SafeDatePicker dtpDate;

    @FXML
    private ComboBox<RetailerBean> parentRetailer;

    @FXML
    private TextField fldTotalCost;

    @FXML
    private TableView<PurchaseItemBean> tbvItem;

    @FXML
    private TableColumn<PurchaseItemBean, ProductBean> tbvItemProduct;

    @FXML
    private TableColumn<PurchaseItemBean, String> tbvItemQuantity;

    @FXML
    private TableColumn<PurchaseItemBean, SimpleMoney> tbvItemCost;

    @FXML
    private TableView<CommentBean> tbvComment;

    @FXML
    private TableColumn<CommentBean, CommentBean> tbvCommentDate;

    @FXML
    private TableColumn<CommentBean, String> tbvCommentText;

    /**
     * constructor for adding a new {@code Purchase}
     */
    PurchaseEditor() {
        this(null);
    }

    /**
     * constructor for editing an existing {@code Purchase}, or adding a new one if the parameter is null.
     *
     * @param thisValueBean the {@code PurchaseBean} to edit, or null for a new {@code Purchase}
     */
    PurchaseEditor(final PurchaseBean thisValueBean) {
        this.thisValueBean = thisValueBean != null ? thisValueBean : new PurchaseBean();
        this.addingItem = (thisValueBean == null);
        this.loadForm();
    }

    /**
     * common form loading
     */
    private void loadForm() {
        final var fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/PurchaseEditor.fxml"),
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
        new EditorCommentTableHandler<PurchaseBean>(resources).constructCommentTable(tbvComment, tbvCommentDate, tbvCommentText, thisValueBean);

        // date
        dtpDate.valueProperty().bindBidirectional(thisValueBean.dateProperty());
        dtpDate.setMandatory();

        // total cost
        final var totalCost = new TextFormatter<>(MONEY);
        fldTotalCost.setTextFormatter(totalCost);
        totalCost.valueProperty().bindBidirectional(thisValueBean.totalCostProperty());

        // retailer and items: the table edits the purchase's own list of items
        tbvItemProduct.setCellValueFactory(cdf -> cdf.getValue().productProperty());
        tbvItemQuantity.setCellValueFactory(cdf -> cdf.getValue().quantityProperty());
        tbvItemQuantity.setCellFactory(TextFieldTableCell.forTableColumn());
        tbvItemCost.setCellValueFactory(cdf -> cdf.getValue().itemCostProperty());
        tbvItemCost.setCellFactory(TextFieldTableCell.forTableColumn(MONEY));
        btnItemRemove.disableProperty().bind(tbvItem.getSelectionModel().selectedItemProperty().isNull());
        try {
            parentRetailer.setItems(RetailerBean.fetchAll());
            tbvItemProduct.setCellFactory(ComboBoxTableCell.forTableColumn(ProductBean.fetchAll()));
            tbvItem.setItems(thisValueBean.getPurchaseItem());
            btnDelete.setDisable(addingItem || !thisValueBean.canDelete());
        } catch (GNDBException ex) {
            PanicHandler.panic(ex);
        }
        parentRetailer.valueProperty().bindBidirectional(thisValueBean.retailerProperty());
        // no saving at once while the editor is open (set once the items are loaded, so it holds for them)
        thisValueBean.setSaveRequired(true);

        // buttons
        btnSave.disableProperty().bind(dtpDate.valueProperty()
                .isNull()
                .or(parentRetailer.valueProperty().isNull())
                // an item without its product could not be stored
                .or(Bindings.createBooleanBinding(() -> tbvItem.getItems().stream()
                        .anyMatch(i -> !i.isComplete()), tbvItem.getItems())));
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
    private void btnItemAddOnAction(final ActionEvent event) {
        tbvItem.getItems().add(new PurchaseItemBean());
    }

    @FXML
    private void btnItemRemoveOnAction(final ActionEvent event) {
        final var item = tbvItem.getSelectionModel().getSelectedItem();
        try {
            // an item with descendants stays
            if (!item.hasDescendant()) {
                tbvItem.getItems().remove(item);
            }
        } catch (GNDBException ex) {
            PanicHandler.panic(ex);
        }
    }

    @FXML
    private void btnCancelOnAction(final ActionEvent event) {
        if (isCancelDenied()) {
            return;
        }
        thisValueBean.cancelEdit();
        clearTab.accept(this);
    }

    private boolean isCancelDenied() {
        return new NotebookEditorCanceller<PurchaseBean>(resources).isCancelDenied(thisValueBean);
    }

    @FXML
    private void btnDeleteOnAction(final ActionEvent event) {
        if (new NotebookBeanDeleter<PurchaseBean>(resources).deleteItemImpl(thisValueBean)) {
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
     * @return the property set to the {@code PurchaseBean} once it is saved
     */
    SimpleObjectProperty<PurchaseBean> newBeanProperty() {
        if (newBean == null) {
            newBean = new SimpleObjectProperty<>();
        }
        return newBean;
    }

    /**
     * @return the property set to the {@code PurchaseBean} once it is deleted
     */
    SimpleObjectProperty<PurchaseBean> deletedBeanProperty() {
        if (deletedBean == null) {
            deletedBean = new SimpleObjectProperty<>();
        }
        return deletedBean;
    }
}
