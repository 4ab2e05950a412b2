/*
 * Represents generated text lying between user code portions in a file result's chained list of
 * portions. Its neighbours are cast to UserCode, so the chain is expected to alternate generated
 * and user code. Tag positions are derived from this portion's range and the tags of the nearest
 * user portions.
 */
package scriptor.generic.generation;

import com.mia.openapi.oem.GenerationCodePortionStatus;

/**
 * A portion of code that constitutes a generation result
 */
public class GeneratedCode extends CodePortion implements com.mia.openapi.gen.tags.GeneratedCode{
	
	public final static String KIND = "Generated Code";
	
	public GeneratedCode(int startIndex, int endIndex, GenerationCodePortionStatus status) {
		super(startIndex, endIndex, status);
	}
	
	public GeneratedCode(GenerationCodePortionStatus status, boolean owningAlert) {
		super(status, owningAlert);
	}

	protected GeneratedCode(int startIndex, int endIndex, String originalText) {
		super(startIndex, endIndex, originalText);
	}

	public UserCode getNextPortion() {
		return (UserCode)super.getNextPortion();
	}
	
	public UserCode getPreviousPortion() {
		return (UserCode)super.getPreviousPortion();
	}
	
	public String getNextStartTag() {
		return getNextManualPortion() == null ? null : getNextManualPortion().getStartTag();
	}
	
	public String getPreviousEndTag() {
		return getPreviousManualPortion() == null ? null : getPreviousManualPortion().getEndTag();
	}
	
	/**
	 * Treats the previous user portion's end tag as lying at the start of this range, e.g. start
	 * 120 with a 15-character tag gives 135; -1 when there is no previous user portion.
	 */
	public int getEndTagEndIndex() {
		return getPreviousEndTag() == null ? -1 : getStartIndex() + getPreviousEndTag().length();
	}
	
	/**
	 * Treats the next user portion's start tag as lying at the end of this range, e.g. end 400
	 * with a 20-character tag gives 380; -1 when there is none.
	 */
	public int getStartTagStartIndex() {
		return getNextStartTag() == null ? -1 : getEndIndex() - getNextStartTag().length();
	}
	
	/**
	 * copyOn carries over content, indexes, status, alerts and a copy of the original portion, but
	 * not the build result or the chain links.
	 */
	public GeneratedCode copy() {
		return (GeneratedCode)copyOn(new GeneratedCode(getStatus(), hasWarning()));
	}
	
	public void setOrignalPortion(int startIndex, int endIndex, String originalText) {
		setOrignalPortion(new GeneratedCode(startIndex, endIndex, originalText));
	}
	
	/**
	 * Broader than the base check: any of the four modified statuses, including format, plus and
	 * less changes, counts as modified.
	 */
	public boolean isModified() {
		if (getStatus() == GenerationCodePortionStatus.MODIFIED ||
				getStatus() == GenerationCodePortionStatus.MODIFIED_FORMAT ||
						getStatus() == GenerationCodePortionStatus.MODIFIED_PLUS ||
								getStatus() == GenerationCodePortionStatus.MODIFIED_LESS){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isFormatModified() {
		if (getStatus() == GenerationCodePortionStatus.MODIFIED_FORMAT){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isPlusModified() {
		if (getStatus() == GenerationCodePortionStatus.MODIFIED_PLUS){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isLessModified() {
		if (getStatus() == GenerationCodePortionStatus.MODIFIED_LESS){
			return true;
		}
		else{
			return false;
		}
	}
	
	@Override
	public String getKind() {
		return KIND;
	}
	
}
