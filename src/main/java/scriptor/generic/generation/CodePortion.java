package scriptor.generic.generation;

import com.mia.gen.diff.DiffManager;
import com.mia.openapi.oem.GenerationCodePortionStatus;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A portion of code that constitutes a generation result
 */
public abstract class CodePortion implements com.mia.openapi.gen.tags.CodePortion {
	
	/** the status of this code portion, see {@link GenerationCodePortionStatus} */
	private GenerationCodePortionStatus status;
	/**
	 * Character offsets into the build result's content after line separators are turned into
	 * "\n"; endIndex is exclusive.
	 */
	private int startIndex, endIndex;
	private int startLineIndex, endLineIndex;
	
	private BuildFileScriptResult buildResult;
	
	/** the next code portion in the chained list of all tags for this one's parent result 
	 * this can be null if there's none */
	private CodePortion nextPortion, previousPortion;
	
	/**
	 * If not null, this code portion represents the verbatim content of the existing corresponding file, at the time of generation.
	 * It is only useful if the content of the corresponding file changes over time, and makes it possible for comparison and changes detection
	 * between generations.
	 */
	private CodePortion originalPortion;

	private String content;
	private boolean removed = false;
	
	private List<Alert> alerts;
	
	protected CodePortion(int startIndex, int endIndex, GenerationCodePortionStatus status) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.status = status;
	}
	
	protected CodePortion(int startIndex, int endIndex, String originalText) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.content = originalText;
		this.status = GenerationCodePortionStatus.UNMODIFIED;
	}

	@Deprecated
	public CodePortion(GenerationCodePortionStatus status, boolean owningAlert) {
		this.status = status;
	}
	
	public CodePortion() {
	}

	public CodePortion getNextPortion() {
		return nextPortion;
	}
	
	public void setNextPortion(CodePortion nextPortion) {
		this.nextPortion = nextPortion;
		// Also sets the back link on the new neighbour. A null argument throws, and the old
		// neighbour keeps its back link to this.
		nextPortion.setPreviousPortion(this);
	}

	public CodePortion getPreviousPortion() {
		return previousPortion;
	}
	
	private void setPreviousPortion(CodePortion previousPortion) {
		this.previousPortion = previousPortion;
	}
	
	/**
	 * Walks forward one portion per call, skipping generated portions; null when the chain ends
	 * without user code.
	 */
	public UserCode getNextManualPortion() {
		UserCode result = null;
		if (getNextPortion() != null) {
			if (getNextPortion().isManualCode()) {
				result = (UserCode)getNextPortion();
			}
			else {
				result = getNextPortion().getNextManualPortion();
			}
		}
		return result;
	}

	public UserCode getPreviousManualPortion() {
		UserCode result = null;
		if (getPreviousPortion() != null) {
			if (getPreviousPortion().isManualCode()) {
				result = (UserCode)getPreviousPortion();
			}
			else {
				result = getPreviousPortion().getPreviousManualPortion();
			}
		}
		return result;
	}
	
	/**
	 * Removes this node from the architecture
	 */
	public void remove(){
		if (isRemoved())
			return;
		
		// The original snapshot belongs to this portion and is removed with it.
		if (originalPortion != null)
			originalPortion.remove();
		
		buildResult = null;
		content = null;
		status = null;
		previousPortion = null;
		nextPortion = null;
		
		// From now on getContent() returns "" and getStatus() returns null.
		removed = true;
	}

	private boolean isRemoved(){
		return removed;
	}	
	
	public abstract CodePortion copy();
	
	/**
	 * Copies content, indices, status, alerts and the original snapshot; the build result, chain
	 * links and removed flag are not copied.
	 */
	protected CodePortion copyOn(CodePortion portion) {
		portion.content = this.content;
		portion.endIndex = this.endIndex;
		portion.endLineIndex = this.endLineIndex;
		if (originalPortion != null) {
			portion.originalPortion = this.originalPortion.copy();
		}
		portion.startIndex = this.startIndex;
		portion.startLineIndex = this.startLineIndex;
		portion.status = this.status;
		for (Alert a : getAlerts()) {
			portion.addAlert(a.copy());
		}
		
		return portion;
	}

	@Override
	public String toString() {
		// A start line of 0 is taken as unknown, so no range is shown. Example: "Generated Code
		// [3...7]".
		String lines = (startLineIndex == 0 ? "" : " [" + startLineIndex + "..." + endLineIndex + "]");
		return getKind() + lines;
	}
	
	public abstract String getKind();
	
	public void clearContent() {
		setContent(null);
	}
	
	/**
	 * The text is read lazily from the build result and then cached in content.
	 */
	public String getContent() {
		if (content != null) {
			return content;
		}
		else if (getBuildResult() != null) {
			try {
				String output = getBuildResult().getContent();
				String LF = getBuildResult().getLF();
				// Separators are normalised before slicing so the indices count each line break as
				// one character. Example: "a\r\nb" with LF "\r\n" becomes "a\nb", and 2..3 gives
				// "b".
				output = StringUtils.replace(output, LF, "\n");
				return content = output.substring(startIndex, endIndex);
			}
			catch (Exception e) {
				// Failures return a message instead of text and are not cached, so the next call
				// tries again.
				return "*** unable to read file " + getBuildResult().getFile().getPath() + " ***";
			}
		}
		else {
			return "";
		}
	}
	
	/**
	 * WARNING: will bypass previous code portion changes.
	 * For internal use only.
	 * Use with caution.
	 */
	public void setContent(String text) {
		// Setting null makes the next getContent() read the text again from the build result.
		this.content = text;
	}
	
	public int getStartIndex(){
		return startIndex;
	}
	
	public void setStartIndex(int i){
		startIndex = i;
	}
	
	public int getEndIndex(){
		return endIndex;
	}
	
	/**
	 * @param i the index of the new end in the target file
	 */
	public void setEndIndex(int i){
		endIndex = i;
	}

	public int getEndLineIndex() {
		return endLineIndex;
	}

	public void setEndLineIndex(int endLineIndex) {
		this.endLineIndex = endLineIndex;
	}

	public int getStartLineIndex() {
		return startLineIndex;
	}
	
	public void setStartLineIndex(int startLineIndex) {
		this.startLineIndex = startLineIndex;
	}

	/**
	 * @return whether this portion comes from user code
	 */
	public boolean isManualCode(){
		return false;
	}

	/**
	 * @return whether this portion represents a tag that couldn't be attached to the original code
	 */
	public boolean isMissing(){
		return false;
	}
	
	/**
	 * Only the presence of a snapshot is checked; the texts are never compared.
	 */
	public boolean isDifferentFromOriginalPortion() {
		if (originalPortion != null){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isNew() {
		if (getStatus() == GenerationCodePortionStatus.NEW){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isModified() {
		if (getStatus() == GenerationCodePortionStatus.MODIFIED){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isUnmodified() {
		if (getStatus() == GenerationCodePortionStatus.UNMODIFIED){
			return true;
		}
		else{
			return false;
		}
	}

	public GenerationCodePortionStatus getStatus() {
		return status;
	}
	
	public void setStatus(GenerationCodePortionStatus status) {
		this.status = status;
	}
	
	public BuildFileScriptResult getBuildResult() {
		return buildResult;
	}
	
	public void setBuildResult(BuildFileScriptResult buildResult) {
		this.buildResult = buildResult;
	}
	
	public CodePortion getOriginalPortion() {
		return originalPortion;
	}
	
	protected void setOrignalPortion(CodePortion originalPortion) {
		this.originalPortion = originalPortion;
	}
	
	public abstract void setOrignalPortion(int startIndex, int endIndex, String originalText);
	
	/**
	 * @return whether this code portion is the one and only part of its file result
	 */
	public boolean isAlone() {
		// A portion with no build result counts as alone.
		if (getBuildResult() != null && getBuildResult().getCodePortions().size() != 1)
			return false;
		else 
			return true;
	}
	
	public boolean isFirst() {
		// Requires a build result; a portion missing from its list is reported as not first.
		if (getBuildResult().getCodePortions().indexOf(this) == 0)
			return true;
		else 
			return false;
	}
	
	public boolean isLast() {
		if (getBuildResult().getCodePortions().indexOf(this) == getBuildResult().getCodePortions().size() - 1)
			return true;
		else 
			return false;
	}
	
	public boolean hasWarning() {
		return !getAlerts().isEmpty();
	}
	
	/**
	 * Zero without a snapshot; otherwise the number of differences between the snapshot and the
	 * current text.
	 */
	public int getNumberOfDifferences() {
		int nbDiffs = 0;
		if (isDifferentFromOriginalPortion()) {
			DiffManager diffManager = new DiffManager(getOriginalPortion().getContent(), getContent());
			nbDiffs += diffManager.getDiffResults().size();
		}
		
		return nbDiffs;
	}
	
	public List<Alert> getAlerts() {
		if (alerts == null) {
			// Created on first use, so callers always get a list.
			alerts = new ArrayList<Alert>();
		}
		return alerts;
	}
	
	public void addAlert(Alert alert) {
		getAlerts().add(alert);
	}
	
	public void removeAlert(Alert.AlertType type) {
		// Only the last alert of the given type is removed; earlier ones of that type remain.
		Alert foundAlert = null;
		for (Alert alert : getAlerts()) {
			if (alert.isAlertOfType(type)) {
				foundAlert = alert;
			}
		}
		
		if (foundAlert != null) {
			getAlerts().remove(foundAlert);
		}
	}
	
	public String getWarningExplanation(){
		String explanation = "";
		if (hasWarning()) {
			for (Alert alert : getAlerts()) {
				// Example: alerts "A" and "B" give "Warning:\n A\n B\n ".
				explanation += alert.getMessage() + "\n ";
			}

			if (explanation.length() > 0){
				explanation = "Warning:\n " + explanation;
			}
			
			return explanation;
		}
		else {
			return explanation;
		}
	}
	
}
