/*
 * Lets the user choose a date range and, for each diary category, which items to include, then
 * builds a DiaryBeanLister query and shows its result in a new diary tab. The pane loads its own
 * FXML with itself as both root and controller. During initialize each category's items are
 * fetched and given a boolean flag held in a map, and those flags are folded into "all on" and
 * "all off" bindings that keep the select-all and clear-all toggles in step and disable Fetch
 * while every tracked category is cleared. Plants use a check-box tree whose state drives their
 * toggles, and locations use a tree table whose flags cascade to sub-locations. The fetch handler
 * reads the toggles first and reads the flags only for a partial selection, while the add buttons
 * open editor tabs through callbacks set by the INotebookLoadable setters.
 */
package uk.co.ixvotro;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.control.cell.TextFieldTreeTableCell;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.fxbean.AfflictionBean;
import uk.co.ixvotro.fxbean.GroundworkActivityBean;
import uk.co.ixvotro.fxbean.HusbandryClassBean;
import uk.co.ixvotro.fxbean.LocationBean;
import uk.co.ixvotro.fxbean.ProductBrandBean;
import uk.co.ixvotro.fxbean.ProductCategoryBean;
import uk.co.ixvotro.fxbean.RetailerBean;
import uk.co.ixvotro.fxbean.WeatherConditionBean;
import uk.co.ixvotro.fxbean.WildlifeSpeciesBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.IPlantSpecies;

/**
 * One instance holds all selector state: per-category item lists fetched once at load time, a map
 * from each item to its own selection flag, and the On/Off bindings derived from those flags. The
 * lists, maps and bindings are filled only while the constructor runs initialize, so every handler
 * below expects that to have finished.
 */
final class DiarySelector extends AnchorPane implements INotebookLoadable {
        private static final Logger LOGGER = LogManager.getLogger();
        /**
         * Start of the range. Its value goes to the lister unchanged, so an empty picker sends
         * null to fromDate.
         */
        @FXML
        private SafeDatePicker dtpFrom;
        @FXML
        private SafeDatePicker dtpTo;
        /**
         * Its disabled state is bound to isNothingSelected in initialize, so calling setDisable on
         * it directly would throw.
         */
        @FXML
        private Button btnFetch;
        /**
         * Callbacks stored by the INotebookLoadable setters. loadTab opens the diary result and
         * the editor tabs, and editorTabSetUp passes loadSplit, clearSplit and loadTab on to each
         * new editor.
         */
        private Consumer<Node> loadSplit;
        private Consumer<Node> clearSplit;
        private BiConsumer<String, Node> loadTab;
        private Consumer<javafx.scene.Node> clearTab;
        // Husbandry
        @FXML
        private TitledPane tpHusbandry;
        @FXML
        private ToggleButton tgbHusbandrySelectAll;
        @FXML
        private ToggleButton tgbHusbandryClearAll;
        @FXML
        private TableView<HusbandryClassBean> lvHusbandryClass;
        @FXML
        private TableColumn<HusbandryClassBean, ?> lvHusbandryClassCheck;
        @FXML
        private TableColumn<HusbandryClassBean, String> lvHusbandryClassName;
        @FXML
        private TableColumn<HusbandryClassBean, String> lvHusbandryClassDesc;
        /**
         * Items fetched once in loadHusbandryPane. The fetch handler streams this list, so a
         * partial selection is sent in this list's order, not the map's.
         */
        private List<HusbandryClassBean> husbandryClasses;
        /**
         * One flag per class, keyed by the bean, so lookups use the bean's equals and hashCode.
         * The check-box column and the select and clear handlers write these flags, and the On/Off
         * bindings read them.
         */
        private Map<HusbandryClassBean, SimpleBooleanProperty> husbandryClassSelection;
        /**
         * Seed for a chain of and() calls. Starting from two constant trues lets each loop pass
         * replace the field with a wider binding and leaves it true for an empty list. Once
         * loaded, it is true only when every class is ticked.
         */
        private BooleanBinding areAllHusbandryClassOn = Bindings.and(new SimpleBooleanProperty(true),
                        new SimpleBooleanProperty(true));
        /**
         * Seed for a chain of or() calls that loadHusbandryPane negates at the end, giving a
         * binding that is true only when no class is ticked. For an empty list it is the negation
         * of false, so true. Each table category below keeps the same pair of seeds.
         */
        private BooleanBinding areAllHusbandryClassOff = Bindings.or(new SimpleBooleanProperty(false),
                        new SimpleBooleanProperty(false));
        // Groundwork
        @FXML
        private ToggleButton tgbGWASelectAll;
        @FXML
        private ToggleButton tgbGWAClearAll;
        @FXML
        private TableView<GroundworkActivityBean> lvGroundworkActivity;
        @FXML
        private TableColumn<GroundworkActivityBean, ?> lvGroundworkActivityCheck;
        @FXML
        private TableColumn<GroundworkActivityBean, String> lvGroundworkActivityName;
        @FXML
        private TableColumn<GroundworkActivityBean, String> lvGroundworkActivityDesc;
        private List<GroundworkActivityBean> groundworkActivities;
        private Map<GroundworkActivityBean, SimpleBooleanProperty> groundworkActivitySelection;
        private BooleanBinding areAllGWAOn = Bindings.and(new SimpleBooleanProperty(true),
                        new SimpleBooleanProperty(true));
        private BooleanBinding areAllGWAOff = Bindings.or(new SimpleBooleanProperty(false),
                        new SimpleBooleanProperty(false));
        // Health/Affliction
        @FXML
        private ToggleButton tgbAfflictionSelectAll;
        @FXML
        private ToggleButton tgbAfflictionClearAll;
        @FXML
        private TableView<AfflictionBean> lvAffliction;
        @FXML
        private TableColumn<AfflictionBean, ?> lvAfflictionCheck;
        @FXML
        private TableColumn<AfflictionBean, String> lvAfflictionName;
        @FXML
        private TableColumn<AfflictionBean, String> lvAfflictionDesc;
        private List<AfflictionBean> afflictions;
        private Map<AfflictionBean, SimpleBooleanProperty> afflictionSelection;
        private BooleanBinding areAllAfflictionOn = Bindings.and(new SimpleBooleanProperty(true),
                        new SimpleBooleanProperty(true));
        private BooleanBinding areAllAfflictionOff = Bindings.or(new SimpleBooleanProperty(false),
                        new SimpleBooleanProperty(false));
        // Weather
        @FXML
        private ToggleButton tgbWeatherSelectAll;
        @FXML
        private ToggleButton tgbWeatherClearAll;
        @FXML
        private Button btnWeatherAdd;
        @FXML
        private TableView<WeatherConditionBean> lvWeather;
        @FXML
        private TableColumn<WeatherConditionBean, ?> lvWeatherCheck;
        @FXML
        private TableColumn<WeatherConditionBean, String> lvWeatherName;
        @FXML
        private TableColumn<WeatherConditionBean, String> lvWeatherDesc;
        private List<WeatherConditionBean> weatherConditions;
        private Map<WeatherConditionBean, SimpleBooleanProperty> weatherConditionSelection;
        private BooleanBinding areAllWeatherOn = Bindings.and(new SimpleBooleanProperty(true),
                        new SimpleBooleanProperty(true));
        private BooleanBinding areAllWeatherOff = Bindings.or(new SimpleBooleanProperty(false),
                        new SimpleBooleanProperty(false));
        // Purchases
        @FXML
        private ToggleButton tgbPurchasesSelectAll;
        @FXML
        private ToggleButton tgbPurchasesClearAll;
        @FXML
        private ToggleButton tgbRetailersSelectAll;
        @FXML
        private ToggleButton tgbRetailersClearAll;
        @FXML private TableView<RetailerBean>       lvRetailers;
        @FXML private TableColumn<RetailerBean, ?>  lvRetailersCheck;
        @FXML private TableColumn<RetailerBean, String>  lvRetailersName;
        @FXML private TableColumn<RetailerBean, String>  lvRetailersDesc;
        private List<RetailerBean> retailers;
        private Map<RetailerBean, SimpleBooleanProperty> retailersSelection;
        /**
         * Retailers, categories and brands each keep their own pair. loadPurchasePane also reads
         * these values to drive the Purchases toggles.
         */
        private BooleanBinding areAllRetailersOn = Bindings.and(new SimpleBooleanProperty(true),
                new SimpleBooleanProperty(true));
        private BooleanBinding areAllRetailersOff = Bindings.or(new SimpleBooleanProperty(false),
                new SimpleBooleanProperty(false));
        @FXML
        private ToggleButton tgbProdCatsSelectAll;
        @FXML
        private ToggleButton tgbProdCatsClearAll;
        @FXML
        private ToggleButton tgbProdCatsPlantLike;
        @FXML private TableView<ProductCategoryBean>       lvProdCats;
        @FXML private TableColumn<ProductCategoryBean, ?>  lvProdCatsCheck;
        @FXML private TableColumn<ProductCategoryBean, String>  lvProdCatsName;
        @FXML private TableColumn<ProductCategoryBean, Boolean>  lvProdCatsPlantLike;
        @FXML private TableColumn<ProductCategoryBean, String>  lvProdCatsDesc;
        private List<ProductCategoryBean> productCategories;
        private Map<ProductCategoryBean, SimpleBooleanProperty> prodCatsSelection;
        private BooleanBinding areAllProdCatsOn = Bindings.and(new SimpleBooleanProperty(true),
                new SimpleBooleanProperty(true));
        private BooleanBinding areAllProdCatsOff = Bindings.or(new SimpleBooleanProperty(false),
                new SimpleBooleanProperty(false));
        @FXML
        private ToggleButton tgbProdBrandsSelectAll;
        @FXML
        private ToggleButton tgbProdBrandsClearAll;
        @FXML private TableView<ProductBrandBean>       lvProdBrands;
        @FXML private TableColumn<ProductBrandBean, ?>  lvProdBrandsCheck;
        @FXML private TableColumn<ProductBrandBean, String>  lvProdBrandsName;
        @FXML private TableColumn<ProductBrandBean, String>  lvProdBrandsDesc;
        private List<ProductBrandBean> productBrands;
        private Map<ProductBrandBean, SimpleBooleanProperty> prodBrandsSelection;
        private BooleanBinding areAllProdBrandsOn = Bindings.and(new SimpleBooleanProperty(true),
                new SimpleBooleanProperty(true));
        private BooleanBinding areAllProdBrandsOff = Bindings.or(new SimpleBooleanProperty(false),
                new SimpleBooleanProperty(false));
        // Wildlife
        @FXML
        private ToggleButton tgbWildlifeSelectAll;
        @FXML
        private ToggleButton tgbWildlifeClearAll;
        @FXML private TableView<WildlifeSpeciesBean>       lvWildlife;
        @FXML private TableColumn<WildlifeSpeciesBean, ?>  lvWildlifeCheck;
        @FXML private TableColumn<WildlifeSpeciesBean, String>  lvWildlifeName;
        @FXML private TableColumn<WildlifeSpeciesBean, String>  lvWildlifeDesc;
        private List<WildlifeSpeciesBean> wildlifeSpecies;
        private Map<WildlifeSpeciesBean, SimpleBooleanProperty> wildlifeSpeciesSelection;
        private BooleanBinding areAllWildlifeOn = Bindings.and(new SimpleBooleanProperty(true),
                new SimpleBooleanProperty(true));
        private BooleanBinding areAllWildlifeOff = Bindings.or(new SimpleBooleanProperty(false),
                new SimpleBooleanProperty(false));
        // Sales
        @FXML private ToggleButton                 tgbSalesSelectAll;
        @FXML private ToggleButton                 tgbSalesClearAll;
        /**
         * Sales and Journal have no item table. These bindings are built in their load methods
         * from the two toggles alone, to keep each pair exclusive and to feed isNothingSelected.
         */
        private BooleanBinding                     areAllSalesOn;
        private BooleanBinding                     areAllSalesOff;
        // Journal
        @FXML private ToggleButton                 tgbJournalSelectAll;
        @FXML private ToggleButton                 tgbJournalClearAll;
        private BooleanBinding                     areAllJournalOn;
        private BooleanBinding                     areAllJournalOff;
        // Plants
        @FXML private ToggleButton  tgbPlantsSelectAll;
        @FXML private ToggleButton  tgbPlantsClearAll;
        /**
         * Holds a CheckBoxTreeItem root with no value whose children are the plant catalogue
         * items. Plant selection lives in the tree items themselves, not in a map.
         */
        @FXML private TreeView<PlantCatalogueBean> tvPlants;
        private List<IPlantSpecies> plantSpecies;
        // Locations
        @FXML private ToggleButton                                             tgbLocationSelectAll;
        @FXML private ToggleButton                                             tgbLocationsClearAll;
        @FXML private TreeTableView<LocationBean>                              tvLocations;
        @FXML private TreeTableColumn<LocationBean, String>                    tvLocationsName;
        @FXML private TreeTableColumn<LocationBean, Boolean>                   tvLocationsCheck;
        @FXML private TreeTableColumn<LocationBean, String>                    tvLocationsDesc;
        /**
         * Location flags keyed by location key. Each property's bean is its LocationBean, which
         * the fetch handler reads back with getBean. Unlike the table categories, these flags
         * start true.
         */
        private Map<Integer, SimpleBooleanProperty>                            locationsSelection;
        /**
         * Same seeds as the table categories, but areAllLocationsOff is negated only after the
         * tree has been built in loadLocationPane.
         */
        private BooleanBinding                                                 areAllLocationsOn = Bindings.and(new SimpleBooleanProperty(true),
                        new SimpleBooleanProperty(true));
        private BooleanBinding                                                 areAllLocationsOff = Bindings.or(new SimpleBooleanProperty(false),
                        new SimpleBooleanProperty(false));
        /**
         * True when every table category is fully cleared and both the Sales and Journal
         * select-all toggles are off. Plants and locations are not part of it. It is built only
         * after all the Off bindings it combines are final.
         */
        private BooleanBinding                                                 isNothingSelected;
        /**
         * Injected by FXMLLoader with the bundle passed to the loader in the constructor. It
         * supplies the tab titles.
         */
        @FXML
        private ResourceBundle resources;

        DiarySelector() {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/DiarySelector.fxml"),
                                ResourceBundle.getBundle("notebook"));
                // Both calls must come before load(), which injects the fields and wires the
                // handlers on this instance.
                loader.setRoot(this);
                loader.setController(this);
                try {
                        loader.load();
                } catch (IOException e) {
                        throw new RuntimeException(e);
                }
        }

        /**
         * Called by FXMLLoader after injection. Order matters: every table pane and the Sales and
         * Journal panes must be loaded before isNothingSelected is built. Each load method
         * replaces its On/Off fields with new bindings, and the conjunction captures whichever
         * objects the fields hold at that moment.
         */
        @FXML
        public void initialize() {
                // Emptying the editor text sets the picker value to null, so an erased date is not
                // kept and the fetch receives null for that end. The same listener is added to
                // dtpTo.
                dtpFrom.getEditor().textProperty().addListener((observableValue, oldText, newText) -> {
                        if (newText.isBlank()) dtpFrom.setValue(null);
                });
                dtpTo.getEditor().textProperty().addListener((observableValue, oldText, newText) -> {
                        if (newText.isBlank()) dtpTo.setValue(null);
                });

                loadHusbandryPane();
                loadGroundworkPane();
                loadAfflictionPane();
                loadWeatherPane();
                loadPurchasePane();
                loadWildlifePane();
                loadSalesPane();
                loadJournalPane();
                // Example: with every table flag false, all table Off bindings are true, so Fetch
                // is enabled only if the Sales or Journal select-all toggle is on. Ticking one
                // weather condition makes areAllWeatherOff false, so isNothingSelected turns false
                // and Fetch becomes enabled.
                isNothingSelected = Bindings.and(areAllHusbandryClassOff, areAllGWAOff)
                                .and(areAllAfflictionOff)
                                .and(areAllWeatherOff)
                                .and(areAllRetailersOff)
                                .and(areAllProdCatsOff)
                                .and(areAllProdBrandsOff)
                                .and(areAllWildlifeOff)
                                .and(areAllSalesOff)
                                .and(areAllJournalOff)
                        ;
                // The binding is live from here on, so change the inputs of isNothingSelected, not
                // the button, to alter when Fetch is allowed.
                btnFetch.disableProperty().bind(isNothingSelected);

                // Plants and locations load after the binding is built and are not part of it, so
                // they never affect whether Fetch is enabled.
                loadPlantPane();

                loadLocationPane();
        }

        /**
         * Fetches every husbandry class, creates a false flag for each one, folds each flag into
         * the On/Off bindings, then wires the table columns. The groundwork, affliction, weather,
         * retailer, category, brand and wildlife panes repeat these steps with their own fields.
         */
        private void loadHusbandryPane() {
                try {
                        husbandryClasses = HusbandryClassBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                husbandryClassSelection = new HashMap<>(husbandryClasses.size());
                for (HusbandryClassBean hcb : husbandryClasses) {
                        // Each flag starts false, so the table opens with nothing ticked and the
                        // Off binding starts true.
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        husbandryClassSelection.put(hcb, bool);
                        // Each call wraps the previous binding. For classes a and b, On ends as
                        // true∧true∧a∧b and Off as ¬(false∨false∨a∨b). Ticking a alone turns Off
                        // false, which unselects the clear-all toggle. Ticking b as well turns On
                        // true, which selects the select-all toggle.
                        areAllHusbandryClassOn = areAllHusbandryClassOn.and(bool);
                        areAllHusbandryClassOff = areAllHusbandryClassOff.or(bool);
                }
                // The negation is applied once, after the loop, turning "any ticked" into "none
                // ticked". It must come after every flag has joined the or() chain.
                areAllHusbandryClassOff = areAllHusbandryClassOff.not();
                // The check-box callback below looks beans up by row index in these items, so the
                // rows must be the same beans as the map's keys.
                lvHusbandryClass.getItems().setAll(husbandryClasses);
                lvHusbandryClass.setColumnResizePolicy(NotebookResizer.using(lvHusbandryClass));

                // These listeners run only when a binding's value changes. Until the first change,
                // the toggles keep whatever state the pane was loaded with.
                areAllHusbandryClassOn.addListener((observableValue, bOld, bNew) -> tgbHusbandrySelectAll.setSelected(bNew));
                areAllHusbandryClassOff.addListener((observableValue, bOld, bNew) -> tgbHusbandryClearAll.setSelected(bNew));

                // The cell asks for the flag of the bean in row idx. The check box therefore reads
                // and writes the selection map, not the bean, and each tick flows straight into
                // the On/Off bindings.
                lvHusbandryClassCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                        idx -> husbandryClassSelection.get(lvHusbandryClass.getItems().get(idx)));
                });

                // The name and description columns show the bean's own properties in text-field
                // cells.
                lvHusbandryClassName.setCellValueFactory(husbandryClassBeanStringCellDataFeatures -> husbandryClassBeanStringCellDataFeatures
                                .getValue().nameProperty());
                lvHusbandryClassName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvHusbandryClassDesc.setCellValueFactory(husbandryClassBeanStringCellDataFeatures -> husbandryClassBeanStringCellDataFeatures
                                .getValue().descriptionProperty());
                lvHusbandryClassDesc.setCellFactory(TextFieldTableCell.forTableColumn());
        }

        /**
         * Same steps as loadHusbandryPane, for groundwork activities, using
         * groundworkActivitySelection and the GWA bindings.
         */
        private void loadGroundworkPane() {
                try {
                        groundworkActivities = GroundworkActivityBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                groundworkActivitySelection = new HashMap<>(groundworkActivities.size());
                for (GroundworkActivityBean gwab : groundworkActivities) {
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        groundworkActivitySelection.put(gwab, bool);
                        areAllGWAOn = areAllGWAOn.and(bool);
                        areAllGWAOff = areAllGWAOff.or(bool);
                }
                areAllGWAOff = areAllGWAOff.not();
                lvGroundworkActivity.getItems().setAll(groundworkActivities);

                areAllGWAOn.addListener((observableValue, bOld, bNew) -> tgbGWASelectAll.setSelected(bNew));
                areAllGWAOff.addListener((observableValue, bOld, bNew) -> tgbGWAClearAll.setSelected(bNew));

                lvGroundworkActivity.setColumnResizePolicy(NotebookResizer.using(lvGroundworkActivity));

                lvGroundworkActivityCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                        idx -> groundworkActivitySelection
                                                        .get(lvGroundworkActivity.getItems().get(idx)));
                });

                lvGroundworkActivityName.setCellValueFactory(
                                groundworkActivityBeanStringCellDataFeatures -> groundworkActivityBeanStringCellDataFeatures
                                                .getValue().nameProperty());
                lvGroundworkActivityName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvGroundworkActivityDesc.setCellValueFactory(
                                groundworkActivityBeanStringCellDataFeatures -> groundworkActivityBeanStringCellDataFeatures
                                                .getValue().descriptionProperty());
                lvGroundworkActivityDesc.setCellFactory(TextFieldTableCell.forTableColumn());
        }

        /**
         * Same steps as loadHusbandryPane, for afflictions, using afflictionSelection and the
         * affliction bindings.
         */
        private void loadAfflictionPane() {
                try {
                        afflictions = AfflictionBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                afflictionSelection = new HashMap<>(afflictions.size());
                for (AfflictionBean afb : afflictions) {
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        afflictionSelection.put(afb, bool);
                        areAllAfflictionOn = areAllAfflictionOn.and(bool);
                        areAllAfflictionOff = areAllAfflictionOff.or(bool);
                }
                areAllAfflictionOff = areAllAfflictionOff.not();
                lvAffliction.getItems().setAll(afflictions);

                areAllAfflictionOn.addListener((observableValue, bOld, bNew) -> tgbAfflictionSelectAll.setSelected(bNew));
                areAllAfflictionOff.addListener((observableValue, bOld, bNew) -> tgbAfflictionClearAll.setSelected(bNew));

                lvAffliction.setColumnResizePolicy(NotebookResizer.using(lvAffliction));

                lvAfflictionCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                        idx -> afflictionSelection.get(lvAffliction.getItems().get(idx)));
                });

                lvAfflictionName.setCellValueFactory(
                                afflictionBeanStringCellDataFeatures -> afflictionBeanStringCellDataFeatures
                                                .getValue().nameProperty());
                lvAfflictionName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvAfflictionDesc.setCellValueFactory(
                                afflictionBeanStringCellDataFeatures -> afflictionBeanStringCellDataFeatures
                                                .getValue().descriptionProperty());
                lvAfflictionDesc.setCellFactory(TextFieldTableCell.forTableColumn());
        }

        /**
         * Same steps as loadHusbandryPane, for weather conditions, using weatherConditionSelection
         * and the weather bindings.
         */
        private void loadWeatherPane() {
                try {
                        weatherConditions = WeatherConditionBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                weatherConditionSelection = new HashMap<>(weatherConditions.size());
                for (WeatherConditionBean wcb : weatherConditions) {
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        weatherConditionSelection.put(wcb, bool);
                        areAllWeatherOn = areAllWeatherOn.and(bool);
                        areAllWeatherOff = areAllWeatherOff.or(bool);
                }
                areAllWeatherOff = areAllWeatherOff.not();
                lvWeather.getItems().setAll(weatherConditions);

                areAllWeatherOn.addListener((observableValue, bOld, bNew) -> tgbWeatherSelectAll.setSelected(bNew));
                areAllWeatherOff.addListener((observableValue, bOld, bNew) -> tgbWeatherClearAll.setSelected(bNew));

                lvWeather.setColumnResizePolicy(NotebookResizer.using(lvWeather));

                lvWeatherCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                        idx -> weatherConditionSelection.get(lvWeather.getItems().get(idx)));
                });

                lvWeatherName.setCellValueFactory(weatherConditionBeanStringCellDataFeatures -> weatherConditionBeanStringCellDataFeatures
                                .getValue().nameProperty());
                lvWeatherName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvWeatherDesc.setCellValueFactory(weatherConditionBeanStringCellDataFeatures -> weatherConditionBeanStringCellDataFeatures
                                .getValue().descriptionProperty());
                lvWeatherDesc.setCellFactory(TextFieldTableCell.forTableColumn());
        }

        /**
         * Loads the three purchase tables, then ties the Purchases toggles to their combined
         * state. The listeners must be added after the three sub-loads, because those calls leave
         * the final bindings in the fields.
         */
        private void loadPurchasePane() {
                loadRetailerPane();
                loadProductCategoryPane();
                loadProductBrandPane();

                // Each listener recomputes from all three current values instead of using bNew.
                // The Purchases select-all toggle is therefore on only when retailers, categories
                // and brands are all fully ticked, whichever of them changed.
                areAllRetailersOn.addListener((observableValue, bOld, bNew) -> tgbPurchasesSelectAll.setSelected((areAllRetailersOn.get() && areAllProdCatsOn.get() && areAllProdBrandsOn.get())));
                areAllProdCatsOn.addListener((observableValue, bOld, bNew) ->  tgbPurchasesSelectAll.setSelected((areAllRetailersOn.get() && areAllProdCatsOn.get() && areAllProdBrandsOn.get())));
                areAllProdBrandsOn.addListener((observableValue, bOld, bNew) ->  tgbPurchasesSelectAll.setSelected((areAllRetailersOn.get() && areAllProdCatsOn.get() && areAllProdBrandsOn.get())));

                // The Purchases clear-all toggle follows retailers and categories only. It is on
                // when either of those is fully cleared, and a change to brands alone does not
                // update it.
                areAllRetailersOff.addListener((observableValue, bOld, bNew) ->  tgbPurchasesClearAll.setSelected((areAllRetailersOff.get() || areAllProdCatsOff.get())));
                areAllProdCatsOff.addListener((observableValue, bOld, bNew) ->  tgbPurchasesClearAll.setSelected((areAllRetailersOff.get() || areAllProdCatsOff.get())));
        }

        /**
         * Same steps as loadHusbandryPane, for retailers, using retailersSelection and the
         * retailer bindings.
         */
        private void loadRetailerPane() {
                try {
                        retailers = RetailerBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                retailersSelection = new HashMap<>(retailers.size());
                for (RetailerBean rb : retailers) {
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        retailersSelection.put(rb, bool);
                        areAllRetailersOn = areAllRetailersOn.and(bool);
                        areAllRetailersOff = areAllRetailersOff.or(bool);
                }
                areAllRetailersOff = areAllRetailersOff.not();
                lvRetailers.getItems().setAll(retailers);

                areAllRetailersOn.addListener((observableValue, bOld, bNew) -> tgbRetailersSelectAll.setSelected(bNew));
                areAllRetailersOff.addListener((observableValue, bOld, bNew) -> tgbRetailersClearAll.setSelected(bNew));

                lvRetailers.setColumnResizePolicy(NotebookResizer.using(lvRetailers));

                lvRetailersCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                idx -> retailersSelection.get(lvRetailers.getItems().get(idx)));
                });

                lvRetailersName.setCellValueFactory(retailerBeanStringCellDataFeatures -> retailerBeanStringCellDataFeatures
                        .getValue().nameProperty());
                lvRetailersName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvRetailersDesc.setCellValueFactory(retailerBeanStringCellDataFeatures -> retailerBeanStringCellDataFeatures
                        .getValue().descriptionProperty());
                lvRetailersDesc.setCellFactory(TextFieldTableCell.forTableColumn());
        }

        /**
         * Same steps as loadHusbandryPane, for product categories, plus a plant-like column.
         */
        private void loadProductCategoryPane() {
                try {
                        productCategories = ProductCategoryBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                prodCatsSelection = new HashMap<>(productCategories.size());
                for (ProductCategoryBean pcb : productCategories) {
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        prodCatsSelection.put(pcb, bool);
                        areAllProdCatsOn = areAllProdCatsOn.and(bool);
                        areAllProdCatsOff = areAllProdCatsOff.or(bool);
                }
                areAllProdCatsOff = areAllProdCatsOff.not();
                lvProdCats.getItems().setAll(productCategories);

                areAllProdCatsOn.addListener((observableValue, bOld, bNew) -> tgbProdCatsSelectAll.setSelected(bNew));
                areAllProdCatsOff.addListener((observableValue, bOld, bNew) -> tgbProdCatsClearAll.setSelected(bNew));

                lvProdCats.setColumnResizePolicy(NotebookResizer.using(lvProdCats));

                lvProdCatsCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                idx -> prodCatsSelection.get(lvProdCats.getItems().get(idx)));
                });

                lvProdCatsName.setCellValueFactory(productCategoryBeanStringCellDataFeatures -> productCategoryBeanStringCellDataFeatures
                        .getValue().nameProperty());
                lvProdCatsName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvProdCatsDesc.setCellValueFactory(productCategoryBeanStringCellDataFeatures -> productCategoryBeanStringCellDataFeatures
                        .getValue().descriptionProperty());
                lvProdCatsDesc.setCellFactory(TextFieldTableCell.forTableColumn());
                // The plant-like column shows the bean's own plantLikeProperty. The selection
                // column, by contrast, shows a flag from prodCatsSelection.
                lvProdCatsPlantLike.setCellFactory(CheckBoxTableCell.forTableColumn(lvProdCatsPlantLike));
                lvProdCatsPlantLike.setCellValueFactory(productCategoryBeanBooleanCellDataFeatures -> productCategoryBeanBooleanCellDataFeatures
                        .getValue().plantLikeProperty());
        }

        /**
         * Same steps as loadHusbandryPane, for product brands, using prodBrandsSelection and the
         * brand bindings.
         */
        private void loadProductBrandPane() {
                try {
                        productBrands = ProductBrandBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                prodBrandsSelection = new HashMap<>(productBrands.size());
                for (ProductBrandBean pbb : productBrands) {
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        prodBrandsSelection.put(pbb, bool);
                        areAllProdBrandsOn = areAllProdBrandsOn.and(bool);
                        areAllProdBrandsOff = areAllProdBrandsOff.or(bool);
                }
                areAllProdBrandsOff = areAllProdBrandsOff.not();
                lvProdBrands.getItems().setAll(productBrands);

                areAllProdBrandsOn.addListener((observableValue, bOld, bNew) -> tgbProdBrandsSelectAll.setSelected(bNew));
                areAllProdBrandsOff.addListener((observableValue, bOld, bNew) -> tgbProdBrandsClearAll.setSelected(bNew));

                lvProdBrands.setColumnResizePolicy(NotebookResizer.using(lvProdBrands));

                lvProdBrandsCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                idx -> prodBrandsSelection.get(lvProdBrands.getItems().get(idx)));
                });

                lvProdBrandsName.setCellValueFactory(productBrandBeanStringCellDataFeatures -> productBrandBeanStringCellDataFeatures
                        .getValue().nameProperty());
                lvProdBrandsName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvProdBrandsDesc.setCellValueFactory(productBrandBeanStringCellDataFeatures -> productBrandBeanStringCellDataFeatures
                        .getValue().descriptionProperty());
                lvProdBrandsDesc.setCellFactory(TextFieldTableCell.forTableColumn());
        }

        /**
         * Same steps as loadHusbandryPane, for wildlife species, using wildlifeSpeciesSelection
         * and the wildlife bindings.
         */
        private void loadWildlifePane() {
                try {
                        wildlifeSpecies = WildlifeSpeciesBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                wildlifeSpeciesSelection = new HashMap<>(wildlifeSpecies.size());
                for (WildlifeSpeciesBean wsb : wildlifeSpecies) {
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(false);
                        wildlifeSpeciesSelection.put(wsb, bool);
                        areAllWildlifeOn = areAllWildlifeOn.and(bool);
                        areAllWildlifeOff = areAllWildlifeOff.or(bool);
                }
                areAllWildlifeOff = areAllWildlifeOff.not();
                lvWildlife.getItems().setAll(wildlifeSpecies);

                areAllWildlifeOn.addListener((observableValue, bOld, bNew) -> tgbWildlifeSelectAll.setSelected(bNew));
                areAllWildlifeOff.addListener((observableValue, bOld, bNew) -> tgbWildlifeClearAll.setSelected(bNew));

                lvWildlife.setColumnResizePolicy(NotebookResizer.using(lvWildlife));

                lvWildlifeCheck.setCellFactory(col -> {
                        return new CheckBoxTableCell<>(
                                idx -> wildlifeSpeciesSelection.get(lvWildlife.getItems().get(idx)));
                });

                lvWildlifeName.setCellValueFactory(wildlifeSpeciesBeanStringCellDataFeatures -> wildlifeSpeciesBeanStringCellDataFeatures
                        .getValue().nameProperty());
                lvWildlifeName.setCellFactory(TextFieldTableCell.forTableColumn());
                lvWildlifeDesc.setCellValueFactory(wildlifeSpeciesBeanStringCellDataFeatures -> wildlifeSpeciesBeanStringCellDataFeatures
                        .getValue().descriptionProperty());
                lvWildlifeDesc.setCellFactory(TextFieldTableCell.forTableColumn());
        }

        /**
         * Sales has no table, so its bindings come from the two toggles: areAllSalesOn is the
         * negation of clear-all, and areAllSalesOff is the negation of select-all.
         */
        private void loadSalesPane() {
                areAllSalesOn = Bindings.not(tgbSalesClearAll.selectedProperty());
                areAllSalesOff = Bindings.not(tgbSalesSelectAll.selectedProperty());

                // Together these listeners make the pair exclusive. Selecting select-all turns
                // areAllSalesOff false, which unselects clear-all, which makes areAllSalesOn true
                // and leaves select-all selected. Unselecting select-all turns areAllSalesOff
                // true, which selects clear-all. Clear-all behaves the same way in reverse.
                areAllSalesOn.addListener((ix, bOld, bNew) -> tgbSalesSelectAll.setSelected(bNew));
                areAllSalesOff.addListener((ix, bOld, bNew) -> tgbSalesClearAll.setSelected(bNew));
        }

        /**
         * Same exclusive toggle pair as Sales, for the journal.
         */
        private void loadJournalPane() {
                areAllJournalOn = Bindings.not(tgbJournalClearAll.selectedProperty());
                areAllJournalOff = Bindings.not(tgbJournalSelectAll.selectedProperty());

                areAllJournalOn.addListener((ix, bOld, bNew) -> tgbJournalSelectAll.setSelected(bNew));
                areAllJournalOff.addListener((ix, bOld, bNew) -> tgbJournalClearAll.setSelected(bNew));
        }

        /**
         * Builds a check-box tree of the plant catalogue, sets how its cells show names and
         * respond to typed keys, and mirrors the tree's check state onto the Plants toggles.
         */
        private void loadPlantPane() {
                // The root has no value. Only its check state is used, as the single switch behind
                // the Plants select-all and clear-all handlers.
                CheckBoxTreeItem<PlantCatalogueBean> root = new CheckBoxTreeItem<>();
                // Each catalogue bean becomes a PlantCatalogueBeanCheckBoxTreeItem under the root.
                // The fetch handler casts tree items back to that type, so items of any other type
                // would make it throw.
                for (PlantCatalogueBean pcb : PlantCatalogueBean.getPlantCatalogue(true)) {
                        PlantCatalogueBeanCheckBoxTreeItem item = new PlantCatalogueBeanCheckBoxTreeItem(pcb);
                        root.getChildren().add(item);
                }

                tvPlants.setRoot(root);

                // Each check box binds to its item's own selectedProperty. An item that is not a
                // CheckBoxTreeItem gets a new constant-true property that is not stored anywhere.
                tvPlants.setCellFactory(param -> new CheckBoxTreeCell<>(item -> {
                        if (item instanceof CheckBoxTreeItem) {
                                return ((CheckBoxTreeItem<?>) item).selectedProperty();
                        } else {
                                return new SimpleBooleanProperty(true);
                        }
                }, new StringConverter<TreeItem<PlantCatalogueBean>>() {
                        // Text is never turned back into an item here; this method only completes
                        // the converter.
                        @Override
                        public TreeItem<PlantCatalogueBean> fromString(String s) {
                                return null;
                        }

                        @Override
                        public String toString(TreeItem<PlantCatalogueBean> pcbCTI) {
                                // Cells show the plant's common name, read from the item's value.
                                return pcbCTI.getValue().getCommonName();
                        }
                }));

                // Typing a character selects the first top-level plant whose common name starts
                // with it, ignoring case. Only the single typed character is matched, so typing
                // "r" and then "o" moves to a name starting with "o", not "ro". Child items are
                // not searched.
                tvPlants.setOnKeyTyped(event -> {
                        LOGGER.debug("onKeyTyped: char: {}", event.getCharacter());
                        String ch = event.getCharacter().toLowerCase();
                        for (TreeItem<PlantCatalogueBean> pcbItem : tvPlants.getRoot().getChildren()) {
                                // The row is looked up from the item, so the scroll target matches
                                // the on-screen position even when earlier items are expanded.
                                int row = tvPlants.getRow(pcbItem);
                                PlantCatalogueBean pcb = pcbItem.getValue();
                                String commonName = pcb.getCommonName().toLowerCase();
                                if (commonName.startsWith(ch)) {
                                        tvPlants.scrollTo(row);
                                        tvPlants.getSelectionModel().select(row);
                                        break;
                                }
                        }
                });

                ((CheckBoxTreeItem<PlantCatalogueBean>)(tvPlants.getRoot())).addEventHandler(CheckBoxTreeItem.checkBoxSelectionChangedEvent(), (event) -> {
                        // The handler is on the root, and check changes below the root reach it as
                        // well, so the toggles are updated after any tick in the tree. It reads
                        // the selected and indeterminate flags of the event's source.
                        boolean isTreeSelected = ((CheckBoxTreeItem<PlantCatalogueBean>) event.getSource()).selectedProperty().getValue();
                        boolean isTreeIndeterminate = ((CheckBoxTreeItem<PlantCatalogueBean>) event.getSource()).indeterminateProperty().getValue();
                        // There are three outcomes. Fully selected turns select-all on and
                        // clear-all off. Fully cleared turns select-all off and clear-all on.
                        // Indeterminate, meaning some but not all items below are ticked, turns
                        // both toggles off.
                        tgbPlantsSelectAll.setSelected(isTreeSelected & !isTreeIndeterminate);
                        tgbPlantsClearAll.setSelected(!isTreeSelected & !isTreeIndeterminate);
                });

                // If the select-all toggle is already on at load, the root is ticked so the tree
                // matches it. Ticking the root also ticks its children.
                if (tgbPlantsSelectAll.isSelected()) {
                        root.setSelected(true);
                }
        }

        /**
         * Fetches all locations and gives each one a flag that starts true and cascades to its
         * direct sub-locations. It then sizes the name column, wires the tree-table cells, and
         * builds the tree from the top-level locations downward.
         */
        private void loadLocationPane() {
                LOGGER.traceEntry("loadLocationPane()");
                // If the fetch fails and the panic handler returns, the loop below sees this empty
                // list.
                List<LocationBean> locations = new ArrayList<>();
                try {
                        locations = LocationBean.fetchAll();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }

                // Keyed by location key, so two beans with the same key share the flag stored
                // last.
                locationsSelection = new HashMap<>(locations.size());
                // autoSize starts at the header text width and grows to the widest location name.
                // For example, a header of 40 and names of 55 and 70 give 70, and the preferred
                // width becomes 90 after the 20-unit margin.
                double autoSize = new Text(tvLocationsName.getText()).getLayoutBounds().getWidth();
                for (LocationBean lb : locations) {
                        double d = new Text(lb.getName()).getLayoutBounds().getWidth();
                        if (d > autoSize) autoSize = d;
                        // Created true with the location as its bean, so every location starts
                        // selected and the bean can be read back from the property. The name only
                        // labels the property.
                        SimpleBooleanProperty bool = new SimpleBooleanProperty(lb, "Location: " + lb.getName(), true);
                        // cascade the new value to the direct children of this location
                        bool.addListener((ix, bOld, bNew) -> {
                                // The location is taken from the property that fired, not from the
                                // loop variable, so the lambda body works the same for every
                                // location's flag.
                                LOGGER.debug("location bool: loc: {}", ((SimpleBooleanProperty) ix).getBean());
                                LocationBean loc = (LocationBean)((SimpleBooleanProperty) ix).getBean();
                                // Each direct child's flag is set to match (children come from the
                                // location, not from the tree's rows: collapsed rows have no index).
                                // Each child's own listener then does the same, so the change
                                // reaches the whole subtree.
                                try {
                                        for (LocationBean child : loc.getSubLocations()) {
                                                locationsSelection.get(child.getKey()).set(bNew);
                                        }
                                } catch (GNDBException e) {
                                        PanicHandler.panic(e);
                                }
                        });

                        // Every flag is stored before the tree is built and before any user
                        // change, so a child's flag is already in the map when a parent's listener
                        // looks it up.
                        locationsSelection.put(lb.getKey(), bool);
                        // These flags join the same On/Off chains as the other categories. With
                        // all flags true, On starts true and Off, once negated, starts false.
                        areAllLocationsOn = areAllLocationsOn.and(bool);
                        areAllLocationsOff = areAllLocationsOff.or(bool);
                }
                // The 20-unit margin leaves room beyond the widest measured text.
                tvLocationsName.setPrefWidth(autoSize + 20d);
                tvLocations.setColumnResizePolicy(NotebookResizer.using(tvLocations));

                // getValue() is called twice: first for the TreeItem in the cell data, then for
                // the LocationBean inside it.
                tvLocationsName.setCellValueFactory(locationBeanTreeItemStringCellDataFeatures -> locationBeanTreeItemStringCellDataFeatures
                        .getValue().getValue().nameProperty());
                tvLocationsName.setCellFactory(TextFieldTreeTableCell.forTreeTableColumn());

                // The cell value is the location's flag from the map, looked up by key. The check
                // column therefore shows and edits the same property that the cascade and the
                // toggles use.
                tvLocationsCheck.setCellValueFactory(locationBeanTreeItemBooleanCellDataFeatures -> {
                        LOGGER.debug("tvLocationsCheck: value: loc: {}, sbp: {}", locationBeanTreeItemBooleanCellDataFeatures.getValue().getValue(), locationsSelection.get(locationBeanTreeItemBooleanCellDataFeatures.getValue().getValue().getKey()));
                        return locationsSelection.get(locationBeanTreeItemBooleanCellDataFeatures.getValue().getValue().getKey());
                });

                // The callback receives a row index, which is turned into the tree item at that
                // row and then into its key. Collapsed descendants have no row, so they are
                // reached only through the cascade.
                tvLocationsCheck.setCellFactory(col -> {
                        return new CheckBoxTreeTableCell<>(
                                ix -> locationsSelection
                                                .get(tvLocations.getTreeItem(ix).getValue().getKey()));
                });

                tvLocationsDesc.setCellValueFactory(locationBeanTreeItemStringCellDataFeatures -> locationBeanTreeItemStringCellDataFeatures
                        .getValue().getValue().descriptionProperty());
                tvLocationsDesc.setCellFactory(TextFieldTreeTableCell.forTreeTableColumn());

                // The root has no value and only groups the top-level locations.
                TreeItem<LocationBean> root = new TreeItem<>();
                // If the top-level fetch fails and the panic handler returns, addLocationBranch
                // receives this empty list and adds nothing.
                ObservableList<LocationBean> topLocs = FXCollections.emptyObservableList();
                try {
                        topLocs = LocationBean.fetchTop();
                } catch (GNDBException e) {
                        PanicHandler.panic(e);
                }
                // Adds every location below the top ones. The flags map was filled from fetchAll,
                // so the tree and the map come from separate fetches.
                addLocationBranch(root, topLocs);

                // Negated only now, after every location flag has joined the or() chain.
                areAllLocationsOff = areAllLocationsOff.not();
                areAllLocationsOn.addListener((ov, bOld, bNew) -> tgbLocationSelectAll.setSelected(bNew));
                areAllLocationsOff.addListener((ov, bOld, bNew) -> tgbLocationsClearAll.setSelected(bNew));
                tvLocations.setRoot(root);
                // Only the top-level items are expanded. Deeper levels start collapsed.
                for (TreeItem<LocationBean> ti : root.getChildren()) ti.setExpanded(true);
        }

        /**
         * Works depth-first: each location is added under ti, then its own sub-locations are added
         * below it before the next sibling is handled. There is one call per tree level. A
         * GNDBException on one branch goes to the panic handler, and if that handler returns, the
         * loop carries on with the next location.
         */
        private void addLocationBranch(TreeItem<LocationBean> ti,
                        ObservableList<LocationBean> locs) {
                LOGGER.traceEntry("addLocationBranch(): locs: {}", locs);
                for (LocationBean loc : locs) {
                        TreeItem<LocationBean> newItem = new TreeItem<>(loc);
                        ti.getChildren().add(newItem);

                        try {
                                addLocationBranch(newItem, loc.getSubLocations());
                        } catch (GNDBException e) {
                                PanicHandler.panic(e);
                        }
                }
        }

        /**
         * Copies the start date into the end date to make a one-day range. With no start date
         * nothing changes, so any existing end date is kept.
         */
        @FXML
        private void btnCopyDateOnAction(ActionEvent event) {
                if (dtpFrom.getValue() == null) return;
                dtpTo.setValue(dtpFrom.getValue());
        }

        /**
         * Builds a DiaryBeanLister from the dates and the toggles, opens a new diary tab, and
         * fills it with the fetched result. For each category the toggles decide first: select-all
         * asks for everything, and only a partial state sends an explicit list.
         */
        @FXML
        private void btnFetchOnAction(ActionEvent event) {
                {
                        LOGGER.traceEntry("btnFetchOnAction()");
                        DiaryBeanLister lister = new DiaryBeanLister();

                        LocalDate dateFrom = dtpFrom.getValue();
                        LocalDate dateTo = dtpTo.getValue();
                        LOGGER.debug("btnFetchOnAction(): from: {}, to: {}", dateFrom, dateTo);
                        // Either date may be null, and both are passed on unchanged.
                        lister.fromDate(dateFrom).toDate(dateTo);

                        // husbandry
                        if (tgbHusbandrySelectAll.isSelected()) {
                                // When select-all is on, the flags are not read. When clear-all is
                                // on, the lister gets no husbandry call at all. Only when neither
                                // toggle is on is a list filtered from husbandryClasses in fetch
                                // order; for example, classes a, b and c with only b ticked send a
                                // list holding b.
                                lister.allHusbandryClass();
                        } else if (!tgbHusbandryClearAll.isSelected()) {
                                lister.husbandryClass(husbandryClasses.stream()
                                                .filter(c -> husbandryClassSelection.get(c).get()).collect(Collectors.toList()));
                        }

                        // groundwork
                        if (tgbGWASelectAll.isSelected()) {
                                lister.allGroundworkActivity();
                        } else if (!tgbGWAClearAll.isSelected()) {
                                lister.groundworkActivity(groundworkActivities.stream()
                                                .filter(c -> groundworkActivitySelection.get(c).get())
                                                .collect(Collectors.toList()));
                        }

                        // affliction
                        if (tgbAfflictionSelectAll.isSelected()) {
                                lister.allAffliction();
                        } else if (!tgbAfflictionClearAll.isSelected()) {
                                lister.affliction(afflictions.stream().filter(c -> afflictionSelection.get(c).get())
                                                .collect(Collectors.toList()));
                        }

                        // weather
                        if (tgbWeatherSelectAll.isSelected()) {
                                lister.allWeatherCondition();
                        } else if (!tgbWeatherClearAll.isSelected()) {
                                lister.weatherCondition(weatherConditions.stream()
                                                .filter(c -> weatherConditionSelection.get(c).get())
                                                .collect(Collectors.toList()));
                        }

                        // wildlife
                        if (tgbWildlifeSelectAll.isSelected()) {
                                lister.allWildlife();
                        } else if (!tgbWildlifeClearAll.isSelected()) {
                                lister.wildlifeSpecies(wildlifeSpecies.stream()
                                                .filter(c -> wildlifeSpeciesSelection.get(c).get())
                                                .collect(Collectors.toList()));
                        }

                        // purchases
                        if (tgbRetailersSelectAll.isSelected()) {
                                lister.allRetailers();
                        } else if (!tgbRetailersClearAll.isSelected()) {
                                lister.retailer(retailers.stream()
                                        .filter(c -> retailersSelection.get(c).get())
                                        .collect(Collectors.toList()));
                        }

                        if (tgbProdCatsSelectAll.isSelected()) {
                                lister.allProductCategories();
                        } else if (!tgbProdCatsClearAll.isSelected()) {
                                lister.productCategory(productCategories.stream()
                                        .filter(c -> prodCatsSelection.get(c).get())
                                        .collect(Collectors.toList()));
                        }
                        // Brands differ from the other tables. An empty brand list counts as all
                        // brands, clear-all calls noProductBrands, and only a partial tick sends a
                        // list.
                        if (tgbProdBrandsSelectAll.isSelected() || productBrands.isEmpty()) {
                                lister.allProductBrands();
                        } else if (tgbProdBrandsClearAll.isSelected()) {
                                lister.noProductBrands();
                        } else {
                                lister.productBrand(productBrands.stream()
                                        .filter(c -> prodBrandsSelection.get(c).get())
                                        .collect(Collectors.toList()));
                        }

                        // sales
                        if (tgbSalesSelectAll.isSelected()) {
                                // Sales and journal have no item lists, so only their select-all
                                // toggles are read here.
                                lister.allSales();
                        }

                        // journal
                        if (tgbJournalSelectAll.isSelected()) {
                                lister.allJournal();
                        }

                        // plants
                        if (tgbPlantsSelectAll.isSelected()) {
                                LOGGER.debug("tgbPlantsSelectAll.isSelected is true");
                                // Select-all sends allPlants and clear-all sends noPlants.
                                // Otherwise the tree is walked to collect the ticked items.
                                lister.allPlants();
                        } else if (!tgbPlantsClearAll.isSelected()) {
                                LOGGER.debug("tgbPlantsClearAll.isSelected is false");
                                PlantCatalogueBeanCheckBoxTreeItem pcbCTI = null;
                                CheckBoxTreeItem<PlantCatalogueBean> ctiSave = null;
                                // The walk starts at the first top-level plant. ctiSave remembers
                                // the last item examined, so the walk can climb to that item's
                                // parent's next sibling.
                                pcbCTI = (PlantCatalogueBeanCheckBoxTreeItem)tvPlants.getRoot().getChildren().get(0);
                                // The loop ends when no next item is found: after the last
                                // top-level plant, or after climbing from a child whose parent has
                                // no next sibling.
                                while (pcbCTI != null) {
                                        ctiSave = pcbCTI;
                                        PlantCatalogueBean pcb = null;
                                        // A fully ticked item is sent whole, and its children are
                                        // skipped by moving on to its next sibling.
                                        if (pcbCTI.isSelected()) {
                                                pcb = pcbCTI.getValue();
                                                lister.plantCatalogue(pcb);
                                                pcbCTI = (PlantCatalogueBeanCheckBoxTreeItem)pcbCTI.nextSibling();
                                        } else if (pcbCTI.isIndeterminate()) {
                                                // An indeterminate item has some ticked descendants,
                                                // so the walk steps into its first child.
                                                pcbCTI = (PlantCatalogueBeanCheckBoxTreeItem)pcbCTI.getChildren().get(0);
                                        } else {
                                                pcbCTI = (PlantCatalogueBeanCheckBoxTreeItem)pcbCTI.nextSibling();
                                        }
                                        // When a level below the top runs out of siblings, the
                                        // walk climbs once to the parent's next sibling.
                                        // getTreeItemLevel counts the root as 0, so top-level
                                        // plants are level 1 and their children level 2. Example:
                                        // A is indeterminate with A1 ticked and A2 not, and B is
                                        // ticked. A leads to A1, A1 is sent, A2 is skipped, A2 has
                                        // no sibling so B comes next, B is sent, and the walk
                                        // ends.
                                        if (pcbCTI == null && tvPlants.getTreeItemLevel(ctiSave) > 1) {
                                                pcbCTI = (PlantCatalogueBeanCheckBoxTreeItem)ctiSave.getParent().nextSibling();
                                        }
                                }
                        } else {
                                // With the Plants clear-all toggle on, noPlants is called.
                                lister.noPlants();
                        }

                        // locations
                        if (tgbLocationSelectAll.isSelected()) {
                                // A partial location selection sends the beans of all ticked
                                // flags, read back through getBean. Their order follows the
                                // HashMap's key order, not the tree.
                                lister.allLocations();
                        } else if (!tgbLocationsClearAll.isSelected()) {
                                lister.locations(locationsSelection.keySet().stream()
                                                .filter(l -> locationsSelection.get(l).get())
                                                .map(k -> (LocationBean) locationsSelection.get(k).getBean())
                                                .toList()
                                        );
                        } else lister.noLocations();

                        // The tab is opened first and then given the fetched diary. Its title
                        // comes from the tab.diary resource key.
                        DiaryTab diary = new DiaryTab();
                        loadTab.accept(resources.getString("tab.diary"), diary);

                        diary.setDiary(lister.fetch());
                }
        }

        @FXML
        private void btnThisYearOnAction(ActionEvent event) {
                // Starts from the first day of the current year, with no end date.
                dtpFrom.setValue(LocalDate.now().withDayOfYear(1));
                dtpTo.setValue(null);
        }

        @FXML
        private void btnLastYearOnAction(ActionEvent event) {
                // Covers the previous calendar year, from its first day to its last.
                dtpFrom.setValue(LocalDate.now().minusYears(1).withDayOfYear(1));
                dtpTo.setValue(LocalDate.now().minusYears(1).withMonth(12).withDayOfMonth(31));
        }

        @FXML
        private void btn12MonthsOnAction(ActionEvent event) {
                // The start is moved back to the first of its month, so the range is longer than
                // twelve months. If today is the 20th, the start is the 1st of the same month a
                // year earlier. No end date is set.
                dtpFrom.setValue(LocalDate.now().minusMonths(12).withDayOfMonth(1));
                dtpTo.setValue(null);
        }

        @FXML
        private void btn6MonthsOnAction(ActionEvent event) {
                // Same as the twelve-month button, going back six months to the first of that
                // month.
                dtpFrom.setValue(LocalDate.now().minusMonths(6).withDayOfMonth(1));
                dtpTo.setValue(null);
        }

        @FXML
        private void btn3MonthsOnAction(ActionEvent event) {
                // Same as the twelve-month button, going back three months to the first of that
                // month.
                dtpFrom.setValue(LocalDate.now().minusMonths(3).withDayOfMonth(1));
                dtpTo.setValue(null);
        }

        @FXML
        private void btnbtn1WeekOnAction(ActionEvent event) {
                // Starts exactly seven days before today, not rounded to a month start, with no
                // end date.
                dtpFrom.setValue(LocalDate.now().minusWeeks(1));
                dtpTo.setValue(null);
        }

        /**
         * These setters store the callbacks supplied by whatever loads this pane. loadTab must be
         * set before any add or Fetch button is used, because those handlers call it.
         */
        @Override
        public void setLoadSplit(Consumer<Node> loadSplit) {
                this.loadSplit = loadSplit;
        }

        @Override
        public void setClearSplit(Consumer<Node> clearSplit) {
                this.clearSplit = clearSplit;
        }

        @Override
        public void setLoadTab(BiConsumer<String, Node> loadTab) {
                this.loadTab = loadTab;
        }

        @Override
        public void setClearTab(Consumer<Node> clearTab) {
                this.clearTab = clearTab;
        }

        /**
         * Ticks every flag. Each set updates the On/Off bindings, whose listeners then set both
         * husbandry toggles.
         */
        @FXML
        private void tgbHusbandrySelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : husbandryClassSelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbHusbandryClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : husbandryClassSelection.values()) {
                        bool.set(false);
                }
        }

        /**
         * Opens a husbandry editor in a new tab, then hands it this pane's callbacks. The other
         * add buttons follow the same two steps.
         */
        @FXML
        private void btnHusbandryAddOnAction(ActionEvent event) {
                HusbandryEditor husbandry = new HusbandryEditor();
                loadTab.accept(resources.getString("tab.husbandry"), husbandry);
                editorTabSetUp(husbandry);
        }

        @FXML
        private void tgbGWASelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : groundworkActivitySelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbGWAClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : groundworkActivitySelection.values()) {
                        bool.set(false);
                }
        }

        @FXML
        private void btnGroundworkAddOnAction(ActionEvent event) {
                GroundworkEditor groundwork = new GroundworkEditor();
                loadTab.accept(resources.getString("tab.groundwork"), groundwork);
                editorTabSetUp(groundwork);
        }

        @FXML
        private void tgbAfflictionSelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : afflictionSelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbAfflictionClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : afflictionSelection.values()) {
                        bool.set(false);
                }
        }

        @FXML
        private void btnAfflictionAddOnAction(ActionEvent event) {
                AfflictionEventEditor affliction = new AfflictionEventEditor();
                loadTab.accept(resources.getString("tab.affliction"), affliction);
                editorTabSetUp(affliction);
        }

        @FXML
        private void tgbWeatherSelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : weatherConditionSelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbWeatherClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : weatherConditionSelection.values()) {
                        bool.set(false);
                }
        }

        @FXML
        private void btnWeatherAddOnAction(ActionEvent event) {
                WeatherEditor weather = new WeatherEditor();
                loadTab.accept(resources.getString("tab.weather"), weather);
                editorTabSetUp(weather);
        }

        /**
         * Runs the three purchase select-all handlers in turn, ticking every retailer, category
         * and brand.
         */
        @FXML
        private void tgbPurchasesSelectAllOnAction(ActionEvent event) {
                tgbRetailersSelectAllOnAction(event);
                tgbProdCatsSelectAllOnAction(event);
                tgbProdBrandsSelectAllOnAction(event);
        }

        /**
         * Runs the three purchase clear-all handlers, unticking every retailer, category and
         * brand. Brands are cleared here too, although they do not drive the Purchases clear-all
         * toggle.
         */
        @FXML
        private void tgbPurchasesClearAllOnAction(ActionEvent event) {
                tgbRetailersClearAllOnAction(event);
                tgbProdCatsClearAllOnAction(event);
                tgbProdBrandsClearAllOnAction(event);
        }

        @FXML
        private void btnPurchaseAddOnAction(ActionEvent event) {
                PurchaseEditor purchase = new PurchaseEditor();
                loadTab.accept(resources.getString("tab.purchase"), purchase);
                editorTabSetUp(purchase);
        }

        @FXML
        private void tgbRetailersSelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : retailersSelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbRetailersClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : retailersSelection.values()) {
                        bool.set(false);
                }
        }

        @FXML
        private void tgbProdCatsSelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : prodCatsSelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbProdCatsClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : prodCatsSelection.values()) {
                        bool.set(false);
                }
        }

        /**
         * Sets each category's flag to its own plant-like value, so categories that are not
         * plant-like are cleared. With three categories of which two are plant-like, those two end
         * ticked and the third unticked, whatever was ticked before.
         */
        @FXML
        private void tgbProdCatsPlantLikeOnAction(ActionEvent event) {
                for (Map.Entry<ProductCategoryBean, SimpleBooleanProperty> entry : prodCatsSelection.entrySet()) {
                        ProductCategoryBean pcb = entry.getKey();
                        prodCatsSelection.get(pcb).set(pcb.isPlantLike());
                }
        }

        @FXML
        private void tgbProdBrandsSelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : prodBrandsSelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbProdBrandsClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : prodBrandsSelection.values()) {
                        bool.set(false);
                }
        }

        @FXML
        private void tgbWildlifeSelectAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : wildlifeSpeciesSelection.values()) {
                        bool.set(true);
                }
        }

        @FXML
        private void tgbWildlifeClearAllOnAction(ActionEvent event) {
                for (SimpleBooleanProperty bool : wildlifeSpeciesSelection.values()) {
                        bool.set(false);
                }
        }

        @FXML
        private void btnWildlifeAddOnAction(ActionEvent event) {
                WildlifeEditor wildlife = new WildlifeEditor();
                loadTab.accept(resources.getString("tab.wildlife"), wildlife);
                editorTabSetUp(wildlife);
        }

        /**
         * The Sales toggles' state is kept by the bindings from loadSalesPane, and the fetch
         * handler reads the select-all toggle directly.
         */
        @FXML
        private void tgbSalesSelectAllOnAction(ActionEvent event) {
        }

        @FXML
        private void tgbSalesClearAllOnAction(ActionEvent event) {
        }

        @FXML
        private void btnSaleAddOnAction(ActionEvent event) {
                SaleEditor sale = new SaleEditor();
                loadTab.accept(resources.getString("tab.sales"), sale);
                editorTabSetUp(sale);
        }

        /**
         * The Journal toggles' state is kept by the bindings from loadJournalPane, and the fetch
         * handler reads the select-all toggle directly.
         */
        @FXML
        private void tgbJournalSelectAllOnAction(ActionEvent event) {
        }

        @FXML
        private void tgbJournalClearAllOnAction(ActionEvent event) {
        }

        @FXML
        private void btnJournalAddOnAction(ActionEvent event) {
                JournalEditor journal = new JournalEditor();
                loadTab.accept(resources.getString("tab.journal"), journal);
                editorTabSetUp(journal);
        }

        /**
         * Ticking the root ticks its children, and the root's selection-changed handler then
         * updates both Plants toggles.
         */
        @FXML
        private void tgbPlantsSelectAllOnAction(ActionEvent event) {
                ((CheckBoxTreeItem<PlantCatalogueBean>) tvPlants.getRoot()).setSelected(true);
        }

        /**
         * The root is ticked and then cleared so that clearing always causes a change. An
         * indeterminate root's selected value is already false, so setting false alone would
         * change nothing and would leave the ticked descendants ticked.
         */
        @FXML
        private void tgbPlantsClearAllOnAction(ActionEvent event) {
                ((CheckBoxTreeItem<PlantCatalogueBean>) tvPlants.getRoot()).setSelected(true);
                ((CheckBoxTreeItem<PlantCatalogueBean>) tvPlants.getRoot()).setSelected(false);
        }

        /**
         * Sets every location flag true. Each set also fires the cascade listeners, which only set
         * children to the same value, so every location ends ticked.
         */
        @FXML private void tgbLocationsSelectAllOnAction(ActionEvent event) {
                LOGGER.traceEntry("tgbLocationsSelectAllOnAction()");
                for (Integer key : locationsSelection.keySet()) {
                        locationsSelection.get(key).set(true);
                }
        }

        /**
         * Sets every location flag false. The cascade listeners set children to the same value, so
         * every location ends unticked.
         */
        @FXML private void tgbLocationsClearAllOnAction(ActionEvent event) {
                LOGGER.traceEntry("tgbLocationsClearAllOnAction()");
                for (Integer key : locationsSelection.keySet()) {
                        locationsSelection.get(key).set(false);
                }
        }

        /**
         * Passes this pane's loadSplit, clearSplit and loadTab to a newly opened editor, so it can
         * open further tabs and splits the same way. clearTab is not passed.
         */
        private void editorTabSetUp(INotebookLoadable notebookLoadable) {
                notebookLoadable.setLoadSplit(this.loadSplit);
                notebookLoadable.setClearSplit(this.clearSplit);
                notebookLoadable.setLoadTab(this.loadTab);
        }

}
