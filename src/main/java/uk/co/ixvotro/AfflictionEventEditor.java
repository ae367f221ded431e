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
import org.apache.logging.log4j.message.EntryMessage;

import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.CommentBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.spi.GNDBException;

/**
 * Editor for an AfflictionEvent item.
 * 
 * <h2>Storyline treatment</h2>
 * 
 * <p>The event date must lie within the {@link EditorDateRangeChecker} min | max range
 * and not before the date of the parent item when adding a storyline entry.</p>
 *
 * <p>{@link AfflictionCombo}<i>(Affliction)</i>, {@link PlantSpeciesCombo}<i>(PlantSpecies)</i>,
 * {@link PlantVarietyCombo}<i>(PlantVariety)</i>, {@link LocationCombo}<i>(Location)</i>,
 * {@link TextField}<i>(String)</i> Quantity,
 * {@link TextField}<i>(String)</i> Severity.</p>
 * 
 * <ul>
 * <li> The {@link INotebookBean parent} is used ONLY when adding a storyline entry.</li>
 * <li> It defaults the {@link #parentPlantSpecies}, {@link #parentPlantVariety} and {@link #parentLocation}.</li>
 * </ul>
 * 
 */
public final class AfflictionEventEditor extends GridPane implements INotebookLoadable {
    
    private static final Logger LOGGER = LogManager.getLogger();
    private final AfflictionEventBean thisValueBean;
    private final boolean newStorylineEntry;
    private Consumer<Node> loadSplit;
    private Consumer<Node> clearSplit;
    private BiConsumer<String, Node> loadTab;
    private Consumer<Node> clearTab;
    private SimpleObjectProperty<AfflictionEventBean> newBean;
    private final boolean addingItem;
    /**
     * LocalDate.MIN never lies after the checker's minimum, so without a parent the checker's
     * range stands unchanged.
     */
    private LocalDate earliestDate = LocalDate.MIN;
    private SimpleObjectProperty<Object> deletedBean;
    @FXML
    private ResourceBundle resources;

    @FXML
    private Button btnSave;
    @FXML
    private Button btnDelete;
    @FXML
    private SafeDatePicker dtpDate;
    @FXML
    private AfflictionCombo parentAffliction;
    @FXML
    private PlantSpeciesCombo parentPlantSpecies;
    @FXML
    private PlantVarietyCombo parentPlantVariety;
    @FXML
    private LocationCombo parentLocation;

    @FXML
    private TextField fldQuantity;
    @FXML
    private TextField fldSeverity;
    
    @FXML
    private TableView<CommentBean>                  tbvComment;
    @FXML
    private TableColumn<CommentBean,CommentBean>    tbvCommentDate;
    @FXML
    private TableColumn<CommentBean,String>         tbvCommentText;

    /**
     * Construct the editor in "Adding" mode for a new, non-storyline item.
     */
    AfflictionEventEditor() {
        // A null bean selects adding mode for a standalone item.
        this(null);    // Adding a non-storyline item
    }
    
    /**
     * Construct the editor in "Adding" mode for a storyline item.
     *
     * @param bean Mandatory parent of the new entry
     * @param newStoryline marks this as a new storyline entry
     */
    AfflictionEventEditor(INotebookBean bean, boolean newStoryline) {
        LOGGER.debug("INotebookBean constructor");
        this.addingItem = true;
        this.newStorylineEntry = true;
        thisValueBean = new AfflictionEventBean();  // Create the Bean

        // Default the new entry's values from the parent, according to its type
        switch (bean) {
            // Without this case a pattern switch on null throws NullPointerException. Here a null
            // parent gives IllegalArgumentException instead.
            case null:
                LOGGER.debug("null");
                throw new IllegalArgumentException("parent must not be null");
            case HusbandryBean husbandry:
                LOGGER.debug("Husbandry: {}", husbandry);
                thisValueBean.setPlantSpecies(husbandry.getPlantSpecies());
                if (husbandry.hasPlantVariety()) {
                    thisValueBean.setPlantVariety(husbandry.getPlantVariety());
                }
                thisValueBean.setLocation(husbandry.getLocation());
                this.earliestDate = husbandry.getDate();
                break;
            case PurchaseItemBean purchaseItem:
                LOGGER.debug("Purchase Item: {}", purchaseItem);
                if (purchaseItem.getProductCategory().isPlantLike()) {
                    thisValueBean.setPlantSpecies(purchaseItem.getPlantSpecies());
                    if (purchaseItem.hasPlantVariety()) {
                        thisValueBean.setPlantVariety(purchaseItem.getPlantVariety());
                    }
                }
                this.earliestDate = purchaseItem.getPurchase().getDate();
                break;
            case GroundworkBean groundwork:
                LOGGER.debug("Groundwork: {}", groundwork);
                if (groundwork.hasPlantSpecies()) {
                    thisValueBean.setPlantSpecies(groundwork.getPlantSpecies());
                    if (groundwork.hasPlantVariety()) {
                        thisValueBean.setPlantVariety(groundwork.getPlantVariety());
                    }
                }
                thisValueBean.setLocation(groundwork.getLocation());
                this.earliestDate = groundwork.getDate();
                break;
            case AfflictionEventBean afflictionEvent:
                LOGGER.debug("Affliction event: {}", afflictionEvent);
                if (afflictionEvent.hasPlantSpecies()) {
                    thisValueBean.setPlantSpecies(afflictionEvent.getPlantSpecies());
                    if (afflictionEvent.hasPlantVariety()) {
                        thisValueBean.setPlantVariety(afflictionEvent.getPlantVariety());
                    }
                }
                thisValueBean.setLocation(afflictionEvent.getLocation());
                this.earliestDate = afflictionEvent.getDate();
                break;
            default:
                LOGGER.debug("unknown");
                throw new IllegalArgumentException("unexpected parent type: " + bean.getType());
        }
        // loadForm() must run last. FXMLLoader.load() calls initialize(), which reads earliestDate
        // and the defaulted bean values, so these have to be set first.
        loadForm();
    }

    /**
     * Edit an existing Affliction Event, or add a new one if none is given.
     * @param bean Existing record to update, or null to add a new one
     */
    AfflictionEventEditor(AfflictionEventBean bean) {
        // A null bean means adding. A fresh bean is created and the delete button stays disabled.
        this.thisValueBean = bean != null ? bean : new AfflictionEventBean();
        this.addingItem = (bean == null);
        this.newStorylineEntry = false;
        loadForm();
    }
    
    /**
     * Build the form into this from the FXML, using this as the controller.
     * 
     * <p>An IOException is rethrown as a RuntimeException</p>
     */
    private void loadForm() {
        // Load the editor FXML and instantiate with the controller
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/AfflictionEventEditor.fxml"), 
                ResourceBundle.getBundle("notebook"));

        // The FXML uses this GridPane as its root and this object as its controller. Both must be
        // set before load(), or the @FXML fields stay null and initialize() is never called on
        // this instance.
        loader.setRoot(this);
        loader.setController(this);
        try {
            loader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * FXML Initialisation.
     * 
     * <p>This version is parameterless and references the class variable {@link #resources ResourceBundle}</p>
     */
    @FXML
    private void initialize() {
        final EntryMessage message = LOGGER.traceEntry("initialize()");
        new EditorCommentTableHandler<AfflictionEventBean>(resources).constructCommentTable(tbvComment, tbvCommentDate, tbvCommentText, thisValueBean);

        thisValueBean.setSaveRequired(true);
        // Bidirectional bindings write edits straight into the bean, so cancelEdit() is what
        // discards them.
        dtpDate.valueProperty().bindBidirectional(thisValueBean.dateProperty());
        
        // Restrict the allowable date range, never before the parent's date
        EditorDateRangeChecker checker = new EditorDateRangeChecker(thisValueBean);
        // The checker derives its range from the bean being edited. The parent's date may only
        // tighten the minimum, never widen it.
        LocalDate minDate = checker.getMinDate();
        // The lower limit is the later of the checker's minimum and the parent's date. A storyline
        // entry can then never be dated before the item it follows.
        if (earliestDate.isAfter(minDate)) {
            minDate = earliestDate;
        }
        // The maximum comes from the checker alone, and no parent can change it.
        LocalDate maxDate = checker.getMaxDate();
        LOGGER.debug("minDate: {}, maxDate: {}", minDate, maxDate);
        dtpDate.setMandatory().setMinValidDate(minDate).setMaxValidDate(maxDate);

        // Save requires an affliction, so this combo must hold a value before the item can be
        // stored.
        parentAffliction.valueProperty().bindBidirectional(thisValueBean.afflictionProperty());
        // Bind species & variety and give the variety combo its species
        parentPlantSpecies.valueProperty().bindBidirectional(thisValueBean.plantSpeciesProperty());
        parentPlantVariety.valueProperty().bindBidirectional(thisValueBean.plantVarietyProperty());
        // This binding is one-way. The variety combo follows whatever species is chosen, and it
        // stays in step when the species is defaulted from a parent.
        parentPlantVariety.plantSpeciesProperty().bind(parentPlantSpecies.valueProperty());
        // A new storyline entry keeps the species and variety copied from its parent.
        if (newStorylineEntry) {
            // Don't let the species or variety get changed; they're for the storyline
            LOGGER.trace("newStorylineEntry: locking off PlantSpecies/Variety");
            parentPlantSpecies.setDisable(true);
            parentPlantVariety.setDisable(true);
        }
        try {   // Lock off PlantSpecies & Variety where part of a story line
            // Only an item that is already stored can have an ancestor or descendant. A new item
            // skips the lookup and its GNDBException.
            if (!addingItem && (thisValueBean.hasAncestor() || thisValueBean.hasDescendant())) {
                    // Don't let the species or variety get changed; they're used on the storyline
                    LOGGER.trace("in a story line: locking off PlantSpecies/Variety");
                    parentPlantSpecies.setDisable(true);
                    parentPlantVariety.setDisable(true);
            }
        } catch (GNDBException e) { PanicHandler.panic(e); }
        parentLocation.valueProperty().bindBidirectional(thisValueBean.locationProperty());
        
        fldQuantity.textProperty().bindBidirectional(thisValueBean.quantityProperty());
        // Quantity and severity are each capped at 255 characters as they are typed.
        fldQuantity.setTextFormatter(MaxLengthTextFormatter.getFormatter(255));
        fldSeverity.textProperty().bindBidirectional(thisValueBean.severityProperty());
        fldSeverity.setTextFormatter(MaxLengthTextFormatter.getFormatter(255));

        // This is a live binding. Save becomes enabled only while both the date and the affliction
        // are non-null.
        btnSave.disableProperty().bind(   // Save needs a date and an affliction
                dtpDate.valueProperty().isNull().or(
                        parentAffliction.valueProperty().isNull()));
        try {
            // A new item has nothing stored to delete. An existing one is deletable only if the
            // bean's canDelete() reports true.
            btnDelete.setDisable(addingItem || !thisValueBean.canDelete());
        } catch (GNDBException e) { PanicHandler.panic(e); }
        
        // Focus on the date once the editor has been displayed
        Platform.runLater(() -> dtpDate.requestFocus());
        LOGGER.traceExit(message);
    }
    
    /**
     * Attach the split loading handler
     */
    @Override
    public void setLoadSplit(Consumer<Node> loadSplit) { this.loadSplit = loadSplit; }

    /**
     * Attach the split clearing handler
     */
    @Override
    public void setClearSplit(Consumer<Node> clearSplit) { this.clearSplit = clearSplit; }
    
    /**
     * Attach the tab loading handler
     * @param loadTab
     */
    @Override
    public void setLoadTab(BiConsumer<String,Node> loadTab) { this.loadTab = loadTab; }

    /**
     * Attach the tab clearing handler
     * @param clearTab
     */
    @Override
    public void setClearTab(Consumer<Node> clearTab) { this.clearTab = clearTab; }

    /**
     * Process the user trying to close this tab using the header cross.
     * @param event 
     */
    @Override
    public void clearUpOnClose(Event event) {
        if (isCancelDenied()) {
            // Consuming the close event vetoes the tab close, so the editor stays open with its
            // edits.
            event.consume();    // There were changes and the user chose to keep them
        } else {
            // The tab is closing, so the edits are discarded here.
            thisValueBean.cancelEdit();   // Discard the edit
        }
    }

    /** Cancel Button handler <i>onAction</i> via FXML*/
    @FXML
    private void btnCancelOnAction(ActionEvent event) {
        final EntryMessage message = LOGGER.traceEntry("btnCancelOnAction()");
        if (thisValueBean == null) {
            LOGGER.debug("thisValueBean is null");
            LOGGER.traceExit(message);
            return;
        }
        if (isCancelDenied()) {
            return;    // There were changes and the user chose to keep them
        }
        thisValueBean.cancelEdit();   // Discard the edit
        // The tab is closed only after the edit has been discarded or found unchanged.
        clearTab.accept(this);
        LOGGER.traceExit(message);
    }
    
    /**
     * If there are unsaved changes, ask the user whether to discard them
     * @return true if the user does not want to lose the changes
     */
    private boolean isCancelDenied() {
        // The user is asked only when there are unsaved changes. An unchanged item can always be
        // cancelled.
        if (thisValueBean.needSave()) {
            return new NotebookEditorCanceller<AfflictionEventBean>(resources).isCancelDenied(thisValueBean);
        }
        return false;
    }
    
    /** Delete Button handler onAction via FXML*/
    @FXML
    private void btnDeleteOnAction(ActionEvent event) {
        final EntryMessage message = LOGGER.traceEntry("btnDeleteOnAction()");
        if (thisValueBean == null) {
            LOGGER.debug("thisValueBean is null");
            LOGGER.traceExit(message);
            return;
        }
        // The tab is closed and deletion signalled only when the deleter reports success.
        if (new NotebookBeanDeleter<AfflictionEventBean>(resources).deleteItemImpl(thisValueBean)) {
            // The bean has been deleted, signal it
            deletedBeanProperty().setValue(new Object());
            clearTab.accept(this);
        }
        LOGGER.traceExit(message);
    }
    
    /** Save Button handler onAction via FXML*/
    @FXML
    private void btnSaveOnAction(ActionEvent event) {
        final EntryMessage message = LOGGER.traceEntry("btnSaveOnAction()");
        if (thisValueBean == null) {
            LOGGER.debug("thisValueBean is null");
            LOGGER.traceExit(message);
            return;
        }
        try { thisValueBean.save(); } catch (GNDBException e) { PanicHandler.panic(e); }
        // Report our newBean
        newBeanProperty().setValue(thisValueBean);
        clearTab.accept(this);
        LOGGER.traceExit(message);
    }
    
    /**
     * The saved {@link AfflictionEventBean}, set when the editor saves.
     * 
     * @return New or amended {@link AfflictionEventBean}
     */
    SimpleObjectProperty<AfflictionEventBean> newBeanProperty() {
        // The property is created lazily on first request, so callers can attach listeners before
        // any save happens.
        if (newBean == null) {
            newBean = new SimpleObjectProperty<>();
        }
        return newBean;
    }

    /**
     * Signals that the edited item has been deleted; the value itself carries no meaning.
     * @return Deleted signal property
     */
    SimpleObjectProperty<Object> deletedBeanProperty() {
        // Created lazily, like newBean. The value carries no meaning, and only its change is the
        // signal.
        if (deletedBean == null) {
            deletedBean = new SimpleObjectProperty<>();
        }
        return deletedBean;
    }
}
