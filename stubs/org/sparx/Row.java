// Stand-in for the EA Java API: one row of a repository table, holding what its setters set until it is saved.
package org.sparx;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

abstract class Row {
    final Repository repository;
    final String table;
    final String key;
    final String nameColumn;
    final String typeColumn;
    final boolean hasGuid;
    int id;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Object> changes = new LinkedHashMap<>();

    Row(Repository repository, String table, String key, String nameColumn, String typeColumn, boolean hasGuid) {
        this.repository = repository;
        this.table = table;
        this.key = key;
        this.nameColumn = nameColumn;
        this.typeColumn = typeColumn;
        this.hasGuid = hasGuid;
    }

    final void set(String column, Object value) {
        if (value instanceof Boolean) {
            value = (Boolean) value ? 1 : 0;
        }
        values.put(column, value);
        changes.put(column, value);
    }

    final String text(String column) {
        Object value = values.get(column);
        return value == null ? "" : value.toString();
    }

    final int number(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null || value.toString().isEmpty() ? 0 : Integer.parseInt(value.toString());
    }

    /** Inserts the row with a new ID and GUID, or updates the columns set since it was last saved. */
    void save() {
        if (id == 0 && hasGuid && text("ea_guid").isEmpty()) {
            set("ea_guid", "{" + UUID.randomUUID().toString().toUpperCase() + "}");
        }
        if (changes.isEmpty() && id != 0) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        if (id == 0) {
            sql.append("INSERT INTO ").append(table).append(" (\"").append(String.join("\", \"", changes.keySet()))
                    .append("\") VALUES (").append("?, ".repeat(changes.size() - 1)).append("?)");
        } else {
            sql.append("UPDATE ").append(table).append(" SET \"").append(String.join("\" = ?, \"", changes.keySet()))
                    .append("\" = ? WHERE ").append(key).append(" = ").append(id);
        }
        try (PreparedStatement statement = repository.connection().prepareStatement(sql.toString())) {
            int index = 1;
            for (Object value : changes.values()) {
                statement.setObject(index++, value);
            }
            statement.executeUpdate();
            if (id == 0) {
                try (ResultSet keys = repository.connection().createStatement().executeQuery("SELECT last_insert_rowid()")) {
                    id = keys.getInt(1);
                }
                values.put(key, id);
            }
        } catch (SQLException e) {
            // A failed statement throws an unchecked exception here, whereas the Update methods of
            // the EA API report a failure by returning false.
            throw new IllegalStateException(e.getMessage(), e);
        }
        changes.clear();
    }

    /** Takes the values of the current row of a query on this row's table. */
    final void load(ResultSet row) throws SQLException {
        ResultSetMetaData columns = row.getMetaData();
        for (int i = 1; i <= columns.getColumnCount(); i++) {
            values.put(columns.getColumnName(i), row.getObject(i));
        }
        id = row.getInt(key);
    }
}
