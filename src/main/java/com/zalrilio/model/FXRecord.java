package com.zalrilio.model;

import com.zalrilio.model.exception.FXFieldNotFoundException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A single record returns by the database.(= SQL: select value1, ... from ...)
 *
 */
public class FXRecord implements Serializable {

  /**
   * One row of an FXResultSet: list holds the column values in index order, and rst supplies the
   * column names and SQL types.
   */
  protected FXResultSet rst;

  protected ArrayList list;

  /**
   * Set by every get call, so wasNull() reports only the most recent fetch on this record.
   */
  protected boolean lastNull = false;

  /**
   * Package-private: records are built only inside this package, and the list is held as given,
   * not copied.
   */
  FXRecord(FXResultSet rst, ArrayList list) {
    this.rst = rst;
    this.list = list;
  }

  /**
   * Whether the last fetch returned nothing(null).
   * @return
   */
  public boolean wasNull() {
    return lastNull;
  }

  /**
   * Is the specified value a null?
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public boolean isNull(int idx) throws FXFieldNotFoundException {
    // Index check matches get(int); this method does not touch lastNull.
    if (idx < 0 || idx >= list.size()) {
      throw new FXFieldNotFoundException("Field (" + idx + ") not found!");
    }
    Object o = list.get(idx);
    if (o == null)
      return true;
    return false;
  }

  /**
   * Is the specified field a null?
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public boolean isNull(String colName) throws FXFieldNotFoundException {
    // A name lookup that fails throws ArrayIndexOutOfBoundsException rather than
    // FXFieldNotFoundException, and every by-name accessor behaves the same way.
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    Object o = list.get(idx);
    if (o == null)
      return true;
    return false;
  }

  private IllegalArgumentException createInvalidFetchException(int idx) {
    // Builds the message from the declared column type and the raw value, so a mismatch between
    // the two can be seen in one line.
    return new IllegalArgumentException("Invalid fetch at column: " + idx + ", type: " + rst.getColumnType(idx) + ", value: " + list.get(idx));
  }

  /**
   * Returns the specified value as an Object. The type of Java object will be the default Java object type corresponding to the SQL type that the value was stored
   * as in the database. If the value is null, wasNull() returns true, otherwise it returns false.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Object get(int idx) throws FXFieldNotFoundException {
    if (idx < 0 || idx >= list.size()) {
      throw new FXFieldNotFoundException("Field (" + idx + ") not found!");
    }
    Object o = list.get(idx);
    // Every typed accessor calls this first, so lastNull is already correct before it checks the
    // column type.
    lastNull = o == null;
    return o;
  }

  /**
   * Returns the specified value as an Object. The type of Java object will be the default Java object type corresponding to the SQL type that the value was stored
   * as in the database. If the value is null, wasNull() returns true, otherwise it returns false.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Object get(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return get(idx);
  }

  /**
   * Returns the specified value as a java.lang.String. The type of Java object will be the default Java object type corresponding to the SQL type that the value
   * was stored as in the database. If the value is null, then wasNull() returns true, otherwise it returns false.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public String getString(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    // The cast relies on the declared SQL type; a stored object of another class makes it throw
    // ClassCastException.
    switch (rst.getColumnType(idx)) {
    case Types.VARCHAR:
    case Types.LONGVARCHAR:
    case Types.CHAR:
      return (String) o;
    // A column declared NULL type gives null even if a value is present, and sets lastNull to
    // match.
    case Types.NULL:
      lastNull = true;
      return null;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified value as a java.lang.String. The type of Java object will be the default Java object type corresponding to the SQL type that the value
   * was stored as in the database. If the value is null, then wasNull() returns true, otherwise it returns false.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public String getString(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getString(idx);
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object as a java.sql.Timestamp object in the Java programming language.
   * If the value is null, then wasNull() returns true, otherwise it returns false.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Timestamp getTimestamp(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    switch (rst.getColumnType(idx)) {
    case Types.TIMESTAMP:
      return (Timestamp) o;
    case Types.TIME:
      // TIME and DATE values keep their epoch milliseconds, so a DATE becomes a timestamp at that
      // instant with no time-of-day added.
      return new Timestamp(((Time) o).getTime());
    case Types.DATE:
      return new Timestamp(((java.sql.Date) o).getTime());
    case Types.NULL:
      lastNull = true;
      return null;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Retrieves the value of the designated timestamp column in the current row of this ResultSet object as a java.sql.Timestamp object in the Java programming
   * language. If the value is null, then wasNull() returns true, otherwise it returns false.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Timestamp getTimestamp(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getTimestamp(idx);
  }

  /**
   * Returns the specified column value as java.sql.date. If the value is null, wasNull() returns true, otherwise it returns false.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Date getDate(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    switch (rst.getColumnType(idx)) {
    case Types.TIMESTAMP:
      // The result keeps the full milliseconds of the source; the time of day is not cut off.
      return new Date(((Timestamp) o).getTime());
    case Types.TIME:
      return new Date(((Time) o).getTime());
    case Types.DATE:
      return (Date) o;
    case Types.NULL:
      lastNull = true;
      return null;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified column value as java.sql.date. If the value is null, wasNull() returns true, otherwise it returns false.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Date getDate(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getDate(idx);
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object as a java.sql.Time object in the Java programming language. If the
   * value is null, then wasNull() returns true, otherwise it returns false.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Time getTime(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    switch (rst.getColumnType(idx)) {
    case Types.TIMESTAMP:
      return new Time(((Timestamp) o).getTime());
    case Types.TIME:
      return (Time) o;
    case Types.DATE:
      return new Time(((java.sql.Date) o).getTime());
    case Types.NULL:
      lastNull = true;
      return null;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object as a java.sql.Time object in the Java programming language. If the
   * value is null, then wasNull() returns true, otherwise it returns false.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Time getTime(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getTime(idx);
  }

  /**
   * Returns the specified column value as java.lang.long object. If the value is null, wasNull() returns true, otherwise it returns false.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Long getLongObject(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    // Only BIGINT is accepted; an INTEGER column throws here, so use getInt or getInteger for
    // those.
    switch (rst.getColumnType(idx)) {
    case Types.BIGINT:
      return (Long) o;
    case Types.NULL:
      lastNull = true;
      return null;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified field value as java.lang.long object. If the value is null, wasNull() returns true, otherwise it returns false.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Long getLongObject(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getLongObject(idx);
  }

  /**
   * Returns the specified column value as long. If the column is null, then zero is returned.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public long getLong(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    // Null gives 0, which cannot be told apart from a stored 0 unless wasNull() is checked.
    if (lastNull) {
      return 0;
    }
    switch (rst.getColumnType(idx)) {
    case Types.BIGINT:
      return ((Long) o).longValue();
    case Types.NULL:
      lastNull = true;
      return 0;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified column value as long. If the column is null, then zero is returned.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public long getLong(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getLong(idx);
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object as java.lang.Integer
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Integer getInteger(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    switch (rst.getColumnType(idx)) {
    case Types.INTEGER:
      return (Integer) o;
    default:
      // Other types go through getInt, so a NULL-typed column returns Integer 0 here rather than
      // null, and an unsupported type throws from getInt.
      return new Integer(getInt(idx));
    }
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object as java.lang.Integer
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Integer getInteger(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getInteger(idx);
  }

  /**
   * Returns the specified value as int.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public int getInt(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull) {
      return 0;
    }
    switch (rst.getColumnType(idx)) {
    case Types.TINYINT:
    case Types.SMALLINT:
      // TINYINT is expected as a Short here, the same as SMALLINT.
      return ((Short) o).shortValue();
    case Types.INTEGER:
      return ((Integer) o).intValue();
    case java.sql.Types.BIT:
    case java.sql.Types.BOOLEAN:
      // A boolean maps to 1 for true and 0 for false.
      return ((Boolean) o).booleanValue() ? 1 : 0;
    case Types.NULL:
      lastNull = true;
      return 0;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified value as int.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public int getInt(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getInt(idx);
  }

  /**
   * Returns the specified field value as BigDecimal.
   * @param idx
   * @return
   */
  public BigDecimal getBigDecimal(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    switch (rst.getColumnType(idx)) {
    case Types.DECIMAL:
    case Types.NUMERIC:
      return (BigDecimal) o;
    case Types.TINYINT:
      return new BigDecimal(((Short) o).intValue());
    case Types.SMALLINT:
      return new BigDecimal(((Short) o).intValue());
    case Types.INTEGER:
      return new BigDecimal(((Integer) o).intValue());
    case Types.FLOAT:
      // Conversion from float or double gives the exact binary value; for example 0.1f becomes
      // 0.100000001490116119384765625, not 0.1.
      return new BigDecimal(((Float) o).floatValue());
    case Types.REAL:
      // REAL is expected to hold a Double here, not a Float.
      return new BigDecimal(((Double) o).doubleValue());
    case Types.DOUBLE:
      return new BigDecimal(((Double) o).doubleValue());
    case java.sql.Types.BIT:
    case java.sql.Types.BOOLEAN:
      return new BigDecimal(((Boolean) o).booleanValue() ? 1 : 0);
    case Types.NULL:
      lastNull = true;
      return null;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified field value as BigDecimal.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public BigDecimal getBigDecimal(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getBigDecimal(idx);
  }

  /**
   * Returns the specified column value as double. If the value is null, the result is zero.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public double getDouble(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return 0.0D;
    switch (rst.getColumnType(idx)) {
    case Types.DECIMAL:
    case Types.NUMERIC:
      return ((BigDecimal) o).doubleValue();
    case Types.FLOAT:
      // Widening float to double keeps the binary error; for example 0.1f reads back as about
      // 0.10000000149.
      return ((Float) o).floatValue();
    case Types.DOUBLE:
      return ((Double) o).doubleValue();
    case Types.REAL:
      return ((Double) o).doubleValue();
    case Types.NULL:
      lastNull = true;
      return 0.0D;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified field value as double.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public double getDouble(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getDouble(idx);
  }

  /**
   * Returns the specified column value as Double. If the value is null, wasNull() returns true, otherwise it returns false.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Double getDoubleObject(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    switch (rst.getColumnType(idx)) {
    case Types.DECIMAL:
    case Types.NUMERIC:
      return new Double(((BigDecimal) o).doubleValue());
    case Types.FLOAT:
      return new Double(((Float) o).floatValue());
    case Types.DOUBLE:
      return (Double) o;
    case Types.REAL:
      return (Double) o;
    case Types.NULL:
      lastNull = true;
      return null;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the specified field value as Double.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Double getDoubleObject(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getDoubleObject(idx);
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object as a java.lang.Boolean.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public Boolean getBooleanObject(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull)
      return null;
    switch (rst.getColumnType(idx)) {
    case Types.BIT:
      // Normalises the result to the shared Boolean constants.
      return ((Boolean) o).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
    case java.sql.Types.NULL:
      lastNull = true;
      return null;
    case java.sql.Types.BOOLEAN:
      return (Boolean) o;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object as a java.lang.Boolean.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public Boolean getBooleanObject(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getBooleanObject(idx);
  }

  /**
   * Returns the value of the designated column in the current row of this ResultSet object as a boolean value in the Java programming language.
   * @param idx
   * @return
   * @throws FXFieldNotFoundException
   */
  public boolean getBoolean(int idx) throws FXFieldNotFoundException {
    Object o = get(idx);
    if (lastNull) {
      // This assignment is already true at this point; the null case returns false.
      lastNull = true;
      return false;
    }
    switch (rst.getColumnType(idx)) {
    case java.sql.Types.BIT:
    case java.sql.Types.BOOLEAN:
      return ((Boolean) o).booleanValue();
    case java.sql.Types.NULL:
      lastNull = true;
      return false;
    default:
      throw createInvalidFetchException(idx);
    }
  }

  /**
   * Returns the value of the designated column in the current row of this ResultSet object as a boolean value in the Java programming language.
   * @param colName
   * @return
   * @throws FXFieldNotFoundException
   */
  public boolean getBoolean(String colName) throws FXFieldNotFoundException {
    int idx = rst.getFieldIndex(colName);
    if (idx == -1)
      throw new ArrayIndexOutOfBoundsException("Column not found: " + colName);
    return getBoolean(idx);
  }

  /**
   * Returns total number of elements of this record.
   * @return
   */
  public int size() {
    return list.size();
  }

  /**
   * Return all fields of this record.
   * @return
   */
  public ArrayList getFields() {
    // Returns the internal list itself, so any change to it changes this record.
    return list;
  }

}
