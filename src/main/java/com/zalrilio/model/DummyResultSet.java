/*
 * Gives code that reads JDBC results an object with zero rows and zero columns. next answers false
 * at once and getColumnCount answers 0, so the usual read loops run no times. Because the object
 * also implements ResultSetMetaData and getMetaData returns it, a caller asking for metadata talks
 * to the same instance. Apart from close, getColumnCount, getMetaData, next, wasNull, isClosed and
 * the four cursor position tests, every method throws the SQLException built by noRow. No field is
 * kept, so instances hold no state and calls can come in any order.
 */
package com.zalrilio.model;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * An empty result set with no columns, for the model classes that are built in memory rather than
 * from the database. It serves as its own metadata; reading any value throws SQLException.
 */
public class DummyResultSet implements ResultSet, ResultSetMetaData {

  /**
   * Built fresh on each call, so every thrown exception has its own stack trace, which names the
   * method the caller used.
   */
  private static SQLException noRow() {
    return new SQLException("No row");
  }

  /**
   * Cursor moves other than next throw instead of reporting a missing row; only next gives a plain
   * false.
   */
  public boolean absolute(int p0) throws SQLException { throw noRow(); }
  public void afterLast() throws SQLException { throw noRow(); }
  public void beforeFirst() throws SQLException { throw noRow(); }
  public void cancelRowUpdates() throws SQLException { throw noRow(); }
  public void clearWarnings() throws SQLException { throw noRow(); }
  /**
   * Does nothing and keeps no state, so it can be called any number of times, and isClosed below
   * still answers false afterwards.
   */
  public void close() throws SQLException { }
  public void deleteRow() throws SQLException { throw noRow(); }
  /**
   * With no columns there is no name to find, so lookup by label throws for every name.
   */
  public int findColumn(String p0) throws SQLException { throw noRow(); }
  public boolean first() throws SQLException { throw noRow(); }
  /**
   * Column getters throw for every index and label, whatever Java type is asked for, because no
   * row is ever current and no column exists.
   */
  public java.sql.Array getArray(String p0) throws SQLException { throw noRow(); }
  public java.sql.Array getArray(int p0) throws SQLException { throw noRow(); }
  public java.io.InputStream getAsciiStream(String p0) throws SQLException { throw noRow(); }
  public java.io.InputStream getAsciiStream(int p0) throws SQLException { throw noRow(); }
  public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException { throw noRow(); }
  public java.math.BigDecimal getBigDecimal(String p0) throws SQLException { throw noRow(); }
  /**
   * Both getBigDecimal overloads that take a scale throw before the scale p1 is looked at.
   */
  public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException { throw noRow(); }
  public java.math.BigDecimal getBigDecimal(int p0) throws SQLException { throw noRow(); }
  public java.io.InputStream getBinaryStream(String p0) throws SQLException { throw noRow(); }
  public java.io.InputStream getBinaryStream(int p0) throws SQLException { throw noRow(); }
  public java.sql.Blob getBlob(String p0) throws SQLException { throw noRow(); }
  public java.sql.Blob getBlob(int p0) throws SQLException { throw noRow(); }
  public boolean getBoolean(String p0) throws SQLException { throw noRow(); }
  public boolean getBoolean(int p0) throws SQLException { throw noRow(); }
  public byte getByte(String p0) throws SQLException { throw noRow(); }
  public byte getByte(int p0) throws SQLException { throw noRow(); }
  public byte[] getBytes(String p0) throws SQLException { throw noRow(); }
  public byte[] getBytes(int p0) throws SQLException { throw noRow(); }
  /**
   * Metadata methods that take a column index throw for every index: getColumnCount answers 0, so
   * no index from 1 upward names a column.
   */
  public String getCatalogName(int p0) throws SQLException { throw noRow(); }
  public java.io.Reader getCharacterStream(String p0) throws SQLException { throw noRow(); }
  public java.io.Reader getCharacterStream(int p0) throws SQLException { throw noRow(); }
  public java.sql.Clob getClob(String p0) throws SQLException { throw noRow(); }
  public java.sql.Clob getClob(int p0) throws SQLException { throw noRow(); }
  public String getColumnClassName(int p0) throws SQLException { throw noRow(); }
  /**
   * Zero makes a loop from 1 to getColumnCount run no times, so a caller that sizes arrays or
   * headers from it builds empty ones.
   */
  public int getColumnCount() throws SQLException { return 0; }
  public int getColumnDisplaySize(int p0) throws SQLException { throw noRow(); }
  public String getColumnLabel(int p0) throws SQLException { throw noRow(); }
  public String getColumnName(int p0) throws SQLException { throw noRow(); }
  public String getColumnTypeName(int p0) throws SQLException { throw noRow(); }
  public int getColumnType(int p0) throws SQLException { throw noRow(); }
  /**
   * Properties of the result set itself throw as well, so code that reads the concurrency,
   * holdability or fetch settings must expect SQLException here.
   */
  public int getConcurrency() throws SQLException { throw noRow(); }
  public String getCursorName() throws SQLException { throw noRow(); }
  public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException { throw noRow(); }
  public java.sql.Date getDate(String p0) throws SQLException { throw noRow(); }
  public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException { throw noRow(); }
  public java.sql.Date getDate(int p0) throws SQLException { throw noRow(); }
  public double getDouble(String p0) throws SQLException { throw noRow(); }
  public double getDouble(int p0) throws SQLException { throw noRow(); }
  public int getFetchDirection() throws SQLException { throw noRow(); }
  public int getFetchSize() throws SQLException { throw noRow(); }
  public float getFloat(String p0) throws SQLException { throw noRow(); }
  public float getFloat(int p0) throws SQLException { throw noRow(); }
  public int getHoldability() throws SQLException { throw noRow(); }
  public int getInt(String p0) throws SQLException { throw noRow(); }
  public int getInt(int p0) throws SQLException { throw noRow(); }
  public long getLong(String p0) throws SQLException { throw noRow(); }
  public long getLong(int p0) throws SQLException { throw noRow(); }
  /**
   * Returns this object, which also implements ResultSetMetaData, so the metadata calls and the
   * row calls share one instance.
   */
  public ResultSetMetaData getMetaData() throws SQLException { return this; }
  public java.io.Reader getNCharacterStream(String p0) throws SQLException { throw noRow(); }
  public java.io.Reader getNCharacterStream(int p0) throws SQLException { throw noRow(); }
  public java.sql.NClob getNClob(String p0) throws SQLException { throw noRow(); }
  public java.sql.NClob getNClob(int p0) throws SQLException { throw noRow(); }
  public String getNString(String p0) throws SQLException { throw noRow(); }
  public String getNString(int p0) throws SQLException { throw noRow(); }
  /**
   * The typed and map-based getObject overloads throw like the plain one, so no conversion is
   * attempted.
   */
  public <T> T getObject(String p0, Class<T> p1) throws SQLException { throw noRow(); }
  public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException { throw noRow(); }
  public Object getObject(String p0) throws SQLException { throw noRow(); }
  public <T> T getObject(int p0, Class<T> p1) throws SQLException { throw noRow(); }
  public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException { throw noRow(); }
  public Object getObject(int p0) throws SQLException { throw noRow(); }
  public int getPrecision(int p0) throws SQLException { throw noRow(); }
  public java.sql.Ref getRef(String p0) throws SQLException { throw noRow(); }
  public java.sql.Ref getRef(int p0) throws SQLException { throw noRow(); }
  public java.sql.RowId getRowId(String p0) throws SQLException { throw noRow(); }
  public java.sql.RowId getRowId(int p0) throws SQLException { throw noRow(); }
  /**
   * With no current row there is no row number to give, so this throws instead of answering 0.
   */
  public int getRow() throws SQLException { throw noRow(); }
  public java.sql.SQLXML getSQLXML(String p0) throws SQLException { throw noRow(); }
  public java.sql.SQLXML getSQLXML(int p0) throws SQLException { throw noRow(); }
  public int getScale(int p0) throws SQLException { throw noRow(); }
  public String getSchemaName(int p0) throws SQLException { throw noRow(); }
  public short getShort(String p0) throws SQLException { throw noRow(); }
  public short getShort(int p0) throws SQLException { throw noRow(); }
  /**
   * No Statement is linked to these results, so asking for one throws.
   */
  public java.sql.Statement getStatement() throws SQLException { throw noRow(); }
  public String getString(String p0) throws SQLException { throw noRow(); }
  public String getString(int p0) throws SQLException { throw noRow(); }
  public String getTableName(int p0) throws SQLException { throw noRow(); }
  public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException { throw noRow(); }
  public java.sql.Time getTime(String p0) throws SQLException { throw noRow(); }
  public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException { throw noRow(); }
  public java.sql.Time getTime(int p0) throws SQLException { throw noRow(); }
  public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException { throw noRow(); }
  public java.sql.Timestamp getTimestamp(String p0) throws SQLException { throw noRow(); }
  public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException { throw noRow(); }
  public java.sql.Timestamp getTimestamp(int p0) throws SQLException { throw noRow(); }
  /**
   * The scroll type is not reported either, so callers that branch on it get SQLException.
   */
  public int getType() throws SQLException { throw noRow(); }
  public java.net.URL getURL(String p0) throws SQLException { throw noRow(); }
  public java.net.URL getURL(int p0) throws SQLException { throw noRow(); }
  public java.io.InputStream getUnicodeStream(String p0) throws SQLException { throw noRow(); }
  public java.io.InputStream getUnicodeStream(int p0) throws SQLException { throw noRow(); }
  /**
   * Warnings can be neither read nor cleared: both getWarnings and clearWarnings throw.
   */
  public java.sql.SQLWarning getWarnings() throws SQLException { throw noRow(); }
  /**
   * Row changes throw: there is no insert row to move to and no current row to delete, refresh or
   * update.
   */
  public void insertRow() throws SQLException { throw noRow(); }
  /**
   * The four position tests answer false: with no rows the cursor is not before the first row,
   * after the last, on the first or on the last.
   */
  public boolean isAfterLast() throws SQLException { return false; }
  public boolean isAutoIncrement(int p0) throws SQLException { throw noRow(); }
  public boolean isBeforeFirst() throws SQLException { return false; }
  public boolean isCaseSensitive(int p0) throws SQLException { throw noRow(); }
  /**
   * Answers false whatever was called before, because close keeps no state.
   */
  public boolean isClosed() throws SQLException { return false; }
  public boolean isCurrency(int p0) throws SQLException { throw noRow(); }
  public boolean isDefinitelyWritable(int p0) throws SQLException { throw noRow(); }
  public boolean isFirst() throws SQLException { return false; }
  public boolean isLast() throws SQLException { return false; }
  public int isNullable(int p0) throws SQLException { throw noRow(); }
  public boolean isReadOnly(int p0) throws SQLException { throw noRow(); }
  public boolean isSearchable(int p0) throws SQLException { throw noRow(); }
  public boolean isSigned(int p0) throws SQLException { throw noRow(); }
  /**
   * The Wrapper methods throw for every class, so a caller that probes with isWrapperFor gets
   * SQLException instead of an answer.
   */
  public boolean isWrapperFor(Class<?> p0) throws SQLException { throw noRow(); }
  public boolean isWritable(int p0) throws SQLException { throw noRow(); }
  public boolean last() throws SQLException { throw noRow(); }
  public void moveToCurrentRow() throws SQLException { throw noRow(); }
  public void moveToInsertRow() throws SQLException { throw noRow(); }
  /**
   * The only cursor move that answers: it gives false on the first call and every later one, so a
   * while (next()) loop body never runs and no getter is reached.
   */
  public boolean next() throws SQLException { return false; }
  /**
   * Moving back throws even though next answered false, since there is no row to move to.
   */
  public boolean previous() throws SQLException { throw noRow(); }
  public void refreshRow() throws SQLException { throw noRow(); }
  /**
   * relative(0) throws too, although it would not move the cursor.
   */
  public boolean relative(int p0) throws SQLException { throw noRow(); }
  public boolean rowDeleted() throws SQLException { throw noRow(); }
  public boolean rowInserted() throws SQLException { throw noRow(); }
  public boolean rowUpdated() throws SQLException { throw noRow(); }
  /**
   * Fetch hints are refused as well as not reported, so setFetchDirection and setFetchSize throw
   * for any value, zero included.
   */
  public void setFetchDirection(int p0) throws SQLException { throw noRow(); }
  public void setFetchSize(int p0) throws SQLException { throw noRow(); }
  /**
   * unwrap throws for every class, including this class and the two interfaces it implements.
   */
  public <T> T unwrap(Class<T> p0) throws SQLException { throw noRow(); }
  /**
   * Each update overload, by index or by label and for every value type, throws: there is no row
   * whose column could take a value.
   */
  public void updateArray(String p0, java.sql.Array p1) throws SQLException { throw noRow(); }
  public void updateArray(int p0, java.sql.Array p1) throws SQLException { throw noRow(); }
  public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException { throw noRow(); }
  public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException { throw noRow(); }
  public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException { throw noRow(); }
  public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException { throw noRow(); }
  public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException { throw noRow(); }
  public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException { throw noRow(); }
  public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException { throw noRow(); }
  public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException { throw noRow(); }
  public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException { throw noRow(); }
  public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException { throw noRow(); }
  public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException { throw noRow(); }
  public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException { throw noRow(); }
  public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException { throw noRow(); }
  public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException { throw noRow(); }
  public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException { throw noRow(); }
  public void updateBlob(String p0, java.io.InputStream p1) throws SQLException { throw noRow(); }
  public void updateBlob(String p0, java.sql.Blob p1) throws SQLException { throw noRow(); }
  public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException { throw noRow(); }
  public void updateBlob(int p0, java.io.InputStream p1) throws SQLException { throw noRow(); }
  public void updateBlob(int p0, java.sql.Blob p1) throws SQLException { throw noRow(); }
  public void updateBoolean(String p0, boolean p1) throws SQLException { throw noRow(); }
  public void updateBoolean(int p0, boolean p1) throws SQLException { throw noRow(); }
  public void updateByte(String p0, byte p1) throws SQLException { throw noRow(); }
  public void updateByte(int p0, byte p1) throws SQLException { throw noRow(); }
  public void updateBytes(String p0, byte[] p1) throws SQLException { throw noRow(); }
  public void updateBytes(int p0, byte[] p1) throws SQLException { throw noRow(); }
  public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException { throw noRow(); }
  public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException { throw noRow(); }
  public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateClob(String p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateClob(String p0, java.sql.Clob p1) throws SQLException { throw noRow(); }
  public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateClob(int p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateClob(int p0, java.sql.Clob p1) throws SQLException { throw noRow(); }
  public void updateDate(String p0, java.sql.Date p1) throws SQLException { throw noRow(); }
  public void updateDate(int p0, java.sql.Date p1) throws SQLException { throw noRow(); }
  public void updateDouble(String p0, double p1) throws SQLException { throw noRow(); }
  public void updateDouble(int p0, double p1) throws SQLException { throw noRow(); }
  public void updateFloat(String p0, float p1) throws SQLException { throw noRow(); }
  public void updateFloat(int p0, float p1) throws SQLException { throw noRow(); }
  public void updateInt(String p0, int p1) throws SQLException { throw noRow(); }
  public void updateInt(int p0, int p1) throws SQLException { throw noRow(); }
  public void updateLong(String p0, long p1) throws SQLException { throw noRow(); }
  public void updateLong(int p0, long p1) throws SQLException { throw noRow(); }
  public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateNClob(String p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateNClob(String p0, java.sql.NClob p1) throws SQLException { throw noRow(); }
  public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException { throw noRow(); }
  public void updateNClob(int p0, java.io.Reader p1) throws SQLException { throw noRow(); }
  public void updateNClob(int p0, java.sql.NClob p1) throws SQLException { throw noRow(); }
  public void updateNString(String p0, String p1) throws SQLException { throw noRow(); }
  public void updateNString(int p0, String p1) throws SQLException { throw noRow(); }
  /**
   * updateNull throws as well, so even setting a column to SQL NULL fails.
   */
  public void updateNull(String p0) throws SQLException { throw noRow(); }
  public void updateNull(int p0) throws SQLException { throw noRow(); }
  public void updateObject(String p0, Object p1, int p2) throws SQLException { throw noRow(); }
  /**
   * The SQLType overloads follow the same rule, whatever type or scale is passed.
   */
  public void updateObject(String p0, Object p1, java.sql.SQLType p2, int p3) throws SQLException { throw noRow(); }
  public void updateObject(String p0, Object p1, java.sql.SQLType p2) throws SQLException { throw noRow(); }
  public void updateObject(String p0, Object p1) throws SQLException { throw noRow(); }
  public void updateObject(int p0, Object p1, int p2) throws SQLException { throw noRow(); }
  public void updateObject(int p0, Object p1, java.sql.SQLType p2, int p3) throws SQLException { throw noRow(); }
  public void updateObject(int p0, Object p1, java.sql.SQLType p2) throws SQLException { throw noRow(); }
  public void updateObject(int p0, Object p1) throws SQLException { throw noRow(); }
  public void updateRef(String p0, java.sql.Ref p1) throws SQLException { throw noRow(); }
  public void updateRef(int p0, java.sql.Ref p1) throws SQLException { throw noRow(); }
  public void updateRowId(String p0, java.sql.RowId p1) throws SQLException { throw noRow(); }
  public void updateRowId(int p0, java.sql.RowId p1) throws SQLException { throw noRow(); }
  /**
   * updateRow throws like insertRow and deleteRow, so no change ever leaves this object.
   */
  public void updateRow() throws SQLException { throw noRow(); }
  public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException { throw noRow(); }
  public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException { throw noRow(); }
  public void updateShort(String p0, short p1) throws SQLException { throw noRow(); }
  public void updateShort(int p0, short p1) throws SQLException { throw noRow(); }
  public void updateString(String p0, String p1) throws SQLException { throw noRow(); }
  public void updateString(int p0, String p1) throws SQLException { throw noRow(); }
  public void updateTime(String p0, java.sql.Time p1) throws SQLException { throw noRow(); }
  public void updateTime(int p0, java.sql.Time p1) throws SQLException { throw noRow(); }
  public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException { throw noRow(); }
  public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException { throw noRow(); }
  /**
   * Answers false because no getter ever returns a value; each one throws, so there is no
   * last-read column that could have been SQL NULL.
   */
  public boolean wasNull() throws SQLException { return false; }
}
