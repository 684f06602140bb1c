/*
 * Fills FXClientProductParam for one client and market code from the current row, by column name.
 * Two columns may be absent: nOCOStop then copies nOCOLimit and nCommissionType becomes 0; any
 * other missing column throws SQLException. sName gets a month suffix for rows with a real
 * sSuffix.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXClientProductParam;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXClientProductParamSI class.
 * Simple data holder class for FXClientProductParam
 */
@SuppressWarnings("ProtectedField")
public class FXClientProductParamSI extends FXClientProductParam {

    public FXClientProductParamSI(ResultSet rst)  throws SQLException {
        this.sClientCode = rst.getString("sClientCode");
        this.nMarketCode = rst.getInt("nMarketCode");
        this.sDescription = rst.getString("sDescription");
        this.sQSDescription = rst.getString("sQSDescription");
        this.nMarketType = rst.getInt("nMarketType");
        this.nBidSide = rst.getInt("nBidSide");
        this.nAskSide = rst.getInt("nAskSide");
        this.nDecimal = rst.getInt("nDecimal");
        this.nPriceSpread = rst.getInt("nPriceSpread");
        this.nOCOLimit = rst.getInt("nOCOLimit");
        // Any exception here, not only SQLException, takes the fallback, which relies on nOCOLimit
        // having been read on the line above.
        try {
            this.nOCOStop = rst.getInt("nOCOStop");
        } catch (Exception ex) {
            this.nOCOStop = this.nOCOLimit; //assume same as nOCOLimit if nOCOStop is not available
        }
        this.nPriceLimitVariationLimit = rst.getInt("nPriceLimitVariationLimit");
        this.nPriceStopVariationLimit = rst.getInt("nPriceStopVariationLimit");
        this.nSLTPVariationLimit = rst.getInt("nSLTPVariationLimit");
        this.nInterestDayCount = rst.getInt("nInterestDayCount");
        this.nForexProductCode = rst.getInt("nForexProductCode");
        this.nContractSize = rst.getInt("nContractSize");
        this.numBuyInterest = rst.getBigDecimal("numBuyInterest");
        this.numSellInterest = rst.getBigDecimal("numSellInterest");
        this.nDay = rst.getInt("nDay");        
        this.numDayCommission = rst.getBigDecimal("numDayCommission");
        this.numDayMargin = rst.getBigDecimal("numDayMargin");
        this.numDayHedgeMargin = rst.getBigDecimal("numDayHedgeMargin");
        this.nInterestType = rst.getInt("nInterestType");
        this.nMarginType = rst.getInt("nMarginType");
        // Only SQLException falls back to 0 here, unlike the nOCOStop read.
        try {
            this.nCommissionType = rst.getInt("nCommissionType");
        } catch (SQLException ignore) {
            this.nCommissionType = 0;
        }
        this.sCategory = rst.getString("sCategory");
        sName = rst.getString("sName");
        // sSuffix must be non-null for the check below. An empty suffix or NA keeps sName
        // unchanged; otherwise a caret and nMonth are appended, e.g. sName GOLD with nMonth 6
        // becomes GOLD^6.
        String sSuffix = rst.getString("sSuffix");
        if (sSuffix.length() > 0 && !sSuffix.equals("NA")) {
            this.sName += "^" + rst.getString("nMonth");
        }
        this.nLimitOpenPerm = rst.getInt("nLimitOpenPerm");
        this.nLimitStopPerm = rst.getInt("nLimitStopPerm");
        this.nMinChange = rst.getInt("nMinChange");
    }   
}
