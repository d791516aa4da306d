// Stand-in for the EA Java API: what the tagged value kinds share, a row of their tag table.
package org.sparx;

abstract class TagRow extends Row {
    TagRow(Repository repository, String table) {
        super(repository, table, "PropertyID", "Property", null, false);
    }

    public void Update() {
        save();
    }

    public void SetName(String value) {
        set("Property", value);
    }

    public void SetValue(String value) {
        set("Value", value);
    }
}
