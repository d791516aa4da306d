// Stand-in for the EA Java API: a tagged value of an attribute, a row of t_attributetag.
package org.sparx;

public class AttributeTag extends TagRow {
    AttributeTag(Repository repository) {
        super(repository, "t_attributetag");
    }
}
