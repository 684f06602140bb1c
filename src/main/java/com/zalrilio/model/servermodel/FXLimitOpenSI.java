/*
 * Maps the current row of a JDBC ResultSet onto the inherited limit-open fields: identifiers,
 * creation, outstanding and limit-reached times with their trade dates, client and market codes,
 * side, sizes, prices and status. Each column is read by label, so a label missing from the query
 * makes the constructor throw SQLException and no object is built.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXLimitOpen;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXLimitOpenSI extends FXLimitOpen {
	
	/** Creates a new instance of FXLimitOpenSI */
	public FXLimitOpenSI(ResultSet rst) throws SQLException {
		
		
		// Numeric columns that are SQL NULL are read as 0 here, because no wasNull check follows.
		nLimitOpenID = rst.getLong("nLimitOpenID");
		nID = rst.getLong("nID");
		nOrder = rst.getInt("nOrder");
		nTicket = rst.getInt("nTicket");
		dtCreate = rst.getTimestamp("dtCreate");
		dtCreateTrade = rst.getDate("dtCreateTrade");
		dtOutstanding = rst.getTimestamp("dtOutstanding");
		dtOutstandingTrade = rst.getDate("dtOutstandingTrade");
		sClientCode = rst.getString("sClientCode");
		nMarketCode = rst.getInt("nMarketCode");
		nSide = rst.getInt("nSide");
		// Size columns lack the num prefix, e.g. nSize feeds numSize and nOrgOrderSize feeds
		// numOrgSize.
		numSize = rst.getBigDecimal("nSize");
		numOrgSize = rst.getBigDecimal("nOrgOrderSize");
		numFilledSize = rst.getBigDecimal("nFilledSize");
		numRemainSize = rst.getBigDecimal("nRemainSize");
		nOrderType = rst.getInt("nOrderType");
		numLimitPrice = rst.getBigDecimal("numLimitPrice");
		numStopPrice = rst.getBigDecimal("numStopPrice");
		numStopLoss = rst.getBigDecimal("numStopLoss");
		numTakeProfit = rst.getBigDecimal("numTakeProfit");
		nOrderStatusType = rst.getInt("nOrderStatusType");
		dtLimitReached = rst.getTimestamp("dtLimitReached");
		dtLimitReachedTrade = rst.getDate("dtLimitReachedTrade");
		
	}

}
