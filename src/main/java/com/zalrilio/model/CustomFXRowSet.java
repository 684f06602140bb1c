/*
 * Builds an FXRowSet in memory. With no arguments it only wraps a DummyResultSet. Otherwise it
 * copies the column names and types, which must be of equal length, and puts each element of the
 * one-dimensional data array into the inherited list.
 */
package com.zalrilio.model;

import java.util.ArrayList;

public class CustomFXRowSet extends FXRowSet {
    public CustomFXRowSet() throws Throwable {
        super(new DummyResultSet()); //do not need to care this
    }

    public CustomFXRowSet(String[] colName, int[] colType, Object[] data) throws Throwable {
        super(new DummyResultSet()); //do not need to care this
        if(colName.length != colType.length) {
            throw new Throwable("Number of colume name not equal to that of column type");
        }

        int nColCount = colName.length;
        this.columnType = new int[nColCount];
        this.columnName = new String[nColCount];
        for(int i=0;i< nColCount;++i) {
            this.columnName[i] = colName[i];
            this.columnType[i] = colType[i];
        }

        // The column count only sets the initial capacity: every data element is added, so data
        // longer or shorter than the columns is accepted.
        this.list = new ArrayList(columnName.length);

        for(int i=0 ;i<data.length; ++i) list.add(data[i]);
    }
}
