/*
 * Builds an in-memory FXResultSet from column names, column types and a two-dimensional data array
 * instead of a live result. The superclass is given a DummyResultSet, then the inherited column
 * arrays, cursor and row list are replaced with copies of the arguments. Each data row becomes an
 * FXRecord bound to this set.
 */
package com.zalrilio.model;

import java.util.ArrayList;

public class CustomFXResultSet extends FXResultSet {
        public CustomFXResultSet(String[] arrColumnName, int[] arrColumnType, Object[][] data)
            throws Throwable {
        super(new DummyResultSet()); //do not need to care this
        // Names and types are matched by index, so unequal lengths throw before any inherited
        // state is replaced.
        if(arrColumnName.length != arrColumnType.length) {
            throw new Throwable("Number of colume name not equal to that of column type");
        }

        int nColCount = arrColumnName.length;
        this.columnType = new int[nColCount];
        this.columnName = new String[nColCount];
        for(int i=0;i<nColCount;++i) {
            this.columnName[i] = arrColumnName[i];
            this.columnType[i] = arrColumnType[i];
        }

        this.cursor = -1;
        this.rows = new ArrayList();

        int rowLen = data.length;
        for(int row=0;row<rowLen;++row) {
            // Rows may differ in length; each row keeps its own column count, which is not checked
            // against the number of names.
            int colLen = data[row].length;
            ArrayList record = new ArrayList(colLen);
            for(int col=0;col<colLen;++col) {
                record.add(data[row][col]);
            }
            rows.add(new FXRecord(this, record));
        }
    }
}
