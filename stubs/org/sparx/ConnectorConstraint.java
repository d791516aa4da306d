// Stand-in for the EA Java API: a constraint of a connector, a row of t_connectorconstraint.
package org.sparx;

public class ConnectorConstraint extends ConstraintRow {
    ConnectorConstraint(Repository repository) {
        super(repository, "t_connectorconstraint", "Name");
    }

    public void SetName(String value) {
        set("Name", value);
    }
}
