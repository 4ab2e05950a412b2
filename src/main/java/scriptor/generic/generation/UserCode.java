/*
 * Models a manually written code portion bounded by a start tag and an end tag. A portion with
 * both tags is a normal user-code block, while one with only a start tag or only an end tag stands
 * for a file template's begin or end tag. Explanation codes are kept as alerts: setExplanationCode
 * adds or removes an alert, and the getters read only the first alert.
 */
package scriptor.generic.generation;

import com.mia.openapi.oem.GenerationCodePortionStatus;

public class UserCode extends CodePortion implements com.mia.openapi.gen.tags.UserCode {

    public static final String KIND = "User Code";

    /**
     * CODE_USED means no alert. Each of the other codes maps to exactly one alert added by
     * setExplanationCode.
     */
    public final static int CODE_USED = -1;

    public final static int CODE_NOTREGENERATED = 0;

    public final static int CODE_DELETED = 1;

    public final static int CODE_UNUSED = 2;

    public static String NOTREGENERATED = "These tags have not been re-generated.";

    public static String DELETED =
            "These tags have been manually deleted by the user in the original file.";

    public static String UNUSED =
            "These tags have been generated but are not used in current file.";

    private String startTag;

    private String endTag;
    
    private boolean isMissing = false; 

    public UserCode(
            String startTag, String endTag, GenerationCodePortionStatus status, boolean isWarning) {
        super(status, isWarning);
        this.startTag = startTag;
        this.endTag = endTag;
    }

    public UserCode(String startTag, String endTag, int startIndex, int endIndex) {
        super(startIndex, endIndex, GenerationCodePortionStatus.NEW);
        this.startTag = startTag;
        this.endTag = endTag;
    }

    /**
     * Builds a portion holding original text. Both tags stay null, so isFileTemplateTag returns
     * true for it.
     */
    public UserCode(int startIndex, int endIndex, String content) {
        super(startIndex, endIndex, content);
    }

    @Override
    public boolean isManualCode() {
        return true;
    }

    @Override
    public boolean isMissing() {
        return isMissing;
    }

    public void setIsMissing(boolean isMissing) {
        this.isMissing = isMissing;
    }

    public String getEndTag() {
        return endTag;
    }

    public String getStartTag() {
        return startTag;
    }

    public String getTagReference() {
        // An end-only portion is identified by its end tag. Any other portion is identified by its
        // start tag, which may be null.
        if (isFileTemplateEndTag())
            return getEndTag();
        return getStartTag();
    }

    public boolean isFileTemplateTag() {
        // Returns true unless both tags are set, so a portion with no tags at all also counts. In
        // contrast, isFileTemplateBeginTag and isFileTemplateEndTag each require exactly one tag.
        if (((endTag != null) && (startTag != null))) {
            return false;
        }
        return true;
    }

    public boolean isFileTemplateEndTag() {
        if (((endTag != null) && (startTag == null))) {
            return true;
        }
        return false;
    }

    public boolean isFileTemplateBeginTag() {
        if (((startTag != null) && (endTag == null))) {
            return true;
        }
        return false;
    }

    public String getExplanation() {
        if (getAlerts().isEmpty())
            return null;
        return getAlerts().get(0).getMessage();
    }

    public void setExplanationCode(int code) {
        switch (code) {
        case CODE_USED:
            // CODE_USED removes only the deleted-tags alert, and alerts added for the other codes
            // remain. Codes outside the four constants are ignored.
            removeAlert(Alert.AlertType.deletedTags);
            break;
        case CODE_NOTREGENERATED:
            addAlert(Alert.NOT_REGENERATED_TAGS);
            break;
        case CODE_DELETED:
            addAlert(Alert.DELETED_TAGS);
            break;
        case CODE_UNUSED:
            addAlert(Alert.UNUSED_TAGS);
            break;
        }
    }

    public int getExplanationCode() {
        if (getAlerts().isEmpty())
            return CODE_USED;
        // Only the first alert decides the code; any later alerts are not considered. An empty
        // list reads as CODE_USED.
        return getAlerts().get(0).getCode();
    }

    @Override
    public GeneratedCode getNextPortion() {
        return (GeneratedCode)super.getNextPortion();
    }

    @Override
    public GeneratedCode getPreviousPortion() {
        return (GeneratedCode)super.getPreviousPortion();
    }

    @Override
    public UserCode copy() {
        // The missing flag is not a constructor argument, so it is copied separately before copyOn
        // is applied.
        UserCode copy = new UserCode(this.startTag, this.endTag, this.getStatus(), this.hasWarning());
        copy.isMissing = this.isMissing;
        copyOn(copy);
        return copy;
    }
    
    @Override
    public void setOrignalPortion(int startIndex, int endIndex, String originalText) {
        setOrignalPortion(new UserCode(startIndex, endIndex, originalText));
    }

    @Override
    public String getKind() {
        return KIND;
    }

    @Override
    public String toString() {
        // Example: with start tag "T1" the text is "User Code: T1", and with no tag reference it
        // is just "User Code".
        return getKind() + ((getTagReference() == null) ? "" : ": " + getTagReference());
    }

}
