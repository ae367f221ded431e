package uk.co.ixvotro;

import uk.co.ixvotro.spi.GNDBException;
import uk.co.ixvotro.spi.NotebookEntryType;

/**
 * A diary row with its place in its date group and in its purchase or sale group, which the
 * table draws as merged blocks.
 */
record IndexedDiaryBean(DiaryBean diaryBean, int dateIndex, int dateSpan, int inDateIndex, int purchaseSpan,
		int inPurchaseIndex, int saleSpan, int inSaleIndex) {

	DiaryBean getItem() {
		return diaryBean;
	}

	NotebookEntryType beanType() {
		return diaryBean.getItemType();
	}

	boolean canDelete() throws GNDBException {
		return diaryBean.getItem().canDelete();
	}

	boolean hasAncestor() throws GNDBException {
		return diaryBean.hasAncestor();
	}

	boolean hasDescendant() throws GNDBException {
		return diaryBean.hasDescendant();
	}
}
