package scriptor.generic.profiles;

/**
 * One element of a profile file: a name given to a metaclass, possibly under another element.
 */
public class BasicProfileElement {

    private final String name;

    private final String parent;

    private final String meta;

    /**
     * @param name the element's name
     * @param parent the name of the profile element it extends, or null
     * @param meta the metaclass it applies to
     */
    public BasicProfileElement(String name, String parent, String meta) {
        this.name = name;
        this.parent = parent;
        this.meta = meta;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public String getMeta() {
        return meta;
    }
}
