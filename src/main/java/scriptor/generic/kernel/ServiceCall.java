/*
 * Marker subtype of MOFActionCall that adds no members of its own.
 */
package scriptor.generic.kernel;

public interface ServiceCall extends MOFActionCall {
}
