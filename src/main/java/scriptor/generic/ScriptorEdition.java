package scriptor.generic;

import com.mia.gen.modules.Module;

import java.awt.Dimension;
import java.awt.Toolkit;

import scriptor.AbstractScriptorEdition;

/**
 * Cette classe permet de connaître les éditions, les fonctionnalités disponibles
 * et les modules disponibles dans l'éditeur de scripts. Elle a pour objectif de
 * restreindre l'accès à des fonctions de l'éditeur de script.
 */
public abstract class ScriptorEdition extends AbstractScriptorEdition {

  /**
   * Le feature name de MIA_GEN_ARCHITECT_COM
   */
  private static final char[] MIA_GEN_ARCHITECT_COM = { 'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'A', 'R', 'C', 'H', 'I', 'T', 'E', 'C', 'T', '_', 'C', 'O', 'M' };

  /**
   * Le feature name de MIA_GEN_ARCHITECT_PRO
   */
  private static final char[] MIA_GEN_ARCHITECT_PRO = { 'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'A', 'R', 'C', 'H', 'I', 'T', 'E', 'C', 'T', '_', 'P', 'R', 'O' };

  /**
   * Le feature name de MIA_GEN_ARCHITECT_ENT
   */
  private static final char[] MIA_GEN_ARCHITECT_ENT = { 'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'A', 'R', 'C', 'H', 'I', 'T', 'E', 'C', 'T' };

  /**
   * Le feature name de MIA_GEN_DEVELOPER_COM
   */
  private static final char[] MIA_GEN_DEVELOPER_COM = { 'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'D', 'E', 'V', 'E', 'L', 'O', 'P', 'E', 'R', '_', 'C', 'O', 'M' };

  /**
  * Le feature name de MIA_GEN_DEVELOPER_PRO
  */
  private static final char[] MIA_GEN_DEVELOPER_PRO = { 'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'D', 'E', 'V', 'E', 'L', 'O', 'P', 'E', 'R', '_', 'P', 'R', 'O' };

  /**
   * Le feature name de MIA_GEN_DEVELOPER_ENT
   */
  private static final char[] MIA_GEN_DEVELOPER_ENT = { 'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'D', 'E', 'V', 'E', 'L', 'O', 'P', 'E', 'R' };

  /**
   * Modèle de la distribution Community de MIA_GEN Architect
   */
  public static final ScriptorEdition ARCHITECT_COM = new ScriptorEdition(AbstractScriptorEdition.Edition.ARCHITECT, AbstractScriptorEdition.Distribution.COMMUNITY) {

    // Architect Community switches off traces, metrics, target directory, overwrite-if-modified,
    // analysis, single evaluation, non-UML metamodels, integration, context keys, dependency
    // export, engine API and command line; editing, launching, launchers and standalone projects
    // keep the base value true.
    public char[] getFeatureName() {
      // Returns the shared constant array itself, so callers must not modify it.
      return MIA_GEN_ARCHITECT_COM;
    }

    public boolean canUseGenerationTraces() {
      return false;
    }

    public boolean canUseMetrics() {
      return false;
    }

    public boolean canUseDifferentTargetGenerationDirectory() {
      return false;
    }

    public boolean canOverwriteOnlyModifiedFiles() {
      return false;
    }

    // This also makes canUseModule(analysis) return false for this edition.
    protected boolean canUseAnalysisModule() {
      return false;
    }

    public boolean canUseSingleEvaluation() {
      return false;
    }

    public boolean canUseMetamodelsOtherThanUML() {
      return false;
    }

    public boolean isIntegrable() {
      return false;
    }

    public boolean canPreinitializeContextKeys() {
      return false;
    }

    public boolean canExportDependenciesModel() {
      return false;
    }

    public boolean canUseEngineAPIForAdvancedModelUse() {
      return false;
    }

    public boolean canUseEngineAPI() {
      return false;
    }

    public boolean canUseCommandLine() {
      return false;
    }
  };

  /**
   * Modèle de la distribution Enterprise de MIA_GEN Architect
   */
  public static final ScriptorEdition ARCHITECT_ENT = new ScriptorEdition(AbstractScriptorEdition.Edition.ARCHITECT) {
    // Architect Enterprise overrides nothing else, so every capability keeps its base value true
    // and the window uses the base 1000x700 size.
    public char[] getFeatureName() {
      return MIA_GEN_ARCHITECT_ENT;
    }
  };

  /**
   * Modèle de la distribution Community de MIA_GEN Developer
   */
  public static final ScriptorEdition DEVELOPER_COM = new ScriptorEdition(AbstractScriptorEdition.Edition.DEVELOPER, AbstractScriptorEdition.Distribution.COMMUNITY) {
    // Developer Community has the same restrictions as Architect Community, and also forbids
    // script editing and unitary launches. It uses a smaller 800x800 window with a 600x600
    // minimum.
    public char[] getFeatureName() {
      return MIA_GEN_DEVELOPER_COM;
    }

    public boolean canUseGenerationTraces() {
      return false;
    }

    public boolean canEditScripts() {
      return false;
    }

    public boolean canLaunchUnitaryGeneration() {
      return false;
    }

    public int getDefaultWidth() {
      return 800;
    }

    public int getMinimumWidth() {
      return 600;
    }

    public int getDefaultHeight() {
      return 800;
    }

    public int getMinimumHeight() {
      return 600;
    }


    public boolean canUseMetrics() {
      return false;
    }

    public boolean canUseDifferentTargetGenerationDirectory() {
      return false;
    }

    public boolean canOverwriteOnlyModifiedFiles() {
      return false;
    }

    protected boolean canUseAnalysisModule() {
      return false;
    }

    public boolean canUseSingleEvaluation() {
      return false;
    }

    public boolean canUseMetamodelsOtherThanUML() {
      return false;
    }

    public boolean isIntegrable() {
      return false;
    }

    public boolean canPreinitializeContextKeys() {
      return false;
    }

    public boolean canExportDependenciesModel() {
      return false;
    }

    public boolean canUseEngineAPIForAdvancedModelUse() {
      return false;
    }

    public boolean canUseEngineAPI() {
      return false;
    }

    public boolean canUseCommandLine() {
      return false;
    }
  };

  /**
   * Modèle de la distribution Enterprise de MIA_GEN Developer
   */
  public static final ScriptorEdition DEVELOPER_ENT = new ScriptorEdition(AbstractScriptorEdition.Edition.DEVELOPER) {
    // Developer Enterprise keeps metrics, analysis, engine API and command line. It does not allow
    // traces, script editing, unitary launches or dependency export. Window sizes match Developer
    // Community.
    public char[] getFeatureName() {
      return MIA_GEN_DEVELOPER_ENT;
    }

    public boolean canUseGenerationTraces() {
      return false;
    }

    public boolean canEditScripts() {
      return false;
    }

    public boolean canLaunchUnitaryGeneration() {
      return false;
    }

    public boolean canExportDependenciesModel() {
      return false;
    }

    public int getDefaultWidth() {
      return 800;
    }

    public int getMinimumWidth() {
      return 600;
    }

    public int getDefaultHeight() {
      return 800;
    }

    public int getMinimumHeight() {
      return 600;
    }
  };

  /**
   * Cette méthode permet de sélectionner une édition de scriptor à partir du feature Name.
   * @param featureName : le feature name
   * @return l'édition du Scriptor.
   */
  public static final ScriptorEdition selectEdition(String featureName) {
    // Order matters: each ENT name is a prefix of the COM and PRO names of the same product, so
    // the ENT checks must run last or "MIA_GEN_ARCHITECT_COM" would select ARCHITECT_ENT. Matching
    // is by prefix, so trailing text is allowed: "MIA_GEN_DEVELOPER_COM_X" gives DEVELOPER_COM.
    // PRO names select the Community editions. An unmatched name yields ARCHITECT_COM, and a null
    // name throws NullPointerException.
    if (featureName.startsWith(new String(MIA_GEN_ARCHITECT_PRO)))
      return ScriptorEdition.ARCHITECT_COM;
    if (featureName.startsWith(new String(MIA_GEN_DEVELOPER_PRO)))
      return ScriptorEdition.DEVELOPER_COM;
    if (featureName.startsWith(new String(MIA_GEN_ARCHITECT_COM)))
      return ScriptorEdition.ARCHITECT_COM;
    if (featureName.startsWith(new String(MIA_GEN_DEVELOPER_COM)))
      return ScriptorEdition.DEVELOPER_COM;
    if (featureName.startsWith(new String(MIA_GEN_ARCHITECT_ENT)))
      return ScriptorEdition.ARCHITECT_ENT;
    if (featureName.startsWith(new String(MIA_GEN_DEVELOPER_ENT)))
      return ScriptorEdition.DEVELOPER_ENT;
    return ScriptorEdition.ARCHITECT_COM;
  }

  /**
   * Construit une nouvelle édition
   *
   * @param edition
   *          l'édition de MIA-GEN
   */
  private ScriptorEdition(Edition edition) {
    // Used by the Enterprise constants, which pass no distribution.
    super(edition);
  }

  /**
   * Construit une nouvelle édition
   *
   * @param edition
   *          l'édition de MIA-GEN
   * @param distribution
   *          la distribution de MIA-GEN
   */
  private ScriptorEdition(Edition edition, Distribution distribution) {
    super(edition, distribution);
  }

  /**
   * @return le feature name
   */
  public abstract char[] getFeatureName();

  /**
   * @return vrai ssi l'utilisateur peut créer des projet autonomes (et donc
   *         avoir plusieurs projets à la fois)
   */
  public boolean canUseStandaloneProjects() {
    // Base defaults grant every capability; the restricted constants override individual methods
    // to false.
    return true;
  }

  /**
   * @return vrai ssi les métriques sont disponibles
   */
  public boolean canUseMetrics() {
    return true;
  }

  /**
   * @return vrai ssi les traces sont disponibles
   */
  public boolean canUseGenerationTraces() {
    return true;
  }

  /**
   * @return vrai ssi l'appel de scripts depuis d'autres scripts est autorisé
   */
  public boolean canResolveCalls() {
    return true;
  }

  /**
   * @return vrai ssi on peut éditer des scripts
   */
  public boolean canEditScripts() {
    return true;
  }

  /**
   * @return vrai ssi on peut utiliser la vue "Launch"
   */
  public boolean canLaunchUnitaryGeneration() {
    return true;
  }

  /**
   * @return vrai ssi on peut utiliser le module pour créer des launchers
   */
  public boolean canUseLaunchers() {
    return true;
  }

  /**
   * @return vrai ssi on peut afficher la vue de modèle
   */
  public boolean canDisplayModels() {
    return true;
  }

  /**
   * @return la largeur conseillée pour la fenêtre de l'éditeur de script
   */
  public int getDefaultWidth() {
    return 1000;
  }

  /**
   * @return la largeur minimale de la fenêtre de l'éditeur de script
   */
  public int getMinimumWidth() {
    return 800;
  }

  /**
   * @return la hauteur conseillée pour la fenêtre de l'éditeur de script
   */
  public int getDefaultHeight() {
    return 700;
  }

  /**
   * @return la hauteur minimale de la fenêtre de l'éditeur de script
   */
  public int getMinimumHeight() {
    return 600;
  }

  /**
   * Retourne la taille de la fenêtre par défaut.
   *
   * @return a taille de la fenêtre par défaut.
   */
  public Dimension getSize() {
    // getScreenSize throws HeadlessException when no display is available.
    Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    // A default is kept only if strictly smaller than the screen; otherwise the minimum is used
    // without being checked against the screen. Example: the base edition on a 1280x720 screen
    // gets 1000x700. On a 1000x768 screen the width falls to 800, since 1000 is not < 1000, and
    // the size is 800x700.
    int width = getDefaultWidth() < screenDimension.width ? getDefaultWidth() : getMinimumWidth();
    int height = getDefaultHeight() < screenDimension.height ? getDefaultHeight() : getMinimumHeight();
    Dimension sizes = new Dimension(width, height);
    return sizes;
  }

  /**
   * @return vrai ssi on peut utiliser une autre cible de génération que le rep.
   *         cible.
   */
  public boolean canUseDifferentTargetGenerationDirectory() {
    return true;
  }

  /**
  * @return vrai ssi on peut préinitialiser les clefs de contexte
  */
  public boolean canPreinitializeContextKeys() {
    return true;
  }

  /**
   * @return vrai ssi l'option "Only overwrite if modified" est accessible
   */
  public boolean canOverwriteOnlyModifiedFiles() {
    return true;
  }

  /**
   * @return vrai ssi le module d'analyse est accessible
   */
  protected boolean canUseAnalysisModule() {
    // Protected, so outside callers reach it only through canUseModule(analysis).
    return true;
  }

  /**
   * @return vrai ssi le module donné est accessible
   */
  public boolean canUseModule(Module moduleType) {
    // Only the analysis module can be enabled; every other module is refused. A null moduleType
    // throws NullPointerException from the switch.
    switch (moduleType) {
      case analysis:
        return canUseAnalysisModule();
      default:
        return false;
    }
  }

  /**
   * @return vrai ssi on peut faire une évaluation à partir d'une seule
   *         métaclasse.
   */
  public boolean canUseSingleEvaluation() {
    return true;
  }

  /**
  * @return vrai ssi on peut exporter le modèle des dépendances :  un graphe
  * contenant les exceptions et autres classes inexistantes dont les scripts
  * ont besoin pour être générés.
  */
  public boolean canExportDependenciesModel() {
    return true;
  }

  /**
   * @return vrai ssi on peut utiliser l'API moteur.
   */
  public boolean canUseEngineAPI() {
    return true;
  }

  /**
   * @return vrai s'si on peut utiliser la ligne de commande
   */
  public boolean canUseCommandLine() {
    return true;
  }

  /**
   * @return vrai ssi on peut utiliser les méthodes d'accès aux modèles autres
   *         qu'UML.
   */
  public boolean canUseEngineAPIForAdvancedModelUse() {
    return true;
  }
}
