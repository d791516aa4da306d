// Stand-in for the EA Java API: a tagged value of an element, a row of t_objectproperties.
package org.sparx;

public class TaggedValue extends TagRow {
    TaggedValue(Repository repository) {
        super(repository, "t_objectproperties");
    }

    public void SetNotes(String value) {
        set("Notes", value);
    }
}
