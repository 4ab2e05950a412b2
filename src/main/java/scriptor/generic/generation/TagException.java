package scriptor.generic.generation;

import scriptor.generic.common.EvaluationException;

/**
 * This class is used to generate a message exception due to a tag used in a script.
 */
public class TagException extends EvaluationException {

    /**
     * Carries the text built by the tag checks in TagsTrace as its message.
     */
    public TagException(String message) {
        super(message);
    }
}
