package scriptor.generic.tags;

import com.mia.gen.diff.DiffManager;
import com.mia.gen.diff.DiffResult;
import com.mia.openapi.oem.GenerationCodePortionStatus;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.Alert;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.GeneratedCode;
import scriptor.generic.generation.TagException;
import scriptor.generic.generation.UserCode;

/**
 * La classe gère différentes actions appliquées sur les zones de code d'un fichier source :
 * création des zones manuelles, générées... et leur statuts.
 * 
 * Elle travaille sur deux résultats :
 *  1) le résultat courant (currentResult), construit à partir du code source généré.
 *  2) le résultat de l'historique (historyResult), construit à partir du code source
 *      en dehors de toute génération. 
 */
public class PortionManager {

	/**
	 * Working state for one file at a time. Each createPortions or createHistoryPortions call
	 * replaces it, so one instance must not process two files concurrently.
	 */
	private TagManager manager;	
	private BuildFileScriptResult currentResult;
	private BuildFileScriptResult historyResult;
	private HashMap<String,String> tags;
	private String fileTemplateBeginTag;
	private String fileTemplateEndTag;
	private boolean generatedCodeIsNew;
	/**
	 * Le texte du fichier source, dont les retours à la ligne sont ramenés au format "\n".
	 */
	private String fileText;
	/**
	 * Le code du fichier sans génération (fichier d'origine ou précédent).
	 */
	private String originalFileText;
	/**
	 * Le code du fichier généré. Les zones manuelles peuvent servir à comparer les zones rencontrées dans fileText
	 */
	private String generatedText;
	/**
	 * Indicateur qui signale quand on reconstruit les portions de l'historique.
	 */
	private boolean buildingHistory;
	/**
	 * Les zones manuelles et le couple de tag qui le definissent dans la forme (startTag, endTag).
	 */
	private Map<CodePortion,String[]> portions;
	private LineNumberReader lineNumberReader;

	private String fileEncoding;

	/**
	 * 
	 * @param manager Le TagManager principal.
	 */
	public PortionManager(TagManager manager) {
		this.manager = manager;
		// Keys are the manual portions themselves. Every manual portion added to currentResult
		// must also be registered here, because the generated-portion builders read its tags back
		// through get(...)[0] and [1].
		portions = new Hashtable<CodePortion,String[]>();
	}
	
	private Scriptor getScriptor() {
		return manager.getScriptor();
	}

	/**
	 * Efface les parties modifiées des fichiers et des zones sources.
	 */
	public void clean() {
		if (getHistoryResult()!=null) {
			getHistoryResult().setLaunchable(null);
			getHistoryResult().removePortions();
			getHistoryResult().removeMissingPortions();
		}
		reinitialize();
	}
	/**
	 * Réinitialise l'état de travail (portions, textes, résultat courant).
	 */
	private void reinitialize() {

		// tags, buildingHistory, generatedCodeIsNew and historyResult are not reset here. Each
		// entry point sets them itself before building portions.
		portions.clear();
		//Réinitialisation du calculateur de numéros de lignes
		lineNumberReader=null;
		currentResult = null;
		fileTemplateBeginTag= null;
		fileTemplateEndTag= null;
		this.fileText = null;
		this.originalFileText = null;
		this.generatedText = null;
		this.fileEncoding = null;
	}

	/**
	 * Retourne le résultat de la session de génération précédente s'il y en a un.
	 */
	public BuildFileScriptResult getHistoryResult() {
		return historyResult;
	}
	/**
	 * Initialise le résultat de la session de génération précédente
	 */
	private void setHistoryResult(BuildFileScriptResult historyFilePortions) {
		this.historyResult = historyFilePortions;
	}


	/**
	 * <p>Classe les zones de code générées et manuelles du fichier gérées par un  {@link scriptor.generic.Launchable}.
	 * </p>
	 * @param result Le résultat de la génération d'un unique fichier source. (y compris les fichiers non générés).
	 * @param originalFileContent Le contenu d'origine du fichier, ou null s'il n'existe pas.
	 * @throws TagException 
	 */
	public BuildFileScriptResult createPortions(BuildFileScriptResult result, String originalFileContent) throws TagException {


		// Clears the previous file's portions and texts so they cannot leak into this one.
		reinitialize();

		this.tags = result.getTrace().getTracedTags();
		this.fileTemplateBeginTag= result.getTrace().getFileTemplateBeginTag();
		this.fileTemplateEndTag= result.getTrace().getFileTemplateEndTag();
		buildingHistory = false;
		
		currentResult = result;
		/*
		 * Dans cette procédure, les séparateurs de ligne de la configuration sont
		 * remplacés par "\n" pour simplifier l'utilisation avec les tags.
		 */
		this.fileEncoding = result.getFileEncoding();
		// Every index stored in a portion refers to this normalized text. With a "\r\n" separator,
		// "a\r\nb" (4 chars) becomes "a\nb" (3 chars), so the indices do not match the raw output.
		this.fileText = getWorkingContent(result.getOutput());		
		// Also sets generatedCodeIsNew. This must happen before basicCreatePortions, since a null
		// original turns every status into NEW.
		this.originalFileText = getOriginalFileContent(originalFileContent);

		// Without this, a second run on the same result would append its portions to the first
		// run's.
		currentResult.removePortions();
		currentResult.removeMissingPortions();

		if (fileText.length()>0) {	
			
			// BufferedReader rejects a buffer size of 0, which is one reason the reader is only
			// built for a non-empty text. Sizing the buffer to the whole text lets its first fill
			// hold everything, so setLineIndexes can reset to its mark after skipping far past the
			// read-ahead limit.
			this.lineNumberReader = new LineNumberReader(new StringReader(fileText),fileText.length());
			this.generatedText = getWorkingContent(result.getGeneratedOutput());
			
			basicCreatePortions();
			
		} else {
			//Si le fichier est vide, il n'y a pas besoin d'y chercher des zones manuelles...
			lineNumberReader = null;
			// lineNumberReader is null here, so this portion gets no line indexes.
			result.addCodePortion(createSingleGeneratedPortion(fileText, originalFileText));
		}
		
		
		
		/*
		 *  donne le statut global du fichier/fichierDesc généré dans la mesure où des zones ont des 
		 *  statuts non unmodified.
		 */
		result.correctFileStatus();
		
		return result;
	}

	/**
	 * Classe les zones de code générées et manuelles du fichier gérées par un  {@link scriptor.generic.Launchable}.
	 * Le contenu d'origine est lu depuis le fichier source du résultat.
	 * @param result Résultat de la génération d'un fichier source.
	 * @throws TagException 
	 * @throws IOException Impossible de lire le fichier source.
	 */
	public BuildFileScriptResult createPortions(BuildFileScriptResult result) throws IOException, TagException {

		String currentContent = null;

		File sourceFile = result.getSourceFile();
				
		// The file currently on disk is the content the output is compared against.
		FileInputStream originalFileStream = new FileInputStream(sourceFile);	
		int length = (int) sourceFile.length();
		byte[] chars = new byte[length];
		try {
			originalFileStream.read(chars);
		} finally {
			originalFileStream.close();
		}
		String fileEncoding = result.getFileEncoding();
		
		currentContent = new String(chars,fileEncoding);

		createPortions(result,currentContent);

		
		return result;
	}

	public void createHistoryPortions(File sourceFile,BuildFileScriptResult historyResult,String fileEncoding) throws TagException {
		reinitialize();
		
		// History tags are rebuilt from the history's own manual portions, not from a generation
		// trace.
		tags=new HashMap<String,String>();
		buildingHistory = true;
		
		currentResult = new BuildFileScriptResult(sourceFile);
		currentResult.setLaunchable(historyResult.getLaunchable());
		currentResult.setGenerationKind(historyResult.getGenerationKind());
		this.fileEncoding = fileEncoding;
		currentResult.setFileEncoding(fileEncoding);
		
		// Assigned before reading so missing-portion lookups during basicCreatePortions use the
		// previous history. On success it is replaced by the rebuilt result. On IOException it
		// stays the object passed in.
		this.historyResult = historyResult; 
		
		List<UserCode> userCodes = historyResult.getManualCodePortions();
		for(UserCode userCode : userCodes) {
			if (userCode.isFileTemplateBeginTag()) {
				fileTemplateBeginTag=userCode.getTagReference();
			} else if (userCode.isFileTemplateEndTag()) {
				fileTemplateEndTag=userCode.getTagReference();
			} else {
				tags.put(userCode.getStartTag(), userCode.getEndTag());
			}
		}
		File internalDirectory = manager.getScriptor().getDirectories().getInternal();
		File internalFile = findCorrespondingAbsoluteSourceFile(sourceFile,internalDirectory);
		
		
		try {
			fileText = getFileContent(sourceFile);
			originalFileText = getOriginalFileContent(internalFile);
			// In history mode, manual portions are compared against the internal copy rather than
			// against fresh generated output.
			generatedText = originalFileText;
			
			basicCreatePortions();
			
			setHistoryResult(currentResult);
			
		} catch (IOException e) {
			// Fichier illisible : l'historique n'est pas mis à jour.
		}
	}


	/**
	 * Recursive search. It descends only into directories whose name equals the encoded parent
	 * path. Files match by name, ignoring case, and the first match wins. Returns null when
	 * nothing matches or rep cannot be listed, and that null makes the history run treat the code
	 * as new.
	 */
	private File findCorrespondingAbsoluteSourceFile(File fileSearched, File rep) {
		File beanFile=null;
		File[] code = rep.listFiles();
		String dirTarget = BuildFileScriptResult.getEncodedAbsoluteParentFilePath(fileSearched);		
		if(code!=null){
			for (int i = 0; i < code.length; i++) {
				File f = code[i];
				if(f.isDirectory() ){
					if(f.getName().equals(dirTarget))
						beanFile=findCorrespondingAbsoluteSourceFile(fileSearched,f);
					if(beanFile !=null) break;
				}else{
					if(f.getName().equalsIgnoreCase(fileSearched.getName())){
						beanFile =f;
						break;
					}
				}
			}
		}
		return(beanFile);
	}

	/**
	 * Crée les portions manuelles et les portions générées du fichier.
	 * @throws TagException Des tags se chevauchent.
	 */
	private void basicCreatePortions() throws TagException {

		
		//Les fichiers sans tags
		if ((tags.isEmpty()) && (fileTemplateBeginTag == null) && (fileTemplateEndTag == null)) {
			
			currentResult.addCodePortion(createSingleGeneratedPortion(fileText, originalFileText));
		
		//les autres fichiers
		} else {			
			
			// End-tag, paired and begin-tag manual portions are created first. Generated portions
			// are then cut from the gaps between them, which needs the sorted manual list.
			createManualPortionFileTemplateEndTag(fileText,generatedText,originalFileText);
	
			createManualPortions(fileText,generatedText,originalFileText);
						
			createManualPortionFileTemplateBeginTag(fileText,generatedText,originalFileText);
				
			// Puis sont créées les zones générées correspondant aux intervalles situés entre 2 zones manuelles.
			currentResult.sortPortions();
			if (!currentResult.getCodePortions().isEmpty()) {
				
				// First and last are computed before any generated portion is added, so get(0) and
				// get(size-1) still return manual portions. The argument of addAllCodePortions is
				// likewise built before the list grows.
				CodePortion firstPortion = createFirstGeneratedPortion(fileText,originalFileText);
				
				CodePortion lastPortion =createLastGeneratedPortion(fileText,originalFileText);		
				
				currentResult.addAllCodePortions(createGeneratedPortions(fileText,originalFileText));
	
				if (firstPortion != null) currentResult.addCodePortion(firstPortion);
				if (lastPortion != null) currentResult.addCodePortion(lastPortion);
	
				// A second sort places the generated portions among the manual ones before they
				// are linked.
				currentResult.sortPortions();
				
				currentResult.linkPortions();
			
				for (GeneratedCode portion : currentResult.getModifiedGeneratedCodePortions()) {
					determineWarnings(portion);
				}
					
			} else {
				/*
				 * Des tags ont été trouvés mais pas dans le fichier courant.
				 * Le fichier entier est une seule zone générée.
				 */
				currentResult.addCodePortion(createSingleGeneratedPortion(fileText, originalFileText));
	
			}
		}
	
	}

	private CodePortion createSingleGeneratedPortion(String fileText,
			String nodeOriginalContent) {
		CodePortion portion;
		
		GenerationCodePortionStatus status = determineGeneratedStatus(fileText,nodeOriginalContent,null,null);
		
		// Covers the whole text. For an empty file this is the range 0 to 0.
		portion = new GeneratedCode(0,fileText.length(),status);
		if (portion.isModified()) {
			portion.setContent(fileText);
			portion.setOrignalPortion(0, nodeOriginalContent.length(), nodeOriginalContent);
			determineWarnings((GeneratedCode)portion);
		}

		setLineIndexes(portion);
		
		return portion;
	}

	/**
	 * Si le template_end_tag est trouvé dans le texte du source, alors la zone manuelle
	 * est identifiable et créée.
	 * La zone manuelle va du début du fichier jusqu'au tag de fin.
	 * @param currentContent Le contenu courant du fichier
	 * @param nodeContent Le contenu avec lequel comparer
	 * @param nodeOriginalContent Le contenu d'origine du fichier
	 */	
	private CodePortion createManualPortionFileTemplateEndTag(String currentContent, String nodeContent, String nodeOriginalContent) {
		
		CodePortion portion = null;
		
		if (fileTemplateEndTag!=null) {
			int endIndex;
			
			// On teste la présence du tag de fin
			if ((endIndex= currentContent.indexOf(fileTemplateEndTag)) == -1) {
				
				String lostContent = null;
				
				if (historyResult != null && historyResult.getManualCodePortion(fileTemplateEndTag) != null)
					lostContent = historyResult.getManualCodePortion(fileTemplateEndTag).getContent();
				createMissingPortion(null, fileTemplateEndTag, lostContent);

			} else {
				int startIndex = 0;
				int oldStartIndex = 0;
				
				// The zone runs from index 0 up to the start of the tag, and the tag itself is
				// excluded.
				portion = new UserCode(null,fileTemplateEndTag, startIndex,endIndex);

				String manualPortion = currentContent.substring(startIndex, endIndex);
	
				int oldEndIndex;
				// si la zone existe encore.
				if ((oldEndIndex = nodeContent.indexOf(fileTemplateEndTag)) != -1) {
					
					//On repart du début du contenu comparé.
					String oldManualPortion = nodeContent.substring(oldStartIndex,oldEndIndex);
	
					GenerationCodePortionStatus status = determineManualStatus(manualPortion, oldManualPortion);
					portion.setStatus(status);
	
					if (portion.isModified()) {
						portion.setOrignalPortion(oldStartIndex, oldEndIndex, oldManualPortion);
						portion.setContent(manualPortion);
					} else {
						if (nodeOriginalContent.indexOf(fileTemplateEndTag) == -1)
							portion.setStatus(GenerationCodePortionStatus.NEW);
					}
					
				}
	
					
				/*
				 * Le contenu est conservé si on n'est pas dans
				 * le cas de la reconstruction de l'historique.
				 */
				if (!buildingHistory) portion.setContent(manualPortion);
	
				setLineIndexes(portion);
				
				portions.put(portion,new String[] { null,fileTemplateEndTag });
				currentResult.addCodePortion(portion);
	
			}	
		}
		
		return portion;
	}
	
	private CodePortion createManualPortionFileTemplateBeginTag(String currentContent, String nodeContent,String nodeOriginalContent) {
		
		CodePortion portion = null;
		
		if (fileTemplateBeginTag!=null) {
			int startIndex;
			
			// The old zone always runs to the end of the compared text.
			int oldEndIndex = nodeContent.length();
			// On teste la présence du tag de debut
			if ((startIndex= currentContent.indexOf(fileTemplateBeginTag)) == -1) {
			
				// Le tag de début a été détruit ou manquant.
				String lostContent = null;
				if (historyResult != null && historyResult.getManualCodePortion(fileTemplateBeginTag) != null)
					lostContent = historyResult.getManualCodePortion(fileTemplateBeginTag).getContent();			
				createMissingPortion(fileTemplateBeginTag, null, lostContent);
			
			} else {
			
				//La zone va jusqu'à la fin du fichier
				startIndex += fileTemplateBeginTag.length();
				// The zone starts just after the tag and runs to the end of the file.
				int endIndex = currentContent.length();
				
				int oldStartIndex;
				
				portion = new UserCode(fileTemplateBeginTag,null,startIndex, endIndex);
	
				String manualPortion = currentContent.substring(startIndex, endIndex);
	
				// si la zone existe encore.
				if ((oldStartIndex = nodeContent.indexOf(fileTemplateBeginTag)) != -1) {
					oldStartIndex += fileTemplateBeginTag.length();
					String oldManualPortion = nodeContent.substring(oldStartIndex, oldEndIndex);
	
					GenerationCodePortionStatus status = determineManualStatus(manualPortion, oldManualPortion);
					portion.setStatus(status);
	
					if (portion.isModified()) {
						portion.setOrignalPortion(oldStartIndex, oldEndIndex, oldManualPortion);
						portion.setContent(manualPortion);
					} else {
						if (nodeOriginalContent.indexOf(fileTemplateBeginTag) == -1)
							portion.setStatus(GenerationCodePortionStatus.NEW);
					}
					
				}
	
				/*
				 * Le contenu est conservé si on n'est pas dans
				 * le cas de la reconstruction de l'historique.
				 */
				if (!buildingHistory)
					portion.setContent(manualPortion);
	
				setLineIndexes(portion);		
				portions.put(portion,new String[] { fileTemplateBeginTag,null });
				currentResult.addCodePortion(portion);
			}
		}
		return portion;
	}

	

	/**
	 * Crée les zones manuelles délimitées par un couple de tags (début, fin).
	 * @param currentContent
	 * @param nodeContent
	 * @param nodeOriginalContent
	 */
	private void createManualPortions(String currentContent, String nodeContent, String nodeOriginalContent) {
		/*
		 * Les portions manuelles sont liées deux à deux par les valeurs des tags stockées dans
		 * la table : le tag de fin est la valeur du tag de début.
		 */
		for (String startTag : tags.keySet()) {
	
			String endTag = tags.get(startTag);
			int startIndex;
			int endIndex;
			int oldStartIndex;
			int oldEndIndex = 0;			
			// Only the first occurrence of each tag is used. Tags are visited in arbitrary HashMap
			// order, which is harmless because sortPortions runs afterwards.
			startIndex = currentContent.indexOf(startTag);
			if (startIndex == -1) {
				//La zone est absente du fichier courant : elle est reprise de l'historique.
				String lostContent =null;
				// Without history, or without a portion for this tag, nothing is recovered.
				if (historyResult != null && historyResult.getManualCodePortion(startTag) != null)
					lostContent = historyResult.getManualCodePortion(startTag).getContent();
				
				createMissingPortion(startTag,endTag,lostContent);
				
				continue;
			
			} 
		
			// Manual zones exclude both tags. startIndex now points just past the start tag, and
			// endIndex will point at the start of the end tag.
			startIndex += startTag.length();

			endIndex = currentContent.indexOf(endTag, startIndex);

			if (endIndex == -1) { //Si il n'y a pas de tag de fin, la zone est vide
				endIndex = startIndex;
			}

			// Without an end tag, the zone is empty and sits at startIndex.
			CodePortion portion = new UserCode(startTag, endTag, startIndex,endIndex);

			String manualPortion = currentContent.substring(startIndex, endIndex);

			// si la zone existe dans la précédente génération.
			if ((oldStartIndex = nodeContent.indexOf(startTag)) != -1) {
					oldStartIndex += startTag.length();
					oldEndIndex = nodeContent.indexOf(endTag, oldStartIndex);
					if (oldEndIndex == -1) oldEndIndex = oldStartIndex;

					
					String oldManualPortion = nodeContent.substring(oldStartIndex, oldEndIndex);
	
					GenerationCodePortionStatus status = determineManualStatus(manualPortion,oldManualPortion);					
					
					portion.setStatus(status);
	
					if (portion.isModified()) {
						portion.setOrignalPortion(oldStartIndex, oldEndIndex, oldManualPortion);
						portion.setContent(manualPortion);
					} else {
						
						/*
						 * La balise existe mais son contenu n'évolue pas ; absente de l'origine, la zone est nouvelle.
						 */
						if (nodeOriginalContent.indexOf(startTag) == -1)
							portion.setStatus(GenerationCodePortionStatus.NEW);
	
					}
				}

				// In history mode, content is kept only when the portion is modified.
				if (!buildingHistory)
					portion.setContent(manualPortion);
				setLineIndexes(portion);			

				portions.put(portion,new String[] { startTag,endTag });
				currentResult.addCodePortion(portion);	
		}
	}

	/**
	 * Action par défaut pour une portion manquant dans le code source courant.<br>
	 * Elle est ajoutée aux portions manquantes du résultat courant.  
	 * @param startTag  le tag qui introduit la zone manquante
	 * @param endTag  le tag qui termine la zone manquante
	 * @param lostContent  ce qui a été trouvé entre les deux tags dans le fichier de l'historique.
	 */
	private void createMissingPortion(String startTag, String endTag, String lostContent) {
		UserCode userCode;
		// CODE_DELETED goes with recovered history content and status MODIFIED. CODE_UNUSED means
		// nothing was recovered, and the status stays NEW.
		userCode = new UserCode(startTag, endTag,GenerationCodePortionStatus.NEW,false);
		if (lostContent!=null) {						
			userCode.setContent(lostContent);
			userCode.setExplanationCode(UserCode.CODE_DELETED);
			userCode.setStatus(GenerationCodePortionStatus.MODIFIED);
		} else {
			userCode.setExplanationCode(UserCode.CODE_UNUSED);
		}						
		currentResult.addMissingCodePortion(userCode);
	}

	/**
	 * Si la zone manuelle n'est pas en début de fichier, alors ce qui a devant devient une zone générée.
	 * @param currentContent Le contenu courant du fichier
	 * @param nodeContent Le contenu avec lequel comparer
	 */
	private CodePortion createFirstGeneratedPortion(String currentContent, String nodeContent)  {
		CodePortion firstPortion = null;
		// A file-template end-tag zone already starts at index 0, so nothing can precede it.
		if (fileTemplateEndTag == null) {
			CodePortion manualCode = currentResult.getCodePortions().get(0);
			int endIndex =manualCode.getStartIndex();
			String startTag;
			int startIndex=0;
			int oldEndIndex = 0;
			int oldStartIndex=0;
			String oldGeneratedPortion ="";
			String generatedPortion;
			GenerationCodePortionStatus status = GenerationCodePortionStatus.NEW; 

			// From 0 to the first manual start index, so the first start tag is included.
			generatedPortion = currentContent.substring(startIndex, endIndex);
			
			if (!generatedCodeIsNew) {

				int i=0;
				// If the first portion's start tag is absent from the old text, the next portions'
				// start tags are tried in turn.
				startTag = portions.get(manualCode)[0];

				//Cherche une balise "debut" dans la précédente génération.
				//Attention : Peut inclure une autre balise !
				int limit = currentResult.getCodePortions().size()-1;
				/*Tant que l'on ne trouve pas la balise, on prend celle de la zone suivante*/
				while ((oldEndIndex = nodeContent.indexOf(startTag,oldStartIndex)) == -1 && i < limit) {
					manualCode = currentResult.getCodePortions().get(++i);
					startTag = portions.get(manualCode)[0];
				}

				// When no start tag is found, the old part is the whole compared text. Otherwise
				// it ends just after the tag found, mirroring the current part.
				if (oldEndIndex<0) { 
					oldEndIndex = nodeContent.length();
				} else {
					oldEndIndex += startTag.length();
				}
				oldStartIndex = 0;
				oldGeneratedPortion = nodeContent.substring(oldStartIndex, oldEndIndex);
	
				status = determineGeneratedStatus(generatedPortion, oldGeneratedPortion,
						null, startTag);
			}
			
			firstPortion = createGeneratedPortion(startIndex, endIndex, status,
				generatedPortion, oldStartIndex, oldEndIndex,
				oldGeneratedPortion);		
		}
		return firstPortion;
	}


	/**
	 * Si la zone manuelle n'est pas en fin de fichier, alors ce qui suit devient une zone générée.
	 * @param currentContent Le contenu courant du fichier
	 * @param nodeContent Le contenu avec lequel comparer
	 */
	private CodePortion createLastGeneratedPortion(String currentContent , String nodeContent) {
		CodePortion lastPortion = null;
		
		// A file-template begin-tag zone already runs to the end of the file.
		if (fileTemplateBeginTag == null) {
			CodePortion manualCode = currentResult.getCodePortions().get(currentResult.getCodePortions().size()-1);
			int startIndex=manualCode.getEndIndex();
			int endIndex=currentContent.length();
			String startTag = portions.get(manualCode)[0];
			String endTag = portions.get(manualCode)[1];
			int oldStartIndex = 0;
			int oldEndIndex = 0;
			String oldGeneratedPortion = "";
			String generatedPortion;
			GenerationCodePortionStatus status = GenerationCodePortionStatus.NEW;
						
			generatedPortion = currentContent.substring(startIndex, endIndex);
			
			if (!generatedCodeIsNew) {
				// The second test assigns oldStartIndex as a side effect. The end tag is then
				// searched from the start tag's position.
				if (
						//Si la balise primaire (startTag) est nulle, la secondaire (endTag) doit être cherchée.
						(startTag == null && nodeContent.indexOf(endTag,oldStartIndex) !=-1) || 
				//Si non, la balise primaire est cherchée
				(startTag != null && (oldStartIndex = nodeContent.indexOf(startTag)) !=-1)) {
						
					// The old part starts at the end tag, so it has the same shape as the current
					// part, which starts at the last manual zone's endIndex.
					oldStartIndex = nodeContent.indexOf(endTag, oldStartIndex);
					if (oldStartIndex == -1) oldStartIndex = 0;
					oldEndIndex = nodeContent.length();
					oldGeneratedPortion = nodeContent.substring(oldStartIndex, oldEndIndex);
		
						status = determineGeneratedStatus(generatedPortion,oldGeneratedPortion,endTag,null);
					
				} else {
					status = GenerationCodePortionStatus.NEW;
				}
			}
			
			lastPortion = createGeneratedPortion(startIndex, endIndex, status,
					generatedPortion, oldStartIndex, oldEndIndex,
					oldGeneratedPortion);

		}	
		return lastPortion;
	}

	private List<CodePortion> createGeneratedPortions(String currentContent , String nodeContent) throws TagException {
		
		List<CodePortion> generatedPortions = new ArrayList<CodePortion>();
		int startIndex ;
		int endIndex;
		int oldStartIndex;
		int oldEndIndex;
		
		
		int i = 0;
		int limit = currentResult.getCodePortions().size()-1;
		while ( i < limit ) {
			CodePortion manualCode = currentResult.getCodePortions().get(i++) ;
			CodePortion nextManualCode = currentResult.getCodePortions().get(i);
			String endTag = portions.get(manualCode)[1];
			// Generated portions include the tags around them. In "A<s>x</s>B<t>y</t>", the gap
			// between the two manual zones is "</s>B<t>": it runs from the start of "</s>" to just
			// past "<t>".
			startIndex = manualCode.getEndIndex(); 
			endIndex = nextManualCode.getStartIndex();
			
			// Happens when two zones overlap, for example when one tag occurs inside another zone.
			if(endIndex < startIndex){
				throw (new TagException(
						"Please check unicity of these tags:\n"+((UserCode)manualCode).getTagReference()+"\n"+ (( (UserCode)nextManualCode).getTagReference())+"\n"));
			}

			String generatedPortion = currentContent.substring(startIndex, endIndex);
			String previousStartTag = portions.get(manualCode)[0];
			String nextStartTag = portions.get(nextManualCode)[0];
			oldStartIndex =0;
			oldEndIndex =0;
			String oldGeneratedPortion = "";
			GenerationCodePortionStatus status = GenerationCodePortionStatus.NEW;

			if (!generatedCodeIsNew) {
				/*
				 * Cas où la balise de départ est nulle (zone commençant au début du fichier).
				 */
				int previousStartTagIndex;
				// A null start tag belongs to the zone that begins at index 0.
				if (previousStartTag == null) previousStartTagIndex = 0;
				else previousStartTagIndex = nodeContent.indexOf(previousStartTag);
				
				int nextStartTagIndex = nodeContent.indexOf(nextStartTag);
							
				// The old gap is used only when the previous start tag exists and the next start
				// tag is either absent or after it.
				if (previousStartTagIndex >=0 && (nextStartTagIndex <0 || nextStartTagIndex > previousStartTagIndex)) {
										
					//Si le tag de fin n'est pas trouvé, on part du début.
					if ((oldStartIndex = nodeContent.indexOf(endTag, previousStartTagIndex)) == -1 ) {
						oldStartIndex = 0;
					}
					
					/* 
					 * Une balise de début est cherchée depuis ce point :
					 * tant que l'on ne la trouve pas, on prend celle de la zone suivante*/
					int oldi = i;
					// Looks ahead to later zones' start tags without consuming them. i is restored
					// below, and nextStartTag keeps the tag actually used, which is then passed to
					// the status check.
					while ((oldEndIndex = nodeContent.indexOf(nextStartTag,oldStartIndex)) == -1 && i < limit) {
						nextManualCode = currentResult.getCodePortions().get(++i);
						nextStartTag = portions.get(nextManualCode)[0];
					}			
					//On remet l'index où il se trouvait
					i = oldi;
					
					if (oldEndIndex<0) { 
						oldEndIndex = nodeContent.length();
					} else {
						// The old part includes the next start tag, like the current part.
						oldEndIndex += nextStartTag.length();
					}
					oldGeneratedPortion = nodeContent.substring(oldStartIndex, oldEndIndex);
		
						status = determineGeneratedStatus(generatedPortion,oldGeneratedPortion,endTag,nextStartTag);
					
				} else {					
					status = GenerationCodePortionStatus.NEW;
				}

			}
			CodePortion portion = createGeneratedPortion(startIndex, endIndex,
					status, generatedPortion, oldStartIndex, oldEndIndex,
					oldGeneratedPortion);
			generatedPortions.add(portion);
		}
		
		return generatedPortions;
	}

	/**
	 * Crée une zone générée ; son contenu et sa version d'origine ne sont conservés que si elle est modifiée.
	 * @param startIndex
	 * @param endIndex
	 * @param status
	 * @param generatedPortion
	 * @param oldStartIndex
	 * @param oldEndIndex
	 * @param oldGeneratedPortion
	 * @return
	 */
	private  GeneratedCode createGeneratedPortion(int startIndex,
			int endIndex, GenerationCodePortionStatus status,
			String generatedPortion, int oldStartIndex, int oldEndIndex,
			String oldGeneratedPortion) {

		// Content and original text are stored only for modified portions.
		GeneratedCode portion = new GeneratedCode(startIndex,endIndex,status);

		if (portion.isModified()) { 
			portion.setContent(generatedPortion);
			portion.setOrignalPortion(oldStartIndex, oldEndIndex, oldGeneratedPortion);
		}
		setLineIndexes(portion);
		return portion;
	}
	
	
	/**
	 * Récupère le contenu d'un fichier
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private String	getFileContent(File file) throws IOException {
		String content;
		FileInputStream fileStream = new FileInputStream(file);
		try {
		
		int length = (int) file.length();
				
		// With an encoding, bytes are decoded with it. Without one, the platform default charset
		// applies.
		if (fileEncoding!=null) {
			//Lecture caractère par caractère avec l'encodage précisé.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream , fileEncoding));
			StringBuffer sb = new StringBuffer();
			int character;
			
			while ((character = reader.read())!= -1) {
				sb.append((char)character);
			}
			reader.close();
			content = new String(sb);
		} else {
			/*
			 * Sans encodage précisé, le contenu est lu par bloc.
			 */
			
			byte[] chars = new byte[length];
			fileStream.read(chars);
			content = new String(chars);		
		}
		} finally {
			fileStream.close();
		}
		

		content = getWorkingContent(content);

		return content;
	}
	
	
	/**
	 * Récupère le contenu du fichier d'origine. 
	 */
	private String getOriginalFileContent(File fileOriginal) {
		String originalFileContent;
		
		if (fileOriginal  == null ) {
			originalFileContent = "";
			generatedCodeIsNew=true;
		} else {
			try { 
				originalFileContent = getFileContent(fileOriginal);
				generatedCodeIsNew=false;
			} catch (IOException e) {
				originalFileContent = "";
				generatedCodeIsNew=true;
			}
		}
		return originalFileContent;
	}

	private String getWorkingContent(String content) {
		// Replaces the configured line separator with "\n" throughout.
		return StringUtils.replace(content, manager.getLaunchConfiguation().getLineSeparator(), "\n");
	}
	/**
	 * Used only for the whitespace comparison. When startText occurs past index 0, the first
	 * startText.length() characters are dropped. The text is then cut at the first endText
	 * occurring past index 0. A tag found at index 0 leaves the text unchanged.
	 */
	private String getWorkingContent(String content, String startText, String endText) {
		String centerText = content;
		int i=0;
		if (startText != null && centerText.indexOf(startText)>0) {
			centerText = centerText.substring(startText.length());
		}
		if (endText !=null && (i=centerText.indexOf(endText))>0) {
			centerText=centerText.substring(0, i);
		} 
		return centerText;
	}

	private String getOriginalFileContent(String originalFileContent) {
		// A null original means there is no previous version, and every status becomes NEW.
		generatedCodeIsNew=originalFileContent==null;
		if (generatedCodeIsNew ) originalFileContent = "";
		else {
			originalFileContent=getWorkingContent(originalFileContent);
		}
		return originalFileContent;
	}

	/**
	 * Each non-null tag must appear in both versions. With no tags at all, the versions are always
	 * comparable.
	 */
	private boolean isComparable(String newPortion, String oldPortion, String startText, String endText) {
		if (startText == null) {
			if (endText ==null) {
				return true;
			} else {
				if (newPortion.contains(endText) && oldPortion.contains(endText)) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			if (endText ==null) {
				if (newPortion.contains(startText) && oldPortion.contains(startText)) {
					return true;
				} else {
					return false;
				}
				
			} else {
				if (newPortion.contains(startText) && newPortion.contains(endText) && oldPortion.contains(startText)	&& oldPortion.contains(endText)) {
					return true;
				} else {
					return false;
				}
			}
		}

		
	}



	/**
	 * Détermine le statut d' une zone manuelle.
	 * @param newPortion
	 * @param oldPortion
	 * @return
	 */
	protected GenerationCodePortionStatus determineManualStatus(String newPortion,String oldPortion) {
		return determineStatus(newPortion, oldPortion,false,null,null);

	}

	/**
	 * Détermine le statut d' une zone générée en comparant la version trouvée dans le source avec
	 * la précédente. 
	 * @param newPortion
	 * @param oldPortion
	 * @return
	 */
	protected GenerationCodePortionStatus determineGeneratedStatus(
			String newPortion, String oldPortion, String previousEndTag,
			String nextStartTag) {

		return determineStatus(newPortion, oldPortion,true,previousEndTag,nextStartTag);

	}
	
	/**
	 * Détermine le statut d'une zone en comparant sa nouvelle et son ancienne version.
	 * Une zone manuelle différente est simplement modifiée ; pour une zone générée, la nature de la
	 * modification (format, ajout, suppression) est recherchée.
	 * @return
	 */
	private GenerationCodePortionStatus determineStatus(String newPortion,
			String oldPortion,boolean isGeneratedPortion,String previousEndTag,String nextStartTag) {
		GenerationCodePortionStatus status = null;

		// Checked first, so with no original content even identical text is reported as NEW.
		if (generatedCodeIsNew) {
			status = GenerationCodePortionStatus.NEW; 
		} else if (newPortion.equals(oldPortion)) {
			status = GenerationCodePortionStatus.UNMODIFIED;			
		} else if (isGeneratedPortion ) {
			

			//Les tests basiques : les caractères blancs sont ignorés pour détecter une simple modification de format.
			if (isComparable(newPortion, oldPortion, previousEndTag, nextStartTag)) {
				String newS = getWorkingContent(newPortion, previousEndTag, nextStartTag);
				// Drops newline, carriage return, tab, form feed, backspace and space characters.
				// "a b\n" and "ab" therefore both become "ab".
				String newCleanS = newS.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").replaceAll("\f", "").replaceAll("\b", "").replaceAll(" ", "");
				String oldS = getWorkingContent(oldPortion, previousEndTag, nextStartTag);
				String oldCleanS = oldS.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").replaceAll("\f", "").replaceAll("\b", "").replaceAll(" ", "");
								
				// Identical apart from whitespace gives MODIFIED_FORMAT. "ab" against "abc" gives
				// MODIFIED_LESS. An old text that strips to empty is contained in any new text,
				// which gives MODIFIED_PLUS.
				if (newCleanS.equals(oldCleanS)) {
					status = GenerationCodePortionStatus.MODIFIED_FORMAT;
				} else if (newCleanS.contains(oldCleanS)) {
					status = GenerationCodePortionStatus.MODIFIED_PLUS;
				} else if (oldCleanS.contains(newCleanS)) {
					status = GenerationCodePortionStatus.MODIFIED_LESS;
				} else {
					//on étudie les différences une à une
					status=determineGeneratedStatusRegardingEachDifference(newS,oldS);
					status = (status==null? GenerationCodePortionStatus.MODIFIED : status);
				}

			} else {

				// When the tags are not present in both versions, the raw portions go to the diff,
				// whitespace included.
				status=determineGeneratedStatusRegardingEachDifference(newPortion,oldPortion);
				status = (status==null? GenerationCodePortionStatus.MODIFIED : status);
			}
			
		} else {
			status = GenerationCodePortionStatus.MODIFIED;
		}

		return status;
	}

	/**
	 * Returns MODIFIED_PLUS when every difference is an addition and MODIFIED_LESS when every
	 * difference is a deletion. Any mix, or any change of type 2, gives MODIFIED, and once
	 * reached, MODIFIED persists. No differences gives null, which callers map to MODIFIED.
	 */
	private GenerationCodePortionStatus determineGeneratedStatusRegardingEachDifference(String newPortion,String oldPortion) {
		GenerationCodePortionStatus status = null;
		
		// The old text is the first argument, so additions are relative to oldPortion.
		DiffManager diffManager = new DiffManager(oldPortion, newPortion);
		Iterator iterator = diffManager.getDiffResults().iterator();
		while (iterator.hasNext()) {
			DiffResult diff = (DiffResult) iterator.next();
			switch (diff.getChangeType()) {
			case 0: // ajout
				if (status!=null && !status.equals(GenerationCodePortionStatus.MODIFIED_PLUS)) {
					status = GenerationCodePortionStatus.MODIFIED;
				} else {
					status = GenerationCodePortionStatus.MODIFIED_PLUS;
				}
				break;
			case 1: // suppression
				if (status!=null && !status.equals(GenerationCodePortionStatus.MODIFIED_LESS)) {
					status = GenerationCodePortionStatus.MODIFIED;
				} else {
					status = GenerationCodePortionStatus.MODIFIED_LESS;
				}
				break;
			case 2: // modification
				status = GenerationCodePortionStatus.MODIFIED;
				break;
			default:
				break;
			}
		}
		return status;
	}

	
	private void setLineIndexes(CodePortion portion) {

		// History portions never get line numbers, and neither do empty files.
		if (buildingHistory || lineNumberReader==null) return;
		
        try {
        	/*
        	 * place le pointeur à l'index de départ de la zone
        	 * reset place le pointeur au précèdent mark
        	 */
        	lineNumberReader.mark(1);
			// The mark sits at position 0, so each skip counts from the start of the text. In
			// "a\nb\nc", a start index of 4 skips "a\nb\n", reaching line number 2, which is
			// stored as 3.
			lineNumberReader.skip(portion.getStartIndex());
			// getLineNumber commence à 0, donc +1.
            portion.setStartLineIndex(lineNumberReader.getLineNumber()+1);
            lineNumberReader.reset();
            
            /*
        	 * place le pointeur à l'index de fin de la zone
        	 * reset place le pointeur au précèdent mark
        	 */
            lineNumberReader.skip(Math.max(0, portion.getEndIndex()-1));
            // Uses endIndex-1 so that the last character inside the portion decides the line. For
            // an end index of 5 in "a\nb\nc", the skip is 4 and the stored line is 3.
            portion.setEndLineIndex(lineNumberReader.getLineNumber()+1);
            lineNumberReader.reset();
        } catch (IOException e) {
        	return;
        }
	}
	
	/**
	 * The portion's neighbouring tags are compared with those of each modified generated portion
	 * in the history. Matching on either side adds the alert to the portion, and to the file once.
	 */
	private void determineWarnings(GeneratedCode portion) {
		
		if (buildingHistory) return;
		BuildFileScriptResult historyFilePortions = getHistoryResult(); 
		
		if (historyFilePortions != null) {
		
		List<GeneratedCode> historyModifiedGeneratedPortions = historyFilePortions.getModifiedGeneratedCodePortions();		
		boolean warning=false;
		for (GeneratedCode cp : historyModifiedGeneratedPortions) {
			boolean startSuccess = false;
			boolean endSuccess = false;
			//Comparaison avec la portion précédente
			if (portion.getPreviousEndTag() == null) { 
				startSuccess = cp.getPreviousEndTag() == null;
			} else { //Si il y a un tag de fin, alors il doit être le même. 
				startSuccess = portion.getPreviousEndTag().equals(cp.getPreviousEndTag());
			}
			//Comparaison avec la portion suivante
			if (portion.getNextStartTag() == null) { 
				endSuccess = cp.getNextStartTag() == null;
			} else { //Si il y a un tag de début, alors il doit être le même. 
				endSuccess = portion.getNextStartTag().equals(cp.getNextStartTag());
			}
			// One matching side is enough, and the first match ends the search.
			if (startSuccess || endSuccess) {
				portion.addAlert(Alert.MANUAL_CODE_FOUND_IN_GENERATED_PORTION);
				warning=true;
				break;
			}
		}

		/*
		 * L'avertissement est ajouté une seule fois au fichier source de la zone rencontrée.
		 */
		if (warning) {
			currentResult.addSingleAlert(Alert.MANUAL_CODE_FOUND_IN_GENERATED_PORTION);					
		}
		}
		
		// Runs on every non-history call, with or without a history, so content set earlier on the
		// portion is cleared.
		portion.clearContent();
	}

	

}
