package scriptor.generic;

import java.util.Arrays;
import java.util.List;

/**
 * Ces valeurs sont utilisées comme caractères de fin de ligne des fichiers générés.<br>
 * Le caractère de fin utilisé suivant les OS est :<br>
 * - Windows : SystemLineSeparator.WINDOWS<br>
 * - Unix : SystemLineSeparator.UNIX<br>
 * - Mac : SystemLineSeparator.MAC<br>
 * - OS2 : SystemLineSeparator.OS2<br>
 */
public class SystemLineSeparator {

  /**
   * La ligne est valide si elle finit par le séparateur normal de la machine sur laquelle
   * la validation a lieu
   */
  public static final SystemLineSeparator DEFAULT = new SystemLineSeparator("System default", System.getProperty("line.separator"));

  /**
   * La ligne est valide si elle finit par \r\n
   */
  public static final SystemLineSeparator WINDOWS = new SystemLineSeparator("Windows", "\r\n");

  /**
   * La ligne est valide si elle finit par \n
   */
  public static final SystemLineSeparator UNIX = new SystemLineSeparator("Linux/Unix/Solaris", "\n");

  /**
   * La ligne est valide si elle finit par \r
   */
  public static final SystemLineSeparator MAC = new SystemLineSeparator("Mac", "\r");

  /**
   * La ligne est valide si elle finit par \r\n
   */
  public static final SystemLineSeparator OS2 = new SystemLineSeparator("OS/2", "\r\n");

  /**
   * @return le nom associé au separateur
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          le nom
   * @param lineSeparator
   *          la chaîne associée utilisée comme à la fin d'une ligne de sortie
   */
  private SystemLineSeparator(String name, String lineSeparator) {
    this.name = name;
    // For DEFAULT this is line.separator as read once at class load; later changes to the property
    // are not seen.
    this.lineSeparator = lineSeparator;
  }

  /**
   * @return la chaîne associée utilisée comme à la fin d'une ligne de sortie
   */

  public String getLineSeparator() {
    return lineSeparator;
  }

  /**
   * @return la liste des valeurs possibles
   */
  public static List<SystemLineSeparator> getPossibleValues() {
    // A new fixed-size list on each call: set works, but add and remove throw
    // UnsupportedOperationException.
    return Arrays.asList(new SystemLineSeparator[] { DEFAULT, WINDOWS, UNIX, MAC, OS2 });
  }

  /**
   * Returns the display name, which is what valueOf matches; for example, "Mac" maps back to MAC.
   */
  public String toString() {
    return name;
  }

  public static SystemLineSeparator valueOf(String value) {
    // Matches on display names, not separator strings, so WINDOWS and OS2 stay distinct though
    // both use \r\n. Null, empty or unknown names give DEFAULT.
    if (value == null || value.length() == 0) {
      return DEFAULT;
    } else {
      if (value.equals(DEFAULT.toString())) {
        return DEFAULT;
      } else if (value.equals(WINDOWS.toString())) {
        return WINDOWS;
      } else if (value.equals(UNIX.toString())) {
        return UNIX;
      } else if (value.equals(MAC.toString())) {
        return MAC;
      } else if (value.equals(OS2.toString())) {
        return OS2;
      } else {
        return DEFAULT;
      }
    }
  }

  /**
   * Le nom associé au séparateur
   */
  private String name;

  /**
   * Le séparateur associé
   */
  private String lineSeparator;
}
