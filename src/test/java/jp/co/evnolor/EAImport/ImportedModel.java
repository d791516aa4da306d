package jp.co.evnolor.EAImport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The job tests' model, imported once through EAImporter.main as a user runs it, and queries on the
 * repository that the import writes.
 */
final class ImportedModel {
    /** Connectors with the names of their client (s) and supplier (e) elements. */
    static final String CONNECTORS = "t_connector c join t_object s on s.Object_ID = c.Start_Object_ID"
            + " join t_object e on e.Object_ID = c.End_Object_ID";

    private static Connection repository;

    private ImportedModel() {
    }

    /** Each row of the query, its columns joined by "|" as sqlite3 prints them. */
    static List<String> rows(String sql, Object... parameters) throws Exception {
        if (repository == null) {
            Files.deleteIfExists(Path.of("target/model.eap"));
            EAImporter.main(new String[] {"src/test/resources/model.asta", "target/model.eap"});
            repository = DriverManager.getConnection("jdbc:sqlite:target/model.eap");
        }
        List<String> rows = new ArrayList<>();
        try (PreparedStatement statement = repository.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet result = statement.executeQuery();
            while (result.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    row.append(i == 1 ? "" : "|").append(result.getString(i) == null ? "" : result.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The first column of the query's first row. */
    static String value(String sql, Object... parameters) throws Exception {
        return rows(sql, parameters).get(0).split("\\|", -1)[0];
    }

    /** The ID of the element of that name. */
    static String id(String name) throws Exception {
        return value("select Object_ID from t_object where Name = ?", name);
    }
}
