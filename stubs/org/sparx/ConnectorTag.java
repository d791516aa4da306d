// Stand-in for the EA Java API: a tagged value of a connector, a row of t_connectortag.
package org.sparx;

public class ConnectorTag extends TagRow {
    ConnectorTag(Repository repository) {
        super(repository, "t_connectortag");
    }
}
