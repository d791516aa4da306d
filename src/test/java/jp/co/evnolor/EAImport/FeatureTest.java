/*
 * Checks what FeatureImporter writes: the flags copied onto attributes and operations, their
 * constraints, tags and parameters, gap-free positions when attributes are skipped, the enum
 * stereotype on an enumeration's attributes, and classifier links that are set only for types with
 * an imported element.
 */
package jp.co.evnolor.EAImport;

import static jp.co.evnolor.EAImport.ImportedModel.id;
import static jp.co.evnolor.EAImport.ImportedModel.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class FeatureTest {
    @Test
    void attributesAndOperationsAreCopiedIntoTheirClasses() throws Exception {
        // The joins keep only the attribute that has both a constraint and a tag. Const is 0
        // because that attribute is changeable, and the constraint type is the EA_INVARIANT text,
        // Invariant.
        assertEquals(List.of("public|int|0|1|1|0|persistent|The balance|positive|Invariant|balance >= 0|unit|yen"),
                rows("select Visibility, a.Type, \"Default\", Derived, IsStatic, Const, Stereotype, a.Notes, c.Name,"
                        + " c.Type, c.Notes, Property, Value from t_attribute a join t_attributeconstraints c"
                        + " on c.AttributeID = a.ID join t_attributetag t on t.ElementID = a.ID"));
        // Operation constraints land in t_operationpres, and the return type text Customer is
        // stored as Type.
        assertEquals(List.of("public|Customer|1|0|0|query|Moves money|pre|Invariant|amount > 0|tx|required"),
                rows("select Visibility, o.Type, Abstract, IsStatic, IsLeaf, Stereotype, o.Notes, PreCondition, c.Type,"
                        + " c.Notes, Property, Value from t_operation o join t_operationpres c using (OperationID)"
                        + " join t_operationtag t on t.ElementID = o.OperationID where Property = 'tx'"));
        // audit has an empty visibility and a void return, and it is both static and leaf.
        assertEquals(List.of("audit||void|0|1|1"),
                rows("select Name, Visibility, Type, Abstract, IsStatic, IsLeaf from t_operation where Name = 'audit'"));
        // Parameter Pos restarts at 0 for each operation, and Kind holds the direction.
        assertEquals(List.of("transfer|amount|0|int|in", "transfer|to|1|Customer|inout", "audit|level|0|int|out"),
                rows("select o.Name, p.Name, p.Pos, p.Type, Kind from t_operationparams p join t_operation o"
                        + " using (OperationID) order by ParamID"));
    }

    @Test
    void associationEndsAndUseCaseOrActorTypesAreSkippedWithoutAGap() throws Exception {
        // Account's stored attributes sit at positions 0, 1 and 2 with no gap, and only owner has
        // Const set.
        assertEquals(List.of("balance|0|0", "owner|1|1", "memo|2|0"),
                rows("select Name, Pos, Const from t_attribute where Object_ID = ? order by Pos", id("Account")));
        // Customer ends up with no attribute rows at all.
        assertEquals(List.of(), rows("select Name from t_attribute where Object_ID = ?", id("Customer")));
    }

    @Test
    void onlyAnEnumerationsLiteralsGetTheEnumStereotype() throws Exception {
        // An Enumeration's literals carry enum, numbered from 0.
        assertEquals(List.of("RED|enum|0", "GREEN|enum|1"),
                rows("select Name, Stereotype, Pos from t_attribute where Object_ID = ? order by Pos", id("Color")));
        // Account's attributes keep their own stereotype, or none at all.
        assertEquals(List.of("persistent", "", ""),
                rows("select Stereotype from t_attribute where Object_ID = ? order by Pos", id("Account")));
    }

    @Test
    void aClassifierIsLinkedOnlyWhereTheTypeIsInTheModel() throws Exception {
        String customer = id("Customer");
        // balance and memo get no classifier, while owner and engine point at the imported
        // Customer and Engine.
        assertEquals(List.of("balance|", "owner|" + customer, "memo|", "engine|" + id("Engine")),
                rows("select Name, Classifier from t_attribute where Name in ('balance', 'owner', 'memo', 'engine')"
                        + " order by ID"));
        assertEquals(List.of("transfer|" + customer, "audit|"),
                rows("select Name, Classifier from t_operation where Object_ID = ? order by Pos", id("Account")));
        // The parameters follow the same rule: only to, typed by Customer, is linked.
        assertEquals(List.of("amount|", "to|" + customer, "level|"),
                rows("select Name, Classifier from t_operationparams order by ParamID"));
    }
}
