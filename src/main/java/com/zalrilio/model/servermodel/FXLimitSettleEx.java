/*
 * Extends the limit-settle row mapping: once super has read the typed fields, it also keeps an
 * FXRowSet built from the same ResultSet, available through getFXRowSet.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXLimitSettleEx extends FXLimitSettleSI {
	private FXRowSet fxRowSet;
        /** Creates a new instance of FXLimitSettleEx */
	public FXLimitSettleEx(ResultSet rst) throws SQLException{
            super(rst);
            fxRowSet=new FXRowSet(rst);
        }
	public FXRowSet getFXRowSet() {
            return fxRowSet;
        }
}
