/*
 * Static helpers shared by the documentation builders. They build relative HTML file names and
 * anchors for projects, packages, scenarios, profiles, meta-objects and actions, map model
 * elements to icon names, and collect sorted lists of what a package defines on a meta-object.
 * Most selection methods filter through getActions, which drops property actions and actions from
 * other packages. Because of this, getMetaObjects, getCount and the macro, service and template
 * lists all agree on what a package contributes. Icon names become image paths through
 * getIconRef(String).
 */
package com.mia.gen.internal.doc;

import com.mia.resource.MiaEcoreUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionCall;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.ProfileElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;
import scriptor.generic.kernel.Template;

final class Util
{
    /**
     * Fixed page names: the project pages sit at the top level, and the package pages are placed
     * in a folder named after each package.
     */
    private static final String HTML_PROJECT_SUMMARY = "overview-summary.html";

    private static final String HTML_PACKAGE_SUMMARY = "package-summary.html";

    private static final String HTML_PROJECT_FRAME = "overview-frame.html";

    private static final String HTML_PACKAGE_FRAME = "package-frame.html";

    static final String  FRAME_CLASS = "classFrame";

    static final String  FRAME_PACKAGE = "packageFrame";

    static final String  ICON_LOGO = "logo";

    static final String  ICON_PROJECT = "project";

    static final String  ICON_MOCKUP = "mockup";

    static final String  ICON_SCENARIO = "scenario";

    static final String  ICON_PACKAGE = "package";
        
    static final String  ICON_PROFILE = "profile";
    
    static final String  ICON_METAOBJECT = "metaobject";
    
    static final String  ICON_GENERATION_DESCRIPTION = "generation_description";
    
    static final String  ICON_DOCUMENT_GENERATION_DESCRIPTION = "document_generation_description";
    
    static final String  ICON_TRANSFORMATION_DESCRIPTION = "transformation_description";
    
    static final String  ICON_SCENARIO_CALL = "scenario_call";
    
    static final String  ICON_INHERIT = "inherit";
    
    static final String  ICON_FILE_TEMPLATE = "file_template";
    
    static final String  ICON_SERVICE = "service";

    static final String  CLASS_FRAME_TITLE  = "FrameTitle";
    
    /**
     * Example: "logo" becomes resources/logo.gif, a path relative to the page that uses it.
     */
    static String getIconRef(String iconName)
    {
        return "resources/" + iconName + ".gif";
    }

    /**
     * Returns the same fixed overview file name for any project passed in; the frame name below
     * works the same way.
     */
    static String getSummaryRef(Project project)
    {
        return HTML_PROJECT_SUMMARY;
    }

    static String getFrameRef(Project project)
    {
        return HTML_PROJECT_FRAME;
    }

    /**
     * Example: package "core" gives core/package-summary.html, and getFrameRef gives
     * core/package-frame.html.
     */
    static String getSummaryRef(scriptor.generic.kernel.Package pkg)
    {
        return pkg.getName() + '/' + HTML_PACKAGE_SUMMARY;
    }

    static String getFrameRef(scriptor.generic.kernel.Package pkg)
    {
        return pkg.getName() + '/' + HTML_PACKAGE_FRAME;
    }

    /**
     * Example: kind "Scenario" and name "init" give Scenario_init.html; profiles use the same
     * kind_name scheme below.
     */
    static String getSummaryRef(Scenario scenario)
    {
        return scenario.getKind() + '_' + scenario.getName() + ".html";
    }
    
    static String getSummaryRef(Profile profile)
    {
        return profile.getKind() + '_' + profile.getName() + ".html";
    }
    
    /**
     * Colons in the qualified name become underscores to form a file name; for example,
     * "uml:Class" in package "core" gives core/uml_Class.html.
     */
    static String getSummaryRef(scriptor.generic.kernel.Package pkg, MetaObjectFacade type)
    {
        return pkg.getName() + '/' + MiaEcoreUtil.getQualifiedName(type.getMetaObject()).replace(':', '_') + ".html";
    }

    /**
     * The anchor joins the name and the parameter count, so "print" with two parameters gives
     * print_2; overloads of different arity get different anchors, and overloads of equal arity
     * share one.
     */
    static String getSignatureRef(MOFAction action)
    {
        return action.getName() + "_" +  action.getParameters().length;
    }

    /**
     * Appends the action anchor to the meta-object page, e.g. core/uml_Class.html#print_2.
     */
    static String getSummaryRef(scriptor.generic.kernel.Package pkg, MetaObjectFacade type, MOFAction action)
    {
        return getSummaryRef(pkg, type) + "#" + getSignatureRef(action);
    }

    /**
     * Scenario anchors use only the scenario name, with no arity suffix.
     */
    static String getSummaryRef(scriptor.generic.kernel.Package pkg, MetaObjectFacade type, Scenario scenario)
    {
        return getSummaryRef(pkg, type) + "#" + scenario.getName();
    }
    
    /**
     * Dispatches on the concrete call type to the scenario or action link; any other call kind
     * yields null, so callers must cope with a missing link.
     */
    static String getSummaryRef(scriptor.generic.kernel.Package pkg, MetaObjectFacade type, GenerationStepCall call)
    {
        if(call instanceof ScenarioCall)
        {
            return getSummaryRef(pkg, type, ((ScenarioCall) call).getCalledScenario());
        }
        else if(call instanceof FileTemplateCall)
        {
            return getSummaryRef(pkg, type, ((FileTemplateCall) call).getCalledAction());
        }
        else
        {
            return null;
        }
    }

    /**
     * The facades are copied into a new list before sorting, so the manager's own collection keeps
     * its order. A type is kept only when this package defines at least one non-property action or
     * one scenario on it.
     */
    static List<MetaObjectFacade> getMetaObjects(scriptor.generic.kernel.Package pkg)
    {
        List<MetaObjectFacade> types = new ArrayList<MetaObjectFacade>(pkg.getMetamodelScriptsManager().getMetaObjectFacades());
        Collections.sort(types);
        List<MetaObjectFacade> result = new ArrayList<MetaObjectFacade>();
        
        for(MetaObjectFacade type : types)
        {
            if(getActions(pkg, type).isEmpty() && getScenarios(pkg, type).isEmpty())
            {
                continue;
            }

            result.add(type);
        }
        
        return result;
    }
    
    /**
     * Gathers the direct supertypes of each profile element's meta-object that are not profiles
     * themselves. Duplicates are dropped through contains, and so by equals, and the result is
     * sorted once at the end.
     */
    static List<MetaObjectFacade> getProfiledMetaObjects(Profile profile)
    {
        List<ProfileElement> elements = profile.getElements();
        List<MetaObjectFacade> metaObjects = new ArrayList<MetaObjectFacade>();
        
        for(ProfileElement element : elements)
        {
            List<MetaObjectFacade> superTypes = element.getMetaObject().getSuperTypes();
            
            for(MetaObjectFacade superType : superTypes)
            {
                if(!superType.isProfile() && !metaObjects.contains(superType))
                {
                    metaObjects.add(superType);
                }
            }
        }
        
        Collections.sort(metaObjects);
        return metaObjects;
    }

    /**
     * Entry point of the recursive walk: it starts from an empty list and sorts once, after all
     * supertypes have been visited.
     */
    static List<MetaObjectFacade> getInheritsMetaObjects(scriptor.generic.kernel.Package pkg, MetaObjectFacade type)
    {
        List<MetaObjectFacade> inherits = new ArrayList<MetaObjectFacade>();
        computeInheritsMetaObjects(pkg, type, inherits);
        Collections.sort(inherits);
        return inherits;
    }

    /**
     * Walks supertypes depth first. A supertype with actions in this package is recorded, and its
     * ancestors are not searched further; one without actions is passed over, but its own
     * supertypes are searched. Example: if C extends B, B extends A, and only A has actions here,
     * the result for C is [A]. The contains check only guards against recording a type twice.
     */
    static void computeInheritsMetaObjects(scriptor.generic.kernel.Package pkg, MetaObjectFacade type, List  inherits)
    {
        for(MetaObjectFacade superType : type.getSuperTypes())
        {
            if(inherits.contains(superType))
            {
                continue;
            }

            final List actions = getActions(pkg, superType);
            
            if(actions.isEmpty())
            {
                computeInheritsMetaObjects(pkg, superType, inherits);
            }
            else
            {
                // There is at least one action.
                inherits.add(superType);
            }
        }
    }

    /**
     * Keeps the scenarios whose package equals pkg and sorts them by their natural ordering.
     */
    static List<Scenario> getScenarios(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject)
    {
        List<Scenario> scenarios = new ArrayList<Scenario>();

        for(Scenario scenario : metaObject.getScenarios())
        {
            if(scenario.getPackage().equals(pkg))
            {
                scenarios.add(scenario);
            }
        }

        Collections.sort(scenarios);
        return scenarios;
    }

    /**
     * Property actions are skipped here, so every list and count built on this method leaves them
     * out as well.
     */
    static List getActions(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject)
    {
        List  actions = new ArrayList();

        for(Iterator i = metaObject.getActions().iterator(); i.hasNext(); )
        {
            MOFAction action = (MOFAction) i.next();

            if(action.isProperty())
            {
                continue;
            }

            if(action.getPackage().equals(pkg))
            {
                actions.add(action);
            }
        }

        Collections.sort(actions);
        return actions;
    }

    /**
     * The type() string must match exactly, so "Macro" does not pick up "MacroCondition" actions.
     * The matches keep the sorted order of getActions and are sorted again.
     */
    private static List getActions(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject, String type)
    {
        List matchingActions = new ArrayList();
        List allActions = getActions(pkg, metaObject);
        
        for(Iterator i = allActions.iterator(); i.hasNext(); )
        {
            MOFAction action = (MOFAction) i.next();
            
            if(action.type().equals(type))
            {
                matchingActions.add(action);
            }   
        }
        
        Collections.sort(matchingActions);
        return matchingActions;
    }

    /**
     * Conditions come before plain macros, and each group is sorted on its own; the joined list is
     * not sorted again.
     */
    static List getMacros(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject)
    {
        List list = new LinkedList();
        list.addAll(getActions(pkg, metaObject, "MacroCondition"));
        list.addAll(getActions(pkg, metaObject, "Macro"));
        return list;
    }

    static List getServices(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject)
    {
        return getActions(pkg, metaObject, "MacroService");
    }

    /**
     * Only Template actions are considered. fileScript true keeps file templates and false keeps
     * text templates, in the sorted order of getActions.
     */
    static List getScripts(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject, boolean fileScript)
    {
        List matchingActions = new ArrayList();
        
        for(Iterator i = getActions(pkg, metaObject).iterator(); i.hasNext();)
        {
            MOFAction action = (MOFAction) i.next();
            
            if(!(action instanceof Template))
            {
                continue;
            }
            
            if(((Template) action).isFileTemplate() == fileScript)
            {
                matchingActions.add(action);
            }
        }
        
        Collections.sort(matchingActions);
        return matchingActions;
    }

    static List getTextTemplates(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject)
    {
        return getScripts(pkg, metaObject, false);
    }
    
    static List getFileTemplates(scriptor.generic.kernel.Package pkg, MetaObjectFacade metaObject)
    {
        return getScripts(pkg, metaObject, true);
    }

    /**
     * The icon name is made from the action's type plus optional suffixes; for example, a text
     * template with a precondition and single evaluation gives text_template_precondition_single.
     * The instanceof checks run in this order, and the first match decides the name.
     */
    static String getIconRef(MOFAction action)
    {
        final String singleEvaluation = action.getUseSingleEvaluation() ? "_single" : "";
        
        if(action instanceof MacroCondition)
        {
            return "precondition";
        }
        else if(action instanceof MacroPreAction)
        {
            return "postaction";
        }
        else if(action instanceof MacroPostaction)
        {
            return "postaction";
        }
        else if(action instanceof MacroService)
        {
            return "service" + singleEvaluation;
        }
        else if(action instanceof Macro)
        {
            return "macro" + singleEvaluation;
        }
        else if(action instanceof Template)
        {
            // A property template is recognised as its owner's begin tag, end tag or file name by
            // reference identity, and the file name check applies only when the owner is a file
            // template. Any other property gets no icon (null).
            if(action.isProperty())
            {
                final Template owner = (Template) action.getOwner();
                
                if(owner.getBeginTag() == action)
                {
                    return "begin_tag";
                }
                else if(owner.getEndTag() == action)
                {
                    return "end_tag";
                }
                else if(owner.isFileTemplate() && ((FileTemplate) owner).getFilename() == action)
                {
                    return "filename";
                }
                else
                {
                    return null;
                }
            }
            
            // Property templates have already returned above, so only regular templates reach the
            // precondition and file-or-text choice.
            final String precondition = ((Template) action).hasPreCondition() ? "_precondition" : "";
            
            if(((Template)action).isFileTemplate())
            {
                return "file_template" + precondition + singleEvaluation;
            }
            else
            {
                return "text_template" + precondition + singleEvaluation;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Public visibility maps to "scenario" and any other visibility to "scenario_private".
     */
    static String getIconRef(Scenario scenario)
    {
        final VisibilityKind visibility = scenario.getVisibility();

        if(visibility.isPublic())
        {
            return "scenario";
        }
        else
        {
            return "scenario_private";
        }
    }

    /**
     * Takes the icon from the called scenario or action, so a call is shown with its target's
     * icon; any other call type gives null.
     */
    static String getIconRef(GenerationStepCall call)
    {
        if(call instanceof ScenarioCall)
        {
            return getIconRef(((ScenarioCall) call).getCalledScenario());
        }
        else if(call instanceof MOFActionCall)
        {
           return getIconRef(((FileTemplateCall) call).getCalledAction());
        }
        else
        {
            return null;
        }
    }

    /**
     * Uses the same two filters as getMetaObjects, so every type listed there has a count of at
     * least one.
     */
    static int getCount(scriptor.generic.kernel.Package pkg, MetaObjectFacade type)
    {
        return getActions(pkg, type).size() + getScenarios(pkg, type).size();
    }

    static int getCount(ProjectUnit unit)
    {
        return unit.getContainedElementsCount();
    }


    /**
     * Private constructor, since the class holds only static helpers and is never instantiated.
     */
    private Util()
    {
    }

}
