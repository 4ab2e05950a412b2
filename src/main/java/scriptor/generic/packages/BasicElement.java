/*
 * Shared surface of package elements: kind, name, category and meta object, with a writable
 * category.
 */
package scriptor.generic.packages;

public interface BasicElement {

  public String getKind();

  public String getName();

  public String getCategory();

  public String getMetaObject();

  public void setCategory(String category);

}
