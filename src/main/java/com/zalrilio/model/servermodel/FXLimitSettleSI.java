/*
 * Maps the current row of a JDBC ResultSet onto the inherited limit-settle fields, reading every
 * column by label. Any absent label throws SQLException out of the constructor, so the query must
 * supply all of them.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXLimitSettle;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXLimitSettleSI extends FXLimitSettle {
	
	/** Creates a new instance of FXLimitSettleSI */
	public FXLimitSettleSI(ResultSet rst) throws SQLException{
	
		nID = rst.getLong("nID");
		nLimitStopID = rst.getInt("nLimitStopID");
		nOrder = rst.getInt("nOrder");
		nTicket = rst.getInt("nTicket");
		// Each event has a timestamp column plus a trade-date column read with getDate, which
		// keeps only the date part.
		dtCreate = rst.getTimestamp("dtCreate");
		dtCreateTrade = rst.getDate("dtCreateTrade");
		dtExecute = rst.getTimestamp("dtExecute");
		dtExecuteTrade = rst.getDate("dtExecuteTrade");
		sClientCode = rst.getString("sClientCode");
		nMarketCode = rst.getInt("nMarketCode");
		nSide = rst.getInt("nSide");
		numSize = rst.getBigDecimal("nSize");
		numOrgSize = rst.getBigDecimal("nOrgOrderSize");
		numFilledSize = rst.getBigDecimal("nFilledSize");
		numRemainSize = rst.getBigDecimal("nRemainSize");
		numLimitPrice = rst.getBigDecimal("numLimitPrice");
		numStopPrice = rst.getBigDecimal("numStopPrice");
		// Settle status and settle type come from separate columns, and SQL NULL in either reads
		// as 0.
		nOrderSettleStatusType = rst.getInt("nOrderSettleStatusType");
		nOrderSettleType = rst.getInt("nOrderSettleType");
		dtLimitReached = rst.getTimestamp("dtLimitReached");
		dtLimitReachedTrade = rst.getDate("dtLimitReachedTrade");
		
	}

}
