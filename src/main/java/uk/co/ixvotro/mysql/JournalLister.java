/*
 * Lists journal entries by date and then by key.
 */
package uk.co.ixvotro.mysql;

import uk.co.ixvotro.spi.IJournal;
import uk.co.ixvotro.spi.IJournalLister;

final class JournalLister extends DiaryLister<IJournal, JournalLister> implements IJournalLister {
	JournalLister() {
		super(Journal.KIND);
	}
}
