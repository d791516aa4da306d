/*
 * Checks the communication diagram Talk: its lifelines with their classifiers and bounds, the
 * associations that link them, and the messages with their numbers, kinds and the association each
 * one runs over. TALK narrows connector queries to that diagram.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.CONNECTORS;
import static jp.co.evnolor.EAImport.ImportedModel.id;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommunicationTest {
    /**
     * It is appended to a where clause, so it starts with " and".
     */
    private static final String TALK = " and DiagramID = (select Diagram_ID from t_diagram where Name = 'Talk')";

    @Test
    void lifelinesLinksAndMessagesArrive() throws Exception {
        // Each lifeline is an Object whose Classifier is the id of its class; the rows come in
        // creation order z, y, x.
        assertEquals(List.of("z|" + id("Account") + "|-50|450|550|-90", "y|" + id("Customer") + "|-50|250|350|-90",
                "x|" + id("Screen") + "|-50|80|120|-90"),
                rows("select Name, Classifier, RectTop, RectLeft, RectRight, RectBottom from t_object"
                        + " join t_diagramobjects using (Object_ID) where Object_Type = 'Object' and Name in ('x', 'y', 'z')"
                        + " order by Object_ID"));
        // There is one association for each linked pair, and none has a direction set.
        assertEquals(List.of("Association|x|y|Unspecified", "Association|y|z|Unspecified"),
                rows("select Connector_Type, s.Name, e.Name, Direction from " + CONNECTORS
                        + " where s.Name in ('x', 'y', 'z') and Connector_Type = 'Association' order by s.Name"));
        // PDATA4 holds the number as shown (1, 1.1 and 2), and the reply's "ok" lands in
        // Btm_Mid_Label.
        assertEquals(List.of("1|hello|x|y|Synchronous|1||Call", "2|pass|y|z|Asynchronous|1.1||Call",
                "3|reply|y|x|Synchronous|2|ok|Call"),
                rows("select SeqNo, c.Name, s.Name, e.Name, c.PDATA1, c.PDATA4, Btm_Mid_Label, c.PDATA3 from " + CONNECTORS
                        + " where Connector_Type = 'Collaboration'" + TALK + " order by SeqNo"));
    }

    @Test
    void eachMessageRunsOverTheAssociationOfItsEndsInEitherOrientation() throws Exception {
        // These are the connector ids of the x-y and y-z associations.
        String xy = rows("select Connector_ID from " + CONNECTORS + " where s.Name = 'x' and e.Name = 'y'").get(0);
        String yz = rows("select Connector_ID from " + CONNECTORS + " where s.Name = 'y' and e.Name = 'z'").get(0);
        // The reply goes from y to x yet runs over the x-y association, so the orientation of the
        // ends does not matter.
        assertEquals(List.of("hello|" + xy, "pass|" + yz, "reply|" + xy),
                rows("select Name, SourceIsAggregate from t_connector where Connector_Type = 'Collaboration'" + TALK
                        + " order by SeqNo"));
        // No connector named stray is written.
        assertEquals(List.of(), rows("select Name from t_connector where Name = 'stray'"));
    }

    @Test
    void theHeadStyleMarksALeadingNumberAboveThePreviousMessages() throws Exception {
        // HeadStyle is 1 for the messages numbered 1 and 2 and empty for 1.1.
        assertEquals(List.of("1|1", "1.1|", "2|1"),
                rows("select PDATA4, HeadStyle from t_connector where Connector_Type = 'Collaboration'" + TALK
                        + " order by SeqNo"));
    }
}
