/*
 * Extends the order-settle row mapping: once super has filled the typed fields, it also keeps an
 * FXRowSet built from the same ResultSet, exposed through getFXRowSet.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXOrderSettleEx extends FXOrderSettleSI {
	private FXRowSet fxRowSet;
	/** Creates a new instance of FXOrderSettleEx */
	public FXOrderSettleEx(ResultSet rst) throws SQLException{
            super(rst);
            fxRowSet=new FXRowSet(rst);
        }
	public FXRowSet getFXRowSet() {
            return fxRowSet;
        }
}
