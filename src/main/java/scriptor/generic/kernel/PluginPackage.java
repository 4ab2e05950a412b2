/*
 * Subtype of Package that adds no members.
 */
package scriptor.generic.kernel;

public interface PluginPackage extends Package
{
}
