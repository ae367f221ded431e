/*
 * Builds a JavaFX form for creating or editing one husbandry record and writes the user's choices
 * back to a HusbandryBean. A constructor fills the bean, either from a parent record in the same
 * storyline or from an existing record, and then loads the FXML. Loading runs initialize, which
 * binds the controls to the bean, sets the date limits and decides which controls are locked. The
 * save, delete and cancel handlers act on the bean and then close the tab through the clearTab
 * callback. Saving can also create a reminder or a to-do item from the watch-for controls, and the
 * newBean and deletedBean properties signal the outcome to listeners.
 */
package uk.co.ixvotro;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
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
import uk.co.ixvotro.fxbean.HusbandryClassBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.ProductCategoryBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.fxbean.ReminderBean;
import uk.co.ixvotro.fxbean.ToDoListBean;
import uk.co.ixvotro.spi.GNDBException;

public final class HusbandryEditor
	extends GridPane
	implements INotebookLoadable
{
	// -- static fields ------------------------------------------------------
	
	private static final Logger LOGGER = LogManager.getLogger();

	
	// -- state fields -------------------------------------------------------
	
	private final HusbandryBean thisValueBean;
	/**
	 * True only when the editor was built from a parent record; while set, initialize locks the
	 * species and variety combos.
	 */
	private final boolean newStorylineEntry;
	
	/**
	 * Hold the watch-for class and date already stored on the bean. They stay null when the bean
	 * has none, and save compares against the class to decide whether a new watch-for is wanted.
	 */
	private HusbandryClassBean watchForHusbandryClass = null;
	private LocalDate watchForDelayDate = null;

	private Consumer<Node> loadSplit;
	private Consumer<Node> clearSplit;
	private BiConsumer<String, Node> loadTab;
	private Consumer<Node> clearTab;

	/**
	 * Created lazily by newBeanProperty; save sets it to the saved bean so listeners see the
	 * result.
	 */
	private SimpleObjectProperty<HusbandryBean> newBean;
	
	/**
	 * True when a new record is being made, whether from a parent or from a null bean; it keeps
	 * the delete button disabled and skips the storyline lock check.
	 */
	private final boolean addingItem;

	/**
	 * Lower bound for the record's date taken from the parent; LocalDate.MIN leaves the checker's
	 * own minimum in force.
	 */
	private LocalDate earliestDate = LocalDate.MIN;
	
	private ProductCategoryBean motherProductCat = null;
	private HusbandryClassBean motherHusbandryClass = null;
	
	/**
	 * Created lazily; delete sets it to a fresh Object so every successful delete is a change that
	 * listeners see.
	 */
	private SimpleObjectProperty<Object> deletedBean;

	
	// -- FXML entities ------------------------------------------------------
	
	@FXML
	private ResourceBundle resources;

	@FXML
	private Button btnSave;
	@FXML
	private Button btnDelete;
	@FXML
	private SafeDatePicker dtpDate;
	@FXML
	private HusbandryClassCombo parentHusbandryClass;
	@FXML
	private PlantSpeciesCombo parentPlantSpecies;
	@FXML
	private PlantVarietyCombo parentPlantVariety;
	@FXML
	private AfflictionCombo parentAffliction;
	@FXML
	private LocationCombo parentLocation;
	@FXML
	private HusbandryClassCombo watchForHusbandryClassCombo;
	@FXML
	private SafeDatePicker dtpDelayWatchFor;
	@FXML
	private TextField fldQuantity;
	@FXML
	private TableView<CommentBean> tbvComment;
	@FXML
	private TableColumn<CommentBean, CommentBean> tbvCommentDate;
	@FXML
	private TableColumn<CommentBean, String> tbvCommentText;

	
	// -- constructors -------------------------------------------------------

	HusbandryEditor()
	{
		// Goes to the single-bean constructor with null, which starts a blank new record.
		this(null);
	}


	/**
	 * Copies species, optional variety, location and a date floor from the parent, so a new entry
	 * carries on from that record. Rejects null, unknown types and parents without a plant species
	 * with IllegalArgumentException before any form is loaded.
	 */
	HusbandryEditor(
		INotebookBean	parent,
		boolean			newStoryline
	)
	{
		LOGGER.debug("INotebookBean constructor");
		addingItem = true;
		newStorylineEntry = true;

		thisValueBean = new HusbandryBean();
		
		// Pattern switch on the parent's runtime type; case null makes a null parent land here
		// instead of throwing NullPointerException.
		switch (parent)
		{
			case null:
				LOGGER.debug("null");
				throw new IllegalArgumentException(
					"parent must not be null"
				);
			
			case HusbandryBean husbandryParent:
				LOGGER.debug("Husbandry: {}", husbandryParent);
				motherHusbandryClass = husbandryParent.getHusbandryClass();
				thisValueBean.setPlantSpecies(
					husbandryParent.getPlantSpecies()
				);
				if (husbandryParent.hasPlantVariety())
				{
					thisValueBean.setPlantVariety(
						husbandryParent.getPlantVariety()
					);
				}
				thisValueBean.setLocation(husbandryParent.getLocation());
				earliestDate = husbandryParent.getDate();
				break;

			case PurchaseItemBean purchaseParent:
				LOGGER.debug("Purchase Item: {}", purchaseParent);
				motherProductCat = purchaseParent.getProductCategory();
				// Only plant-like product categories supply a species, variety and date floor; any
				// other is refused. A purchase never supplies a location.
				if (motherProductCat.isPlantLike())
				{
					thisValueBean.setPlantSpecies(
						purchaseParent.getPlantSpecies()
					);
					if (purchaseParent.hasPlantVariety())
					{
						thisValueBean.setPlantVariety(
							purchaseParent.getPlantVariety()
						);
					}
					// The break sits inside the plant-like branch because the other branch ends by
					// throwing.
					earliestDate = purchaseParent.getPurchase().getDate();
					break;
				}
				else
				{
					throw new IllegalArgumentException(
						"parent has no plant species"
					);
				}

			case GroundworkBean groundworkParent:
				LOGGER.debug("Groundwork: {}", groundworkParent);
				if (! groundworkParent.hasPlantSpecies())
				{
					throw new IllegalArgumentException(
						"parent has no plant species"
					);
				}
				thisValueBean.setPlantSpecies(
					groundworkParent.getPlantSpecies()
				);
				if (groundworkParent.hasPlantVariety())
				{
					thisValueBean.setPlantVariety(
						groundworkParent.getPlantVariety()
					);
				}
				thisValueBean.setLocation(groundworkParent.getLocation());
				earliestDate = groundworkParent.getDate();
				break;

			case AfflictionEventBean afflictionParent:
				LOGGER.debug("Affliction event: {}", afflictionParent);
				if (! afflictionParent.hasPlantSpecies())
				{
					throw new IllegalArgumentException(
						"parent has no plant species"
					);
				}
				thisValueBean.setPlantSpecies(
					afflictionParent.getPlantSpecies()
				);
				if (afflictionParent.hasPlantVariety())
				{
					thisValueBean.setPlantVariety(
						afflictionParent.getPlantVariety()
					);
				}
				thisValueBean.setLocation(afflictionParent.getLocation());
				earliestDate = afflictionParent.getDate();
				break;

			// Any other INotebookBean type, such as a reminder or a product, cannot start a
			// storyline entry.
			default:
				LOGGER.debug("unknown");
				throw new IllegalArgumentException(
					"unexpected parent type: " + parent.getType()
				);
		}

		// Must run last: FXML loading calls initialize, which reads thisValueBean, earliestDate
		// and the flags set above.
		loadForm();
	}

	
	HusbandryEditor(
		HusbandryBean	thisValueBean
	)
	{
		this.thisValueBean = thisValueBean != null ? thisValueBean :
			new HusbandryBean();
		// Tests the parameter, not the field, so a null argument marks the form as adding a new
		// record.
		this.addingItem = thisValueBean == null;
		this.newStorylineEntry = false;

		loadForm();
	}
	
	
	private void loadForm()
	{
		// The resource bundle fills the %key texts in the FXML and becomes the resources field
		// used for messages.
		FXMLLoader loader = new FXMLLoader(this.getClass().getResource(
			"/fxml/HusbandryEditor.fxml"),
			ResourceBundle.getBundle("notebook")
		);

		// The FXML uses fx:root, so this GridPane is the root and also the controller whose @FXML
		// fields and handlers get wired.
		loader.setRoot(this);
		loader.setController(this);
		try
		{
			loader.load();
		}
		catch (IOException e)
		{
			// Wraps the checked IOException so the constructors need not declare it; a missing or
			// broken FXML fails the construction.
			throw new RuntimeException(e);
		}
	}

	
	// -- FXML methods -------------------------------------------------------
	
	@FXML
	private void initialize()
	{
		EntryMessage entryMessage = LOGGER.traceEntry("initialize()");

		// Lets the comment table show and edit the bean's comments.
		new EditorCommentTableHandler<HusbandryBean>(resources)
			.constructCommentTable(
				tbvComment,
				tbvCommentDate,
				tbvCommentText,
				thisValueBean
			);

		thisValueBean.setSaveRequired(true);

		dtpDelayWatchFor.setConverter(null);
		// A watch-for date is required and cannot be in the past; it starts at today.
		dtpDelayWatchFor.setMandatory()
			.setMinValidDate(LocalDate.now());
		dtpDelayWatchFor.setValue(LocalDate.now());
		
		boolean hasWatchFor = false;
		try
		{
			hasWatchFor = thisValueBean.hasWatchFor();
			if (hasWatchFor)
			{
				watchForHusbandryClass = thisValueBean
					.getWatchForHusbandryClass();
				watchForDelayDate = thisValueBean.getWatchForDate();
			}
		}
		catch (GNDBException e)
		{
			PanicHandler.panic(e);
		}

		// An existing watch-for is shown read-only, so save will not create a second one for the
		// same class.
		if (hasWatchFor)
		{
			watchForHusbandryClassCombo.setValue(watchForHusbandryClass);
			watchForHusbandryClassCombo.setDisable(true);
			dtpDelayWatchFor.setValue(watchForDelayDate);
			dtpDelayWatchFor.setDisable(true);
		}

		// Binding only in this case is needed because a bound disable property throws if
		// setDisable is later called on it, as the branch above does.
		if (! hasWatchFor)
		{
			dtpDelayWatchFor.disableProperty().bind(
				watchForHusbandryClassCombo.valueProperty()
					.isNull()
			);
		}

		// An affliction may be picked only for a terminal husbandry class; the listener keeps that
		// true as the class changes.
		parentAffliction.setDisable(
			thisValueBean.husbandryClassProperty().get() == null ||
			! thisValueBean.husbandryClassProperty().get().isTerminal()
		);
		parentHusbandryClass.valueProperty().addListener(
			(observable, oldValue, newValue) ->
		{
			parentAffliction.setDisable(
				newValue == null || ! newValue.isTerminal()
			);
		});

		dtpDate.setConverter(null);
		dtpDate.valueProperty()
			.bindBidirectional(thisValueBean.dateProperty());
		EditorDateRangeChecker checker = new EditorDateRangeChecker(
			thisValueBean
		);
		
		// The later of the checker's minimum and the parent's date wins: a checker minimum of 1
		// March and a parent dated 5 March give a floor of 5 March.
		LocalDate minDate = checker.getMinDate();
		if (earliestDate.isAfter(minDate))
		{
			minDate = earliestDate;
		}
		LocalDate maxDate = checker.getMaxDate();
		LOGGER.debug(
			"minDate: {}, maxDate: {}",
			minDate,
			maxDate
		);
		
		dtpDate
			.setMandatory()
				.setMinValidDate(minDate)
				.setMaxValidDate(maxDate);
		
		parentHusbandryClass.valueProperty()
			.bindBidirectional(thisValueBean.husbandryClassProperty());
		
		parentPlantSpecies.valueProperty()
			.bindBidirectional(thisValueBean.plantSpeciesProperty());
		parentPlantVariety.valueProperty()
			.bindBidirectional(thisValueBean.plantVarietyProperty());
		
		// The variety combo follows the chosen species, so its choices change whenever the species
		// changes.
		parentPlantVariety.plantSpeciesProperty()
			.bind(parentPlantSpecies.valueProperty());

		// Species and variety are locked in three cases: an existing watch-for, a new storyline
		// entry, or an existing record that already has an ancestor or a descendant.
		if (hasWatchFor)
		{
			LOGGER.trace(
				"hasWatchFor: locking off PlantSpecies/Variety"
			);
			parentPlantSpecies.setDisable(true);
			parentPlantVariety.setDisable(true);
		}

		if (newStorylineEntry)
		{
			LOGGER.trace(
				"newStorylineEntry: locking off PlantSpecies/Variety"
			);
			parentPlantSpecies.setDisable(true);
			parentPlantVariety.setDisable(true);
		}

		try
		{
			if (! addingItem &&
				(thisValueBean.hasAncestor() || thisValueBean.hasDescendant()))
			{
				LOGGER.trace(
					"in a story line: locking off PlantSpecies/Variety"
				);
				parentPlantSpecies.setDisable(true);
				parentPlantVariety.setDisable(true);
			}
		}
		catch (GNDBException e)
		{
			PanicHandler.panic(e);
		}

		parentAffliction.valueProperty().bindBidirectional(
			thisValueBean.afflictionProperty()
		);
		
		parentLocation.valueProperty()
			.bindBidirectional(thisValueBean.locationProperty());
		
		fldQuantity.textProperty().bindBidirectional(
			thisValueBean.quantityProperty()
		);
		// Limits the quantity text to 255 characters.
		fldQuantity.setTextFormatter(MaxLengthTextFormatter.getFormatter(
			255
		));

		// Disable/enable save button
		btnSave.disableProperty().bind(
			dtpDate.valueProperty().isNull().or(
				parentHusbandryClass.valueProperty().isNull().or(
					parentPlantSpecies.valueProperty().isNull()
				)
			)
		);
		
		try
		{
			// Delete is offered only for a stored record that the bean reports as deletable.
			btnDelete.setDisable(
				addingItem ||
				! thisValueBean.canDelete()
			);
		}
		catch (GNDBException e)
		{
			PanicHandler.panic(e);
		}
				
		// Deferred so that focus is requested after the form has been added to a scene.
		Platform.runLater(() -> dtpDate.requestFocus());
		
		LOGGER.traceExit(entryMessage);
	}

	
	// -- INotebookLoadable interface implementation -------------------------

	@Override
	public void setLoadSplit(Consumer<Node> loadSplit)
	{
		this.loadSplit = loadSplit;
	}


	@Override
	public void setClearSplit(Consumer<Node> clearSplit)
	{
		this.clearSplit = clearSplit;
	}


	@Override
	public void setLoadTab(BiConsumer<String, Node> loadTab)
	{
		this.loadTab = loadTab;
	}


	@Override
	public void setClearTab(Consumer<Node> clearTab)
	{
		this.clearTab = clearTab;
	}

	
	@Override
	public void clearUpOnClose(Event event)
	{
		// Consuming the close event keeps the tab open when the user declines to discard unsaved
		// changes.
		if (isCancelDenied())
		{
			event.consume();
		}
		else
		{
			thisValueBean.cancelEdit();
		}
	}

	
	// -- private methods ----------------------------------------------------
	
	@FXML
	private void btnCancelOnAction(ActionEvent event)
	{
		EntryMessage entryMessage = LOGGER.traceEntry(
			"btnCancelOnAction()"
		);

		if (thisValueBean == null)
		{
			LOGGER.debug("thisValueBean is null");
			LOGGER.traceExit(entryMessage);
			return;
		}
		
		if (isCancelDenied())
		{
			return;
		}
		
		thisValueBean.cancelEdit();
		clearTab.accept(this);

		LOGGER.traceExit(entryMessage);
	}
	
	
	private boolean isCancelDenied()
	{
		// Asks the user only when there are unsaved changes; with nothing to lose, cancel always
		// goes ahead.
		if (thisValueBean.needSave())
		{
			return new NotebookEditorCanceller<HusbandryBean>(resources)
				.isCancelDenied(thisValueBean);
		}
		else
		{
			return false;
		}
	}

	
	@FXML
	private void btnDeleteOnAction(ActionEvent event)
	{
		EntryMessage entryMessage = LOGGER.traceEntry("btnDeleteOnAction()");

		if (thisValueBean == null)
		{
			LOGGER.debug("thisValueBean is null");
			LOGGER.traceExit(entryMessage);
			return;
		}

		if (new NotebookBeanDeleter<HusbandryBean>(resources)
			.deleteItemImpl(thisValueBean))
		{
			// A new Object each time guarantees a value change, so listeners fire on every delete.
			deletedBeanProperty().setValue(new Object());
			clearTab.accept(this);
		}
		
		LOGGER.traceExit(entryMessage);
	}

	
	@FXML
	private void btnSaveOnAction(ActionEvent event)
	{
		EntryMessage entryMessage = LOGGER.traceEntry("btnSaveOnAction()");

		if (thisValueBean == null)
		{
			LOGGER.debug("thisValueBean is null");
			LOGGER.traceExit(entryMessage);
			return;
		}

		try
		{
			thisValueBean.save();
		}
		catch (GNDBException e)
		{
			PanicHandler.panic(e);
		}
		
		// Set before any reminder or to-do item is built, so listeners hear of the save even if no
		// watch-for follows.
		newBeanProperty().setValue(thisValueBean);
		
		// A watch-for item is made only when a class is chosen and it is not the class already
		// stored on the bean; a locked, existing watch-for fails this test.
		if (watchForHusbandryClassCombo.valueProperty().get() != null &&
			! watchForHusbandryClassCombo.valueProperty().get().sameAs(
				watchForHusbandryClass))
		{
			// A date later than tomorrow gives a reminder shown from that date. With today the
			// 10th, the 12th makes a reminder, while the 10th or 11th makes a to-do item.
			if (dtpDelayWatchFor.getValue().isAfter(
				LocalDate.now().plusDays(1L)))
			{
				ReminderBean reminder = new ReminderBean();
				reminder.setHusbandry(thisValueBean);
				reminder.setHusbandryClass(
					watchForHusbandryClassCombo
						.valueProperty()
						.get()
				);
				reminder.setPlantSpecies(thisValueBean.getPlantSpecies());
				reminder.setPlantVariety(thisValueBean.getPlantVariety());
				reminder.setShowFrom(dtpDelayWatchFor.getValue());
				reminder.setDescription(MessageFormat.format(
					resources.getString("text.husbandry.watchfor"),
					thisValueBean.getHusbandryClass().getName(),
					thisValueBean.getDate().format(
						DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
					)
				));
				try
				{
					reminder.save();
				}
				catch (GNDBException e)
				{
					PanicHandler.panic(e);
				}
				LOGGER.debug(
					"save: watchFor: reminder (after save): {}",
					reminder
				);
			}
			else
			{
				// Covers today and tomorrow; the to-do item gets the same links and description as
				// a reminder but no show-from date.
				ToDoListBean toDoListItem = new ToDoListBean();
				toDoListItem.setHusbandry(thisValueBean);
				toDoListItem.setHusbandryClass(
					watchForHusbandryClassCombo
						.valueProperty()
						.get()
				);
				toDoListItem.setPlantSpecies(
					thisValueBean.getPlantSpecies()
				);
				toDoListItem.setPlantVariety(
					thisValueBean.getPlantVariety()
				);
				toDoListItem.setDescription(MessageFormat.format(
					resources.getString("text.husbandry.watchfor"),
					thisValueBean.getHusbandryClass().getName(),
					thisValueBean.getDate().format(
						DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
					)
				));
				try
				{
					toDoListItem.save();
				}
				catch (GNDBException e)
				{
					PanicHandler.panic(e);
				}
			}
		}
		
		// Closes the tab after the save, even when a save step went to PanicHandler.
		clearTab.accept(this);

		LOGGER.traceExit(entryMessage);
	}

	
	// -- package methods ----------------------------------------------------
	
	SimpleObjectProperty<HusbandryBean> newBeanProperty()
	{
		// Created on first use, whether that is a listener registering or save setting the value.
		if (newBean == null)
		{
			newBean = new SimpleObjectProperty<HusbandryBean>();
		}
		return newBean;
	}


	/**
	 * Lazy like newBeanProperty; a caller should obtain it before delete to be sure of hearing the
	 * change.
	 */
	SimpleObjectProperty<Object> deletedBeanProperty()
	{
		if (deletedBean == null)
		{
			deletedBean = new SimpleObjectProperty<Object>();
		}
		return deletedBean;
	}
}
