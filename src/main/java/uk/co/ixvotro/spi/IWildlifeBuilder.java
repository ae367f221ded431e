/*
 * Chained setters set a wildlife entry's date, species, location, variety and comments. save
 * stores the entry and returns it. canDelete tells whether delete may follow.
 */
package uk.co.ixvotro.spi;

import java.time.LocalDate;

public interface IWildlifeBuilder {
	IWildlifeBuilder date(LocalDate date);
	IWildlifeBuilder wildlifeSpecies(IWildlifeSpecies wildlifeSpecies);
	IWildlifeBuilder location(ILocation location);
	IWildlifeBuilder variety(String variety);
	IWildlifeBuilder addComment(String... comments);
	IWildlifeBuilder changeComment(IComment comment, LocalDate newDate, String newText);
	IWildlifeBuilder deleteComment(IComment... comments);
	IWildlife save() throws GNDBException;
	boolean canDelete() throws GNDBException;
	void delete() throws GNDBException;
}
