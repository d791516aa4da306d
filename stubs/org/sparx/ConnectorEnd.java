// Stand-in for the EA Java API: one end of a connector, kept in its connector's Source or Dest columns.
package org.sparx;

public class ConnectorEnd {
    private final Connector connector;
    private final String side;

    ConnectorEnd(Connector connector, String side) {
        this.connector = connector;
        this.side = side;
    }

    /** Saves the end with its connector; the end of a new connector is saved when the connector is. */
    public void Update() {
        if (connector.id != 0) {
            connector.save();
        }
    }

    public void SetCardinality(String value) {
        connector.set(side + "Card", value);
    }

    public void SetRole(String value) {
        connector.set(side + "Role", value);
    }

    public void SetVisibility(String value) {
        connector.set(side + "Access", value);
    }

    public void SetContainment(String value) {
        connector.set(side + "Containment", value);
    }

    public void SetDerived(boolean value) {
        connector.set(side + "Derived", value);
    }

    public void SetAggregation(int value) {
        connector.set(side + "IsAggregate", value);
    }
}
