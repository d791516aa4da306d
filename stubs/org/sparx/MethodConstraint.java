// Stand-in for the EA Java API: a pre-condition of an operation, a row of t_operationpres.
package org.sparx;

public class MethodConstraint extends ConstraintRow {
    MethodConstraint(Repository repository) {
        super(repository, "t_operationpres", "PreCondition");
    }
}
