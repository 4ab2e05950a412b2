/*
 * Keeps user-written code portions alive across regenerations of a file. startFile loads the
 * previous result's manual portions into missingTags and builds history portions through the
 * shared PortionManager. createPortions puts each new result at the front of its file's list.
 * startFileWriting drops the tags the new trace still has, then refreshes the rest from history or
 * from the file on disk. endFile turns the modified, non-blank leftovers into missing portions on
 * the newest result, replaces the stored build results and cleans the PortionManager. Most steps
 * need the analysis module, and on-screen and in-source modes decide which stored results are read
 * and written.
 */
package scriptor.generic.tags;

import com.mia.gen.modules.Module;
import com.mia.openapi.oem.GenerationCodePortionStatus;
import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scriptor.generic.common.ILaunchable;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.GenerationKind;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.TagException;
import scriptor.generic.generation.UserCode;

public class TagRequestorImpl implements TagRequestor {

    /** Manager of the tagging process */
    private TagManager manager;

    /** ILaunchable to get generation hypothesis */
    private ILaunchable launchable;

    /**
     * Holds the stored build results, kept per file in an on-screen store and a disk store, and
     * provides the log console used for read and write errors.
     */
    private GenerationManager generationManager;

    /** Map for original files and associated BuildFileScriptResult */
    private Map<File, List<BuildFileScriptResult>> filesPortions = new HashMap<File, List<BuildFileScriptResult>>();

    /** Map for the previous user code tags not yet accepted by scripts during the generation */
    private Map<String, UserCode> missingTags = new HashMap<String, UserCode>();

    /**
     * Constructor.
     *
     * @param manager
     */
    TagRequestorImpl(TagManager manager, ILaunchable launchable, GenerationManager generationManager) {
        super();
        this.manager = manager;
        this.launchable = launchable;
        this.generationManager = generationManager;
    }

    public Map<File, List<BuildFileScriptResult>> getFilesPortions() {
        return filesPortions;
    }

    private boolean isUsingAnalysis() {
        return (manager.getScriptor().useModule(Module.analysis));
    }

    private boolean isGenerationOnScreen() {
        return launchable.useOnScreenGenerationMode();
    }

    private boolean isGenerationInSource() {
        return launchable.getSourceIsTarget();
    }

    public void startGeneration() {
        /*
         * nothing to do here
         */
    }

    public void endGeneration() {
        /*
         * nothing to do here
         */
    }

    /**
     * The launchable is attached even when analysis is off. The previous manual portions and the
     * history portions are loaded only when the analysis module is used.
     */
    public void startFile(BuildFileScriptResult result) throws TagException {
        result.setLaunchable(launchable);
        if (isUsingAnalysis()) {
            createMissingTagsMap(result);
            createHistoryPortions(result);
            File file = result.getFile();
            result.getSourceFile();
            if (isGenerationOnScreen() && isGenerationInSource() && generationManager.getOnScreenBuildResultsByFile(file) != null && !generationManager.getOnScreenBuildResultsByFile(file).isEmpty()) {
                generationManager.getOnScreenBuildResultsByFile(file);
            }
            else {
                generationManager.getBuildResultsByFile(result.getSourceFile());
            }
        }
    }

    /**
     * Stores the old encoding as an alert only when the two encodings differ; the new result's
     * encoding must not be null.
     */
    private void createAlertForFileEncodingChanged(BuildFileScriptResult result, BuildFileScriptResult oldResult) {
        if (!result.getFileEncoding().equals(oldResult.getFileEncoding())) {
            result.setAlertFileEncodingChanged(oldResult.getFileEncoding());
        }
    }

    private void createMissingTagsMap(BuildFileScriptResult result) {
        File file = result.getFile();
        missingTags.clear();
        List<BuildFileScriptResult> oldBuildScriptResults;
        // The on-screen store is used when generating on screen into the source and it has entries
        // for this file; otherwise the disk store is read, keyed by the source file.
        if (isGenerationOnScreen() && isGenerationInSource() && generationManager.getOnScreenBuildResultsByFile(file) != null && !generationManager.getOnScreenBuildResultsByFile(file).isEmpty()) {
            oldBuildScriptResults = generationManager.getOnScreenBuildResultsByFile(file);
        }
        else {
            oldBuildScriptResults = generationManager.getBuildResultsByFile(result.getSourceFile());
        }
        /* getting the previous build results */
        if (oldBuildScriptResults != null && !oldBuildScriptResults.isEmpty()) {
            // Only the first previous result is read. If two of its portions share a tag
            // reference, the later one replaces the earlier.
            BuildFileScriptResult oldResult = oldBuildScriptResults.get(0);
            if (oldResult != null) {
                List<UserCode> userCodes = oldResult.getManualCodePortions();
                for (UserCode userCode : userCodes) {
                    missingTags.put(userCode.getTagReference(), userCode);
                }
            }
        }
    }

    /**
     * Removes from missingTags every start tag in the new trace, plus the file-template end and
     * begin tags when they are present. What remains are tags the new output no longer produces.
     */
    private void acceptTags(BuildFileScriptResult result) {
        Map<String, String> allTags = result.getTrace().getTracedTags();
        for (String startTag : allTags.keySet()) {
            acceptTag(startTag);
        }
        String fileTemplateEndTag;
        if ((fileTemplateEndTag = result.getTrace().getFileTemplateEndTag()) != null) {
            acceptTag(fileTemplateEndTag);
        }
        String fileTemplateBeginTag;
        if ((fileTemplateBeginTag = result.getTrace().getFileTemplateBeginTag()) != null) {
            acceptTag(fileTemplateBeginTag);
        }
    }

    /**
     * A portion counts only with non-blank content and the modified flag; for example, content "
     * \n" is dropped even when modified.
     */
    private final boolean isRelevantUserCode(CodePortion userCode) {
        boolean result = false;
        String content = userCode.getContent();
        if (content != null && content.trim().length() > 0) {
            result = userCode.isModified();
        }
        return result;
    }

    public void endFile(BuildFileScriptResult result) {
        File file = result.getFile();

        // filling the missing tag list of the new result.
        List<UserCode> missingTags = computeMissingTags();
        for (UserCode portion : missingTags) {
            // Needs createPortions to have stored a result for this file first; the newest one, at
            // index 0, receives every missing portion.
            getFilesPortions().get(file).get(0).addMissingCodePortion(portion);
        }
        // only keep the newest instance of BuildFileScriptResult
        if (!isGenerationOnScreen() && isGenerationInSource()) {
            List<BuildFileScriptResult> old = generationManager.getBuildResultsByFile(file);
            if (old != null) {
                for (BuildFileScriptResult buildScriptResult : old) {
                    buildScriptResult.removePortions();
                    buildScriptResult.setLaunchable(null);
                }
                old.clear();
            }
        }
        List<BuildFileScriptResult> old = generationManager.getOnScreenBuildResultsByFile(file);
        // The on-screen list is emptied unless it already holds this result.
        if (old != null && !old.contains(result)) {
            for (BuildFileScriptResult buildScriptResult : old) {
                buildScriptResult.removePortions();
                buildScriptResult.setLaunchable(null);
            }
            old.clear();
        }
        // Only in-source generation stores this run's results, newest first, in the on-screen or
        // the disk store. A copy is stored, so a later clearResult on filesPortions leaves the
        // stored list intact.
        if (isGenerationInSource()) {
            old = new ArrayList<BuildFileScriptResult>();
            old.addAll(getFilesPortions().get(file));
            if (isGenerationOnScreen()) {
                generationManager.getOnScreenBuildResultsByFile().put(file, old);
            }
            else {
                generationManager.getBuildResultsByFile().put(file, old);
            }
        }
        clean();
    }

    /**
     * This method creates portions from missing user code blocks.
     *
     * @return a list of CodePortions
     */
    public List<UserCode> computeMissingTags() {
        // Returns an empty list without analysis. Leftover missingTags entries are added as copies
        // marked CODE_NOTREGENERATED, so the originals stay as they are.
        List<UserCode> agregatedMissingTags = new ArrayList<UserCode>();
        if (!isUsingAnalysis()) {
            return agregatedMissingTags;
        }
        if (!missingTags.isEmpty()) {
            Collection<UserCode> missingCodePortions = missingTags.values();
            for (UserCode portion : missingCodePortions) {
                if (isRelevantUserCode(portion)) {
                    UserCode missing = portion.copy();
                    // Only copies from missingTags get CODE_NOTREGENERATED; history copies keep
                    // theirs.
                    missing.setExplanationCode(UserCode.CODE_NOTREGENERATED);
                    agregatedMissingTags.add(missing);
                }
            }
        }
        if (manager.getPortionManager().getHistoryResult() != null) {
            for (UserCode portion : manager.getPortionManager().getHistoryResult().getMissingCodePortions()) {
                if (isRelevantUserCode(portion)) {
                    agregatedMissingTags.add(portion.copy());
                }
            }
        }
        return agregatedMissingTags;
    }

    private void acceptTag(String referenceTag) {
        missingTags.remove(referenceTag);
    }

    public void startFileWriting(BuildFileScriptResult result) {
        if (!isUsingAnalysis()) {
            return;
        }

        // Tags are accepted before retrieval, so only the portions absent from the new output are
        // looked up.
        acceptTags(result);

        File file = result.getSourceFile();
        retrieveUserCodes(file, result.getFileEncoding());
    }

    public void endFileWriting(BuildFileScriptResult result) {
        if (!isUsingAnalysis()) {
            return;
        }

        if (isGenerationInSource() && !isGenerationOnScreen()) {
            // Path is the file name in a folder named after the encoded absolute parent path,
            // under the internal directory. Write failures go to the evaluation console and are
            // not thrown.
            String text = BuildFileScriptResult.getEncodedAbsoluteParentFilePath(result.getFile());
            // For example, an output file "Foo.java" is written as Foo.java inside the folder
            // named by its encoded parent path.
            File historyFile = new File(new File(manager.getScriptor().getDirectories().getInternal(), text), result.getFile().getName());
            try {
                manager.getScriptor().getGenerationFileWriter().write(historyFile, result.getGeneratedOutput(), result.getFileEncoding());
            }
            catch (IOException e) {
                generationManager.getLogManager().getEvaluationConsole().submitRequest("error(s) detected.\n" + "! " + e.getMessage() + "\n");
            }
        }
        if (!isGenerationOnScreen()) {
            // File.lastModified returns 0 for a file that does not exist, so the timestamp is 0 in
            // that case.
            result.setTimestamp(result.getFile().lastModified());

        }
    }

    /**
     * This method retrieves at runtime suppressed codes.
     *
     * @param file
     * @param fileEncoding the encoding of the file
     */
    private void retrieveUserCodes(File file, String fileEncoding) {
        if (missingTags.isEmpty()) {
            return;
        }
        Collection<UserCode> missingCodePortions = missingTags.values();
        // With a history result, each portion is looked up by its end tag when it closes a file
        // template, otherwise by its start tag. Content is copied only from a modified history
        // portion.
        if (manager.getPortionManager().getHistoryResult() != null) {
            for (UserCode portion : missingCodePortions) {
                String referenceTag = (portion.isFileTemplateEndTag()) ? portion.getEndTag() : portion.getStartTag();
                CodePortion found = manager.getPortionManager().getHistoryResult().getManualCodePortion(referenceTag);
                if (found != null && found.isModified()) {
                    portion.setStatus(GenerationCodePortionStatus.MODIFIED);
                    portion.setContent(found.getContent());
                }
            }
        }
        else {
            String userCode = null;
            try {
                FileInputStream originalFileStream = new FileInputStream(file);
                // Bytes are decoded with the file's encoding. The launch line separator is then
                // turned into "\n" so tags are found the same way on every platform.
                int length = (int) file.length();
                byte[] chars = new byte[length];
                try {
                    originalFileStream.read(chars);
                }
                finally {
                    originalFileStream.close();
                }
                String originalFileContent = new String(chars, fileEncoding);
                userCode = null;
                String lineSeparator = launchable.getLineSeparator();
                originalFileContent = StringUtils.replace(originalFileContent, lineSeparator, "\n");
                for (UserCode portion : missingCodePortions) {
                    String beginTag = portion.getStartTag();
                    String endTag = portion.getEndTag();
                    int indexOf;
                    // A file-template end portion takes everything before its tag, a begin portion
                    // takes everything after, and any other takes the text up to the next end tag.
                    // For example, in "a<B>x<E>b" with tags "<B>" and "<E>", the tags are found at
                    // 1 and 5, giving substring(4,5) = "x"; with no end tag the result is null.
                    if (portion.isFileTemplateEndTag() && (indexOf = originalFileContent.indexOf(endTag)) != -1) {
                        userCode = originalFileContent.substring(0, indexOf);
                    }
                    else if (portion.isFileTemplateBeginTag() && (indexOf = originalFileContent.indexOf(beginTag)) != -1) {
                        userCode = originalFileContent.substring(indexOf + beginTag.length());
                    }
                    else if ((indexOf = originalFileContent.indexOf(beginTag)) != -1) {
                        int endIndex = originalFileContent.indexOf(endTag, indexOf + beginTag.length());
                        userCode = (endIndex == -1) ? null : originalFileContent.substring(indexOf + beginTag.length(), endIndex);
                    }
                    else {
                        userCode = null;
                    }
                    // Only text that differs from the stored content replaces it and marks the
                    // portion MODIFIED.
                    if (userCode != null && !userCode.equals(portion.getContent())) {
                        portion.setStatus(GenerationCodePortionStatus.MODIFIED);
                        portion.setContent(userCode);
                    }
                }
            }
            catch (IOException e) {
                // A read failure is reported to the evaluation console and every portion keeps its
                // previous content.
                generationManager.getLogManager().getEvaluationConsole().submitRequest("error(s) detected.\n" + "! " + e.getMessage() + "\n");
            }
        }
    }

    private void createHistoryPortions(BuildFileScriptResult result) throws TagException {
        File sourceFile = result.getSourceFile();
        // With no source file there is no history. Otherwise the first stored disk result supplies
        // both the encoding check and the encoding used for the history portions, not the new
        // result's encoding.
        if (sourceFile == null) {
            return;
        }
        if (generationManager.getBuildResultsByFile(sourceFile) != null && !generationManager.getBuildResultsByFile(sourceFile).isEmpty()) {
            BuildFileScriptResult previousResult = generationManager.getBuildResultsByFile(sourceFile).get(0);

            createAlertForFileEncodingChanged(result, previousResult);
            String fileEncoding = previousResult.getFileEncoding();
            try {
                manager.getPortionManager().createHistoryPortions(sourceFile, previousResult, fileEncoding);
            }
            catch (TagException e) {
                // The file name is appended and the error is stored on the result before being
                // rethrown.
                TagException error = new TagException(e.getMessage() + "in file:\n" + sourceFile);
                result.setError(error);
                throw error;
            }
        }

    }

    public void clean() {
        manager.getPortionManager().clean();
    }

    /**
     * Empties this run's list for the file but keeps the map entry, so createPortions reuses that
     * list.
     */
    public void clearResult(BuildFileScriptResult result) {
        if (getFilesPortions() != null) {
            List<BuildFileScriptResult> filePortionsList = getFilesPortions().get(result.getFile());
            if (filePortionsList != null) {
                filePortionsList.clear();
            }
        }
    }

    public void createPortions(BuildFileScriptResult result, String originalFileContent) throws TagException {
        List<BuildFileScriptResult> filePortionsList = getFilesPortions().get(result.getFile());

        if (filePortionsList == null) {
            filePortionsList = new ArrayList<BuildFileScriptResult>();
            getFilesPortions().put(result.getFile(), filePortionsList);
        }
        // On screen, the previous result comes from the on-screen store, falling back to the disk
        // store. A screen-generated previous result gives the baseline text; otherwise the source
        // file is read and line-normalised. The new output is then compared with that baseline to
        // set the file status.
        if (isGenerationOnScreen()) {
            List<BuildFileScriptResult> previousResults = generationManager.getOnScreenBuildResultsByFile(result.getFile());
            if (previousResults == null || previousResults.isEmpty()) {
                previousResults = generationManager.getBuildResultsByFile(result.getSourceFile());
            }

            if (previousResults != null && !previousResults.isEmpty()) {
                BuildFileScriptResult previousResult = previousResults.get(0);
                if (previousResult.getGenerationKind() == GenerationKind.SCREEN) {
                    result.setGeneratedOutput(previousResults.get(0).getOutput());
                    originalFileContent = result.getGeneratedOutput();
                }
                else {
                    try {
                        File sourceFile = result.getSourceFile();
                        FileInputStream originalFileStream = new FileInputStream(sourceFile);
                        int length = (int) sourceFile.length();
                        byte[] chars = new byte[length];
                        try {
                            originalFileStream.read(chars);
                        }
                        finally {
                            originalFileStream.close();
                        }
                        originalFileContent = new String(chars, result.getFileEncoding());
                        // put unix line separator
                        originalFileContent = StringUtils.replace(originalFileContent, launchable.getLineSeparator(), "\n");
                        result.setGeneratedOutput(originalFileContent);
                    }
                    catch (IOException e) {
                        // A missing source file is not an error: the content passed in stays the
                        // baseline.
                        if (result.getSourceFile().exists()) {
                            TagException error = new TagException(e.getMessage() + "in file:\n" + result.getFile());
                            result.setError(error);
                            throw error;
                        }
                    }
                }
                if (result.getOutput().equals(originalFileContent)) {
                    result.setFileStatus(GenerationFileStatus.UNMODIFIED);
                }
                else {
                    result.setFileStatus(GenerationFileStatus.MODIFIED);
                }
            }
        }
        if (isUsingAnalysis()) {
            try {
                manager.getPortionManager().createPortions(result, originalFileContent);
            }
            catch (TagException e) {
                TagException error = new TagException(e.getMessage() + "in file:\n" + result.getFile());
                result.setError(error);
                throw error;
            }
        }
        // For example, a second call for the same file gives a size of 2. If the result then
        // reports several generations, it is compared with the result at index 1, the one added
        // just before.
        filePortionsList.add(0, result);
        result.setAlertGeneratedSeveralTimes(filePortionsList.size());

        if (result.isGeneratedSeveralTimes()) {
            result.setSameAsPrevious(filePortionsList.get(1));
        }

    }
}
