package uk.co.ixvotro;

import java.io.IOException;
import java.time.LocalDate;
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

import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.spi.GNDBException;

/**
 * Editor for adding and editing {@code Groundwork} entries.
 * <p>
 * The form is loaded from the {@code GroundworkEditor.fxml} file. The editor can be created for a fresh
 * {@code Groundwork}, for an existing {@code GroundworkBean}, or as a new storyline entry attached to a parent bean.
 */
public final class GroundworkEditor extends GridPane implements INotebookLoadable {

    // header object
    // -------------
    private static final Logger LOGGER = LogManager.getLogger();

    // bean object
    // -----------
    private final GroundworkBean thisValueBean;

    // load/clear interface parent objects
    // -----------------------------------
    private Consumer<Node> loadSplit;
    private Consumer<Node> clearSplit;
    private BiConsumer<String, Node> loadTab;
    /**
     * Set by the container. clearTab must be set before Cancel, Delete or Save is pressed, since
     * each closes the tab through it.
     */
    private Consumer<Node> clearTab;

    // internal class properties
    // -------------------------
    private SimpleObjectProperty<GroundworkBean> newBean;
    private SimpleObjectProperty<Object> deletedBean;

    // internal class fields
    // ---------------------
    private final boolean newStorylineEntry;
    private final boolean addingItem;

    // earliest date for dtpDate validation
    private LocalDate earliestDate = LocalDate.MIN;

    // javafx interface properties
    // ---------------------------
    // injected objects
    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    // buttons
    @FXML // fx:id="btnSave"
    private Button btnSave;

    @FXML // fx:id="btnDelete"
    private Button btnDelete;

    // fields
    @FXML // fx:id="dtpDate"
    private SafeDatePicker dtpDate;

    @FXML // fx:id="parentGroundworkActivity"
    private GroundworkActivityCombo parentGroundworkActivity;

    @FXML // fx:id="parentPlantSpecies"
    private PlantSpeciesCombo parentPlantSpecies;

    @FXML // fx:id="parentPlantVariety"
    private PlantVarietyCombo parentPlantVariety;

    @FXML // fx:id="parentLocation"
    private LocationCombo parentLocation;

    @FXML
    private TextField fldQuantity;

    @FXML // fx:id="tbvComment"
    private TableView<CommentBean> tbvComment;

    @FXML // fx:id="tbvCommentDate"
    private TableColumn<CommentBean, CommentBean> tbvCommentDate;

    @FXML // fx:id="tbvCommentText"
    private TableColumn<CommentBean, String> tbvCommentText;

    /**
     * constructor for adding a new stand-alone unattached {@code Groundwork} entry
     */
    GroundworkEditor() {
        this(null);
    }

    /**
     * constructor for creating a new non-blank {@code Groundwork} entry, attached to an existing parent instance of
     * a {@code Husbandry}, {@code PurchaseItem}, {@code Groundwork} or {@code AfflictionEvent} instance.
     * The new entry is always treated as a new storyline entry.
     *
     * @param parent            the parent bean the new entry is attached to
     * @param newStorylineEntry not used
     */
    GroundworkEditor(final INotebookBean parent, final boolean newStorylineEntry) {

        // header
        LOGGER.debug("INotebookBean constructor");

        // Both flags are forced true whatever newStorylineEntry is passed. initialize() then locks
        // the species and variety combos and disables Delete for this entry.
        this.addingItem = true;
        this.newStorylineEntry = true;

        // bean setup
        this.thisValueBean = new GroundworkBean();

        // initialise beans
        switch (parent) {
            // Without this case a null parent would make the pattern switch throw
            // NullPointerException. Here it becomes an IllegalArgumentException with a message
            // instead.
            case null ->
                {
                    LOGGER.debug("null");
                    throw new IllegalArgumentException("parent must not be null");
                }

            case HusbandryBean p ->
                {
                    LOGGER.debug("Husbandry: {}", p);

                    this.thisValueBean.setPlantSpecies(p.getPlantSpecies());
                    if (p.hasPlantVariety()) {
                        this.thisValueBean.setPlantVariety(p.getPlantVariety());
                    }
                    this.thisValueBean.setLocation(p.getLocation());
                    // The new entry may not be dated before its parent; initialize() uses this as
                    // the date picker's lower bound.
                    earliestDate = p.getDate();
                }

            case PurchaseItemBean p ->
                {
                    LOGGER.debug("Purchase Item: {}", p);
                    // Species and variety are copied only for plant-like product categories.
                    // Location is never copied from a purchase item.
                    if (p.getProductCategory().isPlantLike()) {
                        this.thisValueBean.setPlantSpecies(p.getPlantSpecies());
                        if (p.hasPlantVariety()) {
                            this.thisValueBean.setPlantVariety(p.getPlantVariety());
                        }
                    }
                    // The bound comes from the owning purchase's date, since the item is taken to
                    // carry no date of its own here.
                    earliestDate = p.getPurchase().getDate();
                }

            case GroundworkBean p ->
                {
                    LOGGER.debug("Groundwork: {}", p);

                    if (p.hasPlantSpecies()) {
                        this.thisValueBean.setPlantSpecies(p.getPlantSpecies());
                        if (p.hasPlantVariety()) {
                            this.thisValueBean.setPlantVariety(p.getPlantVariety());
                        }
                    }
                    this.thisValueBean.setLocation(p.getLocation());
                    earliestDate = p.getDate();
                }

            case AfflictionEventBean p ->
                {
                    LOGGER.debug("Affliction event: {}", p);

                    if (p.hasPlantSpecies()) {
                        this.thisValueBean.setPlantSpecies(p.getPlantSpecies());

                        if (p.hasPlantVariety()) {
                            this.thisValueBean.setPlantVariety(p.getPlantVariety());
                        }
                    }
                    this.thisValueBean.setLocation(p.getLocation());
                    earliestDate = p.getDate();
                }

            default ->
                {
                    LOGGER.debug("unknown");
                    // Only the four parent types above are accepted.
                    throw new IllegalArgumentException("unexpected parent type: " + parent.getType());
                }
        }

        // layout
        this.loadForm();
    }

    /**
     * constructor for editing an existing {@code Groundwork}, or adding a fresh one if the parameter is null.
     * Changes are not written back to the data store until the save() method has been called on the bean.
     *
     * @param thisValueBean the already existing {@code GroundworkBean} instance, or null if
     *                      adding a fresh {@code Groundwork}
     */
    GroundworkEditor(final GroundworkBean thisValueBean) {

        // bean setup
        this.thisValueBean = thisValueBean != null ? thisValueBean : new GroundworkBean();

        // work out if we are adding a new item
        this.addingItem = (thisValueBean == null);

        // we are not adding a new story line entry
        this.newStorylineEntry = false;

        // layout
        this.loadForm();
    }

    /**
     * common form loading
     */
    private void loadForm() {

        // form setup
        final var fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/GroundworkEditor.fxml"),
                ResourceBundle.getBundle("notebook"));
        // setRoot and setController must come before load, because load builds this GridPane from
        // the FXML and calls initialize() on this instance before returning. Every field that
        // initialize() reads (addingItem, newStorylineEntry, earliestDate, thisValueBean) must
        // therefore be set before loadForm() runs, which is why both constructors call it last.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            // The checked IOException is wrapped so the constructors need not declare it.
            throw new RuntimeException(exception);
        }
    }

    @FXML
    private void initialize() {
        final var entryMessage = LOGGER.traceEntry("initialize()");

        // comments table setup
        // --------------------
        new EditorCommentTableHandler<GroundworkBean>(resources).constructCommentTable(tbvComment, tbvCommentDate, tbvCommentText, thisValueBean);

        // mark the bean as needing a save
        thisValueBean.setSaveRequired(true);

        // clear the date picker's converter
        dtpDate.setConverter(null);

        // dates (min date and max date calculated via convenience class)
        dtpDate.valueProperty().bindBidirectional(thisValueBean.dateProperty());
        // The lower bound is the later of the checker's minimum and earliestDate. For example, a
        // checker minimum of 2020-03-01 and a parent dated 2020-04-10 give 2020-04-10. With no
        // parent, earliestDate stays LocalDate.MIN, so the checker's minimum always wins.
        final var dateRangeChecker = new EditorDateRangeChecker(thisValueBean);
        var minDate = dateRangeChecker.getMinDate();
        if (earliestDate.isAfter(minDate)) {
            minDate = earliestDate;
        }
        final var maxDate = dateRangeChecker.getMaxDate();
        LOGGER.debug("minDate: {}, maxDate: {}", minDate, maxDate);

        dtpDate.setMandatory()
                .setMinValidDate(minDate)
                .setMaxValidDate(maxDate);

        // groundwork activity
        parentGroundworkActivity.valueProperty().bindBidirectional(thisValueBean.groundworkActivityProperty());

        // species/variety comboboxes
        parentPlantSpecies.valueProperty().bindBidirectional(thisValueBean.plantSpeciesProperty());
        parentPlantVariety.valueProperty().bindBidirectional(thisValueBean.plantVarietyProperty());
        // This is a one-way binding, so the variety combo always follows whatever species is
        // currently selected.
        parentPlantVariety.plantSpeciesProperty().bind(parentPlantSpecies.valueProperty());

        // disable species/variety editing for a new storyline entry,
        // or for an existing entry that belongs to a storyline
        if (newStorylineEntry) {
            LOGGER.trace("newStorylineEntry: locking off PlantSpecies/Variety");
            parentPlantSpecies.setDisable(true);
            parentPlantVariety.setDisable(true);
        }
        try {
            // Checking addingItem first means a new, unsaved bean is never asked about its
            // ancestors or descendants. An existing entry linked either way keeps its species and
            // variety fixed.
            if (!addingItem && (thisValueBean.hasAncestor() || thisValueBean.hasDescendant())) {
                LOGGER.trace("in a story line: locking off PlantSpecies/Variety");
                parentPlantSpecies.setDisable(true);
                parentPlantVariety.setDisable(true);
            }
        } catch (GNDBException ex) {
            // A data store failure while checking storyline links goes to the panic handler and is
            // not rethrown.
            PanicHandler.panic(ex);
        }

        // location
        parentLocation.valueProperty().bindBidirectional(thisValueBean.locationProperty());

        // quantity
        fldQuantity.textProperty().bindBidirectional(thisValueBean.quantityProperty());
        // Quantity text is capped at 255 characters.
        fldQuantity.setTextFormatter(MaxLengthTextFormatter.getFormatter(255));

        // buttons
        // -------
        // save button
        btnSave.disableProperty().bind(dtpDate.valueProperty()
                .isNull()
                .or(parentGroundworkActivity.valueProperty().isNull()));
        // delete button
        try {
            // New entries can never be deleted. Existing ones can be deleted only when the bean
            // reports canDelete().
            btnDelete.setDisable(addingItem || !thisValueBean.canDelete());
        } catch (GNDBException ex) {
            PanicHandler.panic(ex);
        }
        // set initial focus on the date
        Platform.runLater(() -> dtpDate.requestFocus());

        LOGGER.traceExit(entryMessage);
    }

    //
    //  load/clear interface methods
    //

    @Override
    public void setLoadSplit(final Consumer<Node> loadSplit) {
        this.loadSplit = loadSplit;
    }

    @Override
    public void setClearSplit(final Consumer<Node> clearSplit) {
        this.clearSplit = clearSplit;
    }

    @Override
    public void setLoadTab(final BiConsumer<String, Node> loadTab) {
        this.loadTab = loadTab;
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

        // ask for confirmation if we're trying to cancel unsaved edits
        if (isCancelDenied()) {
            // Consuming the event stops the close, and the bean's edits are kept.
            event.consume();
            return;
        }

        // cancel any edits
        thisValueBean.cancelEdit();
    }

    //
    //  fxml event handlers
    //

    @FXML
    private void btnCancelOnAction(final ActionEvent event) {
        final var entryMessage = LOGGER.traceEntry("btnCancelOnAction()");

        // check we have an inner object
        if (thisValueBean == null) {
            LOGGER.debug("thisValueBean is null");
            LOGGER.traceExit(entryMessage);
            return;
        }

        // ask for confirmation if we're trying to cancel edits
        if (isCancelDenied()) {
            return;
        }

        // cancel any edits
        thisValueBean.cancelEdit();

        // close the tab
        clearTab.accept(this);

        LOGGER.traceExit(entryMessage);
    }

    private boolean isCancelDenied() {

        // check if we have edits that we're trying to cancel
        if (thisValueBean.needSave()) {

            // yes, we have edits that we're trying to cancel,
            // so ask for confirmation
            return new NotebookEditorCanceller<GroundworkBean>(resources).isCancelDenied(thisValueBean);
        }

        return false;
    }

    @FXML
    private void btnDeleteOnAction(final ActionEvent event) {
        final var entryMessage = LOGGER.traceEntry("btnDeleteOnAction()");

        // check we have an inner object
        if (thisValueBean == null) {
            LOGGER.debug("thisValueBean is null");
            LOGGER.traceExit(entryMessage);
            return;
        }

        // yes, it's OK to delete something, so do it
        if (new NotebookBeanDeleter<GroundworkBean>(resources).deleteItemImpl(thisValueBean)) {

            // set the property to notify listeners of the deletion
            this.deletedBeanProperty().setValue(new Object());

            // close the tab
            clearTab.accept(this);
        }

        LOGGER.traceExit(entryMessage);
    }

    @FXML
    private void btnSaveOnAction(final ActionEvent event) {
        final var entryMessage = LOGGER.traceEntry("btnSaveOnAction()");

        // check we have an inner object
        if (thisValueBean == null) {
            LOGGER.debug("thisValueBean is null");
            LOGGER.traceExit(entryMessage);
            return;
        }

        // persist our data to the data store
        try {
            thisValueBean.save();
        } catch (GNDBException ex) {
            PanicHandler.panic(ex);
        }

        // set the property to trigger the addition of the created data
        this.newBeanProperty().setValue(thisValueBean);

        // clear up this tab
        clearTab.accept(this);

        LOGGER.traceExit(entryMessage);
    }

    //
    //  property getters
    //

    /**
     * the {@code SimpleObjectProperty<GroundworkBean>} generated for this {@code GroundworkEditor} instance
     *
     * @return the {@code SimpleObjectProperty<GroundworkBean>} generated for this {@code GroundworkEditor} instance
     */
    SimpleObjectProperty<GroundworkBean> newBeanProperty() {
        // Created lazily on first request, and the same instance is returned on every later call.
        if (newBean == null) {
            newBean = new SimpleObjectProperty<>();
        }
        return newBean;
    }

    /**
     * the {@code SimpleObjectProperty<Object>}, used purely to indicate when a {@code Groundwork} instance has been deleted
     * from the data store. This property holds a plain {@code Object} with no meaning, so should only ever
     * be used for triggering actions in a listener.
     *
     * @return the {@code SimpleObjectProperty<Object>} for this editor
     */
    SimpleObjectProperty<Object> deletedBeanProperty() {
        // Created lazily on first request, and the same instance is returned on every later call.
        if (deletedBean == null) {
            deletedBean = new SimpleObjectProperty<>();
        }
        return deletedBean;
    }
}
