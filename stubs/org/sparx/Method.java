// Stand-in for the EA Java API: an operation of an element, a row of t_operation.
package org.sparx;

public class Method extends Row {
    Method(Repository repository) {
        super(repository, "t_operation", "OperationID", "Name", null, true);
    }

    /**
     * EA's Update returns a boolean, false on failure with the reason in GetLastError. This one
     * returns nothing.
     */
    public void Update() {
        save();
    }

    public String GetName() {
        return text("Name");
    }

    public String GetReturnType() {
        return text("Type");
    }

    public String GetMethodGUID() {
        return text("ea_guid");
    }

    public void SetPos(int value) {
        set("Pos", value);
    }

    public void SetVisibility(String value) {
        set("Visibility", value);
    }

    public void SetReturnType(String value) {
        set("Type", value);
    }

    /**
     * There is no separate SetStereotype here; EA keeps the first stereotype and the full list
     * apart, while this writes both into one column.
     */
    public void SetStereotypeEx(String value) {
        set("Stereotype", value);
    }

    public void SetNotes(String value) {
        set("Notes", value);
    }

    public void SetAbstract(boolean value) {
        set("Abstract", value);
    }

    public void SetIsStatic(boolean value) {
        set("IsStatic", value);
    }

    public void SetIsLeaf(boolean value) {
        set("IsLeaf", value);
    }

    public void SetClassifierID(String value) {
        set("Classifier", value);
    }

    public Collection GetParameters() {
        return new Collection(() -> new Parameter(repository), null, "OperationID", id);
    }

    public Collection GetPreConditions() {
        return new Collection(() -> new MethodConstraint(repository), null, "OperationID", id);
    }

    public Collection GetTaggedValues() {
        return new Collection(() -> new MethodTag(repository), null, "ElementID", id);
    }
}
