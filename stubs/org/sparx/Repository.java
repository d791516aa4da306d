// Stand-in for the EA Java API: the repository, kept in a SQLite file with EA's table names.
package org.sparx;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Supplier;

public class Repository {
    /**
     * Only these tables and columns are created, far fewer than EA's own schema. SQL passed to
     * Execute that names anything else fails here with an IllegalStateException.
     */
    private static final String[] TABLES = {
        "t_package (Package_ID INTEGER PRIMARY KEY, Name, Parent_ID INTEGER, Notes, ea_guid)",
        "t_object (Object_ID INTEGER PRIMARY KEY, Object_Type, Name, Alias, Note, Package_ID INTEGER,"
            + " ParentID INTEGER, Stereotype, Visibility, Abstract, GenType, Multiplicity, ExtensionPoints, RunState,"
            + " NType INTEGER, Classifier INTEGER, IsActive INTEGER, IsLeaf INTEGER, StateFlags, BorderStyle INTEGER,"
            + " PDATA1, PDATA4, ea_guid)",
        "t_connector (Connector_ID INTEGER PRIMARY KEY, Name, Connector_Type, SubType, Alias, Notes, Stereotype,"
            + " StyleEx, Direction, Start_Object_ID INTEGER, End_Object_ID INTEGER, DiagramID INTEGER, SeqNo INTEGER,"
            + " TransitionGuard, TransitionAction, TransitionEvent, SourceCard, SourceRole, SourceAccess,"
            + " SourceContainment, SourceIsAggregate INTEGER, SourceDerived INTEGER, DestCard, DestRole, DestAccess,"
            + " DestContainment, DestIsAggregate INTEGER, DestDerived INTEGER, Btm_Mid_Label, LineColor INTEGER,"
            + " HeadStyle INTEGER, PDATA1, PDATA2, PDATA3, PDATA4, PDATA5, ea_guid)",
        "t_diagram (Diagram_ID INTEGER PRIMARY KEY, Package_ID INTEGER, ParentID INTEGER, Diagram_Type, Name, Notes,"
            + " ShowDetails INTEGER, StyleEx, ExtendedStyle, ea_guid)",
        "t_diagramobjects (Instance_ID INTEGER PRIMARY KEY, Diagram_ID INTEGER, Object_ID INTEGER, RectTop INTEGER,"
            + " RectLeft INTEGER, RectRight INTEGER, RectBottom INTEGER, Sequence INTEGER, ObjectStyle)",
        "t_diagramlinks (Instance_ID INTEGER PRIMARY KEY, DiagramID INTEGER, ConnectorID INTEGER, Geometry, Style, Path)",
        "t_attribute (ID INTEGER PRIMARY KEY, Object_ID INTEGER, Name, Pos INTEGER, Stereotype, Visibility, Type,"
            + " \"Default\", Notes, Derived INTEGER, IsStatic INTEGER, Const INTEGER, Classifier INTEGER)",
        "t_operation (OperationID INTEGER PRIMARY KEY, Object_ID INTEGER, Name, Pos INTEGER, Visibility, Type,"
            + " Stereotype, Notes, Abstract INTEGER, IsStatic INTEGER, IsLeaf INTEGER, Classifier, ea_guid)",
        "t_operationparams (ParamID INTEGER PRIMARY KEY, OperationID INTEGER, Name, Type, Pos INTEGER, Kind, Classifier)",
        "t_objectproperties (PropertyID INTEGER PRIMARY KEY, Object_ID INTEGER, Property, Value, Notes)",
        "t_attributetag (PropertyID INTEGER PRIMARY KEY, ElementID INTEGER, Property, Value)",
        "t_operationtag (PropertyID INTEGER PRIMARY KEY, ElementID INTEGER, Property, Value)",
        "t_connectortag (PropertyID INTEGER PRIMARY KEY, ElementID INTEGER, Property, Value)",
        "t_attributeconstraints (ID INTEGER PRIMARY KEY, AttributeID INTEGER, Name, Type, Notes)",
        "t_operationpres (ID INTEGER PRIMARY KEY, OperationID INTEGER, PreCondition, Type, Notes)",
        "t_connectorconstraint (ID INTEGER PRIMARY KEY, ConnectorID INTEGER, Name, Type, Notes)",
        "t_partition (ID INTEGER PRIMARY KEY, Object_ID INTEGER, Name, Size INTEGER)",
        "t_xref (XrefID, Name, Type, Behavior, Description, Client)",
    };

    private Connection connection;
    private String path = "";
    private String lastError = "";

    /** Opens the file, a path in Windows form, creating it and its tables when absent. */
    public boolean OpenFile(String filePath) {
        CloseFile();
        String file = new File(filePath.replace('\\', '/')).getAbsolutePath();
        try {
            // EA's OpenFile fails on a missing file and leaves new projects to CreateModel. Here
            // SQLite creates any missing file, so a mistyped path opens an empty repository
            // instead of returning false.
            connection = DriverManager.getConnection("jdbc:sqlite:" + file);
            try (Statement statement = connection.createStatement()) {
                for (String table : TABLES) {
                    statement.execute("CREATE TABLE IF NOT EXISTS " + table);
                }
            }
            path = file;
            return true;
        } catch (SQLException e) {
            lastError = e.getMessage();
            CloseFile();
            return false;
        }
    }

    public String GetLastError() {
        return lastError;
    }

    public String GetConnectionString() {
        return path;
    }

    public void CloseFile() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            lastError = e.getMessage();
        }
        connection = null;
        path = "";
    }

    /**
     * EA's Exit shuts down the EA process behind the API. Here it only closes the SQLite
     * connection, and OpenFile can be called again afterwards.
     */
    public void Exit() {
        CloseFile();
    }

    public Collection GetModels() {
        return new Collection(() -> new Package(this), null, "Parent_ID", 0);
    }

    public Element GetElementByID(int id) {
        return find(() -> new Element(this), id);
    }

    public Package GetPackageByID(int id) {
        return find(() -> new Package(this), id);
    }

    public Diagram GetDiagramByID(int id) {
        return find(() -> new Diagram(this), id);
    }

    public void Execute(String sql) {
        execute(sql);
    }

    /**
     * EA converts the text between its internal notes format and the named one, such as HTML, RTF
     * or TXT. This stub ignores the format and returns the text unchanged.
     */
    public String GetFieldFromFormat(String format, String text) {
        return text;
    }

    Connection connection() {
        return connection;
    }

    void execute(String sql, Object... parameters) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    /** The saved row of that ID, read as a collection holds it, or null. */
    @SuppressWarnings("unchecked")
    private <T extends Row> T find(Supplier<T> maker, int id) {
        Collection rows = new Collection(maker, null, maker.get().key, id);
        return rows.GetCount() == 0 ? null : (T) rows.GetAt((short) 0);
    }
}
