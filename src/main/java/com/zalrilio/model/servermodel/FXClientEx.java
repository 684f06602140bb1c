package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXClientEx class.
 * class for holding full details definition rowset in FXClient class
 */

public class FXClientEx extends FXClientSI {

    private FXRowSet fxRowSet;

    /**
     * The parent reads the fixed client fields first, then the full row is kept as a rowset.
     */
    public FXClientEx(ResultSet rst)  throws SQLException {
        super(rst);
        fxRowSet = new FXRowSet(rst);
    }

    public FXRowSet getFXRowSet() {
        return fxRowSet;
    }
}
