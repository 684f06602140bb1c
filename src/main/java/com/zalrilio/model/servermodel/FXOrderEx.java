/*
 * Extends the order row mapping: it also keeps an FXRowSet built from the same ResultSet, returned
 * by getFXRowSet.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXOrderEx extends FXOrderSI {
	private FXRowSet fxRowSet;
	public FXOrderEx(ResultSet rst) throws SQLException{
            super(rst);
            fxRowSet=new FXRowSet(rst);
        }
	public FXRowSet getFXRowSet() {
            return fxRowSet;
        }
}
