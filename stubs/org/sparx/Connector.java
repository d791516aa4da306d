// Stand-in for the EA Java API: a connector between two elements, a row of t_connector.
package org.sparx;

public class Connector extends Row {
    Connector(Repository repository) {
        super(repository, "t_connector", "Connector_ID", "Name", "Connector_Type", true);
    }

    /**
     * EA's Update returns a boolean, false on failure with the reason in GetLastError. This one
     * returns nothing.
     */
    public void Update() {
        save();
    }

    public int GetConnectorID() {
        return id;
    }

    public int GetClientID() {
        return number("Start_Object_ID");
    }

    public int GetSupplierID() {
        return number("End_Object_ID");
    }

    public String GetConnectorGUID() {
        return text("ea_guid");
    }

    public String GetType() {
        return text("Connector_Type");
    }

    public void SetType(String value) {
        set("Connector_Type", value);
    }

    public void SetSubtype(String value) {
        set("SubType", value);
    }

    public void SetName(String value) {
        set("Name", value);
    }

    public void SetAlias(String value) {
        set("Alias", value);
    }

    public void SetNotes(String value) {
        set("Notes", value);
    }

    /**
     * This class has no SetStereotype; the full list is written to the single Stereotype column
     * that EA splits in two.
     */
    public void SetStereotypeEx(String value) {
        set("Stereotype", value);
    }

    public void SetStyleEx(String value) {
        set("StyleEx", value);
    }

    public void SetDirection(String value) {
        set("Direction", value);
    }

    public void SetTransitionGuard(String value) {
        set("TransitionGuard", value);
    }

    public void SetTransitionAction(String value) {
        set("TransitionAction", value);
    }

    public void SetTransitionEvent(String value) {
        set("TransitionEvent", value);
    }

    public void SetClientID(int value) {
        set("Start_Object_ID", value);
    }

    public void SetSupplierID(int value) {
        set("End_Object_ID", value);
    }

    public void SetDiagramID(int value) {
        set("DiagramID", value);
    }

    public void SetSequenceNo(int value) {
        set("SeqNo", value);
    }

    public ConnectorEnd GetClientEnd() {
        return new ConnectorEnd(this, "Source");
    }

    public ConnectorEnd GetSupplierEnd() {
        return new ConnectorEnd(this, "Dest");
    }

    public Collection GetConstraints() {
        return new Collection(() -> new ConnectorConstraint(repository), null, "ConnectorID", id);
    }

    public Collection GetTaggedValues() {
        return new Collection(() -> new ConnectorTag(repository), null, "ElementID", id);
    }
}
