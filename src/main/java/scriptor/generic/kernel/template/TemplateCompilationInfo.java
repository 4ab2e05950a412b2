/*
 * Answers the code generator's lookups of template property action names and declared parameter
 * names.
 */
package scriptor.generic.kernel.template;

public interface TemplateCompilationInfo {

    boolean hasPropertyNamed(String name);

    String getPropertyActionName(String name);

    boolean hasParameterNamed(String name);

}
