/*
 * Builds client account fields from the current row via FXClientAccountSI, passing both margin
 * amounts through, then also keeps an FXRowSet made from the same result set.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXRowSet;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("ProtectedField")
public class FXClientAccountEx extends FXClientAccountSI {

    private FXRowSet fxRowSet;

    public FXClientAccountEx(ResultSet rst, BigDecimal numMarginWithdrawal, BigDecimal numMarginDeposit) throws SQLException {
        super(rst, numMarginWithdrawal, numMarginDeposit);
        fxRowSet = new FXRowSet(rst);
    }

    public FXRowSet getFXRowSet() {
        return fxRowSet;
    }
}
