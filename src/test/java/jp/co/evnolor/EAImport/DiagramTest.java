/*
 * Checks the diagrams as written: their types, styles and owning elements, their shape and line
 * counts, the extras of special shapes, the coordinates and drawing order of shapes on Classes,
 * the style strings of shapes and lines, and how a note is anchored to a line. CLASSES is a
 * subquery for the Classes diagram id, used inside where clauses.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.CONNECTORS;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static jp.co.evnolor.EAImport.ImportedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class DiagramTest {
    private static final String CLASSES = "(select Diagram_ID from t_diagram where Name = 'Classes')";

    @Test
    void diagramsKeepTheirTypesShapesAndLines() throws Exception {
        // The last field is the element that owns the diagram, empty when ParentID names none;
        // only Requirements carries StyleEx and ExtendedStyle text.
        assertEquals(List.of("Parts|CompositeStructure|||Device", "Classes|Logical|||", "Objects|Logical|||",
                "Cases|Use Case|||", "Components|Component|||", "Deployment|Deployment|||",
                "Requirements|Custom|MDGDgm=SysML1.4::Requirement;|ShowTags=1;|", "Process|Activity|||",
                "Inner|Statechart|||Machine", "Life|Statechart|||", "Checkout|Sequence|||", "Pay|Sequence|||",
                "Talk|Collaboration|||"),
                rows("select d.Name, Diagram_Type, StyleEx, ExtendedStyle, p.Name from t_diagram d left join t_object p"
                        + " on p.Object_ID = d.ParentID order by Diagram_ID"));
        // Shape and line counts for each diagram; statecharts are left out of this check.
        assertEquals(List.of("Parts|1|0", "Classes|9|7", "Objects|2|1", "Cases|1|0", "Components|1|0",
                "Deployment|1|0", "Requirements|1|0", "Process|1|0", "Checkout|6|6", "Pay|1|0", "Talk|3|2"),
                rows("select Name, (select count(*) from t_diagramobjects o where o.Diagram_ID = d.Diagram_ID),"
                        + " (select count(*) from t_diagramlinks l where l.DiagramID = d.Diagram_ID) from t_diagram d"
                        + " where Diagram_Type <> 'Statechart' order by Diagram_ID"));
        // Unnamed shapes show their Note instead of a name, and the query stops before the first
        // Sequence element and leaves out Order. The part sits under Device with PDATA1 holding
        // Engine's ea_guid, and acc1's slot text is in RunState.
        assertEquals(List.of("Part|engine|Device|||" + value("select ea_guid from t_object where Name = 'Engine'"),
                "Boundary|||3||", "Text|Hello||||", "Note|Remember||||", "Object|cust1||||",
                "Object|acc1|||@VAR;Variable=balance;Value=100;Op==;@ENDVAR;|", "ActivityPartition|Lane||||"),
                rows("select o.Object_Type, coalesce(nullif(o.Name, ''), o.Note), p.Name, o.BorderStyle, o.RunState,"
                        + " o.PDATA1 from t_object o left join t_object p on p.Object_ID = o.ParentID where o.Object_Type in"
                        + " ('Part', 'Boundary', 'Text', 'Note', 'Object', 'ActivityPartition') and o.Name <> 'Order'"
                        + " and o.Object_ID < (select min(Object_ID) from t_object where Object_Type = 'Sequence')"
                        + " order by o.Object_ID"));
    }

    @Test
    void shapesAreFlippedAndShiftedByTheOriginAndDrawnInReverseOrder() throws Exception {
        // Rows go by Sequence from the highest, Boundary at 17, down to Note at 9. Tops and
        // bottoms are negative, and every RectTop is greater than its RectBottom.
        assertEquals(List.of("Boundary|-410|20|320|-510|17", "sub|-110|520|600|-170|16", "RushAccount|-510|120|220|-570|15",
                "Payable|-310|120|170|-340|14", "Engine|-310|320|420|-370|13", "Customer|-110|320|420|-170|12",
                "Account|-110|120|220|-170|11", "Text|-310|620|670|-330|10", "Note|-310|520|600|-350|9"),
                rows("select coalesce(nullif(Name, ''), Object_Type), RectTop, RectLeft, RectRight, RectBottom, Sequence"
                        + " from t_diagramobjects join t_object using (Object_ID) where Diagram_ID = " + CLASSES
                        + " order by Sequence desc"));
    }

    @Test
    void theStyleCarriesColoursWidthAndTheMarksOfEachKind() throws Exception {
        // Only shapes with a non-empty ObjectStyle appear, in instance order; each kind carries
        // its own key, and Account combines colour and width keys.
        assertEquals(List.of("engine|PType=1;", "sub|AttPub=0;", "Payable|Lollipop=1;",
                "Account|BCol=33023;BFol=16711680;LCol=65280;LWth=2;", "Speed|UCRect=1;", "Lane|VPartition=1;",
                "pay|IO_ARGS=42;"),
                rows("select Name, ObjectStyle from t_diagramobjects join t_object using (Object_ID)"
                        + " where ObjectStyle <> '' order by Instance_ID"));
        // The edge cases of the converters: black and the three-digit form both give an empty
        // string, and so does a width of -1.
        assertEquals("", SparxDiagramExporter.convertHexColor("#000000"));
        assertEquals("", SparxDiagramExporter.convertHexColor("#FFF"));
        assertEquals("16711680", SparxDiagramExporter.convertHexColor("#0000FF"));
        assertEquals("", ModelImporter.formatProperty("LWth", "-1"));
    }

    @Test
    void linesTakeTheirBendsReversedForDependenciesAndTheirEdgesWhenStraight() throws Exception {
        // Bent lines store Path points and an empty Geometry, while straight ones store Geometry
        // with an EDGE value and no Path; only pays has a Style, with colour, width and TREE
        // entries.
        assertEquals(List.of("holds|Association|270:-140;270:-130;||",
                "pays|Realization|170:-240;135:-240;||Color=255;LWidth=3;TREE=OS;",
                "uses|Association||SX=-20;EX=-10;EDGE=3;|", "|Association||SY=-20;EY=-20;EDGE=4;|",
                "calls|Dependency|390:-260;380:-210;||", "|Generalization||SX=10;EX=20;EDGE=3;|",
                "|NoteLink||SY=0;EY=0;EDGE=2;|"),
                rows("select c.Name, Connector_Type, Path, Geometry, Style from t_diagramlinks l join t_connector c"
                        + " on c.Connector_ID = l.ConnectorID where l.DiagramID = " + CLASSES
                        + " order by l.ConnectorID"));
    }

    @Test
    void aNoteAnchoredToALineListsTheLinesConnectorAndLinksToAShape() throws Exception {
        // This is the connector id of the holds association.
        String holds = value("select Connector_ID from t_connector where Name = 'holds'");
        // The anchored note has NType 1 and a PDATA4 of "idref1=" followed by that id and a
        // semicolon, and a NoteLink runs from Account to the note.
        assertEquals(List.of("1|idref1=" + holds + ";"), rows("select NType, PDATA4 from t_object where Note = 'Remember'"));
        assertEquals(List.of("Account|Remember"),
                rows("select s.Name, e.Note from " + CONNECTORS + " where Connector_Type = 'NoteLink'"));
    }
}
