/*
 * Stand-in for the database cursor behind the app server: an in-memory java.sql.ResultSet whose
 * rows the app-server stand-in fills, so the project's own model classes (FXResultSet, FXRowSet,
 * the servermodel *SI / *Ex classes) can read them as they would read a stored procedure's result.
 * Columns are declared as "name:kind" with kind s VARCHAR, i INTEGER, l BIGINT, d DECIMAL,
 * b BIT, t TIMESTAMP, D DATE.
 */
package com.zalrilio.stubs.app;

import com.zalrilio.model.DummyResultSet;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

public class Table extends DummyResultSet {
    private final String[] names;
    private final int[] types;
    private final ArrayList<Object[]> rows = new ArrayList<Object[]>();
    private int cursor = -1;
    private boolean lastNull;

    public Table(String columns) {
        String[] cols = columns.trim().split("\\s+");
        names = new String[cols.length];
        types = new int[cols.length];
        for (int i = 0; i < cols.length; i++) {
            String[] nk = cols[i].split(":");
            names[i] = nk[0];
            types[i] = type(nk[1].charAt(0));
        }
    }

    private static int type(char kind) {
        switch (kind) {
            case 's': return Types.VARCHAR;
            case 'i': return Types.INTEGER;
            case 'l': return Types.BIGINT;
            case 'd': return Types.DECIMAL;
            case 'b': return Types.BIT;
            case 't': return Types.TIMESTAMP;
            case 'D': return Types.DATE;
            default: throw new IllegalArgumentException("column kind " + kind);
        }
    }

    /** Appends a row; values in column order, each of the column's Java type or null. */
    public Table add(Object... values) {
        rows.add(Arrays.copyOf(values, names.length));
        return this;
    }

    public int size() {
        return rows.size();
    }

    public boolean next() {
        if (cursor < rows.size()) cursor++;
        return cursor < rows.size();
    }

    public void beforeFirst() {
        cursor = -1;
    }

    public int getColumnCount() {
        return names.length;
    }

    public String getColumnName(int column) {
        return names[column - 1];
    }

    public String getColumnLabel(int column) {
        return names[column - 1];
    }

    public int getColumnType(int column) {
        return types[column - 1];
    }

    public int findColumn(String name) throws SQLException {
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase(name)) return i + 1;
        throw new SQLException("Invalid column name " + name);
    }

    public boolean wasNull() {
        return lastNull;
    }

    public Object getObject(int column) throws SQLException {
        if (cursor < 0 || cursor >= rows.size()) throw new SQLException("No current row");
        // A column index outside 1 to the column count throws ArrayIndexOutOfBoundsException in
        // this stub, whereas java.sql.ResultSet specifies an SQLException for an invalid column
        // index.
        Object o = rows.get(cursor)[column - 1];
        lastNull = o == null;
        return o;
    }

    private Number number(int column) throws SQLException {
        Object o = getObject(column);
        if (o == null) return Integer.valueOf(0);
        if (o instanceof Boolean) return Integer.valueOf(((Boolean) o).booleanValue() ? 1 : 0);
        if (o instanceof String) return new BigDecimal((String) o);
        return (Number) o;
    }

    public String getString(int column) throws SQLException {
        Object o = getObject(column);
        return o == null ? null : o.toString();
    }

    public short getShort(int column) throws SQLException { return number(column).shortValue(); }
    public int getInt(int column) throws SQLException { return number(column).intValue(); }
    public long getLong(int column) throws SQLException { return number(column).longValue(); }
    public float getFloat(int column) throws SQLException { return number(column).floatValue(); }
    public double getDouble(int column) throws SQLException { return number(column).doubleValue(); }

    public boolean getBoolean(int column) throws SQLException {
        Object o = getObject(column);
        if (o instanceof Boolean) return ((Boolean) o).booleanValue();
        return o != null && number(column).intValue() != 0;
    }

    public BigDecimal getBigDecimal(int column) throws SQLException {
        Object o = getObject(column);
        if (o == null || o instanceof BigDecimal) return (BigDecimal) o;
        return new BigDecimal(o.toString());
    }

    public Timestamp getTimestamp(int column) throws SQLException {
        java.util.Date d = (java.util.Date) getObject(column);
        return d == null ? null : new Timestamp(d.getTime());
    }

    public Date getDate(int column) throws SQLException {
        java.util.Date d = (java.util.Date) getObject(column);
        return d == null ? null : new Date(d.getTime());
    }

    public Time getTime(int column) throws SQLException {
        java.util.Date d = (java.util.Date) getObject(column);
        return d == null ? null : new Time(d.getTime());
    }

    public Object getObject(String name) throws SQLException { return getObject(findColumn(name)); }
    public String getString(String name) throws SQLException { return getString(findColumn(name)); }
    public short getShort(String name) throws SQLException { return getShort(findColumn(name)); }
    public int getInt(String name) throws SQLException { return getInt(findColumn(name)); }
    public long getLong(String name) throws SQLException { return getLong(findColumn(name)); }
    public double getDouble(String name) throws SQLException { return getDouble(findColumn(name)); }
    public boolean getBoolean(String name) throws SQLException { return getBoolean(findColumn(name)); }
    public BigDecimal getBigDecimal(String name) throws SQLException { return getBigDecimal(findColumn(name)); }
    public Timestamp getTimestamp(String name) throws SQLException { return getTimestamp(findColumn(name)); }
    public Date getDate(String name) throws SQLException { return getDate(findColumn(name)); }
}
