package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXClientProductParamEx class.
 * class for holding full details definition rowset in FXClientProductParam class
 */

public class FXClientProductParamEx extends FXClientProductParamSI {

    private FXRowSet fxRowSet;

    /**
     * The parent reads the fixed product fields before the full row is wrapped.
     */
    public FXClientProductParamEx(ResultSet rst)  throws SQLException {
        super(rst);
        fxRowSet = new FXRowSet(rst);
    }

    public FXRowSet getFXRowSet() {
        return fxRowSet;
    }
}
