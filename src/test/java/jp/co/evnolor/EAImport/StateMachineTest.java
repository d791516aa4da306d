/*
 * Checks how state machine diagrams are written: transitions become "StateFlow" connectors, and
 * states and pseudostates become objects. Each distinct event becomes a single "Trigger" object,
 * linked to its transitions through `t_xref` rows.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.CONNECTORS;
import static jp.co.evnolor.EAImport.ImportedModel.id;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class StateMachineTest {
    @Test
    void transitionsBecomeStateFlowsTiedToTheirTriggers() throws Exception {
        // Each transition is joined to its trigger through `t_xref`, matching `Client` to the
        // connector guid and `Description` to the trigger's `ea_guid`. An empty source or target
        // name marks an end at a nameless state node. "||Idle||||" is the one transition with no
        // event and no trigger.
        assertEquals(List.of("|A|B|||start|start", "|B|A|||reset|reset", "||Idle||||", "go|Idle|Busy|ready|run()|start|start",
                "|Busy||||stop|stop"),
                rows("select c.Name, s.Name, e.Name, TransitionGuard, TransitionAction, TransitionEvent, t.Name from "
                        + CONNECTORS + " left join t_xref x on x.Client = c.ea_guid left join t_object t"
                        + " on t.ea_guid = x.Description where Connector_Type = 'StateFlow' order by Connector_ID"));
        // Substates are tied to their enclosing state by `ParentID`, so Step1 and Step2 sit under
        // Busy.
        assertEquals(List.of("A|Machine", "B|Machine", "Step1|Busy", "Step2|Busy"),
                rows("select c.Name, p.Name from t_object c join t_object p on p.Object_ID = c.ParentID"
                        + " where c.Object_Type = 'State' order by c.Object_ID"));
        // Idle's entry, do and exit behaviours become operations typed "entry", "do" and "exit",
        // at positions 1 to 3.
        assertEquals(List.of("init|entry|1", "wait|do|2", "clean|exit|3"),
                rows("select Name, Type, Pos from t_operation where Object_ID = ? order by Pos", id("Idle")));
    }

    @Test
    void pseudostatesAndTheFinalStateByNameBecomeStateNodes() throws Exception {
        // Only top-level elements of package "states" are listed. Named states stay "State", while
        // the nameless pseudostates and final state become "StateNode" or "Synchronization" and
        // are told apart only by `NType`.
        assertEquals(List.of("StateNode||3", "State|Idle|", "State|Busy|", "StateNode||101", "StateNode||11",
                "StateNode||10", "Synchronization||0", "Synchronization||0", "StateNode||15", "StateNode||5"),
                rows("select Object_Type, o.Name, NType from t_object o join t_package p using (Package_ID)"
                        + " where p.Name = 'states' and ParentID = 0 and Object_Type not in ('Package', 'Class',"
                        + " 'Trigger') order by Object_ID"));
    }

    @Test
    void oneTriggerPerEventSharedAcrossDiagramsUnderTheFirstDiagramsOwner() throws Exception {
        // "start" is used by two transitions yet yields one trigger. "stop" has no owner, so the
        // left join leaves its parent name empty.
        assertEquals(List.of("start|Machine", "reset|Machine", "stop|"),
                rows("select t.Name, p.Name from t_object t left join t_object p on p.Object_ID = t.ParentID"
                        + " where t.Object_Type = 'Trigger' order by t.Object_ID"));
        // There are four `t_xref` rows, one per transition that has an event: two for start, one
        // for reset and one for stop.
        assertEquals(List.of("4|MOFProps|connector property|trigger"),
                rows("select count(*), Name, Type, Behavior from t_xref"));
    }
}
