// Stand-in for the EA Java API: an attribute of an element, a row of t_attribute.
package org.sparx;

public class Attribute extends Row {
    Attribute(Repository repository) {
        super(repository, "t_attribute", "ID", "Name", null, false);
    }

    public void Update() {
        save();
    }

    public void SetPos(int value) {
        set("Pos", value);
    }

    public void SetStereotype(String value) {
        set("Stereotype", value);
    }

    /**
     * EA keeps the first stereotype apart from the full list. Here SetStereotype and
     * SetStereotypeEx both write the one Stereotype column, so the later call wins.
     */
    public void SetStereotypeEx(String value) {
        set("Stereotype", value);
    }

    public void SetVisibility(String value) {
        set("Visibility", value);
    }

    public void SetType(String value) {
        set("Type", value);
    }

    public void SetDefault(String value) {
        set("Default", value);
    }

    public void SetNotes(String value) {
        set("Notes", value);
    }

    public void SetIsDerived(boolean value) {
        set("Derived", value);
    }

    public void SetIsStatic(boolean value) {
        set("IsStatic", value);
    }

    public void SetIsConst(boolean value) {
        set("Const", value);
    }

    public void SetClassifierID(int value) {
        set("Classifier", value);
    }

    public Collection GetConstraints() {
        return new Collection(() -> new AttributeConstraint(repository), null, "AttributeID", id);
    }

    public Collection GetTaggedValues() {
        return new Collection(() -> new AttributeTag(repository), null, "ElementID", id);
    }
}
