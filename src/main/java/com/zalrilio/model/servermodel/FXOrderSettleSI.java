/*
 * Maps the current row of a JDBC ResultSet onto the inherited settle fields, including the opening
 * order, its price and trade date, and the profit or loss. Commission is optional: if reading it
 * fails, it defaults to zero instead of aborting construction.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXOrderSettle;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FXOrderSettleSI extends FXOrderSettle {
	
	/** Creates a new instance of FXOrderSettleSI */
	public FXOrderSettleSI(ResultSet rst) throws SQLException{
		nID = rst.getLong("nID");
		nSettleID = rst.getInt("nSettleID");
		nOrder = rst.getInt("nOrder");
		nTicket = rst.getInt("nTicket");
		sClientCode = rst.getString("sClientCode");
		nMarketCode = rst.getInt("nMarketCode");
		nSide = rst.getInt("nSide");
		numSize = rst.getBigDecimal("nSize");
		numOrgSize = rst.getBigDecimal("nOrgOrderSize");
		numPrice = rst.getBigDecimal("numPrice");
		numPreRequotePrice = rst.getBigDecimal("numPreRequotePrice");
		nOrderSettleType = rst.getInt("nOrderSettleType");
		nOrderSettleStatusType = rst.getInt("nOrderSettleStatusType");
		dtCreate = rst.getTimestamp("dtCreate");
		dtCreateTrade = rst.getDate("dtCreateTrade");
		dtExecute = rst.getTimestamp("dtExecute");
		dtExecuteTrade = rst.getDate("dtExecuteTrade");
		nOpenOrder = rst.getInt("nOpenOrder");
		numOpenPrice = rst.getBigDecimal("numOpenPrice");
		dtOpenTrade = rst.getDate("dtOpenTrade");
		numPL = rst.getBigDecimal("numPL");
		// Reading by label throws SQLException when the result set has no such column. Queries
		// that omit numCommission therefore still yield an object, with commission 0.
		try {
			numCommission = rst.getBigDecimal("numCommission");
		}
		catch(SQLException ExceptionCatched) {
			numCommission = new BigDecimal(0);
		}
		sAgentCode = rst.getString("sAgentCode");
		// NULL maps to -1; otherwise the string is parsed as an int, e.g. "2" gives 2.
		if(rst.getString("nAgentGroupType") == null) {
			nAgentGroupType = -1;
		}
		else {
			nAgentGroupType = Integer.parseInt(rst.getString("nAgentGroupType"));
		}		
	}
}
