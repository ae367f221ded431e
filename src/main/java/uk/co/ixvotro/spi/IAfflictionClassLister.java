/*
 * Declares no methods and extends no interface, so it imposes nothing on implementers.
 */
package uk.co.ixvotro.spi;

public interface IAfflictionClassLister {
}
