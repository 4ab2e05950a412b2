/*
 * Action holding plain code; it passes its import set, owning action, name and body to RootAction
 * unchanged.
 */
package scriptor.generic.kernel.internal;

import com.mia.studio.kernel.compiler.ImportSet;

import scriptor.generic.kernel.MOFAction;

class ActionCode extends RootAction {

  ActionCode(ImportSet importSet, MOFAction ownerAction, String actionName, String actionBody) {
    super(importSet, ownerAction, actionName, actionBody);
  }

}
