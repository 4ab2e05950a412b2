package scriptor.generic.io.internal;

import com.mia.common.util.IteratorUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.PackageWriter;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicConditionMacro;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPostWriteActionMacro;
import scriptor.generic.packages.BasicPostactionMacro;
import scriptor.generic.packages.BasicPreActionMacro;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

/** An basicPackage writer in XML format
 */
class XMLBasicPackageWriter extends XMLWriter implements PackageWriter
{

	/** Writer versions */
	public static final int WRITER_OLD_VERSION = 5;
	public static final int WRITER_VERSION = 6;


	/** XMLBasicPackageWriter constructor
	 */
	public XMLBasicPackageWriter()
	{
		super();
	}


	/** Save basicPackage in XML format
	 *
	 * @param aBasicPackage Package to save
	 * @param metamodelName metamodel name for aBasicPackage
	 * @param outputStream File output stream in which package will be written
	 * @exception IOException If an error occurs while saving
	 */
	@Override
	public void fileOut(BasicPackage aBasicPackage, String metamodelName, OutputStream outputStream) throws IOException
	{
		// The prolog below declares the same getEncodeFormat() value, so the declared encoding
		// always matches the bytes written.
		OutputStreamWriter output = new OutputStreamWriter(outputStream, getEncodeFormat());


		output.write("<?xml version=\"1.0\" encoding=\"");
		output.write(getEncodeFormat());
		output.write("\"?>");
		output.write(LF);

		output.write("<!DOCTYPE PACKAGE SYSTEM \"package.dtd\">");
		output.write(LF);

		writeBasicPackage(aBasicPackage, metamodelName, output);
		output.close();
		// Both the writer and the caller's stream are closed, so the caller cannot write
		// anything after the package.
		outputStream.close();
	}


	/** Save basic action in XML format
	 *
	 * @param aBasicAction Action to save
	 * @param output Writer in which action will be written
	 * @exception IOException If an error occurs while saving
	 */
	protected void writeBasicAction(BasicAction aBasicAction, OutputStreamWriter output) throws IOException
	{
		// The three macro subtypes are tested inside the BasicMacro branch; a new BasicMacro
		// subtype not tested there is written as a TEXT_MACRO.
		if (aBasicAction instanceof BasicService)
		{
			writeBasicServiceMacro((BasicService) aBasicAction, output);
		}
		else if (aBasicAction instanceof BasicConditionMacro)
		{
			writeBasicConditionMacro((BasicConditionMacro) aBasicAction,
					output);
		}
		else if (aBasicAction instanceof BasicMacro)
		{
			if (aBasicAction instanceof BasicPostWriteActionMacro)
			{
				writeBasicPostWriteActionMacro(
						(BasicPostWriteActionMacro) aBasicAction, output);
			}
			else if (aBasicAction instanceof BasicPostactionMacro)
			{
				writeBasicPostactionMacro(
						(BasicPostactionMacro) aBasicAction, output);
			}
			else if (aBasicAction instanceof BasicPreActionMacro)
			{
				writeBasicPreActionMacro(
						(BasicPreActionMacro) aBasicAction, output);
			}
			else
			{
				writeBasicTextMacro((BasicMacro) aBasicAction, output);
			}
		}
		else
		{
			// Anything that is not a service, a condition macro or a macro is cast to BasicScript;
			// any other BasicAction type throws ClassCastException here.
			writeBasicScript((BasicScript) aBasicAction, output);
		}
	}

	/**
	 * Write the basic attributes of all action types
	 *
	 * @param action				 action to write
	 * @param outputStream			 file output stream in which above elements will be written
	 * @exception IOException	If an error occurs while saving
	 */
	protected void writeBasicActionAttributes(BasicAction action, OutputStreamWriter output) throws IOException
	{
		// Writes into a start tag that the caller has opened and will close with '>'; nothing here
		// may write child elements.
		writeAttribute("NAME", action.getName(), output);
		writeAttribute("META_OBJECT", action.getMetaObject(), output);
		writeAttribute("CATEGORY", action.getCategory(), output);

		// Exporting Documentation property :
		if (action.getDocumentation() != null && action.getDocumentation().length() > 0)
		{
			writeAttribute("DOCUMENTATION", "" + action.getDocumentation(), output);
		}
		// Exporting single evaluation property :
		if (action.getUseSingleEvaluation())
		{
			writeAttribute("SINGLE_EVAL", "" + action.getUseSingleEvaluation(), output);
		}
		// Exporting file template encoding :
		if (action instanceof BasicFileTemplate)
		{
			// FILE_ENCODING is written only for file templates that have a non-null encoding.
			if (((BasicFileTemplate) action).getFileEncoding() != null)
			{
				writeAttribute("FILE_ENCODING", "" + ((BasicFileTemplate) action)
						.getFileEncoding(), output);
			}
		}
	}


	/** Save basic condition macro in XML format
	 *
	 * @param action basic condition macro to save
	 * @param outputStream File output stream in which Condition Macro will be written
	 * @exception IOException If an error occurs while saving
	 */
	protected void writeBasicConditionMacro(BasicConditionMacro action, OutputStreamWriter output) throws IOException
	{
		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t<MACRO_CONDITION");

		// Attributes //////////////////////////////////////////////////////////
		writeBasicActionAttributes(action, output);
		output.write(">" + LF);

		// Parameters //////////////////////////////////////////////////////////
		writeCodeInClear(action, output);
		writeBasicParameters(action.getParameters(), output);

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t</MACRO_CONDITION>" + LF);
	}


	/** Save basic postaction macro in XML format
	 *
	 * @param action basic postaction macro to save
	 * @param outputStream File output stream in which Postaction Macro will be written
	 * @exception IOException If an error occurs while saving
	 */
	protected void writeBasicPostactionMacro(BasicPostactionMacro action, OutputStreamWriter output) throws IOException
	{
		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t<MACRO_POSTACTION");

		// Attributes //////////////////////////////////////////////////////////
		writeBasicActionAttributes(action, output);
		output.write(">" + LF);

		// Parameters //////////////////////////////////////////////////////////
		writeCodeInClear(action, output);
		writeBasicParameters(action.getParameters(), output);

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t</MACRO_POSTACTION>" + LF);
	}


	/** Save basic post-write action macro in XML format
	 *
	 * @param action basic post-write action macro to save
	 * @param outputStream File output stream in which Postaction Macro will be written
	 * @exception IOException If an error occurs while saving
	 */
	protected void writeBasicPostWriteActionMacro(BasicPostWriteActionMacro action,
			OutputStreamWriter output) throws IOException
	{
		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t<MACRO_POSTWRITEACTION");

		// Attributes //////////////////////////////////////////////////////////
		writeBasicActionAttributes(action, output);
		output.write(">" + LF);

		// Parameters //////////////////////////////////////////////////////////
		writeCodeInClear(action, output);
		writeBasicParameters(action.getParameters(), output);

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t</MACRO_POSTWRITEACTION>" + LF);
	}


	/** Save basic pre-action macro in XML format
	 *
	 * @param action pre-action macro to save
	 * @param outputStream File output stream in which Postaction Macro will be written
	 * @exception IOException If an error occurs while saving
	 */
	protected void writeBasicPreActionMacro(BasicPreActionMacro action, OutputStreamWriter output)
			throws IOException
	{
		output.write("\t<MACRO_PREACTION");
		writeBasicActionAttributes(action, output);
		output.write(">" + LF);
		writeCodeInClear(action, output);
		writeBasicParameters(action.getParameters(), output);
		output.write("\t</MACRO_PREACTION>" + LF);
	}


	/** Save basicPackage in XML format
	 *
	 * @param aBasicPackage Package to save
	 * @param metamodelName metamodel name for aBasicPackage
	 * @param outputStream File output stream in which basicPackage will be
	 * written
	 * @exception IOException If an error occurs while saving
	 */
	protected void writeBasicPackageAttributes(BasicPackage aBasicPackage, String metamodelName, OutputStreamWriter output)
			throws IOException
	{
		// Package's name :  //////////////////////////////////////////////////
		writeAttribute("NAME", aBasicPackage.getName(), output);

		// Metamodel's name : /////////////////////////////////////////////////
		writeAttribute("METAMODEL", metamodelName, output);

		// Superpackage (name) /////////////////////////////////////////////////
		if (aBasicPackage.getSuperPackageName() != null)
		{
			writeAttribute("SUPERPACKAGE", encode(aBasicPackage.getSuperPackageName()), output);
		}

		// Actions number //////////////////////////////////////////////////////
		writeAttributeLn("NUMBER", String.valueOf(aBasicPackage.getBasicActions().size()), output);

		// Package documentation ///////////////////////////////////////////////
		writeAttribute("DOCUMENTATION", aBasicPackage.getDocumentation(), output);
	}


	/** Save basicPackage in XML format
	 *
	 * @param aBasicPackage Package to save
	 * @param metamodelName metamodel name for aBasicPackage
	 * @param outputStream File output stream in which basicPackage will be
	 * written
	 * @exception IOException If an error occurs while saving
	 */
	protected void writeBasicPackage(BasicPackage aBasicPackage, String metamodelName, OutputStreamWriter output)
			throws IOException
	{
		output.write("<PACKAGE");
		// Attributes go inside the open start tag; the '>' is written only after all of them.
		writeBasicPackageAttributes(aBasicPackage, metamodelName, output);
		output.write(">" + LF);

		// Header ////////////////////////////////////////////////////////////
		writeHeader(WRITER_VERSION, output, "\t");

		// Write the basic scenarios of the package ///////////////////////////
		sortBasicScenarios(aBasicPackage);
		for (BasicScenario basicScenario : aBasicPackage.getBasicScenarios())
		{
			writeBasicScenario(basicScenario, output);
		}

		// Write the basic actions of the package ////////////////////////////
		sortBasicActions(aBasicPackage);
		for (BasicAction basicAction : aBasicPackage.getBasicActions())
		{
			writeBasicAction(basicAction, output);
		}

		// Element order is header, scenarios, actions, then the metamodel import cache last.
		writeMetamodelImportClauses(aBasicPackage, output);

		output.write("</PACKAGE>" + LF);
	}


	/** Objective : sorting methods (alphanumeric) over actions to output more structured content in files */

	private void sortBasicScenarios(BasicPackage aBasicPackage)
	{

		aBasicPackage.sortBasicScenarios(new Comparator<BasicScenario>()
		{

			@Override
			public int compare(BasicScenario s1, BasicScenario s2)
			{
				// Null scenarios and scenarios without an applicable type sort first. Ties are
				// broken by name only, so scenarios with the same type and name compare equal.
				if (s1 == null)
				{
					return -1;
				}
				if (s2 == null)
				{
					return 1;
				}
				if (s1.getApplicableType() == null)
				{
					return s2.getApplicableType() == null ? 0 : -1;
				}
				if (s2.getApplicableType() == null)
				{
					return 1;
				}
				// First discriminating over meta-object
				int compareMeta;
				compareMeta = s1.getApplicableType().compareTo(s2.getApplicableType());
				if (compareMeta != 0)
				{
					return compareMeta;
				}
				// Then discriminating over scenario name
				if (s1.getName() == null)
				{
					return s2.getName() == null ? 0 : -1;
				}
				if (s2.getName() == null)
				{
					return 1;
				}
				return s1.getName().compareTo(s2.getName());

				// To be totally deterministic, should also discriminate over parameters
			}
		});
	}


	private void sortBasicActions(BasicPackage aBasicPackage)
	{

		// The sort key is meta-object, then name, then parameter count. For example, two "foo"
		// actions on the same meta-object with 2 and 1 parameters are written as the 1-parameter
		// one first.
		aBasicPackage.sortBasicActions(new Comparator<BasicAction>()
		{

			@Override
			public int compare(BasicAction b1, BasicAction b2)
			{
				if (b1 == null)
				{
					return -1;
				}
				if (b2 == null)
				{
					return 1;
				}
				// First discriminating over meta-object
				if (b1.getMetaObject() == null)
				{
					return b2.getMetaObject() == null ? 0 : -1;
				}
				if (b2.getMetaObject() == null)
				{
					return 1;
				}
				int compareMeta;
				compareMeta = b1.getMetaObject().compareTo(b2.getMetaObject());
				if (compareMeta != 0)
				{
					return compareMeta;
				}
				// Then discriminating over basic action name
				if (b1.getName() == null)
				{
					return b2.getName() == null ? 0 : -1;
				}
				if (b2.getName() == null)
				{
					return 1;
				}
				int compareName = b1.getName().compareTo(b2.getName());
				if (compareName != 0)
				{
					return compareName;
				}
				// Then discriminating over parameters
				int c1 = b1.getParameters().length;
				int c2 = b2.getParameters().length;
				// Use the Integer generated comparator for this
				return Integer.valueOf(c1).compareTo(Integer.valueOf(c2));
			}
		});
	}


	/**
	 * Write basic properties
	 *
	 * @param basicProperties	   basic properties to write
	 * @param outputStream		   file output stream in which basic properties will be written
	 * @exception IOException	If an error occurs while saving
	 */
	protected void writeBasicProperties(Iterator basicProperties, OutputStreamWriter output) throws IOException
	{
		// The properties are copied into a new list before sorting, so the source collection is
		// never reordered. Each element must be a String for both the sort and the cast below.
		List sortedProperties = new ArrayList(IteratorUtils.toList(basicProperties));
		Collections.sort(sortedProperties);
		String currentBasicProperty;

		for (Iterator i = sortedProperties.iterator(); i.hasNext();)
		{
			currentBasicProperty = ((String) i.next());

			// Tag //////////////////////////////////////////////////////////////
			output.write("\t\t<PROPERTY");

			// Attributes ///////////////////////////////////////////////////////
			writeAttribute("NAME", currentBasicProperty, output);
			output.write("/>" + LF);
		}
	}


	/**
	 * Writes the basic parameters of one action
	 *
	 * @param parameters		   parameters to write
	 * @param outputStream		   file output stream in which parameters will be
	 * written
	 * @exception IOException	If an error occurs while saving
	 */
	protected void writeBasicParameters(ManageableAction.Parameter[] parameters, OutputStreamWriter output)
			throws IOException
	{
		ManageableAction.Parameter parameter;

		// Parameters are written in array order, unsorted. Each parameter needs a non-null type.
		for (int i = 0; i < parameters.length; i++)
		{
			parameter = parameters[i];
			// Tag //////////////////////////////////////////////////////////////
			output.write("\t\t<PARAMETER");

			// Attributes ///////////////////////////////////////////////////////
			writeAttribute("NAME", parameter.getName(), output);
			writeAttribute("TYPE_KIND", parameter.getType().getKind(), output);
			writeAttribute("TYPE_NAME", parameter.getType().getTypeName(), output);
			output.write("/>" + LF);
		}
	}


	protected void writeBasicScript(BasicScript action, OutputStreamWriter output) throws IOException
	{
		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t<SCRIPT");

		// Attributes ////////////////////////////////////////////////////////
		writeBasicActionAttributes(action, output);
		if (action.getVisibilityKind() != null)
		{
			String visibility = action.getVisibilityKind().toString();
			writeAttribute("VISIBILITY", visibility, output);
		}

		// The iterator is taken here but only consumed after the text and parameters are written.
		Iterator basicProperties = action.getBasicProperties().iterator();

		output.write(">" + LF);

		// Parameters //////////////////////////////////////////////////////
		writeCodeInClear(action, output);
		writeBasicParameters(action.getParameters(), output);

		// Properties ////////////////////////////////////////////////////////
		writeBasicProperties(basicProperties, output);

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t</SCRIPT>" + LF);
	}


	// Writes the action text as a CDATA section
	private void writeCodeInClear(BasicAction action, OutputStreamWriter output) throws IOException
	{
		// A line break is added after <![CDATA[ and before ]]>, so the CDATA content is the action
		// text with an extra line break on each side. For example, "x" becomes "\nx\n".
		String s = "\t\t<TEXT>"+"<![CDATA["+"\n"+encodeCData(action.getText())+"\n"+"]]>"+"</TEXT>"+LF;
		output.write(s);
	}


	// Writes the action text as an encoded TEXT attribute
	private void writeEncodedCode(BasicAction action, OutputStreamWriter output) throws IOException
	{
		writeAttribute("TEXT", action.getText(), output);
	}


	/**
	 * Writes one service macro group
	 *
	 * @param action			   service macro group
	 * @param outputStream		   file output stream in which action will be written
	 * @exception IOException	If an error occurs while saving
	 */
	protected void writeBasicServiceMacro(BasicService action, OutputStreamWriter output)
			throws IOException
	{
		Iterator basicProperties;

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t<SERVICE_MACRO");

		// Attributes ////////////////////////////////////////////////////////
		writeBasicActionAttributes(action, output);
		// RETURN_TYPE holds the return meta-object from getReturnMeta(). Text macros instead write
		// their return type as a kind and a name.
		writeAttribute("RETURN_TYPE", action.getReturnMeta(), output);

		basicProperties = action.getBasicProperties().iterator();

		output.write(">" + LF);

		// Parameters //////////////////////////////////////////////////////
		writeCodeInClear(action, output);
		writeBasicParameters(action.getParameters(), output);

		// Properties //////////////////////////////////////////////////////
		writeBasicProperties(basicProperties, output);

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t</SERVICE_MACRO>" + LF);
	}


	/**
	 * Writes a text macro with its return type kind and name.
	 * Those elements are specific XML elements.
	 *
	 * @param action			   action to write
	 * @param outputStream		   file output stream in which action will be written
	 * @exception IOException	If an error occurs while saving
	 */
	protected void writeBasicTextMacro(BasicMacro action, OutputStreamWriter output) throws IOException
	{
		Iterator basicProperties;

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t<TEXT_MACRO");

		// Attributes ////////////////////////////////////////////////////////
		writeBasicActionAttributes(action, output);
		// The return type is split into kind and name, matching the TYPE_KIND and TYPE_NAME
		// attributes used for parameters.
		writeAttribute("RETURN_TYPE_KIND", action.getReturnType().getKind(), output);
		writeAttribute("RETURN_TYPE_NAME", action.getReturnType().getTypeName(), output);

		output.write(">" + LF);

		// Text ///////////////////////////////////////////////////////////
		writeCodeInClear(action, output);

		basicProperties = action.getBasicProperties().iterator();

		// Parameters //////////////////////////////////////////////////////
		writeBasicParameters(action.getParameters(), output);

		// Properties //////////////////////////////////////////////////////
		writeBasicProperties(basicProperties, output);

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t</TEXT_MACRO>" + LF);
	}


	/**
	 * Save a scenario in XML format
	 *
	 * @param basicScenario		   scenario to write
	 * @param outputStream		   file output stream in which the scenario
	 *							   will be written
	 * @throws IOException	If an error occurs while saving
	 */
	protected void writeBasicScenario(BasicScenario basicScenario, OutputStreamWriter output)
			throws IOException
	{
		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t<SCENARIO");

		// Attributes ////////////////////////////////////////////////////////
		writeAttribute("NAME", basicScenario.getName(), output);
		// Visibility must be non-null here, whereas VISIBILITY is optional for scripts.
		writeAttribute("VISIBILITY", basicScenario.getVisibility().toString(), output);
		writeAttribute("META_OBJECT", basicScenario.getApplicableType(), output);
		writeAttribute("CATEGORY", basicScenario.getCategory(), output);
		writeAttribute("DOCUMENTATION", basicScenario.getDocumentation(), output);

		output.write(">" + LF);

		// ServiceCall /////////////////////////////////////////////////////
		try
		{
			// A scenario without a service reference throws NullPointerException here and gets no
			// SERVICE_CALL element. Any NullPointerException in this block has the same effect.
			String serviceName = basicScenario.getServiceRef().getName();
			String servicePkg = basicScenario.getServiceRef().getPkg();
			String serviceMeta = basicScenario.getServiceRef().getMetaobject();
			String metaObjectAtt = "META_OBJECT";
			output.write("\t\t<SERVICE_CALL NAME=\"" + serviceName + "\" PACKAGE=\"" + servicePkg + "\" " + metaObjectAtt + "=\"" + serviceMeta + "\"/>" + LF);
		}
		catch (NullPointerException e)
		{
			// nothing to write
		}


		// Properties /////////////////////////////////////////////////
		if (basicScenario.getPreCondition() != null)
		{
			// Only the presence of a precondition, pre-action or post-action is recorded, as a
			// flag property; their content is not written.
			output.write("\t\t<PROPERTY NAME=\"Precondition\"/>\n");
		}
		if (basicScenario.getPreAction() != null)
		{
			output.write("\t\t<PROPERTY NAME=\"PreAction\"/>\n");
		}
		if (basicScenario.getPostAction() != null)
		{
			output.write("\t\t<PROPERTY NAME=\"Postaction\"/>\n");
		}

		// Generation Steps //////////////////////////////////////////////
		writeBasicGenerationSteps(basicScenario.getGenerationSteps(), output);

		// Tag /////////////////////////////////////////////////////////////////
		output.write("\t</SCENARIO>" + LF);
	}


	/**
	 * Write generation steps
	 *
	 * @param generationSteps		 the generation steps
	 * @param outputStream		 file output stream in which generation steps will be written
	 * @exception IOException	If an error occurs while saving
	 */
	protected void writeBasicGenerationSteps(List<BasicGenerationStep> generationSteps, OutputStreamWriter output)
			throws IOException
	{
		String metaObjectAtt = "META_OBJECT";
		for (BasicGenerationStep generationStep : generationSteps)
		{
			// Tag //////////////////////////////////////////////////////////////
			output.write("\t\t<GENERATION_STEP");

			// Attributes ///////////////////////////////////////////////////////
			if (generationStep.getType().equals("FileTemplate"))
			{
				writeAttribute("TYPE", generationStep.getType(), output);
				writeAttribute("PACKAGE", generationStep.getPackage(), output);
				writeAttribute(metaObjectAtt, generationStep.getMetaObject(), output);
				writeAttribute("CATEGORY", generationStep.getCategory(), output);
				writeAttribute("NAME", generationStep.getName(), output);
				writeAttribute("PARAM_COUNT", generationStep.getParametersCount(), output);
			}
			else if (generationStep.getType().equals("Scenario"))
			{
				writeAttribute("TYPE", generationStep.getType(), output);
				writeAttribute("PACKAGE", generationStep.getPackage(), output);
				writeAttribute(metaObjectAtt, generationStep.getMetaObject(), output);
				writeAttribute("NAME", generationStep.getName(), output);
			}

			output.write("/>" + LF);
		}
	}


	/** Save a context variable
	 *
	 * @param entry	 Context variable to save
	 * @param output	 output stream in which the context variable will be written
	 * @exception IOException	If an error occurs while saving
	 */
	protected void writeContext(Map.Entry entry, OutputStreamWriter output) throws IOException
	{
		// The key must be a String and the value non-null.
		String key = (String) entry.getKey();
		Object value = entry.getValue();

		// Tag ///////////////////////////////////////////////////////////////
		output.write("\t\t\t<CONTEXT_VARIABLE");

		// Attributes ////////////////////////////////////////////////////////
		writeAttribute("KEY", key, output);
		// Values that are not String, Integer or Boolean are written with their toString() text
		// and no TYPE attribute.
		writeAttribute("VALUE", value.toString(), output);
		if (value instanceof String)
		{
			writeAttribute("TYPE", "String", output);
		}
		else if (value instanceof Integer)
		{
			writeAttribute("TYPE", "Integer", output);
		}
		else if (value instanceof Boolean)
		{
			writeAttribute("TYPE", "Boolean", output);
		}
		output.write("/>" + LF);
	}


	protected void writeMetamodelImportClauses(BasicPackage aBasicPackage, OutputStreamWriter output)
			throws IOException
	{
		output.write("\t<");
		// Tag names come from PackageReader's element types, so the writer and the reader use the
		// same names.
		output.write(PackageReader.ElementType.MetamodelImportsCache.Tag);
		output.write(">" + LF);
		// Import clauses are all written before container qualified names, inside a single cache
		// element.
		for (Map.Entry<String, Set<String>> entry : aBasicPackage.getCacheMetamodelImports().entrySet())
		{
			writeMetamodelImportClause(entry.getKey(), entry.getValue(), output);
		}
		for (Map.Entry<String, Set<String>> entry : aBasicPackage.getCacheMetamodelQNames().entrySet())
		{
			writeMetamodelContainerQName(entry.getKey(), entry.getValue(), output);
		}
		output.write("\t</");
		output.write(PackageReader.ElementType.MetamodelImportsCache.Tag);
		output.write(">" + LF);
	}


	protected void writeMetamodelImportClause(String importClause, Set<String> relatedMetaobjects, OutputStreamWriter output)
			throws IOException
	{
		output.write("\t\t<");
		output.write(PackageReader.ElementType.MetamodelImport.Tag);
		output.write(" CLAUSE=\"");
		output.write(importClause);
		output.write("\" RELATED_METAS=\"");
		Iterator<String> it = relatedMetaobjects.iterator();
		// RELATED_METAS joins the set with commas in its iteration order. For example, {"A","B"}
		// gives "A,B", and an empty set gives an empty attribute.
		if (it.hasNext())
		{
			output.write(it.next());
			while (it.hasNext())
			{
				output.write(",");
				output.write(it.next());
			}
		}
		output.write("\"/>" + LF);
	}


	protected void writeMetamodelContainerQName(String containerQName, Set<String> relatedMetaobjects, OutputStreamWriter output)
			throws IOException
	{
		output.write("\t\t<");
		output.write(PackageReader.ElementType.MetamodelCQName.Tag);
		output.write(" CQNAME=\"");
		output.write(containerQName);
		output.write("\" RELATED_METAS=\"");
		Iterator<String> it = relatedMetaobjects.iterator();
		// Uses the same comma-joined format as the import clauses.
		if (it.hasNext())
		{
			output.write(it.next());
			while (it.hasNext())
			{
				output.write(",");
				output.write(it.next());
			}
		}
		output.write("\"/>" + LF);
	}
}
