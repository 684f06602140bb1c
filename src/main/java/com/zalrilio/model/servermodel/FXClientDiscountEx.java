package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXClientDiscountEx class.
 * class for holding full details definition rowset in FXClientDiscount class
 */

public class FXClientDiscountEx extends FXClientDiscountSI {

    private FXRowSet fxRowSet;

    /**
     * The fixed discount fields are read before the full rowset is built from the same row.
     */
    public FXClientDiscountEx(ResultSet rst)  throws SQLException {
        super(rst);
        fxRowSet = new FXRowSet(rst);
    }

    public FXRowSet getFXRowSet() {
        return fxRowSet;
    }
}
