/*
 * Copies one client-account row into FXClientAccount by column name: client code, date,
 * commissions, interest, realised and floating P/L, balance, storage adjustment, margin incentive
 * and numBOE, each null where the column holds SQL NULL.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXClientAccount;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("ProtectedField")
public class FXClientAccountSI extends FXClientAccount {
    
    public FXClientAccountSI(ResultSet rst, BigDecimal numMarginWithdrawal, BigDecimal numMarginDeposit) throws SQLException {
        this.sClientCode = rst.getString("sClientCode");
        this.dtDate = rst.getDate("dtDate");
        this.numCommission = rst.getBigDecimal("numCommission");
        this.numCommissionAdjustment = rst.getBigDecimal("numCommissionAdjustment");
        this.numAgentCommission = rst.getBigDecimal("numAgentCommission");
        this.numInterest = rst.getBigDecimal("numInterest");
        this.numInterestAdjustment = rst.getBigDecimal("numInterestAdjustment");
        this.numPL = rst.getBigDecimal("numPL");
        this.numPLAdjustment = rst.getBigDecimal("numPLAdjustment");
        this.numFloatingPL = rst.getBigDecimal("numFloatingPL");
        this.numBalance = rst.getBigDecimal("numBalance");
        this.numStorageAdjustment = rst.getBigDecimal("numStorageAdjustment");
        this.numMarginIncentive = rst.getBigDecimal("numMarginIncentive");
        this.numBOE = rst.getBigDecimal("numBOE");
        // The margin deposit and withdrawal come from the caller, not the row; the constructor
        // takes withdrawal before deposit.
        this.numMarginDeposit = numMarginDeposit;
        this.numMarginWithdrawal = numMarginWithdrawal;
    }
}
