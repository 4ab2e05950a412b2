/*
 * Splits a template's source into a linked chain of script elements: static text between markers,
 * and dynamic elements for each marked parameter or call. The cursors fEnd in the source and
 * fGeneratedEnd in the generated output advance together. Each element therefore gets both its
 * origin range and its generated range, and the generated range grows by the length of the
 * matching trace step's result. Calls are matched to the step's trace substeps by signature and
 * occurrence count, kept in the shared context. Matched steps are registered with the step as
 * top-level substeps.
 */
package scriptor.generic.trace;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.util.Collection;
import java.util.Iterator;

import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.template.TemplateActionCall;
import scriptor.generic.kernel.template.TemplateElement;
import scriptor.generic.kernel.template.TemplateParameter;
import scriptor.generic.trace.util.TraceHelper;
import scriptor.generic.trace.util.TraceVisitor;

public class ScriptStepSourceParser
{
	private final String fBeginMarker;
	private final String fEndMarker;
	private final String fSource;
	private final ScriptStep fStep;
	private final IScriptSourceParserContext fContext;
	private int fEnd;
	private int fGeneratedEnd;
	private ScriptElement fFirst;
	private ScriptElement fLast;

	public ScriptStepSourceParser(String beginMarker, String endMarker, String source, ScriptStep step, IScriptSourceParserContext context)
	{
		fBeginMarker = beginMarker;
		fEndMarker = endMarker;
		fGeneratedEnd = fEnd = 0;
		fSource = source;
		fStep = step;
		if(context == null)
		{
			// Without a supplied context, occurrence counting starts fresh for this parse.
			context = new ScriptSourceParserContext(step, source);
		}
		fContext = context;
	}

	protected void updateFirst(ScriptElement element)
	{
		if(fFirst == null)
		{
			fFirst = element;
		}
	}

	/**
	 * The added element may itself be a chain, so fLast moves to its last element and the
	 * generated cursor to that element's end.
	 */
	protected void updateLast(ScriptElement element)
	{
		if(fLast != null)
		{
			TraceHelper.concat(fLast, element);
		}
		fLast = element.getLastElement();
		fGeneratedEnd = fLast.getGeneratedEndIndex();
	}

	/**
	 * Each pass consumes at least one element or the rest of the source, so the loop ends when
	 * fEnd reaches the source length; returns null for an empty source.
	 */
	public ScriptElement parse()
	{
		for(; fEnd < fSource.length();)
		{
			findNextElement();
		}
		StringBuilder text = new StringBuilder();
		for(ScriptElement elt = fFirst; elt != null; elt = elt.getNextElement())
		{
			text.append(elt.getContent());
		}
		return fFirst;
	}

	private IScriptElement findNextElement()
	{
		IScriptElement element = null;
		// For example, with source "a<%x%>b" and open marker "<%", the first pass reads static "a"
		// (0 to 1) and the next pass starts a dynamic element at 1.
		final int markerIndex = fSource.indexOf(fBeginMarker, fEnd);
		if(markerIndex < 0)
		{
			if(fEnd < fSource.length())
				element = readStaticElement(fEnd, fSource.length());
		}
		else if(fEnd == markerIndex)
		{
			element = readDynamicElement();
		}
		else
		{
			element = readStaticElement(fEnd, markerIndex);
		}
		return element;
	}

	private IScriptElement readDynamicElement()
	{
		IScriptElement element = null;
		// The close marker is searched only after the open marker. If none is found the rest of
		// the source becomes static text, which also ends parsing.
		int callEndIndex = fSource.indexOf(fEndMarker, fEnd + fBeginMarker.length());
		if(callEndIndex > fEnd)
		{
			final String callName = fSource.substring(fEnd + fBeginMarker.length(), callEndIndex);
			try
			{
				TemplateElement ast = TemplateParser.parse(fStep.getTemplate(), callName);
				// Only parameters and action calls yield elements; other node kinds and parse
				// failures add nothing, yet fEnd still moves past the close marker.
				if(ast instanceof TemplateParameter)
				{
					TemplateParameter parameterCall = (TemplateParameter) ast;
					element = readParameterElement(parameterCall, callEndIndex);
				}
				else if(ast instanceof TemplateActionCall)
				{
					TemplateActionCall templateActionCall = (TemplateActionCall) ast;
					IScriptElement calledElement = readCalledElement(templateActionCall, callEndIndex);
					element = calledElement;
				}
			}
			catch(ParseException ex)
			{
				DebugUtils.debug(MiaGenerationPlugin.getDefault(), ex.getMessage());
			}
			fEnd = callEndIndex + fEndMarker.length();
		}
		else
		{
			readStaticElement(fEnd, fSource.length());
		}
		return element;
	}

	public String getGeneratedBody()
	{
		return fStep.getBody();
	}

	private IScriptElement readCalledElement(TemplateActionCall ast, int callEndIndex)
	{
		ScriptElement element = null;
		// A single call maps to its own trace step; a chained call is handled as a path.
		if(ast.getNextCall() == null)
		{
			ManageableAction.Signature signature = findSignature(ast, true);

			if(signature != null)
			{
				// findSignature has already counted this call, so the occurrence read here
				// includes it.
				int occurrence = getContext().getOccurrence(signature);
				final TraceStep trace2elements = fStep.findStepBySignature(signature, occurrence);
				if(trace2elements != null)
				{
					element = createDynamicElement(trace2elements, callEndIndex, signature);
					updateFirst(element);
					updateLast(element);
					fStep.addTopLevelSubstep(trace2elements);
				}
			}
		}
		else
		{
			element = readPathElement(ast, callEndIndex);
		}
		return element;
	}

	private ScriptElement readPathElement(TemplateActionCall ast, int callEndIndex)
	{
		ScriptElement element = null;
		ManageableAction.Signature signature = findSignature(ast, true);

		if(signature != null)
		{
			int occurrence = getContext().getOccurrence(signature);
			final TraceStep trace2elements = fStep.findStepBySignature(signature, occurrence);
			// The element covers the whole enclosing path step, and its content is that step's
			// result.
			final PathStep pathStep = trace2elements == null ? null : TraceHelper.findLastAncestorOfType(PathStep.class, trace2elements);
			if(pathStep != null)
			{
				String content = pathStep.getResultAsString();
				element = new ScriptCalledElement(fEnd, callEndIndex + fEndMarker.length(), fGeneratedEnd, fGeneratedEnd + content.length(), signature.getName(), content, null, null,
						pathStep);
				updateFirst(element);
				updateLast(element);
				pathStep.accept(new TraceVisitor() {
					@Override
					public boolean visitStep(TraceStep visitedStep)
					{
						if(visitedStep.isLeaf())
						{
							// Registers the path step as top-level once for each leaf visited.
							// isSubstepImmediatelyUsed only tests membership, so repeats don't
							// change its answer.
							getStep().addTopLevelSubstep(pathStep);							
						}
						return true;
					}					
				});				
			}
		}
		return element;
	}

	/**
	 * True only when content occurs in the generated body exactly at index; for body "hello" and
	 * content "ll", index 2 gives true and index 1 gives false.
	 */
	protected boolean inGeneratedBody(String content, int index)
	{
		boolean in = false;

		String source = getGeneratedBody();
		if(!Strings.isEmpty(source) && !Strings.isEmpty(content))
		{
			in = index > -1 && index < source.length() && source.indexOf(content, index) == index;
		}
		return in;
	}

	protected ScriptCalledElement createDynamicElement(final TraceStep step, final int callEndIndex, final ManageableAction.Signature signature)
	{
		String content = step.getResultAsString();
		// A null step result counts as empty text, so the element gets a zero-length generated
		// range.
		if(content == null)
		{
			content = "";
		}
		return new ScriptCalledElement(fEnd, callEndIndex + fEndMarker.length(), fGeneratedEnd, fGeneratedEnd + content.length(), signature.getName(), content, null, null, step);
	}

	private ScriptCalledElement readParameterElement(TemplateParameter ast, int callEndIndex)
	{
		ScriptCalledElement element = null;
		// An unknown parameter name yields no element, and nothing is appended to the chain.
		ManageableAction.Parameter parameter = fStep.getTemplate().findParameter(ast.getName());
		if(parameter != null)
		{
			String body = fStep.getBodyForParameter(parameter);
			if(body == null)
			{
				body = "";
			}

			element = new ScriptCalledElement(fEnd, callEndIndex + fEndMarker.length(), fGeneratedEnd, fGeneratedEnd + body.length(), "args." + parameter.getName(), body, null, null,
					fStep);
		}

		if(element != null)
		{
			updateFirst(element);
			updateLast(element);
		}

		return element;
	}

	private IScriptElement readStaticElement(int begin, int end)
	{
		final String content = fSource.substring(begin, end);
		// Static text is copied unchanged, so its origin and generated lengths are equal.
		final StaticElement element = new StaticElement(begin, end, fGeneratedEnd, fGeneratedEnd + content.length(), content, null, null, fStep);
		fEnd = end;
		updateFirst(element);
		updateLast(element);
		return element;
	}

	/**
	 * When call is true, every call in the chain and its call arguments are counted before lookup.
	 * The returned signature is the first one of the last call in the chain, or null if it has
	 * none.
	 */
	private ManageableAction.Signature findSignature(TemplateActionCall element, boolean call)
	{
		if(call)
		{
			updateOccurrences(element);
		}
		ManageableAction.Signature signature = null;

		TemplateActionCall next = element;
		while(next.getNextCall() != null)
		{
			next = next.getNextCall();
			if(call)
			{
				updateOccurrences(next);
			}
		}
		Collection<?> signatures = next.getCallSignatures();
		if(!signatures.isEmpty())
		{
			signature = (ManageableAction.Signature) signatures.iterator().next();
		}

		return signature;
	}

	private void updateOccurrences(TemplateActionCall element)
	{
		Collection<?> signatures = element.getCallSignatures();
		for(Iterator<?> i = signatures.iterator(); i.hasNext();)
		{
			Object signature = i.next();
			getContext().updateOccurrence(signature);
			// Only the first signature of the call is counted.
			break;
		}

		for(Object parameter : element.getParameters())
		{
			if(parameter instanceof TemplateActionCall)
			{
				getContext().updateOccurrence(((TemplateActionCall) parameter).getCallSignature());
			}
		}
	}

	protected ScriptStep getStep()
	{
		return fStep;
	}

	protected int getGenerationEnd()
	{
		return fGeneratedEnd;
	}

	public IScriptSourceParserContext getContext()
	{
		return fContext;
	}
}
