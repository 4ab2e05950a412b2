package mia.gen.openapi;

import java.io.File;

/**
 * Cette interface doit être utilisée par les classes souhaitant être notifiées
 * par certains événements de génération.
 */
public interface GenerationEventHandler {

  /**
   * Un event handler qui ne fait rien
   */
  GenerationEventHandler NULL_HANDLER = new GenerationEventHandler() {
    // Shared no-op instance: pass it instead of null so notifying code needs no null checks. Both
    // callbacks ignore their file and status.
    @Override
    public void generatedFileWillBeWritten(File file, GenerationFileStatus status) {
    }
    
    @Override
    public void generatedFileWritten(File file, GenerationFileStatus status) {
    }

  };

  /**
   * Déclenché juste avant l'écriture d'un fichier généré
   *
   * @param file
   *          le fichier généré
   * @param status
   *          le statut du fichier généré. Ne peut être nul.
   */
  void generatedFileWillBeWritten(File file, GenerationFileStatus status);

  /**
   * Déclenché juste après l'écriture d'un fichier généré. <br>
   *
   * @param file
   *          le nom du fichier généré
   * @param status
   *          le statut du fichier généré
   */
  void generatedFileWritten(File file, GenerationFileStatus status);
}
