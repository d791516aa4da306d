// Stand-in for the EA Java API: a connector shown on a diagram, a row of t_diagramlinks.
package org.sparx;

public class DiagramLink extends Row {
    DiagramLink(Repository repository) {
        super(repository, "t_diagramlinks", "Instance_ID", null, null, false);
    }

    public void Update() {
        save();
    }

    public void SetConnectorID(int value) {
        set("ConnectorID", value);
    }

    public void SetPath(String value) {
        set("Path", value);
    }

    public void SetStyle(String value) {
        set("Style", value);
    }

    public void SetGeometry(String value) {
        set("Geometry", value);
    }
}
