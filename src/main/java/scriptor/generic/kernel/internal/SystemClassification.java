/*
 * Base for read-only built-in classifications, whose qualified name is just their name. Each
 * lookup filters getActions() into a new list, kept in the same order. setName and rename always
 * throw the read-only SecurityException.
 */
package scriptor.generic.kernel.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import scriptor.generic.kernel.Classification;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;

/**
 * Base class for built-in classifications.
 */
abstract class SystemClassification extends SystemElement implements Classification {
  // From Classification

  public String getQualifiedName() {
    return getName();
  }

  public Collection<MOFAction> getActions(String name) {
    List<MOFAction> result = new ArrayList<MOFAction>();
    for (MOFAction action: getActions()) {
      // The match is exact and case-sensitive. A null name matches nothing.
      if (action.getName().equals(name)) {
        result.add(action);
      }
    }
    return result;
  }

  public Collection<MOFAction> getActionsOfType(String type) {
    List<MOFAction> result = new ArrayList<MOFAction>();
    for (MOFAction action: getActions()) {
      if (action.type().equals(type)) {
        result.add(action);
      }
    }
    return result;
  }

  public Collection<MOFAction> getActions(ManageableAction.Signature signature) {
    List<MOFAction> result = new ArrayList<MOFAction>();
    // Which actions count as matching is left to signature.matches.
    for (MOFAction action: getActions())
      if (signature.matches(action))
        result.add(action);
    return result;
  }

  public boolean isSystem() {
    return true;
  }

  public void setName(String name) throws DuplicateNameException {
    throw newReadOnlyException();
  }

  public void rename(String newName) {
    throw newReadOnlyException();
  }
}
