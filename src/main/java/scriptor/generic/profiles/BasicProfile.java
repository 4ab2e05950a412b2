package scriptor.generic.profiles;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a profile file: its name, metamodel, documentation and elements.
 */
public class BasicProfile {

    private String name;

    private String metamodelName;

    private String documentation;

    private final List<BasicProfileElement> elements = new ArrayList<BasicProfileElement>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetamodelName() {
        return metamodelName;
    }

    public void setMetamodelName(String metamodelName) {
        this.metamodelName = metamodelName;
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    /**
     * @return the elements of the profile, in file order; the list is live
     */
    public List<BasicProfileElement> getElements() {
        return elements;
    }
}
