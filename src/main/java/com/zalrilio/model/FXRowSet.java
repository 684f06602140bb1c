package com.zalrilio.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A single row returned by the database, copied out of the current row of a java.sql.ResultSet.
 * It reads like an FXResultSet whose cursor always stands on that row.
 */
public class FXRowSet extends FXResultSet {

  private static final long serialVersionUID = 1L;

  /**
   * The column values of the row, in index order.
   */
  protected ArrayList list;

  /**
   * Copies the column names, the column types and the current row of the result set; the result
   * set is not moved.
   * @param rs
   * @throws SQLException
   */
  public FXRowSet(ResultSet rs) throws SQLException {
    readColumns(rs);
    // The result set must already stand on a row, because readRow() reads the current one.
    list = readRow(rs);
    cursor = 0;
    // rows stays empty. Reads go through getRow() below, which wraps list.
    rows = new ArrayList();
  }

  /**
   * The one row.
   * @return
   */
  public FXRecord getRow() {
    // A new FXRecord is built on every call over the same value list.
    return new FXRecord(this, list);
  }
}
