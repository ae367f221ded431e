package uk.co.ixvotro;

import java.io.IOException;
import java.time.LocalDate;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.PlantSpeciesBean;
import uk.co.ixvotro.fxbean.PlantVarietyBean;
import uk.co.ixvotro.fxbean.SaleBean;
import uk.co.ixvotro.fxbean.SaleItemBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.util.SimpleMoney;

/**
 * Editor for adding and editing {@code Sale} entries with their items.
 * <p>
 * The form is loaded from the {@code SaleEditor.fxml} file. Items added or removed here are
 * written when the sale is saved. Started from a parent entry, the new sale begins with an item
 * for the parent's plant; once saved, that item is reported by {@link #newLinkedItemBeanProperty()}.
 */
public final class SaleEditor extends GridPane implements INotebookLoadable {

    // header object
    // -------------
    private static final Logger LOGGER = LogManager.getLogger();

    // bean object
    // -----------
    private final SaleBean thisValueBean;

    // load/clear interface parent objects
    // -----------------------------------
    private Consumer<Node> clearTab;

    // internal class properties
    // -------------------------
    private SimpleObjectProperty<SaleBean> newBean;
    private SimpleObjectProperty<SaleBean> deletedBean;
    private SimpleObjectProperty<SaleItemBean> newLinkedItemBean;

    // internal class fields
    // ---------------------
    private final boolean addingItem;

    // the item for the parent's plant, when started from a parent
    private final SaleItemBean linkedItem;

    // earliest date for dtpDate validation: the parent's date
    private LocalDate earliestDate = LocalDate.MIN;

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
    private TextField fldPurchaser;

    @FXML
    private TextField fldTotalPrice;

    @FXML
    private TableView<SaleItemBean> tbvItem;

    @FXML
    private TableColumn<SaleItemBean, PlantSpeciesBean> tbvItemSpecies;

    @FXML
    private TableColumn<SaleItemBean, PlantVarietyBean> tbvItemVariety;

    @FXML
    private TableColumn<SaleItemBean, String> tbvItemQuantity;

    @FXML
    private TableColumn<SaleItemBean, SimpleMoney> tbvItemPrice;

    @FXML
    private TableView<CommentBean> tbvComment;

    @FXML
    private TableColumn<CommentBean, CommentBean> tbvCommentDate;

    @FXML
    private TableColumn<CommentBean, String> tbvCommentText;

    /**
     * constructor for adding a new {@code Sale}
     */
    SaleEditor() {
        this(null);
    }

    /**
     * constructor for a new {@code Sale} of the plant of a {@code Husbandry}, {@code Groundwork} or
     * {@code AfflictionEvent}: it begins with one item for the parent's species and variety.
     *
     * @param parent            the parent entry of the new item
     * @param newStorylineEntry not used
     */
    SaleEditor(final INotebookBean parent, final boolean newStorylineEntry) {
        this.thisValueBean = new SaleBean();
        this.addingItem = true;
        this.linkedItem = new SaleItemBean();
        switch (parent) {
            case HusbandryBean p -> {
                linkedItem.plantSpeciesProperty().set(p.getPlantSpecies());
                linkedItem.plantVarietyProperty().set(p.getPlantVariety());
                earliestDate = p.getDate();
            }
            case GroundworkBean p -> {
                linkedItem.plantSpeciesProperty().set(p.getPlantSpecies());
                linkedItem.plantVarietyProperty().set(p.getPlantVariety());
                earliestDate = p.getDate();
            }
            case AfflictionEventBean p -> {
                linkedItem.plantSpeciesProperty().set(p.getPlantSpecies());
                linkedItem.plantVarietyProperty().set(p.getPlantVariety());
                earliestDate = p.getDate();
            }
            default -> throw new IllegalArgumentException("unexpected parent type: " + parent.getType());
        }
        this.loadForm();
    }

    /**
     * constructor for editing an existing {@code Sale}, or adding a new one if the parameter is null.
     *
     * @param thisValueBean the {@code SaleBean} to edit, or null for a new {@code Sale}
     */
    SaleEditor(final SaleBean thisValueBean) {
        this.thisValueBean = thisValueBean != null ? thisValueBean : new SaleBean();
        this.addingItem = (thisValueBean == null);
        this.linkedItem = null;
        this.loadForm();
    }

    /**
     * common form loading
     */
    private void loadForm() {
        final var fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/SaleEditor.fxml"),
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
        new EditorCommentTableHandler<SaleBean>(resources).constructCommentTable(tbvComment, tbvCommentDate, tbvCommentText, thisValueBean);

        // date: not before the parent's
        dtpDate.valueProperty().bindBidirectional(thisValueBean.dateProperty());
        dtpDate.setMandatory().setMinValidDate(earliestDate);

        // purchaser and total price
        fldPurchaser.textProperty().bindBidirectional(thisValueBean.purchaserProperty());
        fldPurchaser.setTextFormatter(MaxLengthTextFormatter.getFormatter(255));
        final var totalPrice = new TextFormatter<>(PurchaseEditor.MONEY);
        fldTotalPrice.setTextFormatter(totalPrice);
        totalPrice.valueProperty().bindBidirectional(thisValueBean.totalPriceProperty());

        // items: the table edits the sale's own list of items
        tbvItemSpecies.setCellValueFactory(cdf -> cdf.getValue().plantSpeciesProperty());
        // a new species clears the variety
        tbvItemSpecies.setOnEditCommit(ev -> {
            final var item = ev.getRowValue();
            if (ev.getNewValue() != item.plantSpeciesProperty().get()) {
                item.plantVarietyProperty().set(null);
            }
            item.plantSpeciesProperty().set(ev.getNewValue());
        });
        tbvItemVariety.setCellValueFactory(cdf -> cdf.getValue().plantVarietyProperty());
        tbvItemQuantity.setCellValueFactory(cdf -> cdf.getValue().quantityProperty());
        tbvItemQuantity.setCellFactory(TextFieldTableCell.forTableColumn());
        tbvItemPrice.setCellValueFactory(cdf -> cdf.getValue().itemPriceProperty());
        tbvItemPrice.setCellFactory(TextFieldTableCell.forTableColumn(PurchaseEditor.MONEY));
        btnItemRemove.disableProperty().bind(tbvItem.getSelectionModel().selectedItemProperty().isNull());
        try {
            tbvItemSpecies.setCellFactory(ComboBoxTableCell.forTableColumn(PlantSpeciesBean.fetchAll()));
            final var varieties = PlantVarietyBean.fetchAll();
            // the variety list offers the varieties of the item's species
            tbvItemVariety.setCellFactory(col -> new ComboBoxTableCell<>() {
                @Override
                public void startEdit() {
                    final var item = getTableRow().getItem();
                    if (item != null) {
                        getItems().setAll(varieties.filtered(v -> v.getPlantSpecies().sameAs(item.plantSpeciesProperty().get())));
                    }
                    super.startEdit();
                }
            });
            tbvItem.setItems(thisValueBean.getSaleItem());
            btnDelete.setDisable(addingItem || !thisValueBean.canDelete());
        } catch (GNDBException ex) {
            PanicHandler.panic(ex);
        }
        // no saving at once while the editor is open (set once the items are loaded, so it holds for them)
        thisValueBean.setSaveRequired(true);
        if (linkedItem != null) {
            tbvItem.getItems().add(linkedItem);
        }

        // buttons
        btnSave.disableProperty().bind(dtpDate.valueProperty().isNull()
                // an item without its plant species could not be stored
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
        tbvItem.getItems().add(new SaleItemBean());
    }

    @FXML
    private void btnItemRemoveOnAction(final ActionEvent event) {
        tbvItem.getItems().remove(tbvItem.getSelectionModel().getSelectedItem());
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
        return new NotebookEditorCanceller<SaleBean>(resources).isCancelDenied(thisValueBean);
    }

    @FXML
    private void btnDeleteOnAction(final ActionEvent event) {
        if (new NotebookBeanDeleter<SaleBean>(resources).deleteItemImpl(thisValueBean)) {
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
        // the parent's item, unless it was removed, now has its key: report it for linking
        if (linkedItem != null && tbvItem.getItems().contains(linkedItem)) {
            this.newLinkedItemBeanProperty().setValue(linkedItem);
        }
        clearTab.accept(this);
        LOGGER.traceExit(entryMessage);
    }

    //
    //  property getters
    //

    /**
     * @return the property set to the {@code SaleBean} once it is saved
     */
    SimpleObjectProperty<SaleBean> newBeanProperty() {
        if (newBean == null) {
            newBean = new SimpleObjectProperty<>();
        }
        return newBean;
    }

    /**
     * @return the property set to the {@code SaleBean} once it is deleted
     */
    SimpleObjectProperty<SaleBean> deletedBeanProperty() {
        if (deletedBean == null) {
            deletedBean = new SimpleObjectProperty<>();
        }
        return deletedBean;
    }

    /**
     * @return the property set to the item for the parent's plant once the sale is saved
     */
    SimpleObjectProperty<SaleItemBean> newLinkedItemBeanProperty() {
        if (newLinkedItemBean == null) {
            newLinkedItemBean = new SimpleObjectProperty<>();
        }
        return newLinkedItemBean;
    }
}
