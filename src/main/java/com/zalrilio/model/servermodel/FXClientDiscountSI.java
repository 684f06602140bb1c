/*
 * Fills FXClientDiscount from the current row by column name: client code, date added,
 * numDTMarginDiscount, buy and sell price adjustments and product group type. A missing column
 * throws SQLException to the caller.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXClientDiscount;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXClientDiscountSI class.
 * Simple data holder class for FXClientDiscount
 */
@SuppressWarnings("ProtectedField")
public class FXClientDiscountSI extends FXClientDiscount {

    public FXClientDiscountSI(ResultSet rst)  throws SQLException {
        this.sClientCode = rst.getString("sClientCode");
        this.dtDateAdded = rst.getDate("dtDateAdded");                
        this.numDTMarginDiscount = rst.getBigDecimal("numDTMarginDiscount");
        this.nBuyPriceAdjust = rst.getInt("nBuyPriceAdjust");
        this.nSellPriceAdjust = rst.getInt("nSellPriceAdjust");
        this.nProductGroupType = rst.getInt("nProductGroupType");
    }
}
