/*
 * A single comment: its key, date and text.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IComment {
	Integer getKey();
	LocalDate getDate();
	String getComment();
}
