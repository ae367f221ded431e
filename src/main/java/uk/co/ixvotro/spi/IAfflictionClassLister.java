package uk.co.ixvotro.spi;

import java.util.List;

public interface IAfflictionClassLister {
	List<IAfflictionClass> fetch() throws GNDBException;
}
