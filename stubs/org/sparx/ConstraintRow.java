// Stand-in for the EA Java API: what the constraint kinds share, a row of their constraint table.
package org.sparx;

abstract class ConstraintRow extends Row {
    ConstraintRow(Repository repository, String table, String nameColumn) {
        super(repository, table, "ID", nameColumn, null, false);
    }

    public void Update() {
        save();
    }

    public void SetNotes(String value) {
        set("Notes", value);
    }

    public void SetType(String value) {
        set("Type", value);
    }
}
