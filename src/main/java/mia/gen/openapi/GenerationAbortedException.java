package mia.gen.openapi;

/**
 * Cette exception est lancée si la génération est arrêtée par l'utilisateur
 */
@SuppressWarnings("serial")
public class GenerationAbortedException extends RuntimeException {

  /**
   * Construit une exception
   */
  public GenerationAbortedException() {
    // Unchecked, so an abort can unwind through generation code that declares no exceptions; this
    // form carries no message.
    super();
  }

  /**
   * Construit une exception en rajoutant un message
   *
   * @param message
   *          le message associé
   */
  public GenerationAbortedException(String message) {
    super(message);
  }

}
