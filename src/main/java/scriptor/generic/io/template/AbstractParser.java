/*
 * Empty abstract base type that declares no members or behaviour.
 */
package scriptor.generic.io.template;

public abstract class AbstractParser {
}
