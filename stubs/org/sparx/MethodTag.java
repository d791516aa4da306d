// Stand-in for the EA Java API: a tagged value of an operation, a row of t_operationtag.
package org.sparx;

public class MethodTag extends TagRow {
    MethodTag(Repository repository) {
        super(repository, "t_operationtag");
    }
}
