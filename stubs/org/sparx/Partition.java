// Stand-in for the EA Java API: a partition of an element, a row of t_partition, saved with its element.
package org.sparx;

public class Partition extends Row {
    Partition(Repository repository) {
        super(repository, "t_partition", "ID", "Name", null, false);
    }

    public void SetName(String value) {
        set("Name", value);
    }

    public void SetSize(int value) {
        set("Size", value);
    }
}
