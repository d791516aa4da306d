/*
 * Checks how relationships in a loaded model are written to the connector tables, using
 * `ImportedModel.rows` to run SQL against the result. Each expected row is the selected columns
 * joined with "|", and an empty column leaves nothing between two bars. The tests cover five
 * things: which connector kinds appear, the source and destination end columns, the `Direction`
 * column, aliases, tags and constraints, and the text `formatMultiplicity` builds from a range's
 * bounds.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.CONNECTORS;
import static jp.co.evnolor.EAImport.ImportedModel.id;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.change_vision.jude.api.inf.model.IMultiplicityRange;

import java.util.List;

import org.junit.jupiter.api.Test;

class RelationshipTest {
    @Test
    void relationshipsBecomeConnectors() throws Exception {
        // Only connectors with `Connector_ID` below the first "%Flow" connector are counted, so
        // flows made later do not enter the list. Ordering by `Connector_ID` makes the expected
        // list follow the order in which connectors were written. "Membership" is the one
        // association whose `SubType` is "Class".
        assertEquals(List.of("needs|Dependency||", "holds|Association||", "pays|Realization||secure",
                "uses|Association||", "sees|Association||", "knows|Association||", "|Association||",
                "Membership|Association|Class|", "calls|Dependency||", "|UseCase|Includes|", "|UseCase|Extends|",
                "owns|Aggregation||", "|Dependency||bind", "|Dependency||", "contains|Aggregation||", "|Generalization||"),
                rows("select Name, Connector_Type, SubType, Stereotype from t_connector where Connector_Type in"
                        + " ('Association', 'Aggregation', 'Generalization', 'Realization', 'Dependency', 'UseCase')"
                        + " and Connector_ID < (select min(Connector_ID) from t_connector where Connector_Type"
                        + " like '%Flow') order by Connector_ID"));
        // A use case's extension points end up in a single comma-separated `ExtensionPoints`
        // value, here "limit,audit".
        assertEquals(List.of("limit,audit"), rows("select ExtensionPoints from t_object where Name = 'Withdraw'"));
        // The object named "Membership" must have `NType` 17 and `PDATA4` equal to the
        // `Connector_ID` of the connector with the same name, which is read first so its value
        // need not be known in advance.
        assertEquals(List.of("17|" + rows("select Connector_ID from t_connector where Name = 'Membership'").get(0)),
                rows("select NType, PDATA4 from t_object where Name = 'Membership'"));
    }

    @Test
    void clientAndSupplierFollowTheEndsAndTheAggregation() throws Exception {
        // `s` and `e` are the source and destination objects joined in by `CONNECTORS`. "owns"
        // expects `DestIsAggregate` 2 and "contains" expects 1, with "Outer" as the destination in
        // both. Every other row expects an empty value there.
        assertEquals(List.of("needs|sub||||nested|||", "holds|Customer|holder|1||Account|accounts|0..*|",
                "pays|Account||||Payable|||", "uses|Customer|user|2..5||Engine|||", "|Customer||||Account|||",
                "|Withdraw||||Authenticate|||", "owns|Engine||||Outer|||2", "contains|Device||||Outer|||1",
                "|RushAccount||||Account|||"),
                rows("select c.Name, s.Name, SourceRole, SourceCard, SourceIsAggregate, e.Name, DestRole, DestCard,"
                        + " DestIsAggregate from " + CONNECTORS + " where c.Name in ('holds', 'uses', 'owns',"
                        + " 'contains', 'needs', 'pays') or Connector_Type = 'Generalization' or SubType = 'Includes'"
                        + " or c.Name is null and Connector_Type = 'Association' and e.Name = 'Account'"
                        + " order by Connector_ID"));
    }

    @Test
    void directionFollowsTheNavigabilityOfTheEnds() throws Exception {
        // The `?` is bound to `id("Account")`, so the one unnamed association selected is the one
        // ending at Account.
        assertEquals(List.of("holds|Bi-Directional", "uses|Destination -> Source", "sees|Source -> Destination",
                "knows|Unspecified", "|Unspecified", "contains|Source -> Destination"),
                rows("select Name, Direction from t_connector where Name in ('holds', 'uses', 'sees', 'knows', 'contains')"
                        + " or Name is null and Connector_Type = 'Association' and End_Object_ID = ?"
                        + " order by Connector_ID", id("Account")));
    }

    @Test
    void theAlias1TagBecomesTheAliasBesideTheTagsAndConstraints() throws Exception {
        // The connector ID comes back as text and is passed straight back as the parameter of the
        // next three queries.
        String holds = rows("select Connector_ID from t_connector where Name = 'holds'").get(0);
        assertEquals(List.of("HoldsAlias"), rows("select Alias from t_connector where Connector_ID = ?", holds));
        assertEquals(List.of("jude.multi_language.alias1|HoldsAlias"),
                rows("select Property, Value from t_connectortag where ElementID = ?", holds));
        assertEquals(List.of("ordered|Invariant|by date"),
                rows("select Name, Type, Notes from t_connectorconstraint where ConnectorID = ?", holds));
        // Connectors whose model element has no alias1 still get a row, with an empty `Alias`.
        assertEquals(List.of("", ""), rows("select Alias from t_connector where Name in ('uses', 'calls')"));
    }

    @Test
    void formatMultiplicityWritesLowerDotDotUpper() {
        // The bounds (0, -1) print as "0..*", so an upper bound of -1 becomes "*".
        assertEquals("0..*", SparxDiagramExporter.formatMultiplicity(range(0, -1)));
        assertEquals("1..*", SparxDiagramExporter.formatMultiplicity(range(1, -1)));
        assertEquals("2..5", SparxDiagramExporter.formatMultiplicity(range(2, 5)));
        // When lower equals upper only one number is written: (1, 1) gives "1", and (-1, -1) gives
        // "*".
        assertEquals("1", SparxDiagramExporter.formatMultiplicity(range(1, 1)));
        assertEquals("*", SparxDiagramExporter.formatMultiplicity(range(-1, -1)));
        // A lower bound of -1 with a concrete upper bound writes just the upper bound, so (-1, 3)
        // gives "3". A lower bound of -100 with the same upper bound gives "".
        assertEquals("3", SparxDiagramExporter.formatMultiplicity(range(-1, 3)));
        assertEquals("", SparxDiagramExporter.formatMultiplicity(range(-100, 3)));
    }

    /**
     * Builds a fixed-bound range in memory so that `formatMultiplicity` can be tested without
     * loading a model.
     */
    private static IMultiplicityRange range(int lower, int upper) {
        return new IMultiplicityRange() {
            @Override
            public int getLower() {
                return lower;
            }

            @Override
            public int getUpper() {
                return upper;
            }
        };
    }
}
