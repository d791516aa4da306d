/*
 * Checks the activity content of the shared imported repository: the top-level nodes and flows of
 * the flows package, the classifier and in-state text of an object node, and the parents and
 * classifiers of pins. Rows come back as column values joined by "|", with null shown as empty.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.CONNECTORS;
import static jp.co.evnolor.EAImport.ImportedModel.id;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ActivityTest {
    @Test
    void activityNodesAndFlowsArrive() throws Exception {
        // Only top-level elements of the flows package, in creation order, with packages and
        // partitions left out; the two Synchronization rows are two distinct nodes.
        assertEquals(List.of("StateNode||100|", "Action|Check||manual", "Event|Send|0|", "Event|Receive|1|",
                "Event|Wait|2|", "Object|Order||", "Synchronization|||", "Synchronization|||", "MergeNode|||",
                "StateNode||101|", "StateNode|halt|102|quick", "Action|Process||"),
                rows("select Object_Type, o.Name, NType, Stereotype from t_object o join t_package p using (Package_ID)"
                        + " where p.Name = 'flows' and ParentID = 0 and Object_Type not in ('Package',"
                        + " 'ActivityPartition') order by Object_ID"));
        // An empty end name is an unnamed node: the first flow starts at the unnamed initial
        // StateNode, and the last ends at an unnamed one.
        assertEquals(List.of("ControlFlow||||Check", "ObjectFlow|store|ok|Check|Order", "ObjectFlow|||Order|Send",
                "ControlFlow|close|done|Send|"),
                rows("select Connector_Type, c.Name, TransitionGuard, s.Name, e.Name from " + CONNECTORS
                        + " where Connector_Type like '%Flow' and Connector_Type <> 'StateFlow' order by Connector_ID"));
    }

    @Test
    void anObjectNodeKeepsItsClassifierAndItsInStateWithAQuote() throws Exception {
        // StateFlags keeps the apostrophe as plain text, neither cut nor doubled.
        assertEquals(List.of(id("Customer") + "|it's ready"),
                rows("select Classifier, StateFlags from t_object where Name = 'Order'"));
    }

    @Test
    void pinsAreChildrenOfTheirSavedAction() throws Exception {
        // Each pin's ParentID points at the Process action, and its Classifier is the id of the
        // class that types it.
        assertEquals(List.of("in|Process|" + id("Customer"), "out|Process|" + id("Account")),
                rows("select c.Name, p.Name, c.Classifier from t_object c join t_object p on p.Object_ID = c.ParentID"
                        + " where c.Object_Type = 'ActionPin' order by c.Object_ID"));
    }
}
