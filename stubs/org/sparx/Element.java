// Stand-in for the EA Java API: an element, a row of t_object.
package org.sparx;

public class Element extends Row {
    private static final String REQUIREMENT = "SysML1.4::requirement";
    private Collection partitions;

    Element(Repository repository) {
        super(repository, "t_object", "Object_ID", "Name", "Object_Type", true);
    }

    /** Saves the element and its new partitions; a requirement gets the tagged values id and text it lacks. */
    public void Update() {
        // EA's Update returns a boolean, false on failure with the reason in GetLastError. Here it
        // returns nothing.
        save();
        if (partitions != null) {
            for (Row partition : partitions.added) {
                partition.set("Object_ID", id);
                partition.save();
            }
            partitions.added.clear();
        }
        if (text("Stereotype").contains(REQUIREMENT)) {
            for (String name : new String[] {"id", "text"}) {
                if (GetTaggedValues().GetByName(name) == null) {
                    ((TaggedValue) GetTaggedValues().AddNew(name, "")).Update();
                }
            }
        }
    }

    public int GetElementID() {
        return id;
    }

    public String GetElementGUID() {
        return text("ea_guid");
    }

    public String GetName() {
        return text("Name");
    }

    public String GetType() {
        return text("Object_Type");
    }

    public String GetStereotypeEx() {
        return text("Stereotype");
    }

    public int GetClassifierID() {
        return number("Classifier");
    }

    public void SetName(String value) {
        set("Name", value);
    }

    public void SetType(String value) {
        set("Object_Type", value);
    }

    public void SetStereotype(String value) {
        set("Stereotype", value);
    }

    /**
     * EA keeps the first stereotype apart from the full stereotype list. Both setters here write
     * the one Stereotype column, so the later call wins and GetStereotypeEx returns it.
     */
    public void SetStereotypeEx(String value) {
        set("Stereotype", value);
    }

    public void SetVisibility(String value) {
        set("Visibility", value);
    }

    public void SetAlias(String value) {
        set("Alias", value);
    }

    public void SetNotes(String value) {
        set("Note", value);
    }

    public void SetAbstract(String value) {
        set("Abstract", value);
    }

    public void SetGentype(String value) {
        set("GenType", value);
    }

    public void SetMultiplicity(String value) {
        set("Multiplicity", value);
    }

    public void SetExtensionPoints(String value) {
        set("ExtensionPoints", value);
    }

    public void SetRunState(String value) {
        set("RunState", value);
    }

    public void SetSubtype(int value) {
        set("NType", value);
    }

    public void SetIsActive(boolean value) {
        set("IsActive", value);
    }

    public void SetIsLeaf(boolean value) {
        set("IsLeaf", value);
    }

    public void SetClassifierID(int value) {
        set("Classifier", value);
    }

    public void SetParentID(int value) {
        set("ParentID", value);
    }

    /** Makes this element the class of the association: each row names the other. */
    public void CreateAssociationClass(int connectorId) {
        set("NType", 17);
        set("PDATA4", Integer.toString(connectorId));
        save();
        repository.execute("UPDATE t_connector SET SubType = 'Class', PDATA1 = ? WHERE Connector_ID = ?",
                Integer.toString(id), connectorId);
    }

    public Collection GetElements() {
        return new Collection(() -> new Element(repository), null, "Package_ID", number("Package_ID"), "ParentID", id);
    }

    public Collection GetDiagrams() {
        return new Collection(() -> new Diagram(repository), null, "Package_ID", number("Package_ID"), "ParentID", id);
    }

    public Collection GetAttributes() {
        return new Collection(() -> new Attribute(repository), null, "Object_ID", id);
    }

    public Collection GetMethods() {
        return new Collection(() -> new Method(repository), null, "Object_ID", id);
    }

    /** The connectors at either end of this element; a new one starts here. */
    public Collection GetConnectors() {
        return new Collection(() -> new Connector(repository), "Start_Object_ID = ?1 OR End_Object_ID = ?1",
                "Start_Object_ID", id);
    }

    public Collection GetTaggedValues() {
        return new Collection(() -> new TaggedValue(repository), null, "Object_ID", id);
    }

    /** Kept with the element, so that partitions added before it is saved are saved with it. */
    public Collection GetPartitions() {
        if (partitions == null) {
            partitions = new Collection(() -> new Partition(repository), null, "Object_ID", id);
        }
        return partitions;
    }
}
