// Stand-in for the EA Java API: an element placed on a diagram, a row of t_diagramobjects.
package org.sparx;

public class DiagramObject extends Row {
    DiagramObject(Repository repository) {
        super(repository, "t_diagramobjects", "Instance_ID", null, null, false);
    }

    /**
     * EA's Update returns a boolean that reports failure; this one returns nothing.
     */
    public void Update() {
        save();
    }

    public int GetTop() {
        return number("RectTop");
    }

    public int GetBottom() {
        return number("RectBottom");
    }

    public int GetLeft() {
        return number("RectLeft");
    }

    public int GetRight() {
        return number("RectRight");
    }

    public void SetTop(int value) {
        set("RectTop", value);
    }

    public void SetBottom(int value) {
        set("RectBottom", value);
    }

    public void SetLeft(int value) {
        set("RectLeft", value);
    }

    public void SetRight(int value) {
        set("RectRight", value);
    }

    public void SetElementID(int value) {
        set("Object_ID", value);
    }

    public void SetSequence(int value) {
        set("Sequence", value);
    }

    public void SetStyle(String value) {
        set("ObjectStyle", value);
    }
}
