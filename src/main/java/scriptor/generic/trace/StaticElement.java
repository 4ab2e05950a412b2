/*
 * Script element for literal template text between markers; its generated text is the source text
 * unchanged.
 */
package scriptor.generic.trace;

public class StaticElement extends ScriptElement
{
	/**
	 * Kind tag returned by getKind for every static element.
	 */
	public static String KIND = "StaticElement";

	public StaticElement(int originStartIndex, int originEndIndex, int generatedStartIndex, int generatedEndIndex, String content, ScriptCalledElement nextCalledElement,
			ScriptCalledElement previousCalledElement, TraceActionStep step)
	{
		super(originStartIndex, originEndIndex, generatedStartIndex, generatedEndIndex, content, step);
		setNextElement(nextCalledElement);
		setPreviousElement(previousCalledElement);
	}

	public String getKind()
	{
		return KIND;
	}
}
