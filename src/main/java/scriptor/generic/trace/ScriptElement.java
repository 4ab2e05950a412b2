package scriptor.generic.trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import scriptor.generic.trace.util.ScriptElementIterator;

/**
 * An instance of this class represents the link applied between a part of the
 * origin source code and the script generated.
 * <p>
 *
 */
public abstract class ScriptElement implements IScriptElement {

	/**
	 * Throws only when first > second; equal indexes are accepted, so an empty range [n, n) is
	 * valid. The message must hold two %d.
	 */
	private static void checkIndexes(String message, int first, int second) {
		if (first > second) {
			throw new IllegalArgumentException(
					String.format(
							message,
							Integer.valueOf(first),
							Integer.valueOf(second)
					)
			);
		}
	}
	/** The index for the first character of the origin content */
	private int fOriginStartIndex;
	/** The index for the last character of the origin content + 1 */
	private int fOriginEndIndex;
	/** The index for the first character of the generated content */
	private int fGeneratedStartIndex;
	/** The index for the last character of the generated content + 1 */
	private int fGeneratedEndIndex;
	/** The origin content */
	private String fContent;
	/** The step containing the generated content */
	private TraceStep fStep;

	/** next element */
	private ScriptElement	fNextElement;
	/** previous element */
	private ScriptElement	fPreviousElement;

	/**
	 * Create and a new instance of a {@link ScriptElement}.
	 *
	 * @param originStartIndex
	 *            the first character index of the origin content (inclusive)
	 * @param originEndIndex
	 *            the last character index of the origin content (exclusive)
	 * @param generatedStartIndex
	 *            the first character index of the generated content (inclusive)
	 * @param generatedEndIndex
	 *            the last character index of the generated content (exclusive)
	 * @param content
	 *            the origin content
	 * @param step
	 *            the step containing the generated content
	 */
	protected ScriptElement(
		int originStartIndex,
		int originEndIndex,
		int generatedStartIndex,
		int generatedEndIndex,
		String content,
		TraceStep step
	) {
		// Ranges are checked only here; the setters do not recheck, so a later setter can leave
		// start > end.
		checkIndexes("[originStartIndex > originEndIndex] as in [%d > %d]",//$NON-NLS-1$
					originStartIndex,
					originEndIndex
			);
		checkIndexes("[generatedStartIndex > generatedEndIndex] as in [%d > %d]",//$NON-NLS-1$
					generatedStartIndex,
					generatedEndIndex
			);
		fOriginStartIndex = originStartIndex;
		fOriginEndIndex = originEndIndex;
		fGeneratedStartIndex = generatedStartIndex;
		fGeneratedEndIndex = generatedEndIndex;
		fContent = content;
		fStep = step;
	}

	/**
	 * Create and an empty instance of a {@link ScriptElement}.
	 */
	public ScriptElement() {
	}

	public abstract String getKind();

	public int getOriginStartIndex() {
		return fOriginStartIndex;
	}

	public void setOriginStartIndex(int index) {
		this.fOriginStartIndex=index;
	}

	public int getOriginEndIndex() {
		return this.fOriginEndIndex;
	}

	public void setOriginEndIndex(int index) {
		this.fOriginEndIndex=index;
	}

	public int getGeneratedStartIndex() {
		return this.fGeneratedStartIndex;
	}

	public void setGeneratedStartIndex(int index) {
		this.fGeneratedStartIndex=index;
	}

	public int getGeneratedEndIndex() {
		return this.fGeneratedEndIndex;
	}

	public void setGeneratedEndIndex(int index) {
		this.fGeneratedEndIndex=index;
	}

	public String getContent() {
		return this.fContent;
	}

	public void setContent(String content) {
		this.fContent=content;
	}

	public TraceStep getStep() {
		return this.fStep;
	}

	/**
	 * Tests if a given text is in this element.
	 *
	 * @param selectedText
	 *            the content part
	 * @return <code>true</code> if the content are matching
	 */
	public boolean contains(String selectedText) {
		// Non-null content takes priority, and the step result is used only when content is null.
		// With both null the result is false. fContent is read directly, so a getContent override
		// is not consulted.
		if ((this.fContent != null && this.fContent.contains(selectedText))
				|| (this.fContent == null && this.fStep != null && this.fStep
						.getResultAsString().contains(selectedText)))
			return true;
		return false;
	}

	/**
	 * @return the next script element following this one
	 *         [may be <code>null</code>]
	 */
	public final ScriptElement getNextElement() {
		return fNextElement;
	}

	/**
	 * Tests if a {@link ScriptElement} is linked to the right or left of this
	 * one.
	 *
	 * @param element
	 *            the script element
	 * @return <code>true</code> if the element matches one of the right or left
	 *         linked element, <code>false</code> otherwise.
	 */
	public boolean isLinkedTo(ScriptElement element) {
		if (isLeftLinkedTo(element) || isRightLinkedTo(element)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if a {@link ScriptElement} is linked to the right of this
	 * one.
	 *
	 * @param element
	 *            the script element
	 * @return <code>true</code> if the element matches one of the right
	 *         linked element, <code>false</code> otherwise.
	 */
	public boolean isRightLinkedTo(ScriptElement element) {
		boolean result = false;
		if (element!=null){
			List<ScriptElement> all = new ArrayList<ScriptElement>();
			ScriptElement nxt = this.fNextElement;
			// The visited list stops the walk on a cycle instead of looping forever; matching uses
			// equals.
			while (nxt!=null && !result && !all.contains(nxt)){
				result=nxt.equals(element);
				all.add(nxt);
				nxt=nxt.fNextElement;
			}
		}
		return result;
	}

	/**
	 * Tests if a {@link ScriptElement} is linked to the left of this
	 * one.
	 *
	 * @param element
	 *            the script element
	 * @return <code>true</code> if the elementmatches a left linked element,
	 *         <code>false</code> otherwise.
	 */
	public boolean isLeftLinkedTo(ScriptElement element) {
		boolean result = false;
		if (element!=null){
			ScriptElement prev = this.fPreviousElement;
			List<ScriptElement> all = new ArrayList<ScriptElement>();
			while (prev!=null && !result && !all.contains(prev)){
				result=prev.equals(element);
				all.add(prev);
				prev=prev.fPreviousElement;
			}
		}
		return result;
	}


	/**
	 * Links the last element of this serie to the first element of the
	 * serie of <code>right</code>.
	 *
	 * @param right
	 *            the script element to link to
	 */
	public final void link(ScriptElement right) {
		// Joins the tail of this chain to the head of right's chain. A null right throws
		// NullPointerException, a looping chain throws IllegalStateException, and nothing is
		// linked when tail and head are the same element, which avoids a self-link.
		ScriptElement leftLast = this.getLastElement();
		if (leftLast==null) {
			leftLast=this;
		}
		ScriptElement rightFirst = right.getFirstElement();
		if (rightFirst==null){
			rightFirst=right;
		}
		if (!leftLast.equals(rightFirst)) {
			leftLast.setNextElement(rightFirst);
		}
	}


	/**
	 * Sets the next script element following this one. The previous of the
	 * <code>element</code> is also concerned by the change and its next
	 * element will be cleared
	 *
	 * @param element
	 *            the script element to add [may be <code>null</code>]
	 */
	public final void setNextElement(ScriptElement element) {
		// Only the new element's side is detached. The former next of this keeps its back-link to
		// this.
		this.fNextElement = element;
		if (element != null) {
			if (element.fPreviousElement != null) {
				element.fPreviousElement.fNextElement=null;
			}
			element.fPreviousElement = this;
		}
	}


	/**
	 * @return the previous script element before this one
	 *         [may be <code>null</code>]
	 */
	public final ScriptElement getPreviousElement() {
		return fPreviousElement;
	}


	/**
	 * Sets the previous script element before this one. The next element of the
	 * <code>element</code> is also concerned by the change and its previous
	 * element will be cleared
	 *
	 * @param element
	 *            the script element to add [may be <code>null</code>]
	 */
	public final void setPreviousElement(ScriptElement element) {
		// Only the new element's side is detached. The former previous of this keeps its forward
		// link to this.
		this.fPreviousElement = element;
		if (element != null) {
			if (element.fNextElement != null) {
				element.fNextElement.fPreviousElement=null;
			}
			element.fNextElement = this;
		}
	}

	/**
	 * Find the last indexed element and not the other ones
	 *
	 * @return the last element of the serie
	 */
	public final ScriptElement getLastElement() {
		ScriptElement last = this;
		LinkedList<ScriptElement> path = new LinkedList<ScriptElement>();
		// A revisited element means a cycle; for example, A -> B -> A throws IllegalStateException
		// rather than looping.
		while (last!=null && last.fNextElement != null) {
			if (path.contains(last)) {
				throw new IllegalStateException(
					String.format("Found a loop %s when adding {%s}",//$NON-NLS-1$
							path,
							last
						)
				);
			} else {
				path.addLast(last);
				last = last.fNextElement;
			}
		}
		return last;
	}

	/**
	 * Find the first indexed element and not the other ones
	 *
	 * @return the first element of the serie
	 */
	public final ScriptElement getFirstElement() {
		ScriptElement first = this;
		LinkedList<ScriptElement> path = new LinkedList<ScriptElement>();
		while (first!=null && first.fPreviousElement != null) {
			if (path.contains(first)) {
				throw new IllegalStateException(
					String.format("Found a loop %s when adding {%s}",//$NON-NLS-1$
							path,
							first
						)
				);
			} else {
				// Prepending keeps the reported path in chain order for the loop message.
				path.addFirst(first);
				first = first.fPreviousElement;
			}
		}
		return first;
	}
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getKind()))
				.append(" :\n")
				.append(
						this.getContent()
					).toString();
	}

	/**
	 * Returns the fact that the script element has a same zone
	 * as the specified offset in the generated context
	 * @param offset the offset
	 * @return <code>true</code> if the offset can is in this script element zone
	 */
	public boolean containsGeneratedOffset(int offset) {
		// Half-open range: start is inclusive and end is exclusive. For example, [10, 15) holds 10
		// to 14 but not 15.
		if (this.getGeneratedEndIndex()> offset && offset >= this.getGeneratedStartIndex()) {
			return true;
		}
		return false;
	}

	/**
	 * Tells if this script element contains all specified offsets
	 * @param offsets the offsets to look for
	 * @return <code>true</code> if true is returned for each offset. <code>false</code> otherwise.
	 */
	public boolean containsGeneratedOffsets(int... offsets) {
		boolean result = true;
		// Stops at the first offset outside the range; an empty offsets array gives true.
		for (int i = 0; i < offsets.length && result; i++) {
			result &= this.containsGeneratedOffset(offsets[i]);
		}
		return result;
	}

	/**
	 * Returns the fact that the script element is referencing the specified text
	 * at the specified offset in the generated context
	 * @param text the text
	 * @param generatedStart the offset
	 * @return <code>true</code> if the text if referenced at a specified offset this script element
	 */
	public boolean contains(String text, int generatedStart, int generatedEnd) {
		if (this.contains(text)) {
			// End is exclusive, so the last character is at generatedEnd - 1. A match at either
			// end is enough, but a range that strictly encloses this element does not match.
			if (this.containsGeneratedOffset(generatedStart) || this.containsGeneratedOffset(generatedEnd -1)) {
				return true;
			}
		}
		return false;
	}

	public Iterator<IScriptElement> iterator() {
		return new ScriptElementIterator(this);
	}

	/**
	 * @param collections
	 * @return <code>true</code> is the  element has the same indexes in origin as the
	 * candidate element of teh iterator
	 */
	public boolean originIn(Iterable<? extends ScriptElement> collections) {
		// An empty collection gives false.
		boolean result = false;
		for (ScriptElement element: collections) {
			if (this.originIndexesMatch(element)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @param collections
	 * @return <code>true</code> is the  element has the same indexes in generated as the
	 * candidate element of teh iterator
	 */
	public boolean generatedIn(Iterable<? extends ScriptElement> collections) {
		boolean result = false;
		for (ScriptElement element: collections) {
			if (this.generatedIndexesMatch(element)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @param otherSE
	 * @return <code>true</code> if both generated indexes match
	 */
	public boolean generatedIndexesMatch(ScriptElement otherSE) {
		boolean result = false;
		if (otherSE!=null) {
			// A null element never matches.
			result = this.fGeneratedStartIndex == otherSE.fGeneratedStartIndex && this.fGeneratedEndIndex == otherSE.fGeneratedEndIndex;
		}
		return result;
	}
	/**
	 * @param otherSE
	 * @return <code>true</code> if both origin indexes match
	 */
	public boolean originIndexesMatch(ScriptElement otherSE) {
		boolean result = false;
		if (otherSE!=null) {
			result = this.fOriginStartIndex == otherSE.fOriginStartIndex && this.fOriginEndIndex == otherSE.fOriginEndIndex;
		}
		return result;
	}


}
