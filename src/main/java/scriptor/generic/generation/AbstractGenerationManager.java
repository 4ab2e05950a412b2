/*
 * Collects generation results in two lists, one for the source directory and one for the target
 * directory, and indexes source-side file results by file with the newest first. Subclasses supply
 * the launch configuration and the Scriptor, which decide which list is active, where the history
 * file lives and which modules and properties apply. saveHistory resolves the launch configuration
 * and writes both lists as an XML tree: history, then launcher, then source and, only when the
 * target is a separate directory, target. reloadHistory parses that tree with a SAX handler and
 * rebuilds the results through the same add methods, so the element names written and read must
 * stay in step.
 */
package scriptor.generic.generation;

import com.mia.common.io.XMLDefaultHandler;
import com.mia.common.io.XMLParserFactory;
import com.mia.common.io.XMLWriter;
import com.mia.core.log.LogManager;
import com.mia.gen.modules.Module;
import com.mia.openapi.oem.GenerationCodePortionStatus;
import com.mia.openapi.oem.GenerationFileStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.GenerationResult;
import scriptor.generic.common.ILaunchable;

/**
 * Manages the generation process: keeps the generation results for the source
 * and target directories and saves / reloads them as an XML history.
 */
public abstract class AbstractGenerationManager
{
	/**
	 * Unfiltered build results, read only by getBuildResults(), which decides which of them are
	 * shown.
	 */
	protected List<BuildResult> newBuildResults = new ArrayList<BuildResult>();
	protected List<File> lastGeneratedFiles = new ArrayList<File>();
	/**
	 * Source-side results per file, created on first access; index 0 is always the most recently
	 * added, which reloadHistory relies on to find the previous generation at index 1.
	 */
	private Map<File, List<BuildFileScriptResult>> buildResultsByFile;
	private Map<File, List<BuildFileScriptResult>> onScreenBuildResultsByFile;
	/**
	 * Both lists receive results, but getGenerationResults() exposes only one of them, chosen by
	 * getSourceIsTarget().
	 */
	private List<GenerationResult> sourceGenerationResults = new ArrayList<GenerationResult>();
	private List<GenerationResult> targetGenerationResults = new ArrayList<GenerationResult>();

	public abstract ILaunchable getLaunchConfiguration();

	public abstract Scriptor getScriptor();

	/**
	 * Used both for the output stream and for the XML declaration, so the declared encoding
	 * matches the bytes on disk.
	 */
	protected static final String ENCODING = "UTF-8";
	
	private LogManager logManager;

	/**
	 * Getter for property logManager.
	 */
	public LogManager getLogManager()
	{
		// An explicitly set log manager wins; otherwise the Scriptor's manager is looked up again
		// on every call rather than cached.
		LogManager result = logManager;

		if (result == null)
		{
			result = getScriptor().getLogManager();
		}

		return result;
	}

	/**
	 * Setter for property logManager.
	 */
	public void setLogManager(LogManager logManager)
	{
		this.logManager = logManager;
	}

	/**
	 * Accessor.
	 */
	public List<BuildResult> getBuildResults()
	{
		List<BuildResult> results = new ArrayList<BuildResult>();
		// Results with a failed precondition are kept only when the Scriptor is not silent and the
		// property asks for them; every other result is always kept.
		for (Iterator<BuildResult> i = newBuildResults.iterator(); i.hasNext();)
		{
			BuildResult result = i.next();
			if ((result instanceof BuildScriptResult) && ((BuildScriptResult) result).isFailedPrecondition())
			{
				/* do not display failed results if in silent mode */
				if (!getScriptor().isSilent() && getScriptor().getProperties().getBuildResultFailedPreconditions())
				{
					results.add(result);
				}
			}
			else
			{
				results.add(result);
			}
		}

		return results;
	}

	/**
	 * Getter for property sourceGenerationResults.
	 */
	protected List<GenerationResult> getSourceGenerationResults()
	{
		return sourceGenerationResults;
	}

	/**
	 * Adds a source generation result.
	 */
	protected void addSourceGenerationResult(GenerationResult generationResult)
	{
		sourceGenerationResults.add(generationResult);

		// Any BuildFileScriptResult added through here, including one built outside this class, is
		// given the current launch configuration.
		if (generationResult instanceof BuildFileScriptResult)
		{
			((BuildFileScriptResult) generationResult).setLaunchable(getLaunchConfiguration());
		}
	}

	/**
	 * Getter for property targetGenerationResults.
	 */
	protected List<GenerationResult> getTargetGenerationResults()
	{
		return targetGenerationResults;
	}

	/**
	 * Adds a target generation result.
	 */
	protected void addTargetGenerationResult(GenerationResult generationResult)
	{
		targetGenerationResults.add(generationResult);

		if (generationResult instanceof BuildFileScriptResult)
		{
			((BuildFileScriptResult) generationResult).setLaunchable(getLaunchConfiguration());
		}
	}

	/**
	 * Map from file to the build results that generated it.
	 */
	public Map<File, List<BuildFileScriptResult>> getBuildResultsByFile()
	{
		if (buildResultsByFile == null)
		{
			buildResultsByFile = new HashMap<File, List<BuildFileScriptResult>>();
		}
		return buildResultsByFile;
	}

	/**
	 * Build results for the given file, most recent first.
	 */
	public List<BuildFileScriptResult> getBuildResultsByFile(File file)
	{
		// Returns null for a file that has never been registered; no empty list is created.
		return getBuildResultsByFile().get(file);
	}

	/**
	 * On-screen build results for the given file.
	 */
	public List<BuildFileScriptResult> getOnScreenBuildResultsByFile(File file)
	{
		return getOnScreenBuildResultsByFile().get(file);
	}

	/**
	 * Map from file to the on-screen build results that generated it.
	 */
	public Map<File, List<BuildFileScriptResult>> getOnScreenBuildResultsByFile()
	{
		if (onScreenBuildResultsByFile == null)
		{
			onScreenBuildResultsByFile = new HashMap<File, List<BuildFileScriptResult>>();
		}
		return onScreenBuildResultsByFile;
	}

	/**
	 * Adds a build result for the file; on the source side it is also
	 * registered by file.
	 */
	protected BuildFileScriptResult addBuildResult(File file, boolean sourceWanted)
	{
		// Builds a file result bound to the current launch configuration; only source-side results
		// also go into the by-file index.
		BuildFileScriptResult buildResult = new BuildFileScriptResult(file);
		buildResult.setLaunchable(getLaunchConfiguration());
		buildResult.setGenerationKind(GenerationKind.FILE);

		if (sourceWanted)
		{
			List<BuildFileScriptResult> results = getBuildResultsByFile().get(file);
			if (results == null)
			{
				results = new ArrayList<BuildFileScriptResult>();
			}
			// Inserting at 0 keeps the list newest-first: after two generations of the same file
			// the list is [second, first], so get(1) is the earlier one.
			results.add(0, buildResult);
			// The put is needed because a freshly created list is not yet in the map.
			getBuildResultsByFile().put(file, results);
			addSourceGenerationResult(buildResult);
		}
		else
		{
			addTargetGenerationResult(buildResult);
		}

		return buildResult;
	}

	/**
	 * Adds a build result for the file without registering it by file.
	 */
	protected BuildFileScriptResult basicAddBuildResult(File file, boolean sourceWanted)
	{
		// Like addBuildResult, but it never touches the by-file index, so reloaded
		// failed-precondition and exception entries do not shift the index 1 lookup for the
		// previous generation.
		BuildFileScriptResult buildResult = new BuildFileScriptResult(file);
		buildResult.setLaunchable(getLaunchConfiguration());
		buildResult.setGenerationKind(GenerationKind.FILE);

		if (sourceWanted)
		{
			addSourceGenerationResult(buildResult);
		}
		else
		{
			addTargetGenerationResult(buildResult);
		}
		return buildResult;
	}

	/**
	 * Adds an entry for a file that was not regenerated.
	 */
	protected NotRegeneratedFile addNotRegeneratedFile(File file, boolean sourceWanted)
	{
		NotRegeneratedFile notRegeneratedFile = new NotRegeneratedFile(file);

		if (sourceWanted)
		{
			addSourceGenerationResult(notRegeneratedFile);
		}
		else
		{
			addTargetGenerationResult(notRegeneratedFile);
		}

		return notRegeneratedFile;
	}

	/**
	 * Getter for property generationResults
	 */
	public List<GenerationResult> getGenerationResults()
	{
		List<GenerationResult> results;
		// When source and target are the same directory, everything is recorded on the source side
		// and the target list is not written by saveHistory.
		if (getLaunchConfiguration().getSourceIsTarget())
		{
			results = getSourceGenerationResults();
		}
		else
		{
			results = getTargetGenerationResults();
		}
		return results;
	}

	/**
	 * Adds a generation result.
	 */
	protected void addGenerationResult(GenerationResult generationResult)
	{
		if (getLaunchConfiguration().getSourceIsTarget())
		{
			addSourceGenerationResult(generationResult);
		}
		else
		{
			addTargetGenerationResult(generationResult);
		}
	}

	/**
	 * Saves the generation results as XML history.
	 */
	public void saveHistory()
	{
		// Resolved first, so the on-screen mode check, the history path and the directory names
		// all reflect the current configuration.
		getLaunchConfiguration().resolve();

		// In on-screen mode any existing history file is left as it is.
		if (getLaunchConfiguration().useOnScreenGenerationMode())
		{
			/* Don't save history when in on-screen mode */
			return;
		}

		OutputStreamWriter out = null;
		try
		{
			// FileOutputStream truncates an existing history file before anything is written.
			out = new OutputStreamWriter(new FileOutputStream(getTagsHistory()), ENCODING);
			XMLWriter writer = new XMLWriter(out,
					ENCODING);
			writer.startDocument();

			writer.startElement(TAG_HISTORY);

			AttributesImpl tagNameAttributes = new AttributesImpl();
			writer.addAttribute(tagNameAttributes, ATTRIBUTE_NAME, getLaunchConfiguration().getName());
			writer.startElement(TAG_LAUNCHER, tagNameAttributes);

			/*
			 * generated files are put under a specific tag depending on whether
			 * they come from the source or the target directory.
			 */

			writer.startElement(TAG_SOURCE,
					writer.singletonAttributes(ATTRIBUTE_GENERATION_DIRECTORY, getLaunchConfiguration()
							.getSourceGenerationDirectoryFilename()));
			// Each source result is written as a child of the source element, in list order, which
			// reloadHistory uses when it rebuilds the newest-first index.
			for (Iterator i = getSourceGenerationResults().iterator(); i.hasNext();)
			{
				GenerationResult generationResult = (GenerationResult) i.next();
				saveGenerationResult(generationResult, writer);
			}

			writer.endElement(TAG_SOURCE);

			// The target block is written only when target and source differ, which matches how
			// getGenerationResults() chooses its list.
			if (!getLaunchConfiguration().getSourceIsTarget())
			{
				writer.startElement(TAG_TARGET,
						writer.singletonAttributes(ATTRIBUTE_GENERATION_DIRECTORY, getLaunchConfiguration()
								.getTargetGenerationDirectoryFilename()));
				for (Iterator i = getTargetGenerationResults().iterator(); i.hasNext();)
				{
					GenerationResult generationResult = (GenerationResult) i.next();
					saveGenerationResult(generationResult, writer);
				}

				writer.endElement(TAG_TARGET);
			}

			writer.endElement(TAG_LAUNCHER);

			writer.endElement(TAG_HISTORY);

			writer.endDocument();
		}
		catch (Exception e)
		{
			// Failures are printed and not rethrown, so the caller cannot tell whether the history
			// was saved.
			System.err.println("Unable to save tags history in " + getTagsHistory() + " :\n" + e);
		}
		finally
		{
			// Closing in finally also flushes the writer's output when the document was written
			// without error.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					System.err.println("Unable to save tags history in " + getTagsHistory() + " :\n" + e);
				}
			}
		}
	}

	/**
	 * @throws SAXException
	 */
	private void saveGenerationResult(GenerationResult generationResult, XMLWriter writer) throws SAXException
	{
		// Only two result kinds produce XML: a notRegenerated element or an entry or exception
		// element; other GenerationResult types write nothing.
		if (generationResult instanceof NotRegeneratedFile)
		{
			writer.startElement(NOT_REGENERATED_FILE,
					writer.singletonAttributes(ATTRIBUTE_FILE, ((NotRegeneratedFile) generationResult).getFile()
							.getPath()));
			writer.endElement(NOT_REGENERATED_FILE);
		}
		else if (generationResult instanceof BuildFileScriptResult)
		{
			BuildFileScriptResult buildResult = (BuildFileScriptResult) generationResult;
			File file = buildResult.getFile();

			AttributesImpl attributes = new AttributesImpl();
			if (generationResult.hasError())
			{
				// An errored result without a file is identified by its name, and reloadHistory
				// falls back to the name when the file attribute is absent.
				if (file == null)
				{
					writer.addAttribute(attributes, ATTRIBUTE_NAME, buildResult.getName());
				}
				else
				{
					writer.addAttribute(attributes, ATTRIBUTE_FILE, file.getPath());
				}
				writer.addAttribute(attributes, ATTRIBUTE_EXCEPTION_CLASS, buildResult.getError().getClass()
						.getCanonicalName());
				writer.startElement(GENERATED_EXCEPTION, attributes);

				String errorMessage = buildResult.getError().getMessage();
				if (errorMessage == null)
				{
					// The placeholder gives the exception element text, which becomes the message
					// of the exception recreated on reload.
					errorMessage = "No message associated to this error";
				}

				writer.characters(errorMessage);

				writer.endElement(GENERATED_EXCEPTION);
			}
			else
			{
				// A failed precondition stores only the name and the flag; on reload the presence
				// of the flag alone selects the name-based path.
				if (buildResult.isFailedPrecondition())
				{
					writer.addAttribute(attributes, ATTRIBUTE_NAME, buildResult.getName());
					writer.addAttribute(attributes, ATTRIBUTE_IS_FAILED_PRECONDITION, "true");
				}
				else
				{
					// Here the result must have a file, since its path is written without a null
					// check.
					writer.addAttribute(attributes, ATTRIBUTE_FILE, file.getPath());
					writer.addAttribute(attributes, ATTRIBUTE_STATUS, buildResult.getFileStatus().getName());
					writer.addAttribute(attributes, ATTRIBUTE_FILE_ENCODING, buildResult.getFileEncoding());
					// The several-times value is written only with the analysis module and is what
					// reloadHistory uses to link the result to its previous generation.
					if (getScriptor().useModule(Module.analysis) && buildResult.isGeneratedSeveralTimes())
					{
						writer.addAttribute(attributes, ATTRIBUTE_ALERT_SEVERAL_TIMES, String.valueOf(buildResult
								.getAlertGeneratedSeveralTimes()));
					}
				}

				writer.startElement(TAG_ENTRY, attributes);

				// Alerts, portions and lost delimiters are all nested inside the entry and exist
				// only when the analysis module is in use.
				if (getScriptor().useModule(Module.analysis))
				{
					if (buildResult.hasWarning())
					{
						writer.startElement("alerts");
						for (Iterator<Alert> j = buildResult.getAlerts().iterator(); j.hasNext();)
						{
							Alert alert = j.next();
							AttributesImpl attrs = new AttributesImpl();

							writer.addAttribute(attrs, "code", String.valueOf(alert.getCode()));

							// The writer checks the single-value form before the two-value form,
							// and the reader checks "value" before "newValue" in the same order;
							// subclasses such as AlertWithIntegerValue are written through
							// getStringValue().
							if (alert instanceof AlertWithValue)
							{
								writer.addAttribute(attrs, "value", ((AlertWithValue) alert).getStringValue());
							}
							else
							{
								if (alert instanceof AlertWithValues)
								{
									writer.addAttribute(attrs, "newValue", ((AlertWithValues) alert).getNewValue());
									writer.addAttribute(attrs, "oldValue", ((AlertWithValues) alert).getOldValue());
								}
							}

							writer.startElement("alert", attrs);
							writer.endElement("alert");
						}
						writer.endElement("alerts");
					}

					writer.startElement("portions");
					for (Iterator<CodePortion> i = buildResult.getCodePortions().iterator(); i.hasNext();)
					{
						CodePortion fragment = i.next();
						AttributesImpl atts = new AttributesImpl();

						// The index is informational: reloadHistory does not read it and restores
						// portions in document order.
						writer.addAttribute(atts, "index", String.valueOf(buildResult.getCodePortions().indexOf(
								fragment)));
						writer.addAttribute(atts, "status", fragment.getStatus().getName());
						writer.addAttribute(atts, "alert", String.valueOf(fragment.hasWarning()));

						String portionType;
						if (fragment.isManualCode())
						{
							portionType = USER_CODE;
							UserCode userCode = (UserCode) fragment;
							// A file template tag records only its begin or its end tag; any other
							// user code records both delimiters.
							if (userCode.isFileTemplateTag())
							{
								if (userCode.isFileTemplateBeginTag())
								{
									writer.addAttribute(atts, ATTRIBUTE_START_TAG, userCode.getStartTag());
								}
								else
								{
									writer.addAttribute(atts, ATTRIBUTE_END_TAG, userCode.getEndTag());
								}
							}
							else
							{
								writer.addAttribute(atts, ATTRIBUTE_START_TAG, userCode.getStartTag());
								writer.addAttribute(atts, ATTRIBUTE_END_TAG, userCode.getEndTag());
							}

							writer.startElement(portionType, atts);
							// Current content is written only for a modified user code portion,
							// and reloadHistory ignores it.
							if (fragment.isModified())
							{
								writer.startElement(CONTENT);
								writer.characters(fragment.getContent());
								writer.endElement(CONTENT);
							}
						}
						else
						{
							portionType = GENERATED_CODE;
							writer.startElement(portionType, atts);
						}

						// For both portion kinds, the originalContent element holds the earlier
						// text, which reloadHistory attaches to the portion just created.
						if (fragment.isModified())
						{
							writer.startElement(ORIGINAL_CONTENT);
							writer.characters(fragment.getOriginalPortion().getContent());
							writer.endElement(ORIGINAL_CONTENT);
						}

						writer.endElement(portionType);
					}
					writer.endElement("portions");

					// Lost delimiters come after the portions element inside the same entry, each
					// with its reason code and its text.
					for (Iterator<UserCode> i = buildResult.getMissingCodePortions().iterator(); i.hasNext();)
					{
						UserCode missingCodePortion = i.next();
						AttributesImpl atts = new AttributesImpl();

						if (missingCodePortion.isFileTemplateTag())
						{
							if (missingCodePortion.isFileTemplateBeginTag())
							{
								writer.addAttribute(atts, ATTRIBUTE_START_TAG, missingCodePortion.getStartTag());
							}
							else
							{
								writer.addAttribute(atts, ATTRIBUTE_END_TAG, missingCodePortion.getEndTag());
							}
						}
						else
						{
							writer.addAttribute(atts, ATTRIBUTE_START_TAG, missingCodePortion.getStartTag());
							writer.addAttribute(atts, ATTRIBUTE_END_TAG, missingCodePortion.getEndTag());
						}
						writer.addAttribute(atts, ATTRIBUTE_REASON, String.valueOf(missingCodePortion
								.getExplanationCode()));

						writer.startElement(LOST_DELIMITERS, atts);
						writer.characters(missingCodePortion.getContent());
						writer.endElement(LOST_DELIMITERS);
					}
				}

				writer.endElement(TAG_ENTRY);
			}
		}
	}

	/**
	 * The path is derived from the Scriptor's directories for this launch configuration on every
	 * call, including in the error messages.
	 */
	private File getTagsHistory()
	{
		return getScriptor().getDirectories().getTagsHistory(getLaunchConfiguration());
	}

	/**
	 * Element and attribute names shared by saveHistory and reloadHistory; renaming one leaves
	 * existing history files partly unreadable.
	 */
	protected static final String TAG_HISTORY = "history";

	protected static final String TAG_ENTRY = "entry";

	protected static final String TAG_LAUNCHER = "launcher";

	protected static final String TAG_SOURCE = "source";

	protected static final String TAG_TARGET = "target";

	protected static final String USER_CODE = "userCode";

	protected static final String GENERATED_CODE = "generatedCode";

	protected static final String CONTENT = "content";

	protected static final String ORIGINAL_CONTENT = "originalContent";

	protected static final String NOT_REGENERATED_FILE = "notRegenerated";

	protected static final String GENERATED_EXCEPTION = "exception";

	protected static final String LOST_DELIMITERS = "lostDelimiters";

	protected static final String ATTRIBUTE_REASON = "reason";

	protected static final String ATTRIBUTE_FILE = "file";

	protected static final String ATTRIBUTE_NAME = "name";

	protected static final String ATTRIBUTE_TIMESTAMP = "timestamp";

	protected static final String ATTRIBUTE_GENERATION_DIRECTORY = "directory";

	protected static final String ATTRIBUTE_START_TAG = "startTag";

	protected static final String ATTRIBUTE_END_TAG = "endTag";

	/**
	 * Same value as the literal used for portion elements in saveGenerationResult, just as
	 * ATTRIBUTE_STATUS and ATTRIBUTE_ALERT match their literals there.
	 */
	protected static final String ATTRIBUTE_INDEX = "index";

	protected static final String ATTRIBUTE_STATUS = "status";

	protected static final String ATTRIBUTE_ALERT = "alert";

	protected static final String ATTRIBUTE_ALERT_SEVERAL_TIMES = "alertGeneratedSeveralTimes";

	protected static final String ATTRIBUTE_FILE_ENCODING = "fileEncoding";

	protected static final String ATTRIBUTE_IS_FAILED_PRECONDITION = "isFailedPrecondition";

	protected static final String ATTRIBUTE_EXCEPTION_CLASS = "class";

	/**
	 * Reloaded results are appended to the current lists and maps, which are not cleared first;
	 * without a history file nothing happens.
	 */
	public void reloadHistory()
	{
		if (!getTagsHistory().exists())
		{
			return;
		}
		try
		{
			SAXParser parser = XMLParserFactory.newSAXParser();
			parser.parse(new InputSource(new FileInputStream(getTagsHistory())), new XMLDefaultHandler()
			{
				private CodePortion codePortion;

				private UserCode lostUserCode;

				private BuildFileScriptResult result;

				private String text;

				private String exceptionClassName;

				// Starts on the source side and switches once at the target element, relying on
				// saveHistory writing source before target.
				private boolean sourceWanted = true;

				public void startElement(String uri, String localName, String name, Attributes attributes)
						throws SAXException
				{
					// Clearing the text at every start tag means characters() collects only the
					// text of the innermost element, which is all the leaf elements content,
					// originalContent, lostDelimiters and exception need.
					setText(null);
					if (name.equals(TAG_TARGET))
					{
						sourceWanted = false;
					}
					else if (name.equals(TAG_ENTRY))
					{
						// The mere presence of the flag chooses the name-based path, matching what
						// saveGenerationResult writes for failed preconditions.
						if (attributes.getValue(ATTRIBUTE_IS_FAILED_PRECONDITION) != null)
						{
							result = basicAddBuildResult(new File(attributes.getValue(ATTRIBUTE_NAME)), sourceWanted);
							result.setFailedPrecondition(true);
						}
						else
						{
							// On the source side this puts the new result at index 0 of its file's
							// list before the several-times lookup below reads index 1.
							result = addBuildResult(new File(attributes.getValue(ATTRIBUTE_FILE)), sourceWanted);
							result.setFileStatus(GenerationFileStatus.getStatus(attributes.getValue(ATTRIBUTE_STATUS)));

							String alertSeveralTimes = attributes.getValue(ATTRIBUTE_ALERT_SEVERAL_TIMES);
							if (alertSeveralTimes != null)
							{
								result.setAlertGeneratedSeveralTimes(Integer.parseInt(alertSeveralTimes));
								BuildFileScriptResult previous = null;
								if (!sourceWanted)
								{
									// Counts results for the same file through the target list
									// from 1; for example, a stored value of 2 picks the second
									// BuildFileScriptResult for that file.
									int i = 1;
									for (Iterator j = getTargetGenerationResults().iterator(); j.hasNext();)
									{
										GenerationResult g = (GenerationResult) j.next();
										if (!(g instanceof BuildFileScriptResult))
										{
											continue;
										}
										BuildFileScriptResult b = (BuildFileScriptResult) g;
										if (b.getFile().equals(result.getFile()))
										{
											if (i++ == result.getAlertGeneratedSeveralTimes())
											{
												previous = b;
												break;
											}
										}
									}
								}
								else
								{
									// Index 0 is the result just added, so index 1 is the one
									// added before it for the same file.
									previous = getBuildResultsByFile().get(
											result.getFile()).get(1);
								}
								result.setSameAsPrevious(previous);
							}

							String fileEncoding = attributes.getValue(ATTRIBUTE_FILE_ENCODING);
							if (fileEncoding != null)
							{
								result.setFileEncoding(fileEncoding);
							}
							else
							{
								// Entries without an encoding attribute get the JVM's default
								// charset.
								result.setFileEncoding(Charset.defaultCharset().name());
							}
						}
					}
					else if (name.equals("alert"))
					{
						// Alerts attach to the current entry's result; the value, newValue, plain
						// order mirrors the writer.
						if (attributes.getValue("value") != null)
						{
							result.addAlert(new AlertWithValue(attributes.getValue("code"), attributes.getValue("value")));
						}
						else
						{
							if (attributes.getValue("newValue") != null)
							{
								result.addAlert(new AlertWithValues(attributes.getValue("code"), attributes
										.getValue("newValue"), attributes.getValue("oldValue")));
							}
							else
							{
								result.addAlert(new Alert(attributes.getValue("code")));
							}
						}
					}
					else if (name.equals(USER_CODE))
					{
						// Kept in codePortion so that a following originalContent element is
						// attached to this portion.
						codePortion = new UserCode(attributes.getValue(ATTRIBUTE_START_TAG), attributes
								.getValue(ATTRIBUTE_END_TAG), GenerationCodePortionStatus.getStatus(attributes
								.getValue(ATTRIBUTE_STATUS)), Boolean.parseBoolean(attributes
								.getValue(ATTRIBUTE_ALERT)));

						result.addCodePortion(codePortion);
					}
					else if (name.equals(GENERATED_CODE))
					{
						codePortion = new GeneratedCode(GenerationCodePortionStatus.getStatus(attributes
								.getValue(ATTRIBUTE_STATUS)), Boolean.parseBoolean(attributes
								.getValue(ATTRIBUTE_ALERT)));

						result.addCodePortion(codePortion);
					}
					else if (name.equals(LOST_DELIMITERS))
					{
						// A lost delimiter is restored with status "New" and no alert; its text
						// arrives at the end tag.
						lostUserCode = new UserCode(attributes.getValue(ATTRIBUTE_START_TAG), attributes
								.getValue(ATTRIBUTE_END_TAG), GenerationCodePortionStatus.getStatus("New"), false);

						result.addMissingCodePortion(lostUserCode);
					}
					else if (name.equals(NOT_REGENERATED_FILE))
					{
						// A not-regenerated file stands alone and does not affect the current
						// entry's result.
						addNotRegeneratedFile(new File(attributes.getValue(ATTRIBUTE_FILE)), sourceWanted);
					}
					else if (name.equals(GENERATED_EXCEPTION))
					{
						String filename = attributes.getValue(ATTRIBUTE_FILE);

						// The file attribute is preferred, and the name is used when the errored
						// result had no file.
						File file = new File(filename == null ? attributes.getValue(ATTRIBUTE_NAME) : filename);
						result = basicAddBuildResult(file, sourceWanted);

						// Only the class name is kept here, because the message text is complete
						// only at the end tag.
						exceptionClassName = attributes.getValue(ATTRIBUTE_EXCEPTION_CLASS);
					}
				}

				public void characters(char[] ch, int start, int length) throws SAXException
				{
					// Each call appends to the text stored since the last element start.
					setText(getText() + new String(ch, start, length));
				}

				public void endElement(String uri, String localName, String name) throws SAXException
				{
					if (name.equals(TAG_ENTRY))
					{
						// Portions are linked once every child of the entry has been read, and
						// result is then cleared.
						result.linkPortions();
						result = null;
					}
					else if (name.equals(CONTENT))
					{
						// content is ignored on reload
					}
					else if (name.equals(ORIGINAL_CONTENT))
					{
						// The -1 positions mark that no offsets are stored in the history, only
						// the text.
						codePortion.setOrignalPortion(-1, -1, getText());
					}
					else if (name.equals(LOST_DELIMITERS))
					{
						lostUserCode.setContent(getText());
					}
					else if (name.equals(GENERATED_EXCEPTION))
					{
						try
						{
							// Recreates an exception of the saved class through its single String
							// constructor; any failure, such as an unknown class or no such
							// constructor, falls back to an EvaluationException with the same
							// text.
							Class<?> exceptionClass = getClass().getClassLoader().loadClass(exceptionClassName);
							Constructor<?> constructor = exceptionClass.getConstructor(String.class);
							constructor.newInstance(getText());
							result.setError((Exception) constructor.newInstance(getText()));
						}
						catch (Exception e)
						{
							result.setError(new EvaluationException(getText()));
						}
					}
				}

				protected String getText()
				{
					return text;
				}

				protected void setText(String text)
				{
					// Null is stored as "", so the concatenation in characters() never produces
					// the text "null".
					if (text != null)
					{
						this.text = text;
					}
					else
					{
						this.text = "";
					}
				}
			});
		}
		catch (SAXParseException e)
		{
			// Results read before a parse error stay in the lists; only the position and message
			// are printed.
			System.err.println("Parsing error at (" + e.getLineNumber() + ", " + e.getColumnNumber() + ") : \n"
					+ e.getMessage());
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}
}
