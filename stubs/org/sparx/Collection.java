// Stand-in for the EA Java API: an owner's saved children, read from their table, and new ones bound to the owner.
package org.sparx;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class Collection implements Iterable<Object> {
    private final Supplier<? extends Row> maker;
    private final String where;
    private final Object[] owner;
    private List<Row> items;
    final List<Row> added = new ArrayList<>();

    /**
     * The owner is given as column, value pairs: a new child gets them, and the children are the rows that
     * hold them all, unless a where clause is given, whose parameters ?1, ?2 ... are the owner's values.
     */
    Collection(Supplier<? extends Row> maker, String where, Object... owner) {
        this.maker = maker;
        this.owner = owner;
        if (where == null) {
            StringBuilder clause = new StringBuilder();
            for (int i = 0; i < owner.length; i += 2) {
                clause.append(i == 0 ? "" : " AND ").append(owner[i]).append(" = ?");
            }
            where = clause.toString();
        }
        this.where = where;
    }

    private List<Row> items() {
        if (items == null) {
            Refresh();
        }
        return items;
    }

    public void Refresh() {
        Row probe = maker.get();
        items = new ArrayList<>();
        String sql = "SELECT * FROM " + probe.table + " WHERE " + where + " ORDER BY " + probe.key;
        try (PreparedStatement statement = probe.repository.connection().prepareStatement(sql)) {
            for (int i = 0; i < owner.length / 2; i++) {
                statement.setObject(i + 1, owner[2 * i + 1]);
            }
            try (ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    Row item = maker.get();
                    item.load(rows);
                    items.add(item);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Object AddNew(String name, String type) {
        Row item = maker.get();
        for (int i = 0; i < owner.length; i += 2) {
            item.set((String) owner[i], owner[i + 1]);
        }
        if (!name.isEmpty()) {
            item.set(item.nameColumn, name);
        }
        if (!type.isEmpty() && item.typeColumn != null) {
            item.set(item.typeColumn, type);
        }
        added.add(item);
        return item;
    }

    public short GetCount() {
        return (short) items().size();
    }

    public Object GetAt(short index) {
        return items().get(index);
    }

    public Object GetByName(String name) {
        for (Row item : items()) {
            if (item.text(item.nameColumn).equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** Deletes the row; the collection keeps the item until it is refreshed. */
    public void DeleteAt(short index, boolean refresh) {
        Row item = items().get(index);
        item.repository.execute("DELETE FROM " + item.table + " WHERE " + item.key + " = ?", item.id);
        if (refresh) {
            Refresh();
        }
    }

    @Override
    public Iterator<Object> iterator() {
        return new ArrayList<Object>(items()).iterator();
    }
}
