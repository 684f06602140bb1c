/*
 * Maps the current row of a JDBC ResultSet onto the inherited order fields. SQL NULL becomes -1
 * for the order number, ticket and agent group type, so callers can tell a missing value from a
 * real 0.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXOrder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXOrderSI extends FXOrder {
	
	/** Creates a new instance of FXOrderSI */
	public FXOrderSI(ResultSet rst) throws SQLException {
		
		nOrder = rst.getInt("nOrder");
		// wasNull reports only on the most recent read, so it must come right after getInt, which
		// itself returns 0 for NULL.
		if(rst.wasNull()) {
			nOrder = -1;
		}
		
		nTicket = rst.getInt("nTicket");
		if(rst.wasNull()) {
			nTicket = -1;
		}
		
		dtCreate = rst.getTimestamp("dtCreate");
		dtCreateTrade = rst.getDate("dtCreateTrade");
		dtOutstanding = rst.getTimestamp("dtOutstanding");
		dtOutstandingTrade = rst.getDate("dtOutstandingTrade");
		sClientCode = rst.getString("sClientCode");
		nMarketCode = rst.getInt("nMarketCode");
		nSide = rst.getInt("nSide");
		numSize = rst.getBigDecimal("nSize");
		numOrgSize = rst.getBigDecimal("nOrgOrderSize");
		numPrice = rst.getBigDecimal("numPrice");
		numPreRequotePrice = rst.getBigDecimal("numPreRequotePrice");
		nOrderType = rst.getInt("nOrderType");
		nOrderStatusType = rst.getInt("nOrderStatusType");
		nID = rst.getLong("nID");
		numOutstandingSize = rst.getBigDecimal("nOutstandingSize");
		sAgentCode = rst.getString("sAgentCode");
		// The value is read as a string and parsed, e.g. "3" gives 3 and NULL gives -1. A
		// non-numeric value throws NumberFormatException.
		if(rst.getString("nAgentGroupType") == null){
			nAgentGroupType = -1;
		}
		else{
			nAgentGroupType = Integer.parseInt(rst.getString("nAgentGroupType"));
		}
		
		
	}
}
