/*
 * Checks the package tree that the import writes under Root and the package that holds each class,
 * using the shared imported repository.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BuildTest {
    @Test
    void importWritesTheModelsPackagesAndClassesUnderRoot() throws Exception {
        // The left join keeps the top package, whose parent field is empty; every other row names
        // a package and its parent, in creation order.
        assertEquals(List.of("model.asta|", "Root|model.asta", "structure|Root", "sub|structure", "nested|structure",
                "subsys|structure", "flows|Root", "states|Root", "talks|Root"),
                rows("select p.Name, q.Name from t_package p left join t_package q on q.Package_ID = p.Parent_ID"
                        + " order by p.Package_ID"));
        // Classes in Object_ID order, each with the package that holds it.
        assertEquals(List.of("Account|structure", "Customer|structure", "Membership|structure", "Widget|structure",
                "Device|structure", "Outer|structure", "Inner|structure", "RushAccount|structure", "Machine|states",
                "Screen|talks"),
                rows("select o.Name, p.Name from t_object o join t_package p using (Package_ID)"
                        + " where Object_Type = 'Class' order by Object_ID"));
    }
}
