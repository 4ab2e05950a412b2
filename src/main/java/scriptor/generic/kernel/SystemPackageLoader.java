/*
 * Receives macro and service definitions; a service carries a URL and method where a macro carries
 * content.
 */
package scriptor.generic.kernel;

public interface SystemPackageLoader {

    void addMacro(String name, String description, String macroContent, String label);

    void addService(String name, String description, String URL, String method, String label);

}
