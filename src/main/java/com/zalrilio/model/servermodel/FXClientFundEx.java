package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXClientFundEx class.
 * class for holding full details definition rowset in FXClientFund class
 */

public class FXClientFundEx extends FXClientFundSI {

    private FXRowSet fxRowSet;

    /**
     * The fixed fund fields are read first, then the full row is kept as a rowset.
     */
    public FXClientFundEx(ResultSet rst)  throws SQLException {
        super(rst);
        fxRowSet = new FXRowSet(rst);
    }

    public FXRowSet getFXRowSet() {
        return fxRowSet;
    }
}
