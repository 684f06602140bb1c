package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXAgentEx class.
 * class for holding full details definition rowset in FXAgent class
 */

public class FXAgentEx extends FXAgentSI {

    private FXRowSet fxRowSet;

    /**
     * The parent constructor reads the fixed fields from the current row before the rowset copy is
     * made.
     */
    public FXAgentEx(ResultSet rst)  throws SQLException {
        super(rst);
        fxRowSet = new FXRowSet(rst);
    }

    public FXRowSet getFXRowSet() {
        return fxRowSet;
    }
}
