/*
 * Records one template execution in a trace and maps its generated text back to the template
 * source. The template's result is stored as the body, and fireParentResult later locates that
 * body inside the enclosing output so that offsets become absolute. parseSource and
 * getFirstScriptElement cut the template source into a linked chain of script elements. While
 * doing so they register the substeps whose text appears directly in this body. The selection
 * lookups walk that chain to find the step that produced a given span of output.
 */
package scriptor.generic.trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.trace.util.ScriptElementIterator;
import scriptor.generic.trace.util.TraceHelper;

public abstract class ScriptStep extends TraceActionStep implements Iterable<IScriptElement>
{
	/**
	 * Holds this step's own text until fireParentResult runs. After that it holds the whole parent
	 * output, and fOffset and fLength mark this step's part of it.
	 */
	private String fBody = "";

	private String fPostActionResult;

	private int fOffset = -1;

	private int fLength = -1;

	private ScriptElement fFirstScriptElement;

	private IScriptSourceParserContext fParserContext;

	private MacroConditionStep fPrecondition;

	private List<TraceStep> fOrderedTopLevelSubSteps = new ArrayList<TraceStep>();

	ScriptStep(final EObject object, final Template action, final Collection<?> parameters)
	{
		super(object, action, parameters);
	}

	/**
	 * Returns fBody unchanged while no offset is known. Otherwise it cuts this step's slice out of
	 * the parent output it now holds.
	 */
	public String getBody()
	{
		String body;
		if(fOffset < 0)
		{
			body = fBody;
		}
		else
		{
			body = fBody.substring(fOffset, fOffset + fLength);
		}
		return body;
	}

	public String getPostActionResult()
	{
		return fPostActionResult;
	}

	@Override
	public int getOffset()
	{
		return fOffset;
	}

	@Override
	void addSubstep(TraceStep step)
	{
		super.addSubstep(step);
		// Only the first MacroConditionStep added to a template that declares a precondition
		// becomes the precondition; later ones are only kept as ordinary substeps.
		if(!hasPrecondition() && step instanceof MacroConditionStep && ((Template) getAction()).hasPreCondition())
		{
			fPrecondition = (MacroConditionStep) step;
		}
	}

	public MacroConditionStep getPrecondition()
	{
		return fPrecondition;
	}

	public boolean hasPrecondition()
	{
		return fPrecondition != null ? true : false;
	}

	public boolean hasFailedPrecondition()
	{
		return hasPrecondition() && getPrecondition().hasFailed() ? true : false;
	}

	@Override
	void addUsedActions(Set actions)
	{
		super.addUsedActions(actions);
		if(getPrecondition() != null)
			getPrecondition().addUsedActions(actions);
	}

	@Override
	protected void setResult(Object result)
	{
		// String.valueOf turns a null result into the text "null", so the body is never null.
		fBody = String.valueOf(result);
	}

	protected void setPostActionResult(Object postActionResult)
	{
		this.fPostActionResult = String.valueOf(postActionResult);
	}

	@Override
	protected void fireTopLevelAction()
	{
		// An empty body is neither interned nor announced.
		if(getBody().length() > 0)
		{
			fBody = fBody.intern();
			fireTopLevelAction(fBody);
		}
	}

	@Override
	protected int fireParentResult(String result, int offset)
	{
		if(getBody().length() > 0)
		{
			// The search starts at the caller's offset so that repeated identical texts are
			// matched in order. For example, with result "ab-XY-XY", body "XY" and offset 5, the
			// match is at 6; with offset 7 nothing is found forward and the fallback search from 0
			// gives 3.
			int index = result.indexOf(fBody, offset);

			if(index < 0)
			{
				index = result.indexOf(fBody, 0);
			}

			if(index >= 0)
			{
				fOffset = index;
				fLength = fBody.length();
				// From here fBody is the full parent output, so getBody must use the offset and
				// length recorded just above.
				fBody = result;

				int previousOffSet = fOffset;
				final Iterator<TraceStep> i = getSubsteps().iterator();
				while(i.hasNext())
				{
					final TraceStep step = i.next();
					if(step instanceof TraceActionStepContainer)
					{
						final TraceActionStepContainer s = (TraceActionStepContainer) step;
						// Substeps that appear directly in this body continue the search where the
						// previous one ended. Any other container resets the cursor to this step's
						// start.
						previousOffSet = isSubstepImmediatelyUsed(s) ? s.fireParentResult(result, previousOffSet) : fOffset;
					}
				}
				// Returns the end of this step's text, which becomes the next search offset for
				// the caller; when the body is empty or not found, the incoming offset is returned
				// unchanged.
				return fOffset + fLength;
			}
		}
		return offset;
	}

	@Override
	protected boolean isSubstepImmediatelyUsed(TraceStep subStep)
	{
		// Called for its side effect: parsing the source fills fOrderedTopLevelSubSteps through
		// addTopLevelSubstep, and the membership test below depends on that.
		getFirstScriptElement();
		return fOrderedTopLevelSubSteps.contains(subStep);
	}

	protected Template getTemplate()
	{
		return (Template) getAction();
	}

	public String getResultAsString()
	{
		return getPostActionResult() != null ? getPostActionResult() : getBody();
	}

	/**
	 * Depth-first search that enters PathStep children. The one-element arrays carry the match
	 * counter, the done flag and the result through the recursion. A match whose counter differs
	 * from occurrence is discarded and the counter advances, so with occurrence 2 the first match
	 * is dropped and the second is kept.
	 */
	private static void findStepBySignature(List<TraceStep> trace, ManageableAction.Signature signature, int occurrence, int counter[], boolean found[], TraceStep stepFound[])
	{
		TraceStep s;
		for(Iterator<TraceStep> i = trace.iterator(); i.hasNext();)
		{
			if(stepFound[0] != null)
			{
				break;
			}
			s = i.next();
			if(s instanceof TraceActionStep)
			{
				TraceActionStep as = (TraceActionStep) s;
				if(actionMatch(as.getAction(), signature))
				{
					stepFound[0] = as;
				}
			}
			else if(s instanceof PathStep)
			{
				PathStep ps = (PathStep)s;
				final List<TraceStep> subSteps = ps.getSubsteps();
				if(!subSteps.isEmpty())
					findStepBySignature(subSteps, signature, occurrence, counter, found, stepFound);
			}
			if(stepFound[0] != null && !found[0])
			{
				if(counter[0] == occurrence)
				{
					found[0] = true;
				}
				else
				{
					stepFound[0] = null;
					counter[0]++;
				}
			}
		}
	}

	public TraceStep findStepBySignature(ManageableAction.Signature signature, int occurrence)
	{
		TraceStep[] stepReturned = new TraceStep[1];

		if(signature != null)
		{
			// The counter starts at 1, so occurrence is 1-based; a null signature gives null.
			int counter[] = {1};
			boolean found[] = new boolean[1];
			findStepBySignature(getSubsteps(), signature, occurrence, counter, found, stepReturned);
		}
		return stepReturned[0];
	}

	private static boolean actionMatch(MOFAction compared, ManageableAction.Signature signature)
	{
		boolean ok = false;

		if(compared != null && signature != null)
		{
			// A property action matches when its owner's property of the signature's name is this
			// same action; if not, the full signatures are compared.
			if(compared.isProperty())
			{
				MOFAction p = ((MOFAction)compared.getOwner()).getProperty(signature.getName());

				ok = p != null && p.equals(compared);
			}

			if(!ok)
			{
				ok = signature.equals(compared.getSignature());
			}
		}

		return ok;
	}

	public ScriptElement parseSource()
	{
		return parseSource(null);
	}

	public ScriptElement parseSource(IScriptSourceParserContext context)
	{
		// Carriage returns are removed, so origin indexes refer to the source without them.
		String source = getAction().getSource().replace("\r", "");
		String[] markers = getTemplate().iterateOnMarkers(0);
		String open = markers[0];
		String close = markers[1];

		return new ScriptStepSourceParser(open, close, source, this, context).parse();
	}

	private IScriptSourceParserContext getParserContext()
	{
		IScriptSourceParserContext context = fParserContext;
		if(context == null)
		{
			ScriptStep ancestor = TraceHelper.findLastAncestorOfType(ScriptStep.class, this);
			if(ancestor != null && ancestor != this)
			{
				context = ancestor.fParserContext;
			}
		}

		if(context == null)
		{
			context = new ScriptSourceParserContext(this, getBody());
			fParserContext = context;
		}
		return context;
	}

	/**
	 * The chain is parsed once and cached, with a fresh parser context each time it is built.
	 */
	public ScriptElement getFirstScriptElement()
	{
		if(fFirstScriptElement == null)
		{
			fFirstScriptElement = parseSource(null);
		}
		return fFirstScriptElement;
	}

	private IScriptElement getScriptElementContainingSelectedText(String selectedText, int start, int end)
	{
		ScriptElement element = getFirstScriptElement();
		int offset = fOffset < 0 ? 0 : fOffset;
		// Advances to the first element that contains the text and whose generated range, shifted
		// by this step's offset (0 if unset), covers start to end.
		while(element != null && (!element.contains(selectedText) || (element.contains(selectedText) &&
				(start < element.getGeneratedStartIndex() + offset || end > element.getGeneratedEndIndex() + offset))))
		{
			element = element.getNextElement();
		}
		return element;
	}

	public IScriptElement getScriptElementWithOriginIndexes(int start, int end)
	{
		ScriptElement element = getFirstScriptElement();
		// Stops at the first element that starts exactly at start and does not end before end.
		while(element != null && (start != element.getOriginStartIndex() || end > element.getOriginEndIndex()))
		{
			element = element.getNextElement();
		}
		return element;
	}

	public TraceStep basicGetStepContainingSelectedText(int start, int end, String selectedText)
	{
		TraceStep result = null;
		IScriptElement element = getScriptElementContainingSelectedText(selectedText, start, end);
		// When no element covers the selection, this step answers only if the range falls inside
		// its own result.
		if(element == null)
		{
			if(Math.max(fOffset, 0) <= start && Math.max(fOffset, 0) + getResultAsString().length() >= end)
			{
				result = this;
			}
		}
		else
		{
			if(element.getStep() != null)
			{
				TraceStep step = element.getStep();
				// Prefers the deepest searchable substep of the element's step, then a previous
				// step holding the text, then the element's step itself.
				Iterator<TraceStep> i = step.getSubsteps().iterator();
				while(i.hasNext() && result == null)
				{
					TraceStep subStep = i.next();
					if(subStep instanceof SearchableTraceItem)
					{
						result = ((SearchableTraceItem)subStep).getStepContainingSelectedText(start, end, selectedText);
					}
				}
				if(result == null && step instanceof SearchableTraceItem)
				{
					result = ((SearchableTraceItem)step).getPreviousStepContainingSelectedText(selectedText);
				}
				if(result == null)
				{
					result = step;
				}
			}
			else
			{
				result = getPreviousStepContainingSelectedText(selectedText);
				if(result == null)
				{
					result = this;
				}
			}
		}
		return result;
	}

	public TraceStep getStepContainingSelectedText(int start, int end, String selectedText)
	{
		TraceStep result = null;
		// Returns null unless the text appears in this step's result.
		if(getResultAsString().contains(selectedText))
		{
			result = basicGetStepContainingSelectedText(start, end, selectedText);
		}
		return result;
	}

	public String getBodyForParameter(ManageableAction.Parameter calledElement)
	{
		String result = null;
		List<ParameterMap> parameters = new ArrayList<ParameterMap>();
		// The bound object is offered under the name "current", ahead of the declared parameters,
		// which are paired with the actual values by position.
		parameters.add(new ParameterMap(new ManageableAction.Parameter("current", TypeKind.ObjectType.OBJECT), getObject()));
		int index = 0;

		for(Iterator<?> i = getParameters().iterator(); i.hasNext();)
		{
			ParameterMap parameter = new ParameterMap(getAction().getParameters()[index], i.next());
			parameters.add(parameter);
			index++;
		}
		for(ParameterMap parameterMap : parameters)
		{
			String nameOfEveryOne = parameterMap.getParameter().getName();
			String nameOfActionCalled = calledElement.getName();
			// Every match overwrites the result, so the last entry with the requested name wins;
			// null means no name matched.
			if(nameOfEveryOne.equals(nameOfActionCalled))
			{
				result = parameterMap.getValue().toString();
			}
		}
		return result;
	}

	public void addTopLevelSubstep(TraceStep traceStep) {
		this.fOrderedTopLevelSubSteps.add(traceStep);
	}
	
	public Iterator<IScriptElement> iterator()
	{
		return new ScriptElementIterator(getFirstScriptElement());
	}
}
