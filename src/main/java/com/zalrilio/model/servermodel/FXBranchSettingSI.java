/*
 * Fills FXBranchSetting fields from one branch-setting row by column name, or leaves them at their
 * defaults through the no-argument constructor. Columns read before the four optional rates must
 * exist, since their SQLException reaches the caller. The trade date is stored as text through the
 * inherited tradeDateFormat, and the caller's params map becomes branchParameters.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXBranchSetting;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 *
 * FXBranchSettingSI class.
 * Simple data holder class for FXBranchSetting
 */
public class FXBranchSettingSI extends FXBranchSetting {

    public FXBranchSettingSI() {
        try {
            // jbInit has an empty body; an exception from it would only be printed, leaving the
            // object built.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
    }

    public FXBranchSettingSI(ResultSet rst, HashMap params)  throws SQLException {
        this.nBranchCode = rst.getInt("nBranchCode");
        this.sBranchName = rst.getString("sBranchName");
        this.nBranchCurrencyType = rst.getInt("nBranchCurrencyType");
        this.nMarketType = rst.getInt("nMarketType");
        this.sPhone = rst.getString("sPhone");
        this.sCurrentTradeDate = tradeDateFormat.format(rst.getDate("dtCurrentTradeDate"));
        this.nOutstandingSizeLimit = rst.getInt("nOutstandingSizeLimit");
        this.nMinSize = rst.getInt("nMinSize");
        this.nMaxSize = rst.getInt("nMaxSize");
        this.nOCOLimit = rst.getInt("nOCOLimit");
        this.nPriceLimitVariationLimit = rst.getInt("nPriceLimitVariationLimit");
        this.nPriceStopVariationLimit = rst.getInt("nPriceStopVariationLimit");
        this.nSLTPVariationLimit = rst.getInt("nSLTPVariationLimit");
        this.nAutoRejectLimit = rst.getInt("nAutoRejectLimit");
        this.nAutoSizeLimit = rst.getInt("nAutoSizeLimit");
        this.numAutoHedgeStrikePoint = rst.getBigDecimal("numAutoHedgeStrikePoint");
        this.numAutoSettleStrikePoint = rst.getBigDecimal("numAutoSettleStrikePoint");
        this.numAgentCommissionOpen = rst.getBigDecimal("numAgentCommissionOpen");
        this.numAgentCommissionSettle = rst.getBigDecimal("numAgentCommissionSettle");
        this.numUSDRate = rst.getBigDecimal("numUSDRate");
        this.numJPYRate = rst.getBigDecimal("numJPYRate");
        this.numCHFJPYRate = rst.getBigDecimal("numCHFJPYRate");
        this.numCADJPYRate = rst.getBigDecimal("numCADJPYRate");
        this.numEURGBPRate = rst.getBigDecimal("numEURGBPRate");
        this.numUSDIDRRate = rst.getBigDecimal("numUSDIDRRate");
        this.numAUDUSDRate = rst.getBigDecimal("numAUDUSDRate");
        this.numEURAUDRate = rst.getBigDecimal("numEURAUDRate");
        this.numAUDJPYRate = rst.getBigDecimal("numAUDJPYRate");
        this.nChgOverall = rst.getLong("nChgOverall");

        /*
         fall back to a rate of 1 when these columns are not available
         */        
        try {
            this.numEURRate = rst.getBigDecimal("numEURRate");
            this.numGBPRate = rst.getBigDecimal("numGBPRate");
            this.numEURJPYRate = rst.getBigDecimal("numEURJPYRate");
            this.numGBPJPYRate = rst.getBigDecimal("numGBPJPYRate");
        } catch (SQLException ignore) {
            this.numEURRate = new BigDecimal(1.0);
            this.numGBPRate = new BigDecimal(1.0);
            this.numEURJPYRate = new BigDecimal(1.0);
            this.numGBPJPYRate = new BigDecimal(1.0);
        }

        // Assignment keeps the caller's map itself, so later changes to it show through here.
        branchParameters = params;
    }
}
