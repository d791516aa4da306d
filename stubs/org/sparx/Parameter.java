// Stand-in for the EA Java API: a parameter of an operation, a row of t_operationparams.
package org.sparx;

public class Parameter extends Row {
    Parameter(Repository repository) {
        super(repository, "t_operationparams", "ParamID", "Name", null, false);
    }

    public void Update() {
        save();
    }

    public String GetName() {
        return text("Name");
    }

    public String GetType() {
        return text("Type");
    }

    public void SetType(String value) {
        set("Type", value);
    }

    public void SetClassifierID(String value) {
        set("Classifier", value);
    }

    public void SetKind(String value) {
        set("Kind", value);
    }

    public void SetPosition(int value) {
        set("Pos", value);
    }
}
