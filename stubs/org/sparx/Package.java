// Stand-in for the EA Java API: a package, a row of t_package, with its element in t_object.
package org.sparx;

public class Package extends Row {
    private Element element;
    private String alias = "";

    Package(Repository repository) {
        super(repository, "t_package", "Package_ID", "Name", null, true);
    }

    /** Saves the package and, but for a model (a package without a parent), its element, which holds the alias. */
    public void Update() {
        save();
        if (number("Parent_ID") == 0) {
            return;
        }
        if (element == null) {
            element = new Element(repository);
            element.SetType("Package");
            element.set("Package_ID", number("Parent_ID"));
            element.set("PDATA1", Integer.toString(id));
            element.set("ea_guid", text("ea_guid"));
        }
        element.SetName(text("Name"));
        element.SetAlias(alias);
        element.SetNotes(text("Notes"));
        element.Update();
    }

    public Collection GetPackages() {
        return new Collection(() -> new Package(repository), null, "Parent_ID", id);
    }

    public Collection GetElements() {
        return new Collection(() -> new Element(repository), null, "Package_ID", id, "ParentID", 0);
    }

    public Collection GetDiagrams() {
        return new Collection(() -> new Diagram(repository), null, "Package_ID", id, "ParentID", 0);
    }

    public Element GetElement() {
        return element;
    }

    public void SetAlias(String value) {
        alias = value;
    }

    public void SetNotes(String value) {
        set("Notes", value);
    }
}
