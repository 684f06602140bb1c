/*
 * Extends the limit-open row mapping: once super has filled the typed fields, it also keeps an
 * FXRowSet built from the same ResultSet, returned by getFXRowSet.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXLimitOpenEx extends FXLimitOpenSI {
	private FXRowSet fxRowSet;
        /** Creates a new instance of FXLimitOpenEx */
	public FXLimitOpenEx(ResultSet rst) throws SQLException{
            super(rst);
            fxRowSet=new FXRowSet(rst);
        }
	public FXRowSet getFXRowSet() {
            return fxRowSet;
        }
}
