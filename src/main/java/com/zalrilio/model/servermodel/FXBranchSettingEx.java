/*
 * Reads branch settings from the current row through FXBranchSettingSI first, then keeps an
 * FXRowSet built from the same result set, returned by getFXRowSet.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 *
 * FXBranchSettingEx class.
 * Class that extends FXBranchSettingSI to also hold a rowset
 */
@SuppressWarnings("ProtectedField")
public class FXBranchSettingEx extends FXBranchSettingSI {
    private FXRowSet fxRowSet;

    public FXBranchSettingEx(ResultSet rst, HashMap params)  throws SQLException {
        super(rst, params);
        fxRowSet = new FXRowSet(rst);
    }

    public FXRowSet getFXRowSet() {
        return fxRowSet;
    }
}
