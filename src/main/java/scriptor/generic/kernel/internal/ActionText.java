/*
 * Action whose body is template text; CompilationHelper turns that body into compilable code in
 * the context of its owning template.
 */
package scriptor.generic.kernel.internal;

import com.mia.studio.generation.compilation.internal.exported.CompilationHelper;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.ImportSet;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Template;

class ActionText extends RootAction {

  ActionText(ImportSet importSet, MOFAction ownerAction, String actionName, String actionBody) {
    super(importSet, ownerAction, actionName, actionBody);
  }

  public String getCompilableBody() throws CompileException {
    // The cast requires the owning action to be a Template; any other owner raises
    // ClassCastException.
    return CompilationHelper.getTemplateCompilableBody((Template) getOwnerAction(), getBody());
  }
  
}
