/*
 * A script element for content produced by a named call. It is created already linked between the
 * given neighbours, and when no content was stored it shows its trace step's result text instead.
 */
package scriptor.generic.trace;

/**
 * An elements of type 'Called Element'
 * <p>
 *
 */
public class ScriptCalledElement extends ScriptElement {

	public static String KIND = "DynamicElement";

	private String name;

	public ScriptCalledElement(int originStartIndex,
			int originEndIndex,
			int generatedStartIndex,
			int generatedEndIndex,
			String name,
			String content,
			ScriptElement nextScriptElement,
			ScriptElement previousScriptElement,
			TraceStep step) {
		super(originStartIndex, originEndIndex, generatedStartIndex, generatedEndIndex, content, step);
		this.name=name;
		// The setters also point the neighbours back at this element and detach whatever those
		// neighbours were linked to before.
		this.setNextElement(nextScriptElement);
		this.setPreviousElement(previousScriptElement);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getKind() {
		return KIND;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getKind()))
			.append(" - ")
			.append(getName())
			.append(" :\n")
			.append(
					this.getContent()
				).toString();
	}

	@Override
	public String getContent() {
		String result=super.getContent();
		// Stored content takes priority. With neither content nor a step, the result stays null
		// and toString prints "null".
		if (result==null && this.getStep()!=null){
			result=this.getStep().getResultAsString();
		}
		return result;
	}


}
