// Stand-in for the EA Java API: a diagram, a row of t_diagram.
package org.sparx;

public class Diagram extends Row {
    Diagram(Repository repository) {
        super(repository, "t_diagram", "Diagram_ID", "Name", "Diagram_Type", true);
    }

    /**
     * EA's Update returns a boolean that reports failure; this one returns nothing.
     */
    public void Update() {
        save();
    }

    public int GetDiagramID() {
        return id;
    }

    public int GetPackageID() {
        return number("Package_ID");
    }

    public int GetParentID() {
        return number("ParentID");
    }

    public String GetType() {
        return text("Diagram_Type");
    }

    public String GetStyleEx() {
        return text("StyleEx");
    }

    public String GetExtendedStyle() {
        return text("ExtendedStyle");
    }

    public void SetNotes(String value) {
        set("Notes", value);
    }

    public void SetStyleEx(String value) {
        set("StyleEx", value);
    }

    public void SetExtendedStyle(String value) {
        set("ExtendedStyle", value);
    }

    public void SetShowDetails(int value) {
        set("ShowDetails", value);
    }

    public Collection GetDiagramObjects() {
        return new Collection(() -> new DiagramObject(repository), null, "Diagram_ID", id);
    }

    public Collection GetDiagramLinks() {
        return new Collection(() -> new DiagramLink(repository), null, "DiagramID", id);
    }
}
