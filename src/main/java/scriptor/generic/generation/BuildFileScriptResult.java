package scriptor.generic.generation;

import com.mia.common.io.Files;
import com.mia.core.regex.RegexAnalyser;
import com.mia.core.util.AbortedException;
import com.mia.gen.metrics.MetricsItemData;
import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.Alert.AlertType;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.Template;

public class BuildFileScriptResult extends BuildScriptResult implements FileResult {

	private BuildEngine buildEngine;
	private File file;
	private String fileEncoding;
	private File sourceFile;
	private long timestamp;
	private GenerationFileStatus fileStatus;
	private TagsTrace trace;
	private GenerationKind generationKind;
	private BuildFileScriptResult sameAsPrevious;
	private BuildFileScriptResult sameAsNext;
	private List<String> newDirectories;
	private String generatedOutput = ""; //$NON-NLS-1$
	private String userCodeOutput = ""; //$NON-NLS-1$
	private boolean manuallyModified;
	private MetricsItemData metricsData;
	private ILaunchable launchable;
	private List<CodePortion> codePortions;	// Ordered
	private List<UserCode> missingCodePortions;
	private List<Alert> alerts;	// Warning information if any

	/**
	 * The same trimming is applied to both paths compared in findCorrespondingRelativeSourceFile,
	 * so they stay comparable.
	 */
	private static String getRelativeFilePath(File file, File referenceDirectory) {

		String text = Files.getRelativeFilePath(file, referenceDirectory);
		// Drop the second character of a drive-like prefix
		if (RegexAnalyser.isMatching("?:*", text, false)) {
			String disc = text.substring(0, 1);
			text = disc + text.substring(2);
		}

		return text;
	}

	/**
	 * Hex SHA-1 of the parent path's bytes in the platform charset, or "none" if SHA-1 is
	 * unavailable. The file must have a parent directory, or getParent() yields null and the call
	 * throws.
	 */
	public static String getEncodedAbsoluteParentFilePath(File file) {
		String text; // Returned text
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			byte encodedDirectory[] = messageDigest.digest(file.getParent()
					.getBytes());
			String internalDirectory = StringUtils.hex(encodedDirectory);
			text = internalDirectory;

		} catch (NoSuchAlgorithmException exc) {
			exc.printStackTrace();
			text = "none"; //$NON-NLS-1$
		}
		return text;
	}

	/**
	 * Create a BuildFileScriptResult instance.
	 * 
	 * @param manager
	 *            Generation manager.
	 * @param buildEngine
	 *            Engine used to build the new resource.
	 * @param action
	 *            The action that has been executed.
	 * @param target
	 *            Target/highlighted model element.
	 */
	public BuildFileScriptResult(GenerationManager manager,
			BuildEngine buildEngine, Template action, EObject target) {
		super(manager, action, target);
		this.buildEngine = buildEngine;
		// The action must be a FileTemplate or this cast throws. A null template encoding falls
		// back to the platform default.
		fileEncoding = ((FileTemplate) action).getFileEncoding();
		if (fileEncoding == null)
			fileEncoding = Charset.defaultCharset().name();
	}
	
	/**
	 * Create a result for an existing file.
	 */
	public BuildFileScriptResult(File file) {
		this.file = file;
		fileEncoding = Charset.defaultCharset().name();
	}

	public FileTemplate getAction() {
		return (FileTemplate) super.getAction();
	}

	/**
	 * Non-screen results are read back from the file with the stored encoding. Screen results
	 * return the in-memory output.
	 */
	public String getContent() throws IOException {
		String result;
		if (!getGenerationKind().isScreen()) {
			File generatedFile = this.getFile();
			String fileEncoding = this.getFileEncoding();
			FileInputStream fileStream = new FileInputStream(generatedFile);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						fileStream, fileEncoding));
				int character;
				StringBuffer sb = new StringBuffer();
				while ((character = reader.read()) != -1)
					sb.append((char) character);
				reader.close();
				result = new String(sb);
			} finally {
				fileStream.close();
			}
		} else {
			result = this.getOutput();
		}
		return result;
	}


	public String getFileEncoding() {
		return fileEncoding;
	}

	/**
	 * Null resets to the platform default; with both constructors doing the same, the encoding is
	 * never null.
	 */
	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
		if (this.fileEncoding == null)
			this.fileEncoding = Charset.defaultCharset().name();
	}

	/**
	 * Remove the report output.
	 */
	protected void clearReportOutput() {
		getNewDirectories().clear();
		generatedOutput = ""; //$NON-NLS-1$
		userCodeOutput = ""; //$NON-NLS-1$
	}
	
	/**
	 * @return The file.
	 */
	public File getFile() {
		return file;
	}
	
	public GenerationFileStatus getFileStatus() {
		return fileStatus;
	}

	/**
	 * This check updates the stored timestamp, so a second call returns false unless the file
	 * changes again. While the timestamp is still 0, the first call on an existing file normally
	 * reports true.
	 */
	public boolean isFileManuallyModified() {
		boolean result = false;
		if (this.getGenerationKind().isFile()) {
			if (this.getFile() != null) {
				if (this.getFile().exists()) {
					result = this.timestamp != this.getFile().lastModified();
					this.timestamp = this.getFile().lastModified();
				}
			}
		}
		return result;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return Generated output content, empty if no output.
	 */
	public String getGeneratedOutput() {
		return generatedOutput;
	}

	/**
	 * @return The set of relative to parent directories that were created while
	 *         the script was launched.
	 */
	protected List<String> getNewDirectories() {
		if (newDirectories == null)
			newDirectories = new ArrayList<String>(0);
		return newDirectories;
	}
	
	public String getName() {
		return (getFile() != null) ? getFile().getName() : super.getName();
	}

	public TagsTrace getTrace() {
		return trace;
	}


	public void remove() {
		super.remove();
		this.metricsData = null;
	}

	public void removePortion(CodePortion portion) {
		codePortions.remove(portion);
		portion.setBuildResult(null);
	}

	public void removePortions() {
		for (CodePortion portion : this.getCodePortions())
			portion.remove();

		getCodePortions().clear();
	}

	public void removeMissingPortions() {
		for (CodePortion portion : this.getMissingCodePortions())
			portion.remove();

		getMissingCodePortions().clear();
	}
	/**
	 * @return Generated user code output, maybe empty.
	 */
	protected String getUserCodeOutput() {
		return userCodeOutput;
	}

	/**
	 * True if the flag is set or at least one manual portion is modified.
	 */
	public boolean isManuallyModified() {
		return manuallyModified
				|| getModifiedManualCodePortions().size() > 0;
	}

	/**
	 * When a trace exists, only its traced tags decide and manual portions are not consulted.
	 */
	public boolean isManuallyModifiable() {
		if (getTrace() != null) {
			return !getTrace().getTracedTags().isEmpty();
		}
		else if (this.getManualCodePortions().size() > 0)
			return true;

		return false;
	}
	/**
	 * @return Associated metrics data.
	 */
	public MetricsItemData getMetricsData() {
		return metricsData;
	}

	public void setMetricsData(MetricsItemData metricsData) {
		this.metricsData = metricsData;
	}

	/**
	 * Remember a new created directory.
	 * 
	 * @param directory
	 *            New directory.
	 */
	protected void newDirectoriesAdd(String directory) {
		getNewDirectories().add(directory);
	}
	/**
	 * Save the result into another file.
	 * 
	 * @param newFile
	 *            Destination file.
	 * @throws EvaluationException
	 * @throws TagException 
	 * @throws IOException
	 */
	public void save(File newFile)
			throws IOException, TagException, EvaluationException {
		// Generate-on-screen is forced off for the save and restored in the finally block, even if
		// the save throws.
		boolean oldOnScreen = getManager().getScriptor().getProperties()
				.getGenerateOnScreen();

		try {
			getManager().getScriptor().getProperties().setGenerateOnScreen(
					false);

			// An error-free result already on disk is copied byte for byte, unless the destination
			// is the same file.
			if (getGenerationKind().isFile() && !hasError()) {
				if (!newFile.equals(getFile())) {
					OutputStream output = new FileOutputStream(newFile);
					
					try {
						Files.copy(getFile(), output);
					} finally {
						output.close();
					}
					setFile(newFile);
				}
			} else if (hasError() && !hasIOError())
				save(newFile, getError().toString(),
								getLF());
			else {
				// Screen results and IO errors are regenerated into the new file. The error,
				// portions and tag results are cleared before writeFile so nothing stale is kept.
				setFile(newFile);
				
				// Build file and history
				setError(null);
				removePortions();
				this.buildEngine.getTagRequestor().clearResult(this);
				buildEngine.writeFile(this);
				this.getManager().saveHistory();

			}
		} finally {
			getManager().getScriptor().getProperties().setGenerateOnScreen(
					oldOnScreen);
		}
	}
	
	/**
	 * Change the associated output file.
	 * 
	 * @param file
	 *            New file.
	 */
	void setFile(File file) {
		this.file = file;
	}

	/**
	 * @param status
	 *            New generation status of the file.
	 */
	public void setFileStatus(GenerationFileStatus status) {
		this.fileStatus = status;
	}
	
	/**
	 * Check if the file has been modified
	 * @return True if the file has been identified as
	 * modified at the comparison between the current generated file
	 * and the previous one.
	 */
	public boolean isModified(){
		// MODIFIED_FORMAT also counts as modified.
		if(getFileStatus() != null
				&& (getFileStatus().equals(GenerationFileStatus.MODIFIED) ||
						getFileStatus().equals(GenerationFileStatus.MODIFIED_FORMAT))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Check if the file has been identified as modified because of the 
	 * format of the content. It happens the file content is identical
	 * to the previous generated content by the code template but with
	 * format(s) made in source file(s).
	 * @return True if the file has been identified as
	 * modified only because of the format modifications.
	 */
	public boolean isFormatModified(){
		if(getFileStatus() != null
				&& getFileStatus().equals(GenerationFileStatus.MODIFIED_FORMAT)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Change a modified status into a format-only modified status when
	 * every generated portion is unchanged or only format modified.
	 */
	public void correctFileStatus(){
		// Only a plain MODIFIED status is downgraded. One new portion, or one with real content
		// changes, keeps MODIFIED. With no generated portions at all, the status becomes
		// MODIFIED_FORMAT.
		if(isModified() && !isFormatModified()){
			boolean allPortionsFormatModified = true;
			for(GeneratedCode cp : getGeneratedCodePortions()){
				if(cp.isNew()){
					allPortionsFormatModified = false;
					break;
				}
				else if(cp.isModified() && !cp.isFormatModified()){
					allPortionsFormatModified = false;
					break;
				}
			}
			if(allPortionsFormatModified){
				setFileStatus(GenerationFileStatus.MODIFIED_FORMAT);
			}
		}
	}

	public void setGeneratedOutput(String text) {
		generatedOutput = text;
	}

	/**
	 * Change the "manually modified" flag.
	 * 
	 * @param b
	 */
	void setManuallyModified(boolean b) {
		manuallyModified = b;
	}

	void setTrace(TagsTrace trace) {
		this.trace = trace;
	}

	/**
	 * Change the user code output content.
	 * 
	 * @param text
	 *            The new content.
	 */
	void setUserCodeOutput(String text) {
		userCodeOutput = text;
	}

	/**
	 * Check the result error and rethrow it if there is one.
	 * 
	 * @throws EvaluationException
	 */
	void checkOutput() throws EvaluationException {
		// An AbortedException is rethrown unchanged. A TagException is rethrown only when it
		// equals the result's error. Any other error is wrapped, keeping only its message.
		if (getError() != null) {
			// Fatal error
			if (getError() instanceof AbortedException)
				throw (AbortedException) getError();

			TagException traceError = null;
			if (getTrace() != null)
				traceError = getTrace().getTraceError();

			// Error raised by the trace
			if ((traceError != null) && traceError.equals(getError()))
				throw traceError;

			// Other errors
			throw new EvaluationException(getError().getMessage());
		}
	}

	/**
	 * Something to be done now when the script has stopped? Called with each
	 * build info even if it is not on the screen.
	 */
	void evaluationCompleted() {
		// The trace must be set before this is called, since it is cleared unconditionally below.
		if (hasError()) {
			// Be sure that everything is null
			clearOutput();
			clearReportOutput();
		}

		// Generate on disc
		else if (this.getGenerationKind().isFile()) {
			// Be sure to spare memory
			clearOutput();
		}

		// Free some memory
		this.getTrace().clearResult();
	}

	public void setGenerationKind(GenerationKind generationKind) {
		this.generationKind = generationKind;
	}

	public GenerationKind getGenerationKind() {
		// An unset kind defaults to SCREEN and is stored.
		if (generationKind == null)
			generationKind = GenerationKind.SCREEN;
		return generationKind;
	}
	
	public boolean hasWarning(){
		return !getAlerts().isEmpty();
	}
	
	/**
	 * Each message is followed by "\n " under a "Warning:" header. The result is empty when there
	 * are no alerts.
	 */
	public String getWarningExplanation(){
		String explanation = "";
		if(hasWarning()){
			for(Alert alert : getAlerts()){
				explanation += alert.getMessage() + "\n ";
			}
			if(explanation.length() > 0){
				explanation = "Warning:\n " + explanation;
			}
			return explanation;
		}
		return explanation;
	}
	
	public void updateMetricsData() {
		if (this.metricsData != null)
			this.metricsData.updateMetricsData(this);
	}
	
	public ILaunchable getLaunchable() {
		return launchable;
	}

	public void setLaunchable(ILaunchable launchable) {
		this.launchable = launchable;
	}
	
	/**
	 * Requires a launchable to have been set.
	 */
	public String getLF() {
		return this.launchable.getLineSeparator();
	}
	
	public List<CodePortion> getCodePortions() {
		if (this.codePortions == null)
			this.codePortions = new ArrayList<CodePortion>();
		return codePortions;
	}
	
	public List<UserCode> getMissingCodePortions() {
		if (this.missingCodePortions == null)
			this.missingCodePortions = new ArrayList<UserCode>();
		return missingCodePortions;
	}
	
	/**
	 * Returns the count from the first fileGeneratedSeveralTimes alert, or -1 if there is none.
	 * That alert must be an AlertWithIntegerValue, as setAlertGeneratedSeveralTimes creates.
	 */
	public int getAlertGeneratedSeveralTimes(){
		for(Alert alert : getAlerts()){
			if(alert.isAlertOfType(AlertType.fileGeneratedSeveralTimes))
				return ((AlertWithIntegerValue)alert).getValue();
		}
		return -1;
	}
	
	public void setAlertGeneratedSeveralTimes(int element){
		// Counts of 0 or 1 are not recorded. Each call adds another alert, while the getter reads
		// only the first.
		if(element > 1){
			addAlert(new AlertWithIntegerValue(AlertType.fileGeneratedSeveralTimes, element));
		}
	}
	
	public boolean isGeneratedSeveralTimes(){
		for(Alert alert : getAlerts()){
			if(alert.isAlertOfType(AlertType.fileGeneratedSeveralTimes))
				return true;
		}
		return false;
	}
	
	public void setAlertFileEncodingChanged(String oldValue){
		// The current encoding is recorded as the new value.
		addAlert(new AlertWithValues(AlertType.fileEncodingChanged,getFileEncoding(),oldValue));
	}
	
	/**
	 * Also sets the portion's back-reference to this result.
	 */
	public void addCodePortion(CodePortion portion) {
		getCodePortions().add(portion);
		portion.setBuildResult(this);
	}

	public void addAllCodePortions(List<CodePortion> portions) {
		for(CodePortion cp : portions){
			addCodePortion(cp);
		}
	}

	public void sortPortions() {
		Collections.sort(getCodePortions(), new Comparator<CodePortion>() {
	        public int compare(CodePortion cp1, CodePortion cp2) {
	        	// Ascending start index.
	        	return cp1.getStartIndex() - cp2.getStartIndex();
	        }
	    });
	}

	/**
	 * Links each portion to the next one in list order, so call sortPortions first. Backward links
	 * are not set, and the last portion's next link is left untouched.
	 */
	public void linkPortions() {
		if (getCodePortions().isEmpty())
			return;

		Iterator<CodePortion> i = getCodePortions().iterator();
		CodePortion previous = i.next();
		CodePortion next = null;
		while (i.hasNext()) {
			next = i.next();
			previous.setNextPortion(next);
			previous = next;
		}
	}

	/**
	 * Moves the portion here from the portions of its current result, which may be this one. It is
	 * then marked missing and a lostTags alert names its tag reference.
	 */
	public void addMissingCodePortion(UserCode portion) {
		getMissingCodePortions().add(portion);
		if (portion.getBuildResult() != null)
			portion.getBuildResult().removePortion(portion);
		
		portion.setIsMissing(true);
		portion.setBuildResult(this);
		addAlert(new AlertWithStringValue(AlertType.lostTags,portion.getTagReference()));
	}

	public List<GeneratedCode> getGeneratedCodePortions() {
		List<GeneratedCode> generatedPortions = new ArrayList<GeneratedCode>();
		for (CodePortion cp : getCodePortions()) {
			if (!cp.isManualCode())
				generatedPortions.add((GeneratedCode) cp);
		}
		return generatedPortions;
	}

	public List<UserCode> getManualCodePortions() {
		List<UserCode> manualPortions = new ArrayList<UserCode>();
		for (CodePortion cp : getCodePortions()) {
			if (cp.isManualCode())
				manualPortions.add((UserCode) cp);
		}
		return manualPortions;
	}

	/**
	 * Matches either the start or the end tag. There is no early exit, so the last matching
	 * portion wins. referenceTag must not be null.
	 */
	public UserCode getManualCodePortion(String referenceTag) {
		UserCode found = null;
		for (CodePortion cp : getCodePortions()) {
			if (cp.isManualCode()) {
				UserCode userCode = (UserCode) cp;
				if (referenceTag.equals(((UserCode) cp).getStartTag()) ||
						(referenceTag.equals(((UserCode) cp).getEndTag())))
				found = userCode;
			}
		}
		return found;
	}

	public List<CodePortion> getModifiedManualCodePortions() {
		List<CodePortion> manualPortions = new ArrayList<CodePortion>();
		for (CodePortion cp : getCodePortions()) {
			if (cp.isManualCode() && cp.isModified())
				manualPortions.add(cp);
		}
		return manualPortions;
	}

	public List<GeneratedCode> getModifiedGeneratedCodePortions() {
		List<GeneratedCode> generatedPortions = new ArrayList<GeneratedCode>();
		for (CodePortion cp : getCodePortions()) {
			if (!cp.isManualCode() && cp.isModified())
				generatedPortions.add((GeneratedCode)cp);
		}
		return generatedPortions;
	}
	
	/**
	 * Only modified generated portions contribute.
	 */
	public int getNumberOfDifferences() {
		int nbDiffs = 0;
		for (GeneratedCode codePortion : getModifiedGeneratedCodePortions()) {
			nbDiffs+=codePortion.getNumberOfDifferences();
		}
		return nbDiffs;
	}

	/**
	 * Cached once found. A null result is not cached and is recomputed on the next call.
	 */
	public File getSourceFile() {
		if (this.sourceFile == null) {
			File targetFile = this.getFile();
			// Search the hand-coded directory only when it differs from the target and the
			// precondition has not failed. An IOException while resolving the directories falls
			// through to the target fallback.
			if ((this.launchable != null) && !this.launchable.getSourceIsTarget() && !this.isFailedPrecondition()) {
				try {
					File targetDirectory = this.launchable.getTargetGenerationDirectory()
							.getCanonicalFile();
					File handCodedDirectory = this.launchable
							.getSourceGenerationDirectory().getCanonicalFile();
					sourceFile = findCorrespondingRelativeSourceFile(
							handCodedDirectory, handCodedDirectory,
							targetDirectory);
				} catch (IOException exc) {
				}

				if (this.sourceFile == null) {
					// File has not been found in the hand coded directory.
					// If it exists in the target directory, it is the prototype for 
					// the first generation.
					if (!targetFile.exists())
						return null;
					this.sourceFile = targetFile;
				}
			} else {
				this.sourceFile = targetFile;
			}
		}

		return this.sourceFile;
	}

	/**
	 * Depth-first search. The name is matched case-insensitively first, then the relative paths
	 * must be equal strings. For example, target/a/X.java matches source/a/X.java but not
	 * source/b/X.java. An IOException on a candidate ends the whole search with null.
	 */
	private File findCorrespondingRelativeSourceFile(File currentDirectory,
			File sourceDirectory, File targetDirectory) {
		File sourceFile = null;
		File[] content = currentDirectory.listFiles();
		if (content != null) {
			for (int i = 0; i < content.length; i++) {
				File f = content[i];
				if (f.isDirectory()) {
					sourceFile = findCorrespondingRelativeSourceFile(f,
							sourceDirectory, targetDirectory);
					if (sourceFile != null)
						return sourceFile;
					// Try in next file if necessary
				}

				else if (f.getName().equalsIgnoreCase(this.getFile().getName())) {
					try {
						String targetPath = getRelativeFilePath(this.getFile()
								.getCanonicalFile(), targetDirectory);
						String sourcePath = getRelativeFilePath(f
								.getCanonicalFile(), sourceDirectory);
						if ((targetPath != null) && (sourcePath != null)
								&& targetPath.equals(sourcePath)) {
							sourceFile = f;
							return sourceFile;
						}
					} catch (IOException exc) {
						return sourceFile;
					}
				}
			}
		}
		return sourceFile;
	}

	public BuildFileScriptResult getSameAsPrevious() {
		return sameAsPrevious;
	}

	/**
	 * Links both directions. The argument must not be null.
	 */
	public void setSameAsPrevious(BuildFileScriptResult sameAsPrevious) {
		this.sameAsPrevious = sameAsPrevious;
		sameAsPrevious.setSameAsNext(this);
	}

	public BuildFileScriptResult getSameAsNext() {
		return sameAsNext;
	}

	private void setSameAsNext(BuildFileScriptResult sameAsNext) {
		this.sameAsNext = sameAsNext;
	}
	
	
	public List<Alert> getAlerts() {
		if (alerts == null)
			alerts = new ArrayList<Alert>();
		return alerts;
	}
	
	public void addAlert(Alert alert){
		getAlerts().add(alert);
	}

	/**
	 * Duplicates are detected with Alert.equals.
	 */
	public void addSingleAlert(Alert alert){
		if(!getAlerts().contains(alert))
			getAlerts().add(alert);
	}

	/**
	 * Return if the source file and the output are the same
	 * @return true iff source file is the same as output
	 */
	public boolean isSourceSameAsOutput(){
		File out = getFile();
		File source = getSourceFile();
		// getSourceFile may return null, which never equals a non-null output.
		if(out!=null && out.equals(source))
			return true;
		else
			return false;
	}

}
