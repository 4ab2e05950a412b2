/*
 * Gives a package element a precondition, a pre-action and a post-action, each with get, has,
 * create-from-script, set and remove operations.
 */
package scriptor.generic.kernel;

public interface MacroPropertyAware extends PackageElement
{
    /**
     * The precondition slot uses MacroCondition, while the pre- and post-action slots use
     * MacroPreAction and MacroPostaction.
     */
    public MacroCondition getPreCondition();

    public boolean hasPreCondition();

    public MacroCondition newPrecondition(String script);

    public void setPrecondition(MacroCondition aCondition);

    public void removePrecondition();

    public MacroPreAction getPreAction();

    public boolean hasPreAction();

    public MacroPreAction newPreAction(String script);

    public void setPreAction(MacroPreAction aPreaction);

    public void removePreaction();

    public MacroPostaction getPostAction();

    public boolean hasPostAction();

    public MacroPostaction newPostaction(String script);

    public void setPostaction(MacroPostaction aPostaction);

    public void removePostaction();
}
