package scriptor.generic.trace;

/**
 * Internal interface for all 'script elements', ie script steps and segments.
 */
public interface IScriptElement extends Iterable<IScriptElement> {

    /**
     * Returns the element's start index in the original script
     * (result of getAction() for steps).
     *
     * @return the element s start index
     */
    int getOriginStartIndex();


    /**
     * Gets the. originEndIndex.
     *
     * @return the origin end index
     */
    int getOriginEndIndex();

    /**
     * Returns the element's start index in the rendered script
     * (result of rendering getAction() for steps).
     *
     * @return the element s start index
     */
    int getGeneratedStartIndex();

    /**
     * Returns the element's end index in the rendered script.
     * (result of rendering getAction() for steps).
     *
     * @return the elements' end index
     */
    int getGeneratedEndIndex();


    /**
     * Returns the element's content.
     *
     * @return the content
     */
    String getContent();
    /**
     * Returns the containing step.
     *
     * @return the containing step
     */
    TraceStep getStep();

    /**
     * Does the element's content contains the
     * specified sequence of char values.
     *
     * @param string the string
     * @return true, if contains the value sequence
     */
    boolean contains(String string);

    /**
     *
     * Does the element,s content contains the offset
     * specified in the rendered script.
     *
     * @param offset an offset in the rendered script
     * @return true, if contains offset
     */

    boolean containsGeneratedOffset(int offset);


    /**
     * Does the element's content contains all the offsets
     * specified in the rendered script.
     *
     * @param offset an offset in the rendered script
     * @return true, if contains all offsets
     */
    boolean containsGeneratedOffsets(int ... offset);




    /**
     * Lookup the last  non instrumentation segment for the element.
     *
     * @return the last segment or the element itself
     */
    IScriptElement getLastElement();


    /**
     * Lookup the first  non instrumentation segment for the element.
     *
     * @return the first segment or the element itself
     */
    IScriptElement getFirstElement();


    /**
     * Does the element's content contains the
     * specified sequence of char values between start and
     * end position.
     *
     * @param string the string
     * @param startPos the start position
     * @param endPos the end position
     * @return true, if contains the sequence
     */
    boolean contains(String string, int startPos, int endPos);

}
