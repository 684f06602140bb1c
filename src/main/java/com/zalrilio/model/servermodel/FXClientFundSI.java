/*
 * Fills FXClientFund from one fund-transaction row: transaction ID, client code, transaction date
 * and deposit and withdrawal amounts, with SQL NULL amounts left as null.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXClientFund;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXClientFundSI class.
 * Simple data holder class for FXClientFund
 */
@SuppressWarnings("ProtectedField")
public class FXClientFundSI extends FXClientFund {

    public FXClientFundSI(ResultSet rst)  throws SQLException {
        this.sTransactionID = rst.getString("sTransactionID");
        this.sClientCode = rst.getString("sClientCode");
        this.dtTransaction = rst.getDate("dtTransaction");
        this.numDeposit = rst.getBigDecimal("numDeposit");
        this.numWithdrawal = rst.getBigDecimal("numWithdrawal");
    }
}
