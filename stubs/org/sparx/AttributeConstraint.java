// Stand-in for the EA Java API: a constraint of an attribute, a row of t_attributeconstraints.
package org.sparx;

public class AttributeConstraint extends ConstraintRow {
    AttributeConstraint(Repository repository) {
        super(repository, "t_attributeconstraints", "Name");
    }

    public void SetName(String value) {
        set("Name", value);
    }
}
