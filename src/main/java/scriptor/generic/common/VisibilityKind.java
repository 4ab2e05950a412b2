/*
 * Fixed set of two visibility values, public and private, each built by the private constructor
 * with a name and an integer level. Ordering and the isLower and isUpper tests compare only these
 * levels, so private (0) ranks below public (2). parse maps a name back to its instance and falls
 * back to public.
 */
package scriptor.generic.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @opt attributes
 */
public final class VisibilityKind implements Comparable {

  public static final String PROPERTY_VISIBILITY = "visibility";
	
  /**
   * Level 2 puts public above private in every level comparison.
   */
  public final static VisibilityKind PUBLIC = new VisibilityKind("public", "public", 2);

	public final static VisibilityKind PRIVATE = new VisibilityKind("private", "private", 0);
	
	private String kind;

  private String name;

  private int level;

  public String getName() {
    return name;
  }

  protected int getLevel() {
    return level;
  }

  public String toString() {
    return getName();
  }

  /**
   * Compares visibilities by their level.
   */
  public int compareTo(Object ivisibility) {
    // Casts the argument, so an argument of any other type throws ClassCastException;
    // PRIVATE.compareTo(PUBLIC) compares 0 with 2 and returns a negative value.
    return new Integer(getLevel()).compareTo(new Integer(
        ((VisibilityKind) ivisibility).getLevel()));
  }

  private VisibilityKind(String ikind, String iname, int ilevel) {
    kind = ikind;
    name = iname;
    level = ilevel;
  }

  /**
   * @directed
   * @link aggregation
   */
  protected static List getAllValues() {
    List result = new ArrayList(5);
    result.add(PUBLIC);
    result.add(PRIVATE);
    return result;
  }

  /**
   * @directed
   * @link aggregation
   */
  protected static List getValuesButRepor() {
    List result = new ArrayList(5);
    result.add(PUBLIC);
    result.add(PRIVATE);
    return(result);
  }

  /**
   * @label get All Values
   * @directed
   * @link aggregation
   */
  public static List getScenarioValues() {
    return getAllValues();
  }

  /**
   * @label get All Values But Report
   * @directed
   * @link aggregation
   */
  public static List getScenarioValuesButReport() {
    return getValuesButRepor();
  }

  public boolean isLower(VisibilityKind ikind) {
    if (getLevel() < ikind.getLevel())
      return true;
    else
      return false;
  }

  public boolean isPrivate() {
    // equals is not overridden, so this is an identity check; it works because this class creates
    // only the two constant instances.
    return equals(PRIVATE);
  }

  public boolean isPublic() {
    return equals(PUBLIC);
  }

  public boolean isUpper(VisibilityKind ikind) {
    if (getLevel() > ikind.getLevel())
      return true;
    else
      return false;
  }

  /**
   * @param keyValue
   *          name of the visibility.
   * @return the visibility with this name, or PUBLIC when none matches.
   */
  public static VisibilityKind parse(String keyValue) {
    if (keyValue == null) {
      return PUBLIC;
    } else {
      Iterator i = getAllValues().iterator();
      while (i.hasNext()) {
        VisibilityKind element = (VisibilityKind) i.next();
        // Matching is exact and case-sensitive, so "Private" or any unknown name falls through to
        // PUBLIC, as null does above.
        if (element.getName().equals(keyValue)) {
          return element;
        }
      }
      return PUBLIC;
    }
  }

}// end-of-file
