/*
 * Computes every statistic once, in the constructor, from the given actions and scenarios; the
 * getters only return the stored counts. System actions are ignored, each remaining action adds
 * its lines and its meta object, and its type string picks the category counter. Scenarios count
 * as scripts too, so with three non-system actions on two meta objects and one scenario on a
 * third, scripts is 4, scenarios 1 and used types 3.
 */
package scriptor.generic.kernel.internal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.StatisticsProperties;
import scriptor.generic.kernel.Template;

public class StatisticsPropertiesImpl implements StatisticsProperties {
	private int numberOfLines = 0;
	private int numberOfUsedTypes = 0;
	private int numberOfScripts = 0;
	private int numberOfTemplates = 0;
	private int numberOfFileTemplates = 0;
	private int numberOfMacros = 0;
	private int numberOfServices = 0;
	private int numberOfPreconditions = 0;
	private int numberOfTagsCouples = 0;
	private int numberOfPostactions = 0;
	private int numberOfPostWriteActions = 0;
	private int numberOfPreActions = 0;
	private int numberOfScenarios = 0;
	
	/** Constructeur de l'objet de fourniture des statistiques liées aux scripts 
	 * 
	 * @param actions	liste des scripts du modèle
	 * @param scenarios	liste des scénarios du modèle
	 */
	public StatisticsPropertiesImpl (Collection<MOFAction> actions, Collection<Scenario> scenarios) {
		// Ensemble des types utilisés
		Set<Object> metaClassesUsedSet = new HashSet<>();
		// Parcours et "comptage" de chaque action
		for (MOFAction mofAction : actions) {
			// Actions whose type matches none of the strings below still count toward scripts,
			// lines and used types.
			if (!mofAction.isSystem()) {
				numberOfScripts ++;
				numberOfLines += mofAction.getNumberOfLines();
				metaClassesUsedSet.add(mofAction.getMetaObjectFacade().getMetaObject());
				
				// Comptage suivant le type de script
				if (mofAction.type().equals("Script") || mofAction.type().equals("FileTemplate")) { 
					// The cast requires that actions reporting Script or FileTemplate are Template
					// instances.
					Template script = (Template) mofAction;
					
					// Property templates add to scripts and lines but to no template or tag count.
					if (!script.isProperty()) {	
						// The flag, not the type string, decides the split, so a Script that
						// reports isFileTemplate is counted as a file template.
						if (script.isFileTemplate()) {
							numberOfFileTemplates ++;
						} else {
							numberOfTemplates++;
						}
						
						if (script.hasTags()) {
							numberOfTagsCouples ++;
						}
					}
				} 
				else if (mofAction.type().equals("Macro")) {
					numberOfMacros ++;
				}
				else if (mofAction.type().equals("MacroService")) {
					numberOfServices ++;
				}
				else if (mofAction.type().equals("MacroCondition")) {
					numberOfPreconditions++;
				}
				else if (mofAction.type().equals("MacroPreAction")) {
					numberOfPreActions++;
				}
				else if (mofAction.type().equals("MacroPostaction")) {
					numberOfPostactions++;
				}
				else if (mofAction.type().equals("MacroPostWriteAction")) {
					numberOfPostWriteActions ++;
				}
			}
		}
		
		for (Scenario scenario : scenarios) 
		{
		 // Each scenario is counted both here and as a scenario, and adds no lines.
		 numberOfScripts++;
		 // Meta objects shared by actions and scenarios are counted once, since the set keeps
		 // distinct values.
		 metaClassesUsedSet.add(scenario.getMetaObjectFacade().getMetaObject());
		 numberOfScenarios++;
		}
		
		// Calcul des types du modèle utilisés
		numberOfUsedTypes = metaClassesUsedSet.size();
	}
	
	@Override
	public int getNumberOfLines() {
		return numberOfLines;
	}
	
	@Override
	public int getNumberOfUsedTypes() {
		return numberOfUsedTypes;
	}

	@Override
	public int getNumberOfScripts() {
		return numberOfScripts;
	}

	@Override
	public int getNumberOfTemplates() {
		return numberOfTemplates;
	}

	@Override
	public int getNumberOfFileTemplates() {
		return numberOfFileTemplates;
	}

	@Override
	public int getNumberOfMacros() {
		return numberOfMacros;
	}

	@Override
	public int getNumberOfServices() {
		return numberOfServices;
	}
	
	@Override
	public int getNumberOfPreconditions() {
		return numberOfPreconditions;
	}
	
	@Override
	public int getNumberOfTagsCouples() {
		return numberOfTagsCouples;
	}

	@Override
	public int getNumberOfPostactions() {
		return numberOfPostactions;
	}
	
	@Override
	public int getNumberOfPostWriteActions() {
		return numberOfPostWriteActions;
	}

	@Override
	public int getNumberOfPreactions() {
		return numberOfPreActions;
	}

	@Override
	public int getNumberOfScenarios() {
		return numberOfScenarios;
	}
}
