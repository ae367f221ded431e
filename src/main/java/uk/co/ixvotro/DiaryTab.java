/*
 * Shows the notebook's diary as a date-ordered table that mixes several kinds of entry, and opens
 * editor or storyline tabs to add, change, delete and link those entries. A working list of
 * DiaryBean, handed in through setDiary, holds every row; each handler edits that list and then
 * calls updateDiary. updateDiary sorts the list by date and wraps each entry in an
 * IndexedDiaryBean that records its place within its date, purchase and sale groups. The cell
 * classes read those places to print each date once, to shade groups in turn and to mark block
 * edges, and they switch into inline editors when a cell is edited. The host must supply the tab
 * and split consumers through the setters and call setDiary before any add, change or storyline
 * handler can update the list.
 */
package uk.co.ixvotro;

import static javafx.scene.control.Alert.AlertType.CONFIRMATION;
import static javafx.scene.control.ButtonType.NO;
import static javafx.scene.control.ButtonType.YES;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.SVGPath;
import javafx.stage.WindowEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

import uk.co.ixvotro.fxbean.AfflictionBean;
import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.GroundworkActivityBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.HusbandryClassBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.JournalBean;
import uk.co.ixvotro.fxbean.LocationBean;
import uk.co.ixvotro.fxbean.PlantSpeciesBean;
import uk.co.ixvotro.fxbean.PlantVarietyBean;
import uk.co.ixvotro.fxbean.PurchaseBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.fxbean.SaleBean;
import uk.co.ixvotro.fxbean.SaleItemBean;
import uk.co.ixvotro.fxbean.WeatherBean;
import uk.co.ixvotro.fxbean.WeatherConditionBean;
import uk.co.ixvotro.fxbean.WildlifeBean;
import uk.co.ixvotro.fxbean.WildlifeSpeciesBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.NotebookEntryType;
import uk.co.ixvotro.util.SimpleMoney;
import uk.co.ixvotro.util.StoryLineTree;

/**
 * Acts as both the FXML root and the FXML controller for the diary tab, and takes its tab and
 * split callbacks through INotebookLoadable.
 */
final class DiaryTab extends AnchorPane implements INotebookLoadable {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Shared shapes for the type icons that makeIcon places in the main-title column; each icon is
     * a new Region that uses one of these paths as its shape.
     */
    private static final SVGPath afflictionGraphic = DiaryIcons.afflictionGraphic;
    private static final SVGPath groundworkGraphic = DiaryIcons.groundworkGraphic;
    private static final SVGPath husbandryGraphic = DiaryIcons.husbandryGraphic;
    private static final SVGPath journalGraphic = DiaryIcons.journalGraphic;
    private static final SVGPath purchaseGraphic = DiaryIcons.purchaseGraphic;
    private static final SVGPath saleGraphic = DiaryIcons.saleGraphic;
    private static final SVGPath weatherGraphic = DiaryIcons.weatherGraphic;
    private static final SVGPath wildlifeGraphic = DiaryIcons.wildlifeGraphic;

    @FXML // fx:id="btnAdd"
    private MenuButton btnAdd; // Value injected by FXMLLoader

    /**
     * The context-menu items below are enabled or disabled on each opening of the menu by
     * ctxmnuTopOnAction, based on the selected row's type and links.
     */
    @FXML // fx:id="ctxmnuDelete"
    private MenuItem ctxmnuDelete; // Value injected by FXMLLoader

    @FXML // fx:id="ctxmnuTopHistory"
    private MenuItem ctxmnuTopHistory; // Value injected by FXMLLoader

    @FXML // fx:id="ctxmnuAncestors"
    private MenuItem ctxmnuAncestors; // Value injected by FXMLLoader

    @FXML // fx:id="ctxmnuDescendants"
    private MenuItem ctxmnuDescendants; // Value injected by FXMLLoader

    @FXML // fx:id="ctxmnuNewDescendant"
    private MenuItem ctxmnuNewDescendant; // Value injected by FXMLLoader

    @FXML // fx:id="ctxmnuNewHusbandry"
    private MenuItem ctxmnuNewHusbandry; // Value injected by FXMLLoader

    @FXML // fx:id="ctxmnuNewSale"
    private MenuItem ctxmnuNewSale; // Value injected by FXMLLoader

    @FXML // fx:id="ctxmnuDropLeaf"
    private MenuItem ctxmnuDropLeaf; // Value injected by FXMLLoader

    @FXML // fx:id="btnChange"
    private Button btnChange; // Value injected by FXMLLoader

    @FXML // fx:id="btnDelete"
    private Button btnDelete; // Value injected by FXMLLoader

    /**
     * Each row is an IndexedDiaryBean, so a row carries its diary entry together with the grouping
     * positions computed by buildIndexes.
     */
    @FXML
    private TableView<IndexedDiaryBean> diaryTable;

    /**
     * Every column's value is the whole row bean, not a single field; the cell classes check which
     * column they belong to in order to choose the text or the editor.
     */
    @FXML
    private TableColumn<IndexedDiaryBean, IndexedDiaryBean> diaryColDate;

    @FXML
    private TableColumn<IndexedDiaryBean, IndexedDiaryBean> colMainTitle;

    @FXML
    private TableColumn<IndexedDiaryBean, IndexedDiaryBean> colSubTitle;

    @FXML
    private TableColumn<IndexedDiaryBean, IndexedDiaryBean> colVariety;

    @FXML
    private TableColumn<IndexedDiaryBean, IndexedDiaryBean> colDetail;

    @FXML
    private TableColumn<IndexedDiaryBean, IndexedDiaryBean> colComment;

    /**
     * Filled by FXMLLoader with the bundle passed to it in the constructor; it supplies tab titles
     * and alert texts.
     */
    @FXML
    private ResourceBundle resources; // Value injected by FXMLLoader

    /**
     * Callbacks from the host: loadTab takes a tab title and the node to show, and the split
     * callbacks are handed on to each table row.
     */
    private Consumer<Node> loadSplit;

    private Consumer<Node> clearSplit;

    private BiConsumer<String, Node> loadTab;

    private Consumer<Node> clearTab;

    /**
     * The working list that is the single source for the table; it is the caller's list as given
     * to setDiary, so adds, removes and the in-place sort in buildIndexes all change the caller's
     * list too. It is null until setDiary runs.
     */
    private List<DiaryBean> theDiary = null;

    DiaryTab() {
        FXMLLoader diaryTabLoader = new FXMLLoader(getClass().getResource("/fxml/DiaryTab.fxml"),
                ResourceBundle.getBundle("notebook"));
        diaryTabLoader.setRoot(this);
        diaryTabLoader.setController(this);
        try {
            // The bundle passed here becomes the injected resources field, which the handlers use
            // for their strings.
            diaryTabLoader.load();
        } catch (IOException e) {
            // A missing or malformed FXML file cannot be recovered from here, so the checked
            // exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @FXML
    public void initialize() {
        EntryMessage em = LOGGER.traceEntry("initialize()");
        // Wraps the whole row in a new property, so the cell receives the full IndexedDiaryBean
        // and can read the date and the grouping positions from it.
        diaryColDate.setCellValueFactory(
                cellDataFeatures -> new SimpleObjectProperty<>(cellDataFeatures.getValue()));
        // Cell factories make one cell object per visible cell; JavaFX reuses these cells for
        // other rows as the table scrolls, which is why setCellStyles first removes old classes.
        diaryColDate.setCellFactory(columnParam -> new DateTableCell());

        colMainTitle.setCellValueFactory(
                cellDataFeatures -> new SimpleObjectProperty<>(cellDataFeatures.getValue()));
        colMainTitle.setCellFactory(columnParam -> new TextTableCell());

        colSubTitle.setCellValueFactory(
                cellDataFeatures -> new SimpleObjectProperty<>(cellDataFeatures.getValue()));
        colSubTitle.setCellFactory(columnParam -> new TextTableCell());

        colVariety.setCellValueFactory(
                cellDataFeatures -> new SimpleObjectProperty<>(cellDataFeatures.getValue()));
        colVariety.setCellFactory(columnParam -> new TextTableCell());

        colDetail.setCellValueFactory(
                cellDataFeatures -> new SimpleObjectProperty<>(cellDataFeatures.getValue()));
        colDetail.setCellFactory(columnParam -> new TextTableCell());

        colComment.setCellValueFactory(
                cellDataFeatures -> new SimpleObjectProperty<>(cellDataFeatures.getValue()));
        // The comment column uses its own cell type, which hands the comment display and editing
        // to a CommentCellImpl.
        colComment.setCellFactory(columnParam -> new CommentTableCell());

        diaryTable.setColumnResizePolicy(NotebookResizer.using(diaryTable));

        // Change needs only a selection, so a binding is enough; Delete also needs the entry's own
        // canDelete answer, which the listener below sets.
        btnChange.disableProperty()
                .bind(diaryTable.getSelectionModel().selectedItemProperty().isNull());

        // Asks the selected entry whether it may be deleted and enables Delete to match; a clear
        // selection (null) leaves Delete in its last state, and a database error goes to
        // PanicHandler.
        diaryTable.getSelectionModel().selectedItemProperty().addListener((ov, old, nev) -> {
            if (nev != null) {
                boolean can;
                try {
                    can = nev.canDelete();
                    btnDelete.disableProperty().setValue(!can);
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
            }
        });

        // The split and tab callbacks are read from the fields each time a row is built, not when
        // the factory is installed, so rows built after the host calls the setters get the
        // callbacks.
        diaryTable.setRowFactory(tableView -> {
            DiaryTabDDTableRow row = new DiaryTabDDTableRow(resources);
            row.setLoadSplit(loadSplit);
            row.setClearSplit(clearSplit);
            row.setLoadTab(loadTab);
            return row;
        });

        LOGGER.traceExit(em);
    }

    /**
     * Finds the table row that shows a newly added entry and selects it. It must run after
     * updateDiary, because only then do the rows exist; it compares the type first and then uses
     * sameAs on the wrapped notebook item, and it stops at the first match.
     */
    private void selectNewBean(final DiaryBean db) {
        for (IndexedDiaryBean idb : diaryTable.getItems()) {
            if (db.getItemType() == idb.beanType()) {
                if (db.getItem().sameAs(idb.getItem().getItem())) {
                    diaryTable.getSelectionModel().select(idb);
                    break;
                }
            }
        }
    }

    @FXML
    private void mnubtnAddHusbandryOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("mnubtnAddHusbandryOnAction()");
        HusbandryEditor he = new HusbandryEditor();
        loadTab.accept(resources.getString("tab.husbandry"), he);
        he.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            // Wraps the saved bean as a diary entry, adds it to the working list, rebuilds the
            // sorted table and then selects the new row; selection comes last because the rows are
            // replaced during the rebuild.
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void mnubtnAddPurchaseOnAction(ActionEvent event) {
        // A purchase is shown as one row for the purchase and one row for each of its items, so on
        // save both kinds are added.
        EntryMessage em = LOGGER.traceEntry("mnubtnAddPurchaseOnAction()");
        PurchaseEditor pe = new PurchaseEditor();
        loadTab.accept(resources.getString("tab.purchase"), pe);
        pe.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            try {
                // Each purchase item gets its own row, placed after the purchase row, so that the
                // stable date sort in buildIndexes keeps the purchase first and can count its
                // items as one block.
                for (PurchaseItemBean pib : newValue.getPurchaseItem()) {
                    DiaryBean di = DiaryBean.from(pib);
                    theDiary.add(di);
                }
            } catch (GNDBException e) {
                // If the items cannot be read, PanicHandler is called and no item rows are added;
                // the purchase row itself is already in the list.
                PanicHandler.panic(e);
            }
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void mnubtnAddGroundworkOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("mnubtnAddGroundworkOnAction()");
        // Same flow as the husbandry add: a blank editor in a tab, and on save one new row that is
        // then selected.
        GroundworkEditor ge = new GroundworkEditor();
        loadTab.accept(resources.getString("tab.groundwork"), ge);
        ge.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void mnubtnAddAfflictionOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("mnubtnAddAfflictionOnAction()");
        // Opens a blank affliction-event editor; a saved event becomes a single diary row.
        AfflictionEventEditor ae = new AfflictionEventEditor();
        loadTab.accept(resources.getString("tab.affliction"), ae);
        ae.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void mnubtnAddWeatherOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("mnubtnAddWeatherOnAction()");
        // Opens a blank weather editor; a saved entry becomes a single diary row.
        WeatherEditor we = new WeatherEditor();
        loadTab.accept(resources.getString("tab.weather"), we);
        we.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void mnubtnAddWildlifeOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("mnubtnAddWildlifeOnAction()");
        // Opens a blank wildlife editor; a saved entry becomes a single diary row.
        WildlifeEditor we = new WildlifeEditor();
        loadTab.accept(resources.getString("tab.wildlife"), we);
        we.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void mnubtnAddSaleOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("mnubtnAddSaleOnAction()");
        // A sale is added like a purchase: one row for the sale and one row for each sale item, so
        // buildIndexes can style them as one block.
        SaleEditor se = new SaleEditor();
        loadTab.accept(resources.getString("tab.sales"), se);
        se.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            try {
                for (SaleItemBean sib : newValue.getSaleItem()) {
                    DiaryBean di = DiaryBean.from(sib);
                    theDiary.add(di);
                }
            } catch (GNDBException e) {
                PanicHandler.panic(e);
            }
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void mnubtnAddJournalOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("mnubtnAddJournalOnAction()");
        // Opens a blank journal editor; a saved entry becomes a single diary row.
        JournalEditor je = new JournalEditor();
        loadTab.accept(resources.getString("tab.journal"), je);
        je.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            DiaryBean db = DiaryBean.from(newValue);
            theDiary.add(db);
            updateDiary();
            selectNewBean(db);
        });
        LOGGER.traceExit(em);
    }

    @FXML
    private void btnChangeOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("btnChangeOnAction()");
        ctxmnuChangeOnAction(event);
        LOGGER.traceExit(em);
    }

    @FXML
    private void btnDeleteOnAction(ActionEvent event) throws GNDBException {
        EntryMessage em = LOGGER.traceEntry("btnDeleteOnAction()");
        ctxmnuDeleteOnAction(event);
        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuTopOnAction(WindowEvent event) {
        EntryMessage em = LOGGER.traceEntry("ctxmnuTopOnAction()");
        final IndexedDiaryBean item = diaryTable.getSelectionModel().getSelectedItem();
        if (item == null) {
            LOGGER.debug("no item selected in Table");
            return;
        }
        boolean can;
        try {
            // A database error while checking deletability goes to PanicHandler, and the Delete
            // item keeps its earlier state.
            can = item.canDelete();
            ctxmnuDelete.setDisable(!can);
        } catch (GNDBException e) {
            PanicHandler.panic(e);
        }
        // The full storyline is offered only for the types that can sit in a chain: purchase
        // items, husbandry, groundwork, afflictions and sale items.
        ctxmnuTopHistory.setDisable(
                item.getItem().getItemType() == NotebookEntryType.WEATHER ||
                        item.getItem().getItemType() == NotebookEntryType.WILDLIFE ||
                        item.getItem().getItemType() == NotebookEntryType.PURCHASE ||
                        item.getItem().getItemType() == NotebookEntryType.JOURNAL ||
                        item.getItem().getItemType() == NotebookEntryType.SALE);

        // Both flags default to false, so if the lookup fails both the Ancestors and Descendants
        // items end up disabled.
        boolean hasA = false;
        boolean hasD = false;
        try {
            hasA = item.hasAncestor();
            hasD = item.hasDescendant();
        } catch (GNDBException e) {
            PanicHandler.panic(e);
        }
        ctxmnuAncestors.setDisable(!hasA);
        ctxmnuDescendants.setDisable(!hasD);

        // Only purchase items, husbandry, groundwork and afflictions can take a new descendant.
        ctxmnuNewDescendant.setDisable(ctxmnuTopHistory.isDisable() ||
                item.getItem().getItemType() == NotebookEntryType.SALEITEM);

        // Purchases and purchase items cannot be followed by a sale.
        ctxmnuNewSale.setDisable(item.getItem().getItemType() == NotebookEntryType.PURCHASE ||
                item.getItem().getItemType() == NotebookEntryType.PURCHASEITEM);
        
        // Because && binds tighter than ||, this is true for a purchase, or for a purchase item,
        // affliction event or groundwork that has no plant species. For example, a groundwork
        // entry with no species disables both New Husbandry and New Sale, while a husbandry row
        // always leaves both enabled.
        boolean noHusbandryOrSale = item.getItem().getItemType() == NotebookEntryType.PURCHASE ||
                        item.getItem().getItemType() == NotebookEntryType.PURCHASEITEM &&
                                !((PurchaseItemBean)item.getItem().getItem()).hasPlantSpecies() ||
                        item.getItem().getItemType() == NotebookEntryType.AFFLICTIONEVENT &&
                                !((AfflictionEventBean)item.getItem().getItem()).hasPlantSpecies() ||
                        item.getItem().getItemType() == NotebookEntryType.GROUNDWORK &&
                                !((GroundworkBean)item.getItem().getItem()).hasPlantSpecies(); 
        ctxmnuNewHusbandry.setDisable(noHusbandryOrSale);
        // This overwrites the value set for ctxmnuNewSale a few lines above, so noHusbandryOrSale alone decides
        // that item.
        ctxmnuNewSale.setDisable(noHusbandryOrSale);     

        // Drop Leaf is offered only for an entry that has a parent but no children, and never for
        // purchases or purchase items; for example, a husbandry with an ancestor and no
        // descendants enables it.
        ctxmnuDropLeaf.setDisable(
                item.getItem().getItemType() == NotebookEntryType.PURCHASE ||
                        item.getItem().getItemType() == NotebookEntryType.PURCHASEITEM || hasD || !hasA);
        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuChangeOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("ctxmnuChangeOnAction()");
        // Called from both the menu and the button, so it checks for a selection itself.
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        PurchaseBean pb;
        SaleBean sb;
        // pb and sb are shared by the purchase and sale branches, which set them either from the
        // row itself or from the item's parent.
        switch (db.getItemType()) {

        case GROUNDWORK:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: groundwork: {}", db);
            final GroundworkEditor ge = new GroundworkEditor((GroundworkBean) db.getItem());
            loadTab.accept(resources.getString("tab.groundwork"), ge);
            // The listener captures the original bean, so removal matches the row that was opened,
            // whatever the editor holds at that point.
            ge.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                removeFromDiary(db.getItem());
            });
            // Single-row entries are redrawn by replacing their diary entry, so the cells rebind
            // to the saved values.
            ge.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> redrawInDiary(newValue));
            break;
        case HUSBANDRY:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: husbandry: {}", db);
            final HusbandryEditor he = new HusbandryEditor((HusbandryBean) db.getItem());
            loadTab.accept(resources.getString("tab.husbandry"), he);
            he.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                removeFromDiary(db.getItem());
            });
            he.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> redrawInDiary(newValue));
            break;
        case PURCHASE:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: purchase: {}", db);
            pb = (PurchaseBean) db.getItem();
            final PurchaseEditor pe = new PurchaseEditor(pb);
            loadTab.accept(resources.getString("tab.purchase"), pe);
            pe.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                removeFromDiary(db.getItem());
            });
            // A saved purchase may have gained, lost or changed items, so every item row of that
            // purchase is rebuilt from the saved bean.
            pe.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                // A null new value, for example when the property is reset, carries nothing to
                // redraw.
                if (newValue == null) {
                    return;
                }
                PurchaseBean oldPB = (PurchaseBean) db.getItem();
                LOGGER.debug("newval==pb: {}", newValue == oldPB);
                List<DiaryBean> toBin = new ArrayList<>();
                // Item rows are matched to the purchase with sameAs on their parent purchase, and
                // are collected first and removed afterwards so the list is not changed while it
                // is being iterated.
                for (DiaryBean cand : theDiary) {
                    if (cand.getItemType() == NotebookEntryType.PURCHASEITEM) {
                        if (((PurchaseItemBean) cand.getItem()).getPurchase().sameAs(oldPB)) {
                            toBin.add(cand);
                        }
                    }
                }
                // The purchase row is moved to the end before the new item rows are appended after
                // it, so the stable date sort keeps the purchase ahead of its items, which
                // buildIndexes needs to count the block.
                theDiary.removeAll(toBin);
                theDiary.remove(db);
                theDiary.add(db);
                try {
                    for (PurchaseItemBean pib : newValue.getPurchaseItem()) {
                        DiaryBean di = DiaryBean.from(pib);
                        theDiary.add(di);
                    }
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
                updateDiary();
            });
            break;
        // An item cannot be edited on its own; the editor opens on the whole purchase, so deleting
        // in it removes the purchase and all its item rows.
        case PURCHASEITEM:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: purchaseItem: {}", db);
            PurchaseItemBean pib = (PurchaseItemBean) db.getItem();
            pb = pib.getPurchase();
            final PurchaseEditor purchaseEditor = new PurchaseEditor(pb);
            loadTab.accept(resources.getString("tab.purchase"), purchaseEditor);
            purchaseEditor.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                removeFromDiary(pib.getPurchase());
            });
            purchaseEditor.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                if (newValue == null) {
                    return;
                }
                PurchaseBean oldPB = pib.getPurchase();
                LOGGER.debug("newval==pb: {}", newValue == oldPB);
                List<DiaryBean> toBin = new ArrayList<>();
                DiaryBean pbdb = null;
                // Here both the parent purchase row and its item rows are collected; pbdb keeps
                // the existing purchase row so it can be put back at the end, ahead of the
                // re-added items.
                for (DiaryBean cand : theDiary) {
                    if (cand.getItemType() == NotebookEntryType.PURCHASEITEM) {
                        if (((PurchaseItemBean) cand.getItem()).getPurchase().sameAs(oldPB)) {
                            toBin.add(cand);
                        }
                    } else if (cand.getItemType() == NotebookEntryType.PURCHASE) {
                        if (cand.getItem().sameAs(oldPB)) {
                            toBin.add(cand);
                            pbdb = cand;
                        }
                    }
                }
                theDiary.removeAll(toBin);
                // Putting the purchase row back before adding the items gives the same
                // purchase-first order as in the PURCHASE branch.
                theDiary.add(pbdb);
                try {
                    for (PurchaseItemBean pie : newValue.getPurchaseItem()) {
                        DiaryBean di = DiaryBean.from(pie);
                        theDiary.add(di);
                    }
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
                updateDiary();
            });
            break;
        case SALE:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: sale: {}", db);
            sb = (SaleBean) db.getItem();
            final SaleEditor se = new SaleEditor(sb);
            loadTab.accept(resources.getString("tab.sales"), se);
            se.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                removeFromDiary(db.getItem());
            });
            // Same rebuild as for purchases: old item rows are dropped, the sale row is moved to
            // the end and the saved items are appended after it.
            se.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction(Sale): changeListener: " +
                                "oldVal: {}, newVal: {}",
                        oldValue, newValue);
                if (newValue == null) {
                    return;
                }
                SaleBean oldSB = (SaleBean) db.getItem();
                List<DiaryBean> toBin = new ArrayList<>();
                for (DiaryBean cand : theDiary) {
                    if (cand.getItemType() == NotebookEntryType.SALEITEM) {
                        if (((SaleItemBean) cand.getItem()).getSale().sameAs(oldSB)) {
                            toBin.add(cand);
                        }
                    }
                }
                theDiary.removeAll(toBin);
                theDiary.remove(db);
                theDiary.add(db);
                LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction(Sale): changeListener: " +
                        "about to add SIs");
                try {
                    for (SaleItemBean sie : newValue.getSaleItem()) {
                        LOGGER.debug("adding SI: {}", sie);
                        DiaryBean di = DiaryBean.from(sie);
                        theDiary.add(di);
                    }
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
                updateDiary();
            });
            break;
        // Like a purchase item, a sale item opens the editor on its whole sale, and deleting there
        // removes the sale and all its item rows.
        case SALEITEM:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: saleItem: {}", db);
            sb = ((SaleItemBean) db.getItem()).getSale();
            final SaleItemBean sei = (SaleItemBean) db.getItem();
            final SaleEditor saleEditor = new SaleEditor(sb);
            loadTab.accept(resources.getString("tab.sales"), saleEditor);
            saleEditor.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> removeFromDiary(sei.getSale()));
            saleEditor.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> {
                LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction(Sale): changeListener: " +
                                "oldVal: {}, newVal: {}",
                        oldValue, newValue);
                if (newValue == null) {
                    return;
                }
                SaleBean oldSB = sei.getSale();
                List<DiaryBean> toBin = new ArrayList<>();
                DiaryBean sbdb = null;
                // Collects the parent sale row as well as its item rows, keeping the sale row in
                // sbdb so it can be re-added ahead of the items.
                for (DiaryBean cand : theDiary) {
                    if (cand.getItemType() == NotebookEntryType.SALEITEM) {
                        if (((SaleItemBean) cand.getItem()).getSale().sameAs(oldSB)) {
                            toBin.add(cand);
                        }
                    } else if (cand.getItemType() == NotebookEntryType.SALE) {
                        if (cand.getItem().sameAs(oldSB)) {
                            toBin.add(cand);
                            sbdb = cand;
                        }
                    }
                }
                theDiary.removeAll(toBin);
                theDiary.add(sbdb);
                LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction(Sale): changeListener: " +
                        "about to add SIs");
                try {
                    for (SaleItemBean sie : newValue.getSaleItem()) {
                        LOGGER.debug("adding SI: {}", sie);
                        DiaryBean di = DiaryBean.from(sie);
                        theDiary.add(di);
                    }
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
                updateDiary();
            });
            break;
        // The remaining single-row types follow the groundwork pattern: delete removes the row,
        // and save replaces it with a fresh diary entry.
        case AFFLICTIONEVENT:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: afflictionEvent: {}", db);
            final AfflictionEventEditor ae =
                    new AfflictionEventEditor((AfflictionEventBean) db.getItem());
            loadTab.accept(resources.getString("tab.affliction"), ae);
            ae.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> removeFromDiary(db.getItem()));
            ae.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> redrawInDiary(newValue));
            break;
        case WEATHER:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: weather: {}", db);
            final WeatherEditor we = new WeatherEditor((WeatherBean) db.getItem());
            loadTab.accept(resources.getString("tab.weather"), we);
            we.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> removeFromDiary(db.getItem()));
            we.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> redrawInDiary(newValue));
            break;
        case WILDLIFE:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: wildlife: {}", db);
            final WildlifeEditor wle = new WildlifeEditor((WildlifeBean) db.getItem());
            loadTab.accept(resources.getString("tab.wildlife"), wle);
            wle.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> removeFromDiary(db.getItem()));
            wle.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> redrawInDiary(newValue));
            break;
        case JOURNAL:
            LOGGER.debug("DiaryTabController: ctxmnuChangeOnAction: journal: {}", db);
            JournalEditor je = new JournalEditor((JournalBean) db.getItem());
            loadTab.accept(resources.getString("tab.journal"), je);
            je.deletedBeanProperty().addListener((
                    observable, oldValue, newValue) -> removeFromDiary(db.getItem()));
            je.newBeanProperty().addListener((
                    observable, oldValue, newValue) -> redrawInDiary(newValue));

            break;
        // Other types open nothing, but focus is still handed back to the table below.
        default:
            break;

        }

        // Deferred with runLater so the table asks for focus only after the current event and the
        // new tab have been handled.
        Platform.runLater(() -> diaryTable.requestFocus());

        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuDeleteOnAction(ActionEvent event) throws GNDBException {
        EntryMessage em = LOGGER.traceEntry("ctxmnuDeleteOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        final int selectedRow = diaryTable.getItems().indexOf(idb);
        if (idb == null) {
            return;
        }
        // Checks canDelete again here, since the toolbar button can be pressed without the context
        // menu having been opened.
        boolean can = idb.canDelete();
        if (!can) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        // NO is listed first among the buttons; any result other than YES, including closing the
        // dialog, leaves the data unchanged.
        final Alert alert = new Alert(CONFIRMATION,
                resources.getString("alert.confirmdelete"), NO, YES);
        final Optional<ButtonType> btnFromAlert = alert.showAndWait();
        LOGGER.debug("after delete dialog: result:{}, result.get:{}",
                btnFromAlert, btnFromAlert.orElse(null));
        if (btnFromAlert.isPresent() && (btnFromAlert.get() == YES)) {
            GroundworkBean gb;
            HusbandryBean hb;
            AfflictionEventBean aeb;
            WeatherBean webe;
            WildlifeBean wlbe;
            PurchaseBean pb;
            PurchaseItemBean pib;
            SaleBean sb;
            SaleItemBean sib;
            JournalBean jb;
            LOGGER.debug("after delete confirmed: bean type:{}", db.getItemType());
            // Each case casts to the bean's concrete type to call its delete; a type not listed
            // here is not deleted in the database but its row is still removed below.
            switch (db.getItemType()) {
            case GROUNDWORK:
                gb = (GroundworkBean) db.getItem();
                gb.delete();
                break;
            case HUSBANDRY:
                hb = (HusbandryBean) db.getItem();
                hb.delete();
                break;
            case AFFLICTIONEVENT:
                aeb = (AfflictionEventBean) db.getItem();
                aeb.delete();
                break;
            case WEATHER:
                webe = (WeatherBean) db.getItem();
                webe.delete();
                break;
            case PURCHASEITEM:
                pib = (PurchaseItemBean) db.getItem();
                pib.delete();
                break;
            case PURCHASE:
                pb = (PurchaseBean) db.getItem();
                pb.delete();
                break;
            case WILDLIFE:
                wlbe = (WildlifeBean) db.getItem();
                wlbe.delete();
                break;
            case SALEITEM:
                sib = (SaleItemBean) db.getItem();
                sib.delete();
                break;
            case SALE:
                sb = (SaleBean) db.getItem();
                sb.delete();
                break;
            case JOURNAL:
                jb = (JournalBean) db.getItem();
                jb.delete();
                break;
            default:
                break;
            }
            // Removal matches on the bean, so deleting a purchase or sale also removes its item
            // rows, while deleting a single item removes only that item's row.
            removeFromDiary(db.getItem());
            // The row index was taken before removal, so the view scrolls back to about where the
            // deleted row was.
            diaryTable.scrollTo(selectedRow);
        }
        LOGGER.traceExit(em);
    }

    /**
     * Removes a deleted entry's row, with the item rows of a purchase or sale, from the diary and
     * rebuilds the table.
     */
    private void removeFromDiary(final INotebookBean gone) {
        // A row goes if it is the removed bean, or if it is an item of a purchase or sale that is
        // the removed bean. For example, removing purchase P with items I1 and I2 drops P, I1 and
        // I2, while removing only I1 drops I1 alone.
        theDiary.removeIf(d -> d.getItem().sameAs(gone) ||
                d.getItem() instanceof PurchaseItemBean pi && pi.getPurchase().sameAs(gone) ||
                d.getItem() instanceof SaleItemBean si && si.getSale().sameAs(gone));
        updateDiary();
    }

    /**
     * Gives a saved entry a fresh row, so its cells show the stored values, and rebuilds the table
     * in date order.
     */
    private void redrawInDiary(final INotebookBean saved) {
        // Rows are matched with sameAs, and the matching row is replaced by a new DiaryBean built
        // from the saved bean; other rows stay as they are.
        theDiary.replaceAll(d -> d.getItem().sameAs(saved) ? DiaryBean.from(saved) : d);
        updateDiary();
    }

    @FXML
    private void ctxmnuAncestorsOnAction(ActionEvent event) throws GNDBException {
        EntryMessage em = LOGGER.traceEntry("ctxmnuAncestorsOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        boolean hasAncestor = idb.hasAncestor();
        if (!hasAncestor) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        // The ancestor tree is read before the tab is built; a database failure propagates out of
        // the handler.
        final StoryLineTree<INotebookBean> ancestors = db.getAncestors();
        final StoryLineTab hst = new StoryLineTab();
        loadTab.accept(resources.getString("tab.ancestors"), hst);
        // The storyline tab publishes new entries already as DiaryBean, so they are added to the
        // list as they are and the table is rebuilt.
        hst.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            LOGGER.debug("ctxmnuAncestorsOnAction(): newBean listener: newVal: {}", newValue);
            theDiary.add(newValue);
            updateDiary();
        });
        // The tree is handed over after the listener is attached, so entries the tab publishes
        // while loading the tree are not missed.
        hst.setHistory(ancestors);
        LOGGER.traceExit(em);
    }

    /**
     * Opens the whole storyline of the selected entry, from its oldest ancestor down, in a new
     * tab. Entries created from that tab are added to this diary.
     */
    @FXML
    private void ctxmnuTopHistoryOnAction(ActionEvent event) throws GNDBException {
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        final DiaryBean db = idb.getItem();
        // With an ancestor, the storyline starts from the root value of the ancestor tree; without
        // one, the entry itself is the top.
        final INotebookBean top = idb.hasAncestor() ? db.getAncestors().getValue() : db.getItem();
        final StoryLineTab hst = new StoryLineTab();
        loadTab.accept(resources.getString("tab.storyline"), hst);
        hst.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            theDiary.add(newValue);
            updateDiary();
        });
        // The tab shows everything below the chosen top, built through getDescendants.
        hst.setHistory(top.getDescendants());
    }

    @FXML
    private void ctxmnuDescendantsOnAction(ActionEvent event) throws GNDBException {
        EntryMessage em = LOGGER.traceEntry("ctxmnuDescendantsOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        boolean hasDescendant = idb.hasDescendant();
        if (!hasDescendant) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        final StoryLineTree<INotebookBean> children = db.getDescendants();
        final StoryLineTab hst = new StoryLineTab();
        loadTab.accept(resources.getString("tab.descendants"), hst);
        hst.newBeanProperty().addListener((
                observable, oldValue, newValue) -> {
            LOGGER.debug("ctxmnuDescendantsOnAction(): newBean listener: newVal: {}", newValue);
            theDiary.add(newValue);
            updateDiary();
        });
        hst.setHistory(children);
        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuDescendantHusbandryOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("ctxmnuDescendantHusbandryOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        // The same checks the context menu makes, repeated here so the handler refuses parents
        // that cannot carry a plant even if it is reached another way.
        switch (db.getItemType()) {
        case PURCHASEITEM:
            // A purchase item must be in a product category that is plant-like to be the parent of
            // a husbandry.
            if (!((PurchaseItemBean)db.getItem()).getProductCategory().isPlantLike()) {
                return;
            }
            break;
        case GROUNDWORK:
            if (!((GroundworkBean)db.getItem()).hasPlantSpecies()) {
                return;
            }
            break;
        case AFFLICTIONEVENT:
            if (!((AfflictionEventBean)db.getItem()).hasPlantSpecies()) {
                return;
            }
            break;
        case PURCHASE:
            return;
        default:
            break;
        }
        // The editor gets the parent bean, and the true flag selects the follow-on mode.
        final HusbandryEditor he = new HusbandryEditor(db.getItem(), true);
        loadTab.accept(resources.getString("tab.husbandry"), he);
        LOGGER.debug("ctxmnuDescendantHusbandryOnAction(): after pop-up");
        he.newBeanProperty().addListener(
                (observable, oldValue, newValue)
                    -> {
                LOGGER.debug(
                        "ctxmnuDescendantHusbandryOnAction(): newBean listener: " +
                        "newVal: {}", newValue);
                // The new row is added first; the ancestor link is then set before the table is
                // rebuilt, so the cells see the new history when they check hasAncestor.
                theDiary.add(DiaryBean.from(newValue));
                try {
                    // The parent type decides which setAncestor overload is called; for a parent
                    // type that is not listed, the row stays in the list but the table is not
                    // rebuilt here.
                    switch (db.getItemType()) {
                    case PURCHASEITEM:
                        newValue.setAncestor((PurchaseItemBean) db.getItem());
                        break;
                    case GROUNDWORK:
                        newValue.setAncestor((GroundworkBean) db.getItem());
                        break;
                    case HUSBANDRY:
                        newValue.setAncestor((HusbandryBean) db.getItem());
                        break;
                    case AFFLICTIONEVENT:
                        newValue.setAncestor((AfflictionEventBean) db.getItem());
                        break;
                    default:
                        LOGGER.debug("ctxmnuDescendantHusbandryOnAction(): illegal parent type: {}", 
                                db);
                        return;
                    }
                    updateDiary();
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
            });
        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuDescendantGroundworkOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("ctxmnuDescendantGroundworkOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        final GroundworkEditor ge = new GroundworkEditor(db.getItem(), true);
        loadTab.accept(resources.getString("tab.groundwork"), ge);
        LOGGER.debug("ctxmnuDescendantGroundworkOnAction(): after pop-up");
        ge.newBeanProperty().addListener(
                (observable, oldValue, newValue)
                    -> {
                LOGGER.debug(
                        "ctxmnuDescendantGroundworkOnAction(): newBean listener: " +
                        "newVal: {}", newValue);
                // Same order as for a new husbandry: add the row, link it to its parent, then
                // rebuild so the history shows.
                theDiary.add(DiaryBean.from(newValue));
                try {
                    switch (db.getItemType()) {
                    case PURCHASEITEM:
                        newValue.setAncestor((PurchaseItemBean) db.getItem());
                        break;
                    case GROUNDWORK:
                        newValue.setAncestor((GroundworkBean) db.getItem());
                        break;
                    case HUSBANDRY:
                        newValue.setAncestor((HusbandryBean) db.getItem());
                        break;
                    case AFFLICTIONEVENT:
                        newValue.setAncestor((AfflictionEventBean) db.getItem());
                        break;
                    default:
                        LOGGER.debug("ctxmnuDescendantGroundworkOnAction(): illegal parent type: {}", 
                                db);
                        return;
                    }
                    updateDiary();
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
            });
        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuDescendantAfflictionOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("ctxmnuDescendantAfflictionOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        final AfflictionEventEditor ae = new AfflictionEventEditor(db.getItem(), true);
        loadTab.accept(resources.getString("tab.affliction"), ae);
        LOGGER.debug("ctxmnuDescendantAfflictionOnAction(): after pop-up");
        ae.newBeanProperty().addListener(
                (observable, oldValue, newValue)
                    -> {
                LOGGER.debug(
                        "ctxmnuDescendantAfflictionOnAction(): newBean listener: " +
                        "newVal: {}", newValue);
                theDiary.add(DiaryBean.from(newValue));
                try {
                    switch (db.getItemType()) {
                    case PURCHASEITEM:
                        newValue.setAncestor((PurchaseItemBean) db.getItem());
                        break;
                    case GROUNDWORK:
                        newValue.setAncestor((GroundworkBean) db.getItem());
                        break;
                    case HUSBANDRY:
                        newValue.setAncestor((HusbandryBean) db.getItem());
                        break;
                    case AFFLICTIONEVENT:
                        newValue.setAncestor((AfflictionEventBean) db.getItem());
                        break;
                    default:
                        LOGGER.debug("ctxmnuDescendantAfflictionOnAction(): illegal parent type: {}", 
                                db);
                        return;
                    }
                    updateDiary();
                } catch (GNDBException e) {
                    PanicHandler.panic(e);
                }
            });
        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuDescendantSaleOnAction(ActionEvent event) {
        EntryMessage em = LOGGER.traceEntry("ctxmnuDescendantSaleOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        if (db.getItemType() == NotebookEntryType.PURCHASEITEM) {
            return;
        }
        switch (db.getItemType()) {
        case PURCHASE:
        case PURCHASEITEM:
            return;
        case GROUNDWORK:
            if (!((GroundworkBean)db.getItem()).hasPlantSpecies()) {
                return;
            }
            break;
        case AFFLICTIONEVENT:
            if (!((AfflictionEventBean)db.getItem()).hasPlantSpecies()) {
                return;
            }
            break;
        default:
            break;
        }
        // The editor is given the parent, so the sale it saves holds an item tied to that parent.
        final SaleEditor se = new SaleEditor(db.getItem(), true);
        loadTab.accept(resources.getString("tab.sales"), se);
        LOGGER.debug("ctxmnuDescendantSaleOnAction(): after pop-up");
        // Listens for the linked sale item rather than the sale; the sale and all of its items
        // come from that item's getSale().
        se.newLinkedItemBeanProperty().addListener(
                (observable, oldValue, newValue)
                -> {
                    LOGGER.debug(
                            "ctxmnuDescendantSaleOnAction(): newBean listener: " +
                                    "newVal: {}", newValue);
                    // The whole sale is added as its usual block of one sale row followed by its
                    // item rows, before the link is made.
                    SaleBean sb = newValue.getSale();
                    theDiary.add(DiaryBean.from(sb));
                    try {
                        for (SaleItemBean sib : sb.getSaleItem()) {
                            theDiary.add(DiaryBean.from(sib));
                        }
                    } catch (GNDBException e) {
                        PanicHandler.panic(e);
                    }
                    // Only the linked item gets the parent; a husbandry parent is allowed here
                    // even though the earlier type check did not name it.
                    try {
                        switch (db.getItemType()) {
                        case GROUNDWORK:
                            newValue.setAncestor((GroundworkBean) db.getItem());
                            break;
                        case HUSBANDRY:
                            newValue.setAncestor((HusbandryBean) db.getItem());
                            break;
                        case AFFLICTIONEVENT:
                            newValue.setAncestor((AfflictionEventBean) db.getItem());
                            break;
                        default:
                            LOGGER.debug("ctxmnuDescendantSaleOnAction(): illegal parent type: {}", 
                                    db);
                            return;
                        }
                        updateDiary();
                    } catch (GNDBException e) {
                        PanicHandler.panic(e);
                    }
                });
        LOGGER.traceExit(em);
    }

    @FXML
    private void ctxmnuDropLeafOnAction(ActionEvent event) throws GNDBException {
        EntryMessage em = LOGGER.traceEntry("ctxmnuDropLeafOnAction()");
        final IndexedDiaryBean idb = diaryTable.getSelectionModel().getSelectedItem();
        if (idb == null) {
            return;
        }
        final DiaryBean db = idb.getItem();
        if (db == null) {
            return;
        }
        if (db.getItemType() == NotebookEntryType.PURCHASEITEM) {
            return;
        }
        if (db.hasDescendant()) {
            return;
        }
        if (!db.hasAncestor()) {
            return;
        }
        // Only an explicit YES goes ahead; closing the dialog or answering NO changes nothing.
        final Alert alert = new Alert(CONFIRMATION,
                resources.getString("alert.confirmdropleaf"), NO, YES);
        final Optional<ButtonType> btnFromAlert = alert.showAndWait();
        LOGGER.debug("after dropleaf dialog: result:{}, result.get:{}",
                btnFromAlert, btnFromAlert.orElse(null));
        if (btnFromAlert.isPresent() && (btnFromAlert.get() == YES)) {
            LOGGER.debug("after delete confirmed: bean type:{}", db.getItemType());
            // Each type drops its own link through its dropLeaf; purchases never get this far,
            // because the menu and the guards above exclude them.
            switch (db.getItemType()) {
            case GROUNDWORK:
                ((GroundworkBean) db.getItem()).dropLeaf();
                break;
            case HUSBANDRY:
                ((HusbandryBean) db.getItem()).dropLeaf();
                break;
            case AFFLICTIONEVENT:
                ((AfflictionEventBean) db.getItem()).dropLeaf();
                break;
            case SALEITEM:
                ((SaleItemBean) db.getItem()).dropLeaf();
                break;
            default:
                LOGGER.debug("ctxmnuDropLeafOnAction(): illegal parent type: {}", 
                        db);
                return;
            }
            // The rows stay the same, but the table is rebuilt so the cells are redrawn and pick
            // up the changed links.
            updateDiary();
        }
        LOGGER.traceExit(em);
    }

    /**
     * Takes the caller's list as the working diary without copying it, builds the table, selects
     * the first row so Change and Delete have a target, and then puts focus on the table.
     */
    public void setDiary(List<DiaryBean> di) {
        theDiary = di;
        updateDiary();
        diaryTable.getSelectionModel().selectFirst();
        Platform.runLater(() -> diaryTable.requestFocus());
    }

    /**
     * The one place where the table contents are refreshed: the working list is sorted and
     * indexed, then its rows replace every row of the table at once.
     */
    private void updateDiary() {
        ObservableList<IndexedDiaryBean> indexed = buildIndexes(theDiary);
        diaryTable.getItems().setAll(indexed);
    }

    @Override
    public void setLoadSplit(final Consumer<Node> o) {
        this.loadSplit = o;

    }

    @Override
    public void setClearSplit(final Consumer<Node> o) {
        this.clearSplit = o;

    }

    /**
     * Called by the handlers with a localised tab title and the editor or storyline node to show.
     */
    @Override
    public void setLoadTab(final BiConsumer<String, Node> o) {
        this.loadTab = o;

    }

    @Override
    public void setClearTab(final Consumer<Node> o) {
        this.clearTab = o;

    }

    /**
     * Sorts the diary in place by date and wraps each entry with its position within its date, and
     * within the purchase or sale block it belongs to. For example, a day holding purchase P with
     * two items gives dateSpan 3, and P, item 1 and item 2 get purchase positions 0, 1 and 2 with
     * purchaseSpan 3.
     */
    private ObservableList<IndexedDiaryBean> buildIndexes(final List<DiaryBean> di) {

        LOGGER.traceEntry("buildIndexes(): theDiary: {}", di);
        final ObservableList<IndexedDiaryBean> theIndex = FXCollections.observableArrayList();
        // List.sort is stable, so entries on the same date keep their list order; the change
        // handlers rely on this by appending each purchase or sale row before its item rows.
        di.sort(Comparator.comparing(DiaryBean::getDate));
        // Counts the rows on each date; a date's count becomes the span given to every row on that
        // date.
        final Map<LocalDate, Long> dateCounts = new TreeMap<>(
                di.stream().collect(Collectors.groupingBy(DiaryBean::getDate, Collectors.counting())));
        // A block's size is one purchase row plus its item rows, grouped by the purchase's key;
        // being a TreeMap, the keys must be mutually comparable.
        final Map<Object, Long> purchaseCounts = new TreeMap<>();
        purchaseCounts.putAll(di.stream().filter((b) -> (b.getItemType() == NotebookEntryType.PURCHASE ||
                b.getItemType() == NotebookEntryType.PURCHASEITEM)).collect(Collectors.groupingBy(
                        (b) -> b.getItemType() == NotebookEntryType.PURCHASE ? b.getKey() :
                                ((PurchaseItemBean) b.getItem()).getPurchase().getKey(),
                        Collectors.counting())));
        // Sale blocks are counted the same way, with sale items grouped under their sale's key.
        final Map<Object, Long> saleCounts = new TreeMap<>();
        saleCounts.putAll(di.stream().filter((b) -> (b.getItemType() == NotebookEntryType.SALE ||
                b.getItemType() == NotebookEntryType.SALEITEM)).collect(Collectors.groupingBy(
                        (b) -> b.getItemType() == NotebookEntryType.SALE ? b.getKey() :
                                ((SaleItemBean) b.getItem()).getSale().getKey(),
                        Collectors.counting())));

        // dateIndex starts at -1 so that the first date becomes group 0; spans start at 1, which
        // setCellStyles reads as no block.
        int dateIndex = -1;
        int inDateIndex = 0;
        int purchaseSpan = 1;
        int inPurchaseIndex = 0;
        int saleSpan = 1;
        int inSaleIndex = 0;
        // LocalDate.MIN is earlier than any real date, so the first entry always opens a new date
        // group.
        LocalDate dateRef = LocalDate.MIN;
        for (DiaryBean bean : di) {
            // A new date resets the position within the date and closes any purchase or sale
            // block; since the list is sorted, isAfter is the same as a change of date.
            if (bean.getDate().isAfter(dateRef)) {
                ++dateIndex;
                inDateIndex = 0;
                dateRef = bean.getDate();
                inPurchaseIndex = 0;
                purchaseSpan = 1;
                inSaleIndex = 0;
                saleSpan = 1;
            }
            // Each row gets the size of its date group; for example, three entries on one date
            // each get 3, with inDateIndex 0, 1 and 2.
            final int spanCount = dateCounts.get(dateRef).intValue();
            // A purchase row opens its block at position 0, with a span equal to its row count,
            // for example 3 for a purchase with two items.
            if (bean.getItemType() == NotebookEntryType.PURCHASE) {
                LOGGER.debug("Purchase: {}", bean.getItem());
                inPurchaseIndex = 0;
                purchaseSpan = purchaseCounts.get(bean.getKey()).intValue();
            }
            // Each following item moves one step into the block, so the items of that purchase
            // take positions 1, 2 and so on.
            if (bean.getItemType() == NotebookEntryType.PURCHASEITEM) {
                LOGGER.debug("PurchaseItem: {}", bean.getItem());
                inPurchaseIndex += 1;
            }
            // A sale row also resets the purchase values, so it is not drawn as part of a purchase
            // block that came before it on the same date.
            if (bean.getItemType() == NotebookEntryType.SALE) {
                LOGGER.debug("Sale: {}", bean.getItem());
                inPurchaseIndex = 0;
                purchaseSpan = 1;
                inSaleIndex = 0;
                saleSpan = saleCounts.get(bean.getKey()).intValue();
            }
            if (bean.getItemType() == NotebookEntryType.SALEITEM) {
                LOGGER.debug("SaleItem: {}", bean.getItem());
                inSaleIndex++;
            }
            // inDateIndex is passed before it is incremented, so the first row of each date gets
            // 0.
            final IndexedDiaryBean indexedBean =
                    new IndexedDiaryBean(bean, dateIndex, spanCount, inDateIndex++,
                            purchaseSpan, inPurchaseIndex,
                            saleSpan, inSaleIndex);
            LOGGER.debug("adding index: {}", indexedBean);
            theIndex.add(indexedBean);
        }
        LOGGER.debug("theIndex: {}", theIndex);
        return theIndex;
    }

    /**
     * Makes a fixed 20 by 20 icon by using the path as the region's shape; the background colour
     * fills the shape, so the colour string must be a valid CSS colour.
     */
    private Region makeIcon(SVGPath path, String colour) {
        Region gfx = new Region();
        gfx.setShape(path);
        gfx.setMinSize(20, 20);
        gfx.setMaxSize(20, 20);
        gfx.setPrefSize(20, 20);
        gfx.setStyle("-fx-background-color: " + colour + ";");
        return gfx;
    }

    /**
     * Sets a cell's CSS classes from its row's grouping positions: shading that alternates by date
     * group, block edges on the date and main-title columns, and a money style for totals.
     */
    private void setCellStyles(TableCell<IndexedDiaryBean, IndexedDiaryBean> cell, IndexedDiaryBean item) {
        // Cells are reused for other rows, so every earlier notebook-diary class is removed first;
        // otherwise the classes of past rows would build up.
        cell.getStyleClass().removeIf(s -> s.startsWith("notebook-diary"));
        // Shading alternates by date group, not by row, so all rows of one date share a shade; the
        // first date, with index 0, is even.
        if (item.dateIndex() % 2 == 0) {
            cell.getStyleClass().add("notebook-diary-evencell");
        } else {
            cell.getStyleClass().add("notebook-diary-oddcell");
        }
        // Only groups of more than one row get edge styles; with a span of 3, positions 0, 1 and 2
        // become top, mid and bottom, while a single-row date gets none.
        if (cell.getTableColumn() == diaryColDate) {
            if (item.dateSpan() > 1) {
                if (item.inDateIndex() == 0) {
                    cell.getStyleClass().add("notebook-diary-topcell");
                } else if (item.inDateIndex() >= item.dateSpan() - 1) {
                    cell.getStyleClass().add("notebook-diary-bottomcell");
                } else {
                    cell.getStyleClass().add("notebook-diary-midcell");
                }
            }
        }
        // Purchase and sale rows show a money amount in the variety column, which gets its own
        // style.
        if (cell.getTableColumn() == colVariety) {
            if (item.getItem().getItemType() == NotebookEntryType.PURCHASE ||
                    item.getItem().getItemType() == NotebookEntryType.SALE) {
                cell.getStyleClass().add("notebook-diary-moneycell");
            }
        }
        // A purchase block and a sale block are checked on their own; a row whose spans are both 1
        // gets no edge class in this column.
        if (cell.getTableColumn() == colMainTitle) {
            if (item.purchaseSpan() > 1) {
                if (item.inPurchaseIndex() == 0) {
                    cell.getStyleClass().add("notebook-diary-topcell");
                } else if (item.inPurchaseIndex() >= item.purchaseSpan() - 1) {
                    cell.getStyleClass().add("notebook-diary-bottomcell");
                } else {
                    cell.getStyleClass().add("notebook-diary-midcell");
                }
            }
            if (item.saleSpan() > 1) {
                if (item.inSaleIndex() == 0) {
                    cell.getStyleClass().add("notebook-diary-topcell");
                } else if (item.inSaleIndex() >= item.saleSpan() - 1) {
                    cell.getStyleClass().add("notebook-diary-bottomcell");
                } else {
                    cell.getStyleClass().add("notebook-diary-midcell");
                }
            }
        }
    }

    /**
     * Shows a date only on the first row of its date group, and lets that row's date be changed
     * with a DatePicker.
     */
    private class DateTableCell extends TableCell<IndexedDiaryBean, IndexedDiaryBean> {

        @Override
        protected void updateItem(IndexedDiaryBean item, boolean empty) {
            super.updateItem(item, empty);

            // An empty cell clears its text and graphic, and drops its block styles so a cell
            // reused from a grouped row shows no leftover edges.
            if ((item == null) || empty) {
                setText(null);
                setGraphic(null);
                // an emptied cell drops the block styles of the row it showed
                getStyleClass().removeIf(s -> s.startsWith("notebook-diary"));
            } else {
                updateViewMode();
            }
        }

        /**
         * Redraws on entering and leaving edit mode, because updateViewMode chooses between the
         * picker and the text by isEditing().
         */
        @Override
        public void startEdit() {
            super.startEdit();
            updateViewMode();
        }

        @Override
        public void cancelEdit() {
            super.cancelEdit();
            updateViewMode();
        }

        /**
         * Clears the cell, then draws either the editing picker or the plain date, and restyles
         * the cell for its row.
         */
        private void updateViewMode() {
            setGraphic(null);
            setText(null);
            if (getItem() == null) {
                return;
            }
            // Only the first row of a date group can be edited, since the later rows of the group
            // show no date.
            setEditable(getItem().inDateIndex() <= 0);
            setCellStyles(this, getItem());
            if (isEditing()) {
                final VBox box = new VBox();
                var date = getItem().diaryBean().getDate();
                DatePicker datePicker = new DatePicker(date);
                // Picking a date writes it to the entry, commits the edit and rebuilds the table,
                // because the entry may move to another date group and the positions must be
                // worked out again.
                datePicker.setOnAction(e -> {
                    getItem().diaryBean().setDate(datePicker.getValue());
                    DateTableCell.this.commitEdit(getItem());
                    // the row may now belong to another date group
                    updateDiary();
                });
                box.getChildren().add(datePicker);
                setGraphic(box);
            } else {
                // The date is formatted in the short style of the default locale, and only on the
                // group's first row, so each date appears once.
                if (getItem().inDateIndex() == 0) {
                    setText(getItem().diaryBean().getDate()
                            .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
                }
            }
        }

    }

    /**
     * Shows the main title, subtitle, variety or detail text of a row according to its column, and
     * builds a type-specific inline editor when editing is allowed for that column and entry type.
     */
    private class TextTableCell extends TableCell<IndexedDiaryBean, IndexedDiaryBean> {

        /**
         * The text binding for this cell's column, picked again on each redraw because the cell
         * may now show another row.
         */
        StringBinding thisFieldAsText;

        /**
         * Each combo editor starts from the property's current value, writes the choice back into
         * the property and commits the row; the mandatory flag is set on the lookup-list combos
         * such as this one.
         */
        Function<ObjectProperty<AfflictionBean>, Control> afflictionEditor =
                (property) -> {
                    AfflictionCombo ac = new AfflictionCombo(property.get());
                    ac.setEditable(true);
                    ac.setMandatory(true);
                    ac.setOnAction(e -> {
                        property.set(ac.getSelectionModel().getSelectedItem());
                        commitEdit(getItem());
                    });
                    return ac;
                };

        Function<ObjectProperty<GroundworkActivityBean>, Control> groundworkActivityEditor =
                (property) -> {
                    GroundworkActivityCombo ac = new GroundworkActivityCombo(
                            property.get());
                    ac.setEditable(true);
                    ac.setMandatory(true);
                    ac.setOnAction(e -> {
                        property.set(ac.getSelectionModel().getSelectedItem());
                        commitEdit(getItem());
                    });
                    return ac;
                };

        Function<ObjectProperty<HusbandryClassBean>, Control> husbandryClassEditor =
                (property) -> {
                    HusbandryClassCombo hc = new HusbandryClassCombo(
                            property.get());
                    hc.setEditable(true);
                    hc.setMandatory(true);
                    hc.setOnAction(e -> {
                        property.set(hc.getSelectionModel().getSelectedItem());
                        commitEdit(getItem());
                    });
                    return hc;
                };

        Function<ObjectProperty<WeatherConditionBean>, Control> weatherConditionEditor =
                (property) -> {
                    WeatherConditionCombo wc = new WeatherConditionCombo(
                            property.get());
                    wc.setEditable(true);
                    wc.setMandatory(true);
                    wc.setOnAction(e -> {
                        property.set(wc.getSelectionModel().getSelectedItem());
                        commitEdit(getItem());
                    });
                    return wc;
                };

        Function<ObjectProperty<WildlifeSpeciesBean>, Control> wildlifeSpeciesEditor =
                (property) -> {
                    WildlifeSpeciesCombo wsc = new WildlifeSpeciesCombo(
                            property.get());
                    wsc.setEditable(true);
                    wsc.setMandatory(true);
                    wsc.setOnAction(e -> {
                        property.set(wsc.getSelectionModel().getSelectedItem());
                        commitEdit(getItem());
                    });
                    return wsc;
                };

        /**
         * Allows a null property and then starts empty; it commits first and sets the species
         * after, unlike the other combos.
         */
        Function<ObjectProperty<PlantSpeciesBean>, Control> plantSpeciesEditor =
                (property) -> {
                    PlantSpeciesCombo sc = new PlantSpeciesCombo((property == null ? null :
                            property.get()));
                    sc.setEditable(true);
                    sc.setOnAction(e -> {
                        commitEdit(getItem());
                        property.set(sc.getSelectionModel().getSelectedItem());
                    });
                    return sc;
                };

        /**
         * A variety list depends on the species, so with no species only an empty label is shown
         * instead of a combo.
         */
        BiFunction<ObjectProperty<PlantSpeciesBean>, ObjectProperty<PlantVarietyBean>, Control> plantVarietyEditor =
                (speciesProperty, varietyProperty) -> {
                    if (speciesProperty.get() == null) {
                        return new Label();
                    } else {
                        PlantVarietyCombo vc = new PlantVarietyCombo(
                                speciesProperty.get(),
                                varietyProperty.get());
                        vc.setEditable(true);
                        vc.setOnAction(e -> {
                            commitEdit(getItem());
                            varietyProperty.set(vc.getSelectionModel().getSelectedItem());
                        });
                        return vc;
                    }
                };

        /**
         * Allows a null property, like the species editor, and also commits before setting the new
         * location.
         */
        Function<ObjectProperty<LocationBean>, Control> locationEditor =
                (property) -> {
                    LocationCombo lc = new LocationCombo((property == null ? null :
                            property.get()));
                    lc.setEditable(true);
                    lc.setOnAction(e -> {
                        commitEdit(getItem());
                        property.set(lc.getSelectionModel().getSelectedItem());
                    });
                    return lc;
                };

        /**
         * Starts from the amount's toString and parses the typed text back with SimpleMoney.parse
         * when Enter is pressed.
         */
        Function<Property<SimpleMoney>, Control> moneyEditor =
                (property) -> {
                    TextField tf = new TextField(property.getValue().toString());
                    tf.setOnAction(e -> {
                        property.setValue(SimpleMoney.parse(tf.getText()));
                        commitEdit(getItem());
                    });
                    return tf;
                };

        /**
         * Edits a plain string property; the value is written when Enter is pressed.
         */
        Function<Property<String>, Control> freeTextEditor =
                (property) -> {
                    TextField ft = new TextField(property.getValue());
                    ft.setOnAction(e -> {
                        property.setValue(ft.getText());
                        commitEdit(getItem());
                    });
                    return ft;
                };

        /**
         * Used where the property holds a SimpleStringProperty, so the text is written into that
         * inner property rather than replacing it.
         */
        Function<ObjectProperty<SimpleStringProperty>, Control> nestedTextEditor =
                (property) -> {
                    TextField ft = new TextField(property.getValue().getValue());
                    ft.setOnAction(e -> {
                        property.getValue().setValue(ft.getText());
                        commitEdit(getItem());
                    });
                    return ft;
                };

        /**
         * A blank label used for fields that cannot be edited inline.
         */
        Supplier<Control> nullTextEditor = Label::new;

        @Override
        protected void updateItem(IndexedDiaryBean item, boolean empty) {
            super.updateItem(item, empty);

            if ((item == null) || empty) {
                setText(null);
                setGraphic(null);
                // an emptied cell drops the block styles of the row it showed
                getStyleClass().removeIf(s -> s.startsWith("notebook-diary"));
            } else {
                updateViewMode();
            }
        }

        @Override
        public void startEdit() {
            super.startEdit();
            updateViewMode();
        }

        @Override
        public void cancelEdit() {
            super.cancelEdit();
            updateViewMode();
        }

        /**
         * Rebuilds the cell for its row: it picks the column's text binding, decides whether this
         * column may be edited for this entry type, and then shows either the editor or a label
         * bound to the text.
         */
        private void updateViewMode() {
            setGraphic(null);
            setText(null);
            if (getItem() == null) {
                return;
            }
            setCellStyles(this, getItem());
            // Only the four text columns use this cell, so one of these branches always sets the
            // binding.
            if (this.getTableColumn() == colMainTitle) {
                thisFieldAsText = getItem().diaryBean().getMainTitleText();
            } else if (this.getTableColumn() == colSubTitle) {
                thisFieldAsText = getItem().diaryBean().getSubTitleText();
            } else if (this.getTableColumn() == colVariety) {
                thisFieldAsText = getItem().diaryBean().getVarietyText();
            } else if (this.getTableColumn() == colDetail) {
                thisFieldAsText = getItem().diaryBean().getDetailText();
            }
            // An entry with any ancestor or descendant has its plant fields locked, since those
            // fields tie it to its storyline; if the lookup fails the error is logged and the
            // entry is treated as having no history.
            boolean hist = false;
            try {
                LOGGER.debug("TextTableCell: updateViewMode(): check for history");
                hist = getItem().hasAncestor() || getItem().hasDescendant();
            } catch (GNDBException e) {
                LOGGER.throwing(e);
            }

            // Editing is allowed unless the rules below forbid it. For example, a groundwork row
            // with a parent cannot have its subtitle or variety edited, but its main title and
            // detail still can.
            boolean edit = true;
            switch (getItem().beanType()) {
            case HUSBANDRY:
                if (this.getTableColumn() == colSubTitle
                        || this.getTableColumn() == colVariety) {
                    HusbandryBean hb = (HusbandryBean) getItem().getItem().getItem();
                    try {
                        // A husbandry's plant fields can be edited only when it has no history and
                        // no watch-for entries.
                        edit = !hist && !hb.hasWatchFor();
                    } catch (GNDBException e) {
                        LOGGER.throwing(e);
                    }
                }
                break;
            // A purchase's main title and subtitle are never edited inline; its total in the
            // variety column stays editable.
            case PURCHASE:
                if (this.getTableColumn() == colMainTitle
                        || this.getTableColumn() == colSubTitle) {
                    edit = false;
                }
                break;
            case PURCHASEITEM:
                if (this.getTableColumn() == colSubTitle ||
                        this.getTableColumn() == colVariety ||
                        this.getTableColumn() == colDetail) {
                    edit = false;
                }
                break;
            case SALE:
                if (this.getTableColumn() == colSubTitle) {
                    edit = false;
                }
                break;
            case SALEITEM:
            case GROUNDWORK:
            case AFFLICTIONEVENT:
                if (this.getTableColumn() == colSubTitle ||
                        this.getTableColumn() == colVariety) {
                    edit = !hist;
                }
                break;
            default:
                break;
            }
            // The graphic is always a VBox holding either one editor or one label.
            VBox box = new VBox();
            if (isEditing() && edit) {

                // The editor is chosen by entry type and then by column; the casts rely on each
                // bean type returning properties of these value types for these columns.
                switch (getItem().getItem().getItemType()) {
                case HUSBANDRY:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(husbandryClassEditor.apply(
                                getItem().getItem().mainTitleProperty()));
                    } else if (this.getTableColumn() == colSubTitle) {
                        // Shows the subtitle as read-only text when the entry has history.
                        if (hist) {
                            Label title = new Label();
                            title.textProperty().bind(thisFieldAsText);
                            box.getChildren().add(title);
                        } else {
                            box.getChildren().add(plantSpeciesEditor.apply((
                                    ObjectProperty<PlantSpeciesBean>) getItem()
                                    .getItem().subTitleProperty()));
                        }
                    } else if (this.getTableColumn() == colVariety) {
                        // The variety editor reads the species from the same row, so the varieties
                        // it offers follow the species already chosen.
                        box.getChildren().add(plantVarietyEditor.apply((
                                ObjectProperty<PlantSpeciesBean>) getItem().getItem()
                                .subTitleProperty(),
                                (ObjectProperty<PlantVarietyBean>) getItem().getItem()
                                        .varietyProperty()));
                    } else if (this.getTableColumn() == colDetail) {
                        box.getChildren().add(locationEditor.apply((
                                ObjectProperty<LocationBean>) getItem().getItem()
                                .detailProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                case PURCHASE:
                    if (this.getTableColumn() == colMainTitle) {
                        break;
                    } else if (this.getTableColumn() == colVariety) {
                        // A purchase's variety column holds its money amount, edited as text.
                        box.getChildren().add(moneyEditor.apply(getItem().getItem()
                                .varietyProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                // Purchase items have no inline editors; they are changed in the purchase editor.
                case PURCHASEITEM:
                    box.getChildren().add(nullTextEditor.get());
                    break;
                case SALE:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(nestedTextEditor.apply(getItem().getItem()
                                .mainTitleProperty()));
                    } else if (this.getTableColumn() == colVariety) {
                        box.getChildren().add(moneyEditor.apply(getItem().getItem()
                                .varietyProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                case SALEITEM:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(nullTextEditor.get());
                    } else if (this.getTableColumn() == colSubTitle) {
                        box.getChildren().add(plantSpeciesEditor.apply((
                                ObjectProperty<PlantSpeciesBean>) getItem().getItem()
                                .subTitleProperty()));
                    } else if (this.getTableColumn() == colVariety) {
                        box.getChildren().add(plantVarietyEditor.apply((
                                ObjectProperty<PlantSpeciesBean>) getItem().getItem()
                                .subTitleProperty(),
                                (ObjectProperty<PlantVarietyBean>) getItem().getItem()
                                        .varietyProperty()));
                    } else if (this.getTableColumn() == colDetail) {
                        // A sale item's detail column holds its money amount.
                        box.getChildren().add(moneyEditor.apply((
                                ObjectProperty<SimpleMoney>) getItem().getItem()
                                .detailProperty()));
                    }
                    break;
                case GROUNDWORK:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(groundworkActivityEditor.apply(getItem().getItem()
                                .mainTitleProperty()));
                    } else if (this.getTableColumn() == colSubTitle) {
                        box.getChildren().add(plantSpeciesEditor.apply((
                                ObjectProperty<PlantSpeciesBean>) getItem().getItem()
                                .subTitleProperty()));
                    } else if (this.getTableColumn() == colVariety) {
                        box.getChildren().add(plantVarietyEditor.apply((
                                ObjectProperty<PlantSpeciesBean>) getItem().getItem()
                                .subTitleProperty(),
                                (ObjectProperty<PlantVarietyBean>) getItem().getItem()
                                        .varietyProperty()));
                    } else if (this.getTableColumn() == colDetail) {
                        box.getChildren().add(locationEditor.apply((
                                ObjectProperty<LocationBean>) getItem().getItem()
                                .detailProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                case AFFLICTIONEVENT:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(afflictionEditor.apply(getItem().getItem()
                                .mainTitleProperty()));
                    } else if (this.getTableColumn() == colSubTitle) {
                        if (hist) {
                            Label title = new Label();
                            title.textProperty().bind(thisFieldAsText);
                            box.getChildren().add(title);
                        } else {
                            box.getChildren().add(plantSpeciesEditor.apply((
                                    ObjectProperty<PlantSpeciesBean>) getItem()
                                    .getItem().subTitleProperty()));
                        }
                    } else if (this.getTableColumn() == colVariety) {
                        box.getChildren().add(plantVarietyEditor.apply((
                                ObjectProperty<PlantSpeciesBean>) getItem().getItem()
                                .subTitleProperty(),
                                (ObjectProperty<PlantVarietyBean>) getItem().getItem()
                                        .varietyProperty()));
                    } else if (this.getTableColumn() == colDetail) {
                        box.getChildren().add(locationEditor.apply((
                                ObjectProperty<LocationBean>) getItem().getItem()
                                .detailProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                case WEATHER:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(weatherConditionEditor.apply(getItem().getItem()
                                .mainTitleProperty()));
                    } else if (this.getTableColumn() == colSubTitle) {
                        // Weather and wildlife subtitles are free text rather than lookups.
                        box.getChildren().add(freeTextEditor.apply(getItem().getItem()
                                .subTitleProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                case WILDLIFE:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(wildlifeSpeciesEditor.apply(getItem().getItem()
                                .mainTitleProperty()));
                    } else if (this.getTableColumn() == colSubTitle) {
                        box.getChildren().add(freeTextEditor.apply(getItem().getItem()
                                .subTitleProperty()));
                    } else if (this.getTableColumn() == colDetail) {
                        box.getChildren().add(locationEditor.apply((
                                ObjectProperty<LocationBean>) getItem().getItem()
                                .detailProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                case JOURNAL:
                    if (this.getTableColumn() == colMainTitle) {
                        box.getChildren().add(nestedTextEditor.apply(getItem().getItem()
                                .mainTitleProperty()));
                    } else if (this.getTableColumn() == colSubTitle) {
                        box.getChildren().add(freeTextEditor.apply(getItem().getItem()
                                .subTitleProperty()));
                    } else {
                        box.getChildren().add(nullTextEditor.get());
                    }
                    break;
                default:
                    break;
                }
            } else {
                if (getItem() != null) {
                    Label title = new Label();
                    // Binding rather than setting the text lets the label follow later changes to
                    // the bean.
                    title.textProperty().bind(thisFieldAsText);
                    // Only the main-title column carries the type icon; afflictions are drawn in
                    // red and the other types in black.
                    if (this.getTableColumn() == colMainTitle) {
                        if (getItem().getItem().getItemType() == NotebookEntryType.WEATHER) {
                            title.setGraphic(makeIcon(weatherGraphic, "black"));
                        } else if (getItem().getItem().getItemType()
                                == NotebookEntryType.HUSBANDRY) {
                            title.setGraphic(makeIcon(husbandryGraphic, "black"));
                        } else if (getItem().getItem().getItemType()
                                == NotebookEntryType.AFFLICTIONEVENT) {
                            title.setGraphic(makeIcon(afflictionGraphic, "red"));
                        } else if (getItem().getItem().getItemType()
                                == NotebookEntryType.PURCHASE) {
                            title.setGraphic(makeIcon(purchaseGraphic, "black"));
                        } else if (getItem().getItem().getItemType()
                                == NotebookEntryType.SALE) {
                            title.setGraphic(makeIcon(saleGraphic, "black"));
                        } else if (getItem().getItem().getItemType()
                                == NotebookEntryType.WILDLIFE) {
                            title.setGraphic(makeIcon(wildlifeGraphic, "black"));
                        } else if (getItem().getItem().getItemType()
                                == NotebookEntryType.GROUNDWORK) {
                            title.setGraphic(makeIcon(groundworkGraphic, "black"));
                        } else if (getItem().getItem().getItemType()
                                == NotebookEntryType.JOURNAL) {
                            title.setGraphic(makeIcon(journalGraphic, "black"));
                        }
                    }
                    box.getChildren().add(title);
                }
            }
            // The box is set as the graphic even when it is empty.
            setGraphic(box);
        }
    }

    /**
     * Shows and edits an entry's comments through one CommentCellImpl per cell, which is pointed
     * at the current row's notebook item each time.
     */
    private class CommentTableCell extends TableCell<IndexedDiaryBean, IndexedDiaryBean> {

        /**
         * Built once per cell and reused for every row the cell shows as the table scrolls.
         */
        private final CommentCellImpl commentCell =
                new CommentCellImpl(resources);
        /**
         * The height before editing, so cancelEdit can bring the cell back to it.
         */
        private double cellHeight;

        @Override
        protected void updateItem(IndexedDiaryBean item, boolean empty) {
            LOGGER.traceEntry("CommentTableCell: updateItem(): item: {}", item);
            super.updateItem(item, empty);

            if ((item == null) || empty) {
                setText(null);
                setGraphic(null);
                // an emptied cell drops the block styles of the row it showed
                getStyleClass().removeIf(s -> s.startsWith("notebook-diary"));
            } else {
                setCellStyles(this, getItem());
                // Read before the comment view is rebuilt, so it is the height the row had before.
                cellHeight = getHeight();
                LOGGER.debug("DiaryTab: CommentTableCell(): setParent: {}",
                        item.getItem().getItem());
                // The parent must be set before the comments are drawn, so that edits are tied to
                // this row's notebook item and not to a row the cell showed before.
                commentCell.setParent(item.getItem().getItem());
                LOGGER.debug("DiaryTab: CommentTableCell(): getCommentst: {}",
                        item.getItem().getItem().getComments());
                commentCell.updateViewMode(this, item.getItem().getComments());
            }
        }

        @Override
        public void startEdit() {
            super.startEdit();
            // Remembers the height before the editor is shown, and points the helper at the
            // current row in case the cell was reused since updateItem.
            cellHeight = getHeight();
            commentCell.setParent(getItem().getItem().getItem());
            commentCell.updateViewMode(this, getItem().getItem().getComments());
        }

        @Override
        public void cancelEdit() {
            super.cancelEdit();
            // Redraws the comments in view mode and restores the height taken before editing.
            commentCell.updateViewMode(this, getItem().getItem().getComments());
            this.setPrefHeight(cellHeight);
        }
    }
}
