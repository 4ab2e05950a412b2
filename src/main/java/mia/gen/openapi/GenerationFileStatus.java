package mia.gen.openapi;

/**
 * Cet enum représente l'état d'un fichier généré par rapport à une génération
 * antérieure.
 *
 * @see GenerationEventHandler
 */
public final class GenerationFileStatus implements Comparable {

  /**
   * Le fichier est nouveau
   */
  public static final GenerationFileStatus NEW = new GenerationFileStatus("new");

  /**
   * Le fichier est modifié par rapport à la génération précédente
   */
  public static final GenerationFileStatus MODIFIED = new GenerationFileStatus("modified");

  /**
   * Le fichier n'a pas été modifié par rapport à la génération précédente
   */
  public static final GenerationFileStatus UNMODIFIED = new GenerationFileStatus("unmodified");

  /**
   * Retourne les différents statuts valides
   *
   * @return les différents statuts valides
   */
  public static GenerationFileStatus[] values() {
    // A fresh array on each call, so a caller that alters it leaves the constants and other
    // callers unaffected.
    return new GenerationFileStatus[] { NEW, MODIFIED, UNMODIFIED };
  }

  /**
   * @param status
   *          le statut à traduire
   * @return sa version externalisée
   */
  static GenerationFileStatus getStatus(com.mia.openapi.oem.GenerationFileStatus status) {
    // Identity checks only: any other value, null included, falls through to NEW.
    if (status == com.mia.openapi.oem.GenerationFileStatus.MODIFIED) {
      return MODIFIED;
    } else if (status == com.mia.openapi.oem.GenerationFileStatus.UNMODIFIED) {
      return UNMODIFIED;
    } else {
      return NEW;
    }
  }

  /**
   * @return le nom associé au statut
   */
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public int compareTo(Object o) {
    // Orders by name, not by declaration order: modified < new < unmodified. A null argument
    // throws NullPointerException.
    return toString().compareTo(o.toString());
  }

  /**
   * Constructeur privé
   *
   * @param name
   *          le nom associé au statut
   */
  private GenerationFileStatus(String name) {
    // Private, so only the three constants ever exist, which is what lets getStatus and callers
    // compare with ==.
    this.name = name;
  }

  /**
   * Le nom associé au status
   */
  private String name;
}
