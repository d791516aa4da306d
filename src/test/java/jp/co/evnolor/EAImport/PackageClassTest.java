/*
 * Checks packages and classes as written: package aliases, notes and stereotypes, class flags,
 * tagged values as object properties, nested children, element types chosen by metaclass and
 * stereotype, visibility, and the StereotypeList and buildStereotypeString helpers.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.CONNECTORS;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PackageClassTest {
    @Test
    void packagesAndClassesKeepTheirKindsNamesAndDetails() throws Exception {
        // Packages also appear as Package objects that carry the alias, the note and the
        // stereotypes joined by commas.
        assertEquals(List.of("sub|SubAlias|Sub notes|layer", "nested|||model", "subsys|||core,subsystem"),
                rows("select Name, Alias, Note, Stereotype from t_object where Object_Type = 'Package'"
                        + " and Name in ('sub', 'nested', 'subsys') order by Object_ID"));
        assertEquals(List.of("Class|private|Acct|An account|1|1|1"),
                rows("select Object_Type, Visibility, Alias, Note, Abstract, IsActive, IsLeaf from t_object"
                        + " where Name = 'Account'"));
        // Tagged values come in PropertyID order; Speed's text value is "<memo>", with its long
        // text in Notes and the line break stored as CR LF.
        assertEquals(List.of("Account|k1|v1|", "Account|k2|v2|", "Speed|id|R1|", "Speed|text|<memo>|Fast\r\nenough"),
                rows("select o.Name, Property, Value, Notes from t_objectproperties join t_object o using (Object_ID)"
                        + " order by PropertyID"));
        // usb is a Port under Device and Inner is a class under Outer, and a Nesting connector
        // joins Inner to Outer.
        assertEquals(List.of("usb|Port|Device", "Inner|Class|Outer"),
                rows("select c.Name, c.Object_Type, p.Name from t_object c join t_object p on p.Object_ID = c.ParentID"
                        + " where c.Name in ('usb', 'Inner') order by c.Object_ID"));
        assertEquals(List.of("Nesting|Inner|Outer"),
                rows("select Connector_Type, s.Name, e.Name from " + CONNECTORS + " where e.Name = 'Outer'"
                        + " and Connector_Type = 'Nesting'"));
    }

    @Test
    void exportElementTypesByMetaclassThenByStereotype() throws Exception {
        // The metaclass decides Object_Type and the stereotype refines it: Widget keeps ui as its
        // stereotype with Java as GenType, and Speed becomes a Requirement with the SysML
        // stereotype.
        assertEquals(List.of("Withdraw|UseCase|business use case|", "Engine|Component||", "engine.jar|Artifact||",
                "Server|Node||", "Clerk|Actor|business actor|", "Payable|Interface||", "Color|Enumeration||",
                "Widget|Class|ui|Java", "Speed|Requirement|SysML1.4::requirement|"),
                rows("select Name, Object_Type, Stereotype, GenType from t_object where Name in ('Withdraw', 'Engine',"
                        + " 'engine.jar', 'Server', 'Clerk', 'Payable', 'Color', 'Widget', 'Speed') order by Object_ID"));
    }

    @Test
    void visibilityIsTheFirstFlagThatIsSet() throws Exception {
        // Device gets no visibility at all, while owner and memo get protected and package.
        assertEquals(List.of("Account|private", "Customer|public", "Device|"),
                rows("select Name, Visibility from t_object where Name in ('Account', 'Customer', 'Device')"
                        + " order by Object_ID"));
        assertEquals(List.of("owner|protected", "memo|package"),
                rows("select Name, Visibility from t_attribute where Name in ('owner', 'memo') order by ID"));
    }

    @Test
    void buildStereotypeStringDropsTheUmlAndLanguageMarkersInPlace() {
        StereotypeList stereotypes = new StereotypeList("actor,interface,requirement,business,enum,flow_final_node,"
                + "signal sending,signal receipt,accept_time_event,C++ Class,C++ Attribute,C++ Method,Java Class,"
                + "Java Attribute,Java Method,C# Class,C# Attribute,C# Method,realize,create,destroy,kept,boundary");
        // Every entry except kept and boundary is removed, and the list passed in is changed too,
        // as its toString shows.
        assertEquals("kept,boundary", SparxDiagramExporter.buildStereotypeString(stereotypes));
        assertEquals("kept,boundary", stereotypes.toString());
    }

    @Test
    void stereotypeListTrimsAndDropsBlanksAndDuplicates() {
        // Entries are trimmed, and blanks and repeats are dropped, keeping the order of first
        // occurrence.
        assertEquals("a,b", new StereotypeList("a, b,a").toString());
        assertEquals("one", new StereotypeList(" one ").toString());
        assertEquals("a", new StereotypeList(" ,a,, ").toString());
        assertTrue(new StereotypeList("").isEmpty());
        assertEquals("b,c", new StereotypeList(new String[] {"b", "b ", "c"}).toString());
        // contains compares against the trimmed entries, so " a" is not found.
        assertFalse(new StereotypeList("a").contains(" a"));
    }
}
