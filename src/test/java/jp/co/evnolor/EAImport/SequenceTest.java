/*
 * Checks how sequence diagrams are written: messages become "Sequence" connectors, lifelines
 * become "Sequence" objects, and fragments, interaction uses and messages without a lifeline at
 * one end each have their own test. Values are read back through `ImportedModel.rows` and `value`,
 * with expected columns joined by "|".
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.CONNECTORS;
import static jp.co.evnolor.EAImport.ImportedModel.id;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static jp.co.evnolor.EAImport.ImportedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SequenceTest {
    @Test
    void messagesArriveInTheOrderOfTheirPositionWithTheirDetails() throws Exception {
        // The left join keeps only tag "k", and grouping by connector gives one row per message
        // even when it has no tag. Only "answer" has "k=v" and `PDATA4` of 1. "found" has an empty
        // source name.
        assertEquals(List.of("1|make|New|a|c|Synchronous|0||||SX=0;SY=35;",
                "2|ping||b|c|Asynchronous|0|x == 'y'|255||SX=0;SY=-25;",
                "3|transfer||a|b|Synchronous|0||||SX=0;SY=-5;",
                "4|answer||c|b|Synchronous|1|||k=v|SX=0;SY=-25;",
                "5|found|||b|Synchronous|0||||SX=0;SY=-5;",
                "6|kill|Delete|a|c|Synchronous|0||||SX=0;SY=-25;"),
                rows("select SeqNo, c.Name, SubType, s.Name, e.Name, c.PDATA1, c.PDATA4, Btm_Mid_Label,"
                        + " LineColor, group_concat(Property || '=' || Value), c.PDATA5 from " + CONNECTORS + " left join t_connectortag"
                        + " t on t.ElementID = c.Connector_ID and Property = 'k' where Connector_Type = 'Sequence'"
                        + " and DiagramID = (select Diagram_ID from t_diagram where Name = 'Checkout')"
                        + " group by c.Connector_ID order by SeqNo"));
        // Ordering by `Object_ID` yields the lifelines as c, b, a. Each lifeline's `Classifier` is
        // the object ID of its base class.
        assertEquals(List.of("c|" + id("Engine"), "b|" + id("Account"), "a|" + id("Customer")),
                rows("select Name, Classifier from t_object where Object_Type = 'Sequence' and Name in ('a', 'b', 'c')"
                        + " order by Object_ID"));
    }

    @Test
    void theSignatureTakesTheParametersOfAMatchingOperation() throws Exception {
        // Only "transfer" carries parameter names in `PDATA2` and their types in `StyleEx`, as
        // "int, Customer" for "amount, to".
        assertEquals(List.of("make|retval=void;|", "ping|retval=void;params=;paramsDlg=x;|",
                "transfer|retval=Customer;params=;paramsDlg=amount, to;|aliasparamsTO=int, Customer;",
                "answer|retval=ok;retatt=r;|"),
                rows("select Name, PDATA2, StyleEx from t_connector where Name in ('transfer', 'ping', 'answer', 'make')"
                        + " order by SeqNo"));
        // The operation's `ea_guid` is read once. It must then appear both as the message's
        // "operation_guid" tag and as the operation's own "ea_guid" tag, which ties the two rows
        // together.
        String method = value("select ea_guid from t_operation where Name = 'transfer'");
        assertEquals(List.of("operation_guid|" + method),
                rows("select Property, Value from t_connectortag join t_connector on ElementID = Connector_ID"
                        + " where Name = 'transfer'"));
        assertEquals(List.of("ea_guid|" + method), rows("select Property, Value from t_operationtag where Value = ?",
                method));
    }

    @Test
    void fragmentsAndInteractionUsesKeepTheirKindAndReferences() throws Exception {
        // Two fragments are expected, each with `NType` 3 and a partition of size 40. The
        // partitions are named by their guard, and a fragment with no guard gets "Unknown".
        assertEquals(List.of("3|x > 0|40", "3|Unknown|40"), rows("select NType, p.Name, Size from t_object o"
                + " join t_partition p using (Object_ID) where o.Object_Type = 'InteractionFragment' order by p.ID"));
        // An interaction use's `PDATA1` holds the `Diagram_ID` of the "Pay" diagram, and its
        // `ObjectStyle` carries the argument as "IO_ARGS=42;".
        assertEquals(List.of(value("select Diagram_ID from t_diagram where Name = 'Pay'") + "|IO_ARGS=42;"),
                rows("select PDATA1, ObjectStyle from t_object join t_diagramobjects using (Object_ID)"
                        + " where Object_Type = 'InteractionOccurrence'"));
    }

    @Test
    void aMessageEndWithoutALifelineGetsAnEndpointOnTheMessagesLine() throws Exception {
        // The endpoint is the object the "found" message starts from. Its rectangle runs from top
        // -293 to bottom -307 and from left 13 to right 27, a 14 by 14 box.
        assertEquals(List.of("MessageEndpoint|2|-293|-307|13|27"),
                rows("select Object_Type, NType, RectTop, RectBottom, RectLeft, RectRight from t_object o"
                        + " join t_diagramobjects using (Object_ID) join t_connector c on c.Start_Object_ID = o.Object_ID"
                        + " where c.Name = 'found'"));
    }
}
