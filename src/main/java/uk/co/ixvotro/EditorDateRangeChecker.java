/*
 * Works out the date range an editor may accept for a notebook entry, based on where that entry
 * sits in its story line. The constructor does all the work once: the immediate ancestor's date
 * becomes the lower bound, and the earliest date among direct descendants becomes the upper bound.
 * The getters then return these fixed values. Where a side has no relative, the bound stays at
 * LocalDate.MIN or LocalDate.MAX, so that side is unbounded.
 */
package uk.co.ixvotro;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.ixvotro.fxbean.AfflictionEventBean;
import uk.co.ixvotro.fxbean.GroundworkBean;
import uk.co.ixvotro.fxbean.HusbandryBean;
import uk.co.ixvotro.fxbean.INotebookBean;
import uk.co.ixvotro.fxbean.PurchaseItemBean;
import uk.co.ixvotro.fxbean.SaleItemBean;
import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.util.StoryLineTree;

final class EditorDateRangeChecker {
    private static final Logger LOGGER = LogManager.getLogger();

    private final LocalDate minDate;
    private final LocalDate maxDate;

    /**
     * Any GNDBException raised while fetching ancestors or descendants is passed to PanicHandler.
     */
    EditorDateRangeChecker(final INotebookBean bean) {
        var minDateTry = LocalDate.MIN;
        var maxDateTry = LocalDate.MAX;
        try {
            if (bean.hasAncestor()) {
                final StoryLineTree<INotebookBean> history = bean.getAncestors();
                LOGGER.debug("After getAncestors: history: {}", history);
                final var parent = history.getValue();
                LOGGER.debug("parent: {}", parent);
                final List<INotebookBean> ancestors = new ArrayList<>();
                history.walkTree((b,l) -> ancestors.add(b));
                // Takes the second-to-last entry that walkTree collected as the direct parent
                // whose date is the floor. This needs at least two collected entries.
                final var thisParent = ancestors.get(ancestors.size()-2);
                LocalDate parentDate;
                switch (Objects.requireNonNull(thisParent)) {
                    case HusbandryBean hb ->
                            parentDate = hb.getDate();
                    case GroundworkBean gb ->
                            parentDate = gb.getDate();
                    case AfflictionEventBean ae ->
                            parentDate = ae.getDate();
                    // For a purchase item, the date comes from its owning purchase, because the
                    // item carries no date of its own.
                    case PurchaseItemBean pi ->
                            parentDate = pi.getPurchase().getDate();
                    default ->
                           throw new IllegalStateException("Unexpected value: " + parent);
                }
                minDateTry = parentDate;
            }
            if (bean.hasDescendant()) {
                final StoryLineTree<INotebookBean> progenyTree = bean.getDescendants();
                LOGGER.debug("After getDescendants: history: {}", progenyTree);
                // Only the first level of descendants is examined. Grandchildren are not
                // consulted.
                final List<StoryLineTree<INotebookBean>> progeny = progenyTree.getChildren();
                LOGGER.debug("progeny: {}", progeny);
                for (final var child : progeny) {
                    LocalDate eventDate;
                    switch (Objects.requireNonNull(child.getValue())) {
                        case HusbandryBean hb ->
                                eventDate = hb.getDate();
                        case GroundworkBean gb ->
                                eventDate = gb.getDate();
                        case AfflictionEventBean ae ->
                                eventDate = ae.getDate();
                        case PurchaseItemBean pi ->
                                eventDate = pi.getPurchase().getDate();
                        // Sale items can only appear here as descendants. The ancestor switch has
                        // no SaleItemBean case, so there they fall to the default and throw.
                        case SaleItemBean si ->
                                eventDate = si.getSale().getDate();
                        default ->
                                throw new IllegalStateException("Unexpected value: " + bean);
                    }
                    // Keeps the earliest child date as the ceiling. For example, children dated
                    // the 10th and the 2nd of one month leave maxDateTry at the 2nd, whatever
                    // order they arrive in.
                    if (eventDate.isBefore(maxDateTry)) {
                        maxDateTry = eventDate;
                    }
                }
                LOGGER.debug("maxDateTry: {}", maxDateTry);
            }
        } catch (GNDBException e) {
            PanicHandler.panic(e);
        }
        // The final fields are assigned here, after the try, so they are definitely assigned on
        // every path, including after the catch.
        minDate = minDateTry;
        maxDate = maxDateTry;
    }

    public LocalDate getMinDate() {
        return minDate;
    }

    public LocalDate getMaxDate() {
        return maxDate;
    }

    @Override
    public String toString() {
        return "EditorDateRangeChecker: minDate: " + minDate + ", maxDate: " + maxDate;
    }
}
