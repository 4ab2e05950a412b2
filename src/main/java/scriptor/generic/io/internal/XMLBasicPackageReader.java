package scriptor.generic.io.internal;

import com.mia.common.io.HeaderParsedException;
import com.mia.common.io.XMLDefaultHandler;
import com.mia.common.io.XMLParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.io.PackageReader;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicConditionMacro;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPostWriteActionMacro;
import scriptor.generic.packages.BasicPostactionMacro;
import scriptor.generic.packages.BasicPreActionMacro;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

/**
 * Reads Basic packages from a XML file.
 */
class XMLBasicPackageReader extends AbstractXMLPackageReader {

	/**
	 * Actions waiting for a property action not yet read, keyed by getPropertyKey of the expected
	 * property.
	 */
	private Map<String, BasicAction> unresolvedBasicActionProperties;
	/**
	 * Scenarios waiting for a property action not yet read, keyed the same way.
	 */
	private Map<String, BasicScenario> unresolvedBasicScenarioProperties;
	/**
	 * PROPERTY names of the element being read. They are consumed and cleared at its closing tag.
	 */
	private List<String> currentBasicProperties;
	private BasicPackage basicPackage;
	private BasicAction currentBasicAction;
	private BasicScenario currentBasicScenario;
	private List<ManageableAction.Parameter> parameters;
	/**
	 * -1 until a PACKAGE header with NUMBER has been read.
	 */
	private int actionsNumber = -1;

	/**
	 * Builds a new reader.
	 */
	public XMLBasicPackageReader() {
		super();
	}

	/**
	 * Created on first use. It holds the PARAMETER elements of the action being read.
	 */
	private List<ManageableAction.Parameter> getParameters() {
		if (parameters == null) {
			parameters = new ArrayList<ManageableAction.Parameter>();
		}
		return parameters;
	}

	@Override
	protected int getActionsNumber() {
		return actionsNumber;
	}

	@Override
	protected void resetActionsNumber() {
		actionsNumber = -1;
	}

	@Override
	public BasicPackage fileIn(InputStream inputStream,
			PackageReader.ElementType... elementTypes) throws IOException {
		boolean success = false;
		try {
			setBasicPackage(null);
			SAXParser parser = XMLParserFactory.newSAXParser();
			unresolvedBasicActionProperties = new HashMap<String, BasicAction>();
			unresolvedBasicScenarioProperties = new HashMap<String, BasicScenario>();
			currentBasicProperties = new ArrayList<String>();
			// The handler is built on the first call and reused; it reads the element types of
			// the current call.
			XMLDefaultHandler packageHandler = getContentHandler(elementTypes);
			parser.parse(createInputSource(inputStream), packageHandler);
			success = true;
		} catch (Exception e) {
			// A parse error becomes a RuntimeException carrying the line number. Other SAX
			// exceptions are unwrapped to the exception they carry. Runtime causes are rethrown as
			// they are and everything else becomes an IOException.
			Throwable cause = e;
			if (cause instanceof SAXParseException) {
				throw new RuntimeException("Parsing error at line "
						+ ((SAXParseException) cause).getLineNumber()
						+ " : \n" + cause.getMessage());
			} else if (cause instanceof SAXException) {
				cause = ((SAXException) cause).getException();
			}
			if (cause instanceof RuntimeException) {
				throw ((RuntimeException) cause);
			}
			throw new IOException(cause.toString());
		} finally {
			// After a failure the partly built package is discarded. A parse that succeeds without
			// a PACKAGE element is rejected, so callers never get a null package.
			if (!success) {
				setBasicPackage(null);
			} else if (getBasicPackage() == null) {
				throw new IllegalArgumentException(
						"No Package found in this file");
			}
		}

		return getBasicPackage();

	}

	@Override
	public int getElementsCount(InputStream inputStream) throws IOException {

		// -1 stands for "count unknown". It is returned when the first element is not PACKAGE.
		actionsNumber = -1;
		try {
			SAXParser parser = XMLParserFactory.newSAXParser();

			parser.parse(createInputSource(inputStream),
					new XMLDefaultHandler() {

						@Override
						public void startElement(String uri, String localName,
								String qName, Attributes attributes)
								throws SAXException {
							if (qName.equals("PACKAGE")) {
								handleActionsNumber(attributes);
							}
							// Parsing stops at the first (root) element by throwing. Only the
							// header is needed, so the rest of the file is never read.
							throw new SAXException(new HeaderParsedException());
						}
					});
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e.toString());
		} catch (SAXException e) {
			// The thrown HeaderParsedException marks the normal early stop. Any other SAX failure
			// is an I/O error.
			if (!(e.getException() instanceof HeaderParsedException)) {
				throw new IOException(e.toString());
			}
		}

		return actionsNumber;
	}

	/**
	 * Gets the BasicPackage.
	 *
	 * @return the BasicPackage.
	 */
	protected BasicPackage getBasicPackage() {
		return basicPackage;
	}

	/**
	 * Gets the current action.
	 *
	 * @return the action.
	 */
	protected BasicAction getCurrentBasicAction() {
		return currentBasicAction;
	}

	/**
	 * Gets the current Basic scenario.
	 *
	 * @return the scenario.
	 */
	protected BasicScenario getCurrentBasicScenario() {
		return currentBasicScenario;
	}

	/**
	 * Updates the current Basic scenario.
	 *
	 * @param basicScenario
	 *            a Basic scenario.
	 */
	protected void setCurrentBasicScenario(BasicScenario basicScenario) {
		currentBasicScenario = basicScenario;
	}

	/**
	 * Gets the current Basic properties.
	 *
	 * @return the Basic properties.
	 */
	protected List<String> getCurrentBasicProperties() {
		return currentBasicProperties;
	}

	/**
	 * Indicates if current element is TEXT.
	 */
	protected boolean isTextElement = false;

	/**
	 * Indicates if a trailing newline of the TEXT body read so far was held back.
	 */
	private boolean pendingNewline = false;

	/**
	 * Indicates if an element type is allowed.
	 *
	 * @param elementType
	 *            an element type.
	 * @param allowedElements
	 *            list of allowed elements.
	 * @return <code>true</code> if an element type is allowed, otherwise;
	 *         <code>false</code>.
	 */
	protected static boolean isAllowed(
			PackageReader.ElementType elementType,
			List<PackageReader.ElementType> allowedElements) {
		// An empty list allows every element type. Otherwise only the listed types are read.
		if (!allowedElements.isEmpty() && !allowedElements.contains(elementType)) {
			return false;
		}
		return true;
	}

	private XMLDefaultHandler contentHandler;

	/**
	 * The element types of the current fileIn; an empty list reads them all.
	 */
	private List<PackageReader.ElementType> allowedElements;

	/**
	 * Gets the Basic package content handler.
	 *
	 * @param elementTypes
	 *            an array of element types, those are expected to be parsed.
	 * @return the Basic package Content Handler.
	 */
	protected XMLDefaultHandler getContentHandler(
			final PackageReader.ElementType... elementTypes) {

		allowedElements = Arrays.asList(elementTypes);
		if (contentHandler == null) {
			contentHandler = new XMLDefaultHandler() {
				/*
				 * (non-Javadoc)
				 *
				 * @see com.mia.common.io.XMLDefaultHandler#startElement(java.lang.String,
				 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
				 */
				@Override
				public void startElement(String uri, String localName,
						String name, Attributes atts) throws SAXException {
					// Most handlers below call getBasicPackage(), so PACKAGE must be read before
					// fileHeader, metamodel and action elements.
					super.startElement(uri, localName, name, atts);
					if (name.equals("fileHeader")) {
						handleFileHeader(atts);
					} else if (name.equals(PackageReader.ElementType.MetamodelImport.Tag)) {
						handleMetamodelImportClause(atts);
					} else if (name.equals(PackageReader.ElementType.MetamodelCQName.Tag)) {
						handleMetamodelContainerQName(atts);
					} else if (name.equals("PACKAGE")) {
						handlePackage(atts);
					} else if (name.equals("SCENARIO")
							&& isAllowed(PackageReader.ElementType.Scenario,
							allowedElements)) {
						handleScenario(atts);
					} else if (name.equals("GENERATION_STEP")
							&& isAllowed(
							PackageReader.ElementType.GenerationStep,
							allowedElements)) {
						handleGenerationStep(atts);
					} else if (name.equals("SERVICE_CALL")
							&& isAllowed(PackageReader.ElementType.ServiceCall,
							allowedElements)) {
						handleServiceCall(atts);
					} else if (name.equals("PARAMETER")
							&& isAllowed(PackageReader.ElementType.Parameter,
							allowedElements)) {
						handleParameter(atts);
					} else if (name.equals("SCRIPT")
							&& isAllowed(PackageReader.ElementType.Macro,
							allowedElements)) {
						// The body text is fetched only when Source is among the allowed element
						// types. Otherwise the action is read without its body.
						handleScript(atts, isAllowed(PackageReader.ElementType.Source,
								allowedElements));
					} else if (name.equals("PROPERTY")
							&& isAllowed(PackageReader.ElementType.Property,
							allowedElements)) {
						handleProperty(atts);
					} else if (name.equals("TEXT_MACRO")
							&& isAllowed(PackageReader.ElementType.Template,
							allowedElements)) {
						handleTextMacro(atts, isAllowed(
								PackageReader.ElementType.Source, allowedElements));
					} else if (name.equals("SERVICE_MACRO")
							&& isAllowed(PackageReader.ElementType.Service,
							allowedElements)) {
						handleServiceMacro(atts, isAllowed(
								PackageReader.ElementType.Source, allowedElements));
					} else if (name.equals("MACRO_PREACTION")
							&& isAllowed(PackageReader.ElementType.PreAction,
							allowedElements)) {
						handlePreActionMacro(atts, isAllowed(
								PackageReader.ElementType.Source, allowedElements));
					} else if (name.equals("MACRO_POSTACTION")
							&& isAllowed(PackageReader.ElementType.PostAction,
							allowedElements)) {
						handlePostactionMacro(atts, isAllowed(
								PackageReader.ElementType.Source, allowedElements));
					} else if (name.equals("MACRO_POSTWRITEACTION")
							&& isAllowed(
							PackageReader.ElementType.PostWriteAction,
							allowedElements)) {
						handlePostWriteActionMacro(atts, isAllowed(
								PackageReader.ElementType.Source, allowedElements));
					} else if (name.equals("MACRO_CONDITION")
							&& isAllowed(
							PackageReader.ElementType.PostCondition,
							allowedElements)) {
						handleConditionMacro(atts, isAllowed(
								PackageReader.ElementType.Source, allowedElements));
					} else if (name.equals("TEXT")) {
						// Set while inside TEXT so that characters() sends only that content to
						// the current action.
						isTextElement = true;
						pendingNewline = false;
					}
				}

				@Override
				public void endElement(String uri, String localName, String name)
						throws SAXException {
					// The first four checks are separate ifs, not an else chain. Each name still
					// matches at most one branch.
					if (name.equals("SCRIPT")) {
						handleEnd_Action();
					}
					if (name.equals("MACRO_PREACTION")) {
						handleEnd_Action();
					}
					if (name.equals("MACRO_POSTACTION")) {
						handleEnd_Action();
					}
					if (name.equals("MACRO_POSTWRITEACTION")) {
						handleEnd_Action();
					}
					if (name.equals("MACRO_CONDITION")) {
						handleEnd_Action();
					} else if (name.equals("TEXT_MACRO")) {
						handleEnd_Action();
					} else if (name.equals("SERVICE_MACRO")) {
						handleEnd_Action();
					} else if (name.equals("SCENARIO")) {
						handleEnd_Scenario();
					} else if (name.equals("TEXT")) {
						isTextElement = false;
					}
				}

				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {
					if (isTextElement) {
						handleText(String.valueOf(ch, start, length));
					}
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see com.mia.common.io.XMLDefaultHandler#handleFileHeader(org.xml
				 * .sax.Attributes)
				 */
				@Override
				protected void handleFileHeader(Attributes atts) {
					super.handleFileHeader(atts);
					// A missing or non-numeric version attribute makes parseInt throw and the file
					// fails to read.
					int version = Integer.parseInt(atts.getValue("version"));
					getBasicPackage().setVersion(version);
				}
			};
		}
		return contentHandler;
	}

	/**
	 * Gets the property key that will be used for Properties management.
	 *
	 * @param signature
	 *            the property signature.
	 * @param metaObject
	 *            the property applicable type name.
	 * @return the property key.
	 */
	private String getPropertyKey(ManageableAction.Signature signature, String metaObject) {
		// Key for the pending-property maps: the signature text and the metaObject joined by '|'.
		// Writer and reader of those maps must both build keys here so they match.
		return signature.toString() + "|" + metaObject;
	}

	/**
	 * Handles an action attributes.
	 *
	 * @param action
	 *            an action.
	 * @param atts
	 *            the attributes of XML element describing the action.
	 */
	protected void handleActionAttributes(BasicAction action, Attributes atts) {
		String documentation = atts.getValue("DOCUMENTATION");
		if (documentation != null) {
			action.setDocumentation(decode(documentation));
		}
		String singleEvaluation = atts.getValue("SINGLE_EVAL");
		if (singleEvaluation != null) {
			action.setUseSingleEvaluation(Boolean.valueOf(singleEvaluation));
		}
	}

	/**
	 * Handles definition of the number of actions to parse.
	 *
	 * @param atts
	 *            the attributes of XML element describing the number of
	 *            actions.
	 */
	protected void handleActionsNumber(Attributes atts) {
		String number = atts.getValue("NUMBER");
		// NUMBER must be present and an integer, or parseInt throws.
		actionsNumber = Integer.parseInt(number);
	}

	/**
	 * Handles definition of a condition macro.
	 *
	 * @param atts
	 *            the attributes of XML element describing the condition macro.
	 * @param fetchBody
	 *            indicates if the condition macro body must be retrieved.
	 */
	protected void handleConditionMacro(Attributes atts, boolean fetchBody) {
		// The previous action is dropped before the new one is built. The same pattern is used in
		// every action handler.
		setCurrentBasicAction(null);
		String name = atts.getValue("NAME");
		String text = null;
		if (fetchBody && atts.getValue("TEXT") != null) {
			text = decode(atts.getValue("TEXT"));
		}
		String metaObject = atts.getValue("META_OBJECT");
		String category = atts.getValue("CATEGORY");
		BasicConditionMacro newMacro = new BasicConditionMacro(name, metaObject,
				category, text);
		handleActionAttributes(newMacro, atts);
		setCurrentBasicAction(newMacro);
		getBasicPackage().basicActionsAdd(newMacro);
	}

	/**
	 * Handles definition of a pre-action macro.
	 *
	 * @param atts
	 *            the attributes of XML element describing the pre-action macro.
	 * @param fetchBody
	 *            indicates if the pre-action macro body must be retrieved.
	 */
	protected void handlePreActionMacro(Attributes atts, boolean fetchBody) {
		setCurrentBasicAction(null);
		String name = atts.getValue("NAME");
		String text = null;
		if (fetchBody && atts.getValue("TEXT") != null) {
			text = decode(atts.getValue("TEXT"));
		}
		String metaObject = atts.getValue("META_OBJECT");
		String category = atts.getValue("CATEGORY");

		BasicPreActionMacro newMacro = new BasicPreActionMacro(name, metaObject,
				category, text);
		handleActionAttributes(newMacro, atts);
		setCurrentBasicAction(newMacro);
		getBasicPackage().basicActionsAdd(newMacro);
	}

	/**
	 * Handles definition of a postaction macro.
	 *
	 * @param atts
	 *            the attributes of XML element describing the postaction macro.
	 * @param fetchBody
	 *            indicates if the postaction macro body must be retrieved.
	 */
	protected void handlePostactionMacro(Attributes atts, boolean fetchBody) {
		setCurrentBasicAction(null);
		String name = atts.getValue("NAME");
		String text = null;
		if (fetchBody && atts.getValue("TEXT") != null) {
			text = decode(atts.getValue("TEXT"));
		}
		String metaObject = atts.getValue("META_OBJECT");
		String category = atts.getValue("CATEGORY");

		BasicPostactionMacro newMacro = new BasicPostactionMacro(name,
				metaObject, category, text);
		handleActionAttributes(newMacro, atts);
		setCurrentBasicAction(newMacro);
		getBasicPackage().basicActionsAdd(newMacro);
	}

	/**
	 * Handles definition of a postwriteaction macro.
	 *
	 * @param atts
	 *            the attributes of XML element describing the postwriteaction
	 *            macro.
	 * @param fetchBody
	 *            indicates if the postwriteaction macro body must be retrieved.
	 */
	protected void handlePostWriteActionMacro(Attributes atts,
											  boolean fetchBody) {
		setCurrentBasicAction(null);
		String name = atts.getValue("NAME");
		String text = null;
		if (fetchBody && atts.getValue("TEXT") != null) {
			text = decode(atts.getValue("TEXT"));
		}
		String metaObject = atts.getValue("META_OBJECT");
		String category = atts.getValue("CATEGORY");
		BasicPostWriteActionMacro newMacro = new BasicPostWriteActionMacro(name,
				metaObject, category, text);
		handleActionAttributes(newMacro, atts);
		setCurrentBasicAction(newMacro);
		getBasicPackage().basicActionsAdd(newMacro);
	}

	/**
	 * Post-processing of an action.
	 */
	protected void handleEnd_Action() {
		// Finishes the action whose closing tag was just read. The order matters. A "Filename"
		// property may replace the action with a file template, so that swap comes first and every
		// later step works on the replacement. Parameters are attached next, before the signature
		// is read for the lookup keys. Only then are links resolved in both directions.
		BasicAction action = getCurrentBasicAction();

		if (action != null) {
			if (getCurrentBasicProperties().contains("Filename")) {
				action = action.becomeBasicFileTemplate();
				setCurrentBasicAction(action);
			}

			// PARAMETER elements inside the action are buffered until its closing tag. The buffer
			// is cleared here so the next action starts with none.
			action.setParameters(ManageableAction.Parameter.createParameters(getParameters()));
			getParameters().clear();

			String key = getPropertyKey(action.getSignature(),
					action.getMetaObject());
			// Another action met earlier may have named this one as its property before it
			// existed. If so, it is waiting under this signature and metaObject, and the link is
			// completed and the entry dropped.
			BasicAction waitingScript = unresolvedBasicActionProperties
					.get(key);
			if (waitingScript != null) {
				setActionProperty(waitingScript, action);
				unresolvedBasicActionProperties.remove(key);
			}

			BasicScenario waitingScenario = unresolvedBasicScenarioProperties
					.get(key);
			// A scenario may have recorded its property name with spaces where this action's name
			// has underscores. The lookup is retried with each '_' turned into ' ' and the same
			// parameter count.
			if (waitingScenario == null) {
				ManageableAction.Signature alternateSig = new ManageableAction.Signature(action.getSignature()
						.getName().replace('_', ' '), action.getSignature()
						.getParametersCount());
				key = getPropertyKey(alternateSig, action.getMetaObject());
				waitingScenario = unresolvedBasicScenarioProperties.get(key);
				if (waitingScenario != null) {
					// The action is renamed to the spaced form, so its name matches what the
					// scenario expects from now on.
					action.setName(alternateSig.getName());
					setScenarioProperty(waitingScenario, action);
					unresolvedBasicScenarioProperties.remove(key);
				}
			} else {
				setScenarioProperty(waitingScenario, action);
				unresolvedBasicScenarioProperties.remove(key);
			}

			// This action's own PROPERTY names are resolved after its waiting links are handled.
			// One action can therefore be a property and have properties. The list is cleared so
			// they don't leak into the next element.
			for (String property : getCurrentBasicProperties()) {
				newProperty(action, property);
			}
			getCurrentBasicProperties().clear();
			setCurrentBasicAction(null);
		} else {
			getParameters().clear();
			getCurrentBasicProperties().clear();
		}
	}

	/**
	 * Post-processing of a scenario.
	 */
	protected void handleEnd_Scenario() {

		// Only Precondition, PreAction and Postaction are linked to a scenario. Other property
		// names collected inside it are dropped by the clear below.
		for (String property : getCurrentBasicProperties()) {
			if (property.equals("Precondition")) {
				newProperty(getCurrentBasicScenario(), property);
			} else if (property.equals("PreAction")) {
				newProperty(getCurrentBasicScenario(), property);
			} else if (property.equals("Postaction")) {
				newProperty(getCurrentBasicScenario(), property);
			}

		}
		getCurrentBasicProperties().clear();

		// After this, scenario-only elements such as GENERATION_STEP need a new SCENARIO first.
		setCurrentBasicScenario(null);
	}

	/**
	 * Handles definition of a Basic package.
	 *
	 * @param atts
	 *            the attributes of XML element describing the Basic package.
	 */
	protected void handlePackage(Attributes atts) {
		setBasicPackage(new BasicPackage());
		String name = atts.getValue("NAME");
		getBasicPackage().setName(name);
		String metamodel = atts.getValue("METAMODEL");
		getBasicPackage().setMetamodel(metamodel);
		String documentation = atts.getValue("DOCUMENTATION");
		if (documentation != null) {
			getBasicPackage().setDocumentation(decode(documentation));
		}
		String supername = atts.getValue("SUPERPACKAGE");
		getBasicPackage().setSuperPackageName(supername);
	}

	/**
	 * Handles definition of a Basic scenario.
	 *
	 * @param atts
	 *            the attributes of XML element describing the Basic scenario.
	 */
	protected void handleScenario(Attributes atts) {
		BasicScenario basicScenario = new BasicScenario();
		setCurrentBasicScenario(basicScenario);
		basicScenario.setName(atts.getValue("NAME"));
		basicScenario.setApplicableType(atts.getValue("META_OBJECT"));
		basicScenario.setCategory(atts.getValue("CATEGORY"));
		String documentation = atts.getValue("DOCUMENTATION");
		if (documentation != null) {
			basicScenario.setDocumentation(decode(documentation));
		}
		basicScenario.setVisibility(VisibilityKind.parse((atts.getValue("VISIBILITY"))));
		getBasicPackage().basicScenariosAdd(basicScenario);
	}

	/**
	 * Handles definition of a Basic scenario generation step.
	 *
	 * @param atts
	 *            the attributes of XML element describing the Basic scenario
	 *            generation step.
	 */
	protected void handleGenerationStep(Attributes atts) {
		String type = atts.getValue("TYPE");
		String aPackage = atts.getValue("PACKAGE");
		String metaObject = atts.getValue("META_OBJECT");
		// The older METAOBJECT spelling is accepted when META_OBJECT is absent.
		if (metaObject == null) {
			metaObject = atts.getValue("METAOBJECT");
		}
		String name = atts.getValue("NAME");

		// TYPE must be present. Types other than FileTemplate and Scenario are ignored.
		if (type.equals("FileTemplate")) {
			String category = atts.getValue("CATEGORY");
			// PARAM_COUNT must be an integer for FileTemplate steps.
			int parametersCount = Integer.parseInt(atts.getValue("PARAM_COUNT"));
			BasicGenerationStep step = BasicGenerationStep.createBasicFileTemplate(
					aPackage, metaObject, category, name, parametersCount);
			getCurrentBasicScenario().addGenerationStep(step);
		} else if (type.equals("Scenario")) {
			BasicGenerationStep step = BasicGenerationStep.createBasicScenario(
					aPackage, metaObject, name);
			getCurrentBasicScenario().addGenerationStep(step);
		}
	}

	/**
	 * Handles definition of a service reference of the current scenario.
	 *
	 * @param atts
	 *            the attributes of XML element defining a service
	 *            reference.
	 */
	protected void handleServiceCall(Attributes atts) {
		String pkg = atts.getValue("PACKAGE");
		String metaObject = atts.getValue("META_OBJECT");
		if (metaObject == null) {
			metaObject = atts.getValue("METAOBJECT");
		}
		String name = atts.getValue("NAME");

		getCurrentBasicScenario().setServiceRef(pkg, metaObject, name);
	}

	/**
	 * Handles definition of a Basic property reference.
	 *
	 * @param atts
	 *            the attributes of XML element defining a Basic property.
	 */
	protected void handleProperty(Attributes atts) {
		// Names are only collected here. They are resolved when the enclosing action or scenario
		// ends.
		getCurrentBasicProperties().add(atts.getValue("NAME"));
	}

	/**
	 * Handles definition of a Basic action parameter.
	 *
	 * @param atts
	 *            the attributes of XML element describing a Basic action
	 *            parameter.
	 */
	protected void handleParameter(Attributes atts) {
		String name = atts.getValue("NAME");
		String typeName = atts.getValue("TYPE_NAME");
		String typeKind = atts.getValue("TYPE_KIND");

		TypeKind type = TypeKind.parse(typeKind, typeName);
		ManageableAction.Parameter parameter = new ManageableAction.Parameter(name, type);
		getParameters().add(parameter);
	}

	/**
	 * Handles definition of a Basic script.
	 *
	 * @param atts
	 *            the attributes of XML element describing a Basic script.
	 * @param fetchBody
	 *            indicates if the script body must be retrieved.
	 */
	protected void handleScript(Attributes atts, boolean fetchBody) {
		setCurrentBasicAction(null);
		String name = atts.getValue("NAME");
		String text = null;
		if (fetchBody && atts.getValue("TEXT") != null) {
			text = decode(atts.getValue("TEXT"));
		}
		String metaObject = atts.getValue("META_OBJECT");
		String category = atts.getValue("CATEGORY");
		String fileEncoding = atts.getValue("FILE_ENCODING");

		BasicScript newScript = new BasicScript(name, metaObject, category,
				text, fileEncoding);
		handleActionAttributes(newScript, atts);

		// Visibility is set only when the attribute is present, so an absent one leaves the
		// script's own default.
		String visibility = atts.getValue("VISIBILITY");
		if (visibility != null) {
			newScript.setVisibilityKind(VisibilityKind.parse(visibility));
		}
		setCurrentBasicAction(newScript);
		getBasicPackage().basicActionsAdd(newScript);
	}

	/**
	 * Handles definition of a Basic service macro.
	 *
	 * @param atts
	 *            the attributes of XML element describing a Basic service
	 *            macro.
	 * @param fetchBody
	 *            indicates if the service macro body must be retrieved.
	 */
	protected void handleServiceMacro(Attributes atts, boolean fetchBody) {
		setCurrentBasicAction(null);
		String name = atts.getValue("NAME");
		String text = null;
		if (fetchBody && atts.getValue("TEXT") != null) {
			text = decode(atts.getValue("TEXT"));
		}
		String metaObject = atts.getValue("META_OBJECT");
		String returnMeta = atts.getValue("RETURN_TYPE");
		String category = atts.getValue("CATEGORY");
		BasicService newMacro = new BasicService(name, metaObject, category,
				text, returnMeta);
		handleActionAttributes(newMacro, atts);
		setCurrentBasicAction(newMacro);
		getBasicPackage().basicActionsAdd(newMacro);
	}

	/**
	 * Handles definition of a Basic template.
	 *
	 * @param atts
	 *            the attributes of XML element defining a Basic template.
	 * @param fetchBody
	 *            indicates if the template body must be retrieved.
	 */
	protected void handleTextMacro(Attributes atts, boolean fetchBody) {
		setCurrentBasicAction(null);
		String name = atts.getValue("NAME");
		String text = null;
		if (fetchBody && atts.getValue("TEXT") != null) {
			text = decode(atts.getValue("TEXT"));
		}
		String metaObject = atts.getValue("META_OBJECT");
		String category = atts.getValue("CATEGORY");
		// Without RETURN_TYPE_KIND the macro returns OBJECT, and RETURN_TYPE_NAME is not read.
		TypeKind returnType = TypeKind.ObjectType.OBJECT;
		if (atts.getValue("RETURN_TYPE_KIND") != null) {
			String typeName = atts.getValue("RETURN_TYPE_NAME");
			String typeKind = atts.getValue("RETURN_TYPE_KIND");
			returnType = TypeKind.parse(typeKind, typeName);
		}

		BasicMacro newMacro = new BasicMacro(name, returnType, metaObject,
				category, text);
		handleActionAttributes(newMacro, atts);
		setCurrentBasicAction(newMacro);
		getBasicPackage().basicActionsAdd(newMacro);
	}

	/**
	 * Handles cache the metamodel import clause.
	 *
	 * @param atts
	 *            the attributes of XML element describing the metamodel import
	 *            clause.
	 */
	protected void handleMetamodelImportClause(Attributes atts) {
		String importClause = atts.getValue("CLAUSE");
		// An element without CLAUSE adds nothing to the package.
		if (importClause != null) {
			Set<String> relatedMetaSet = new HashSet<String>();
			String relatedMetas = atts.getValue("RELATED_METAS");
			if (relatedMetas != null) {
				// RELATED_METAS is split on commas with no trimming. Repeated names collapse into
				// one set entry.
				for (String meta : relatedMetas.split(",")) {
					relatedMetaSet.add(meta);
				}
			}
			getBasicPackage().addCacheMetamodelImportClause(importClause,
					relatedMetaSet);
		}
	}

	/**
	 * Handles cache the metamodel container qualified name.
	 *
	 * @param atts
	 *            the attributes of XML element describing the metamodel
	 *            container qualified name.
	 */
	protected void handleMetamodelContainerQName(Attributes atts) {
		String containerQName = atts.getValue("CQNAME");
		// An element without CQNAME adds nothing to the package.
		if (containerQName != null) {
			Set<String> relatedMetaSet = new HashSet<String>();
			String relatedMetas = atts.getValue("RELATED_METAS");
			if (relatedMetas != null) {
				for (String meta : relatedMetas.split(",")) {
					relatedMetaSet.add(meta);
				}
			}
			getBasicPackage().addCacheMetamodelQName(containerQName,
					relatedMetaSet);
		}
	}

	/**
	 * Adds a new property to an action.
	 *
	 * @param targetScript
	 *            an action.
	 * @param propertyName
	 *            a property name.
	 */
	protected void newProperty(BasicAction targetScript, String propertyName) {
		// A property action is found by the qualified property name, the target's parameter count
		// and the same metaObject. If it has not been read yet, the target waits in the map until
		// handleEnd_Action meets a matching action. Each key holds one waiting target, so a later
		// target with the same key replaces an earlier one.
		String propertyScriptName = MOFActionUtils.getPropertyQualifiedName(
				targetScript.getName(), propertyName);
		ManageableAction.Signature propertySignature = new ManageableAction.Signature(
				propertyScriptName, targetScript.getParameters().length);
		BasicAction propertyScript = getBasicPackage()
				.getBasicActionForMetaObjectBySignature(
						targetScript.getMetaObject(), propertySignature);
		if (propertyScript != null) {
			setActionProperty(targetScript, propertyScript);
		} else {
			String key = getPropertyKey(propertySignature,
					targetScript.getMetaObject());
			unresolvedBasicActionProperties.put(key, targetScript);
		}
	}

	/**
	 * Adds a new property to a scenario.
	 *
	 * @param targetScenario
	 *            a scenario.
	 * @param propertyName
	 *            a property name.
	 */
	protected void newProperty(BasicScenario targetScenario, String propertyName) {
		// Scenario property actions are looked up with zero parameters under the scenario's
		// applicable type. Those two values must match the key that handleEnd_Action later builds
		// from the action.
		String scenarioName = targetScenario.getName();
		String propertyScriptName = MOFActionUtils.getPropertyQualifiedName(
				scenarioName, propertyName);
		ManageableAction.Signature propertySignature = new ManageableAction.Signature(
				propertyScriptName, 0);
		BasicAction propertyScript = getBasicPackage()
				.getBasicActionForMetaObjectBySignature(
						targetScenario.getApplicableType(), propertySignature);
		if (propertyScript != null) {
			setScenarioProperty(targetScenario, propertyScript);
		} else {
			String key = getPropertyKey(propertySignature,
					targetScenario.getApplicableType());
			unresolvedBasicScenarioProperties.put(key, targetScenario);
		}
	}

	/**
	 * Updates the basic property of a Basic scenario.
	 *
	 * @param target
	 *            a scenario that will be updated.
	 * @param propertyScript
	 *            the new property of the basic scenario.
	 */
	protected void setScenarioProperty(BasicScenario target,
									   BasicAction propertyScript) {
		target.setBasicProperty(
				MOFActionUtils.getPropertyName(propertyScript.getName()),
				propertyScript);
	}

	/**
	 * Updates the property of an action.
	 *
	 * @param target
	 *            an action that will be updated.
	 * @param propertyScript
	 *            the new property of the action.
	 */
	protected void setActionProperty(MOFAction target,
									 MOFAction propertyScript) {
		target.setProperty(
				MOFActionUtils.getPropertyName(propertyScript.getName()),
				propertyScript);
	}

	/**
	 * Updates the basic property of an action.
	 *
	 * @param target
	 *            an action that will be updated.
	 * @param propertyScript
	 *            the new property of the action.
	 */
	protected void setActionProperty(BasicAction target,
									 BasicAction propertyScript) {
		target.setBasicProperty(
				MOFActionUtils.getPropertyName(propertyScript.getName()),
				propertyScript);
	}

	/**
	 * Updates the Basic package.
	 *
	 * @param basicPackage
	 *            the Basic package.
	 */
	protected void setBasicPackage(BasicPackage basicPackage) {
		this.basicPackage = basicPackage;
	}

	/**
	 * Updates the current Basic action.
	 *
	 * @param newValue
	 *            an action.
	 */
	protected void setCurrentBasicAction(BasicAction newValue) {
		currentBasicAction = newValue;
	}

	/**
	 * Handles text of an element.
	 *
	 * @param text
	 *            the element text.
	 */
	protected void handleText(String text) {
		// SAX may deliver one TEXT body in several chunks, so each chunk is appended to the text
		// collected so far. Only the first chunk, when the action has no text yet, loses a leading
		// newline. One trailing newline of the body is removed; a chunk's trailing newline is held
		// back and restored when another chunk follows. For example, a first chunk
		// "\nabc\n" gives "abc".
		BasicAction currentAction = getCurrentBasicAction();
		if (currentAction != null) {
			String _text = getCurrentBasicAction().getText();

			if (_text == null) {
				_text = "";
				if (text.startsWith("\n")) {
					text = text.substring(1);
				}
			}
			String cdataText = _text + (pendingNewline ? "\n" : "") + decodeCData(text);

			pendingNewline = cdataText.endsWith("\n");
			if (pendingNewline) {
				cdataText = cdataText.substring(0, cdataText.length() - 1);
			}
			currentAction.setText(cdataText);
		}
	}
}
