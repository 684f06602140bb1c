package com.zalrilio.model;

import com.zalrilio.model.exception.FXFieldNotFoundException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * The rows returned by the database (= SQL: select ... from ...), copied out of a java.sql.ResultSet
 * so they can be shipped to the client. Each row is an FXRecord; the getters read the row under the
 * cursor, which starts before the first row.
 */
public class FXResultSet implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * java.sql.Types of each column, in index order.
   */
  protected int[] columnType;

  protected String[] columnName;

  /**
   * Index of the current row; -1 is before the first row.
   */
  protected int cursor;

  /**
   * The FXRecord rows.
   */
  protected ArrayList rows;

  /**
   * Only for the single row of an FXRowSet, which reads its columns itself.
   */
  protected FXResultSet() {
  }

  /**
   * Copies the column names, the column types and every remaining row of the result set.
   * @param rs
   * @throws SQLException
   */
  public FXResultSet(ResultSet rs) throws SQLException {
    // readRow() sizes and switches on columnType, so the columns must be read before any row.
    readColumns(rs);
    cursor = -1;
    rows = new ArrayList();
    while (rs.next()) {
      // Each row is handed this set as well as its values.
      rows.add(new FXRecord(this, readRow(rs)));
    }
  }

  protected void readColumns(ResultSet rs) throws SQLException {
    ResultSetMetaData meta = rs.getMetaData();
    int nColCount = meta.getColumnCount();
    columnType = new int[nColCount];
    columnName = new String[nColCount];
    for (int i = 0; i < nColCount; ++i) {
      // JDBC counts columns from 1 and the arrays count from 0. The label is the alias given with
      // AS, when there is one.
      columnName[i] = meta.getColumnLabel(i + 1);
      columnType[i] = meta.getColumnType(i + 1);
    }
  }

  /**
   * Reads the current row of the result set as the Java types FXRecord expects for each column type.
   * @param rs
   * @return
   * @throws SQLException
   */
  protected ArrayList readRow(ResultSet rs) throws SQLException {
    ArrayList list = new ArrayList(columnType.length);
    for (int i = 0; i < columnType.length; ++i) {
      Object o;
      switch (columnType[i]) {
      case Types.TINYINT:
      case Types.SMALLINT:
        // TINYINT and SMALLINT both come back as Short.
        o = new Short(rs.getShort(i + 1));
        break;
      case Types.INTEGER:
        o = new Integer(rs.getInt(i + 1));
        break;
      case Types.BIGINT:
        o = new Long(rs.getLong(i + 1));
        break;
      case Types.DECIMAL:
      case Types.NUMERIC:
        o = rs.getBigDecimal(i + 1);
        break;
      // FLOAT comes back as Float, while REAL and DOUBLE come back as Double.
      case Types.FLOAT:
        o = new Float(rs.getFloat(i + 1));
        break;
      case Types.REAL:
      case Types.DOUBLE:
        o = new Double(rs.getDouble(i + 1));
        break;
      case Types.BIT:
      case Types.BOOLEAN:
        o = Boolean.valueOf(rs.getBoolean(i + 1));
        break;
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
        o = rs.getString(i + 1);
        break;
      case Types.TIMESTAMP:
        o = rs.getTimestamp(i + 1);
        break;
      case Types.DATE:
        o = rs.getDate(i + 1);
        break;
      case Types.TIME:
        o = rs.getTime(i + 1);
        break;
      default:
        o = rs.getObject(i + 1);
      }
      // wasNull() refers to the column read just above, so it must follow that getter directly.
      // Without it, the primitive getters would turn SQL NULL into 0 or false.
      list.add(rs.wasNull() ? null : o);
    }
    return list;
  }

  /**
   * Index of the named column (names match regardless of case), or -1 when there is none.
   * @param colName
   * @return
   */
  public int getFieldIndex(String colName) {
    // Matching ignores case and the first match wins, so of two labels "ID" and "id" only the
    // first is ever found.
    for (int i = 0; i < columnName.length; ++i) {
      if (columnName[i].equalsIgnoreCase(colName))
        return i;
    }
    return -1;
  }

  /**
   * java.sql.Types of the column at idx.
   * @param idx
   * @return
   */
  public int getColumnType(int idx) {
    return columnType[idx];
  }

  public boolean containsColumn(String colName) {
    return getFieldIndex(colName) != -1;
  }

  /**
   * Moves the cursor to the next row.
   * @return false when there is no more row
   */
  public boolean next() {
    // The cursor stops one past the last row, so further calls keep returning false.
    if (cursor < rows.size()) {
      cursor++;
    }
    return cursor < rows.size();
  }

  public boolean first() {
    // On an empty set the cursor still moves to 0, and getRow() would then throw.
    cursor = 0;
    return rows.size() > 0;
  }

  public void beforeFirst() {
    cursor = -1;
  }

  /**
   * Total number of rows.
   * @return
   */
  public int size() {
    return rows.size();
  }

  /**
   * The row under the cursor.
   * @return
   */
  public FXRecord getRow() {
    // Before the first row (-1) or past the last row, ArrayList throws IndexOutOfBoundsException.
    return (FXRecord) rows.get(cursor);
  }

  public ArrayList getRows() {
    // Returns the list itself, not a copy.
    return rows;
  }

  /**
   * The column names and every row, for the log.
   * @return
   */
  public String getAbsoluteResult() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < columnName.length; ++i) {
      // For columns A and B this writes "[A, B]", followed by the fields of each row.
      sb.append(i == 0 ? "[" : ", ").append(columnName[i]);
    }
    sb.append("]");
    for (int i = 0; i < rows.size(); ++i) {
      sb.append(((FXRecord) rows.get(i)).getFields());
    }
    return sb.toString();
  }

  /**
   * Index of the named column of the current row.
   * @throws FXFieldNotFoundException when there is no such column
   */
  private int indexOf(String colName) throws FXFieldNotFoundException {
    int idx = getFieldIndex(colName);
    if (idx == -1)
      throw new FXFieldNotFoundException("Field (" + colName + ") not found!");
    return idx;
  }

  public boolean isNull(String colName) throws FXFieldNotFoundException {
    return getRow().isNull(indexOf(colName));
  }

  public Object get(String colName) throws FXFieldNotFoundException {
    return getRow().get(indexOf(colName));
  }

  /**
   * Index getters take 0-based column indexes, not the 1-based ones of JDBC.
   */
  public String getString(int idx) throws FXFieldNotFoundException {
    return getRow().getString(idx);
  }

  public String getString(String colName) throws FXFieldNotFoundException {
    return getRow().getString(indexOf(colName));
  }

  public int getInt(int idx) throws FXFieldNotFoundException {
    return getRow().getInt(idx);
  }

  public int getInt(String colName) throws FXFieldNotFoundException {
    return getRow().getInt(indexOf(colName));
  }

  public Integer getInteger(String colName) throws FXFieldNotFoundException {
    return getRow().getInteger(indexOf(colName));
  }

  public long getLong(String colName) throws FXFieldNotFoundException {
    return getRow().getLong(indexOf(colName));
  }

  public BigDecimal getBigDecimal(String colName) throws FXFieldNotFoundException {
    return getRow().getBigDecimal(indexOf(colName));
  }

  public boolean getBoolean(String colName) throws FXFieldNotFoundException {
    return getRow().getBoolean(indexOf(colName));
  }

  public Date getDate(String colName) throws FXFieldNotFoundException {
    return getRow().getDate(indexOf(colName));
  }

  public Timestamp getTimestamp(String colName) throws FXFieldNotFoundException {
    return getRow().getTimestamp(indexOf(colName));
  }
}
