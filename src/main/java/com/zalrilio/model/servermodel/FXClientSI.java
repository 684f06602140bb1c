/*
 * Builds a client record from the current row of a JDBC ResultSet by copying each named column
 * into the inherited fields in a single constructor call. The caller must have moved the cursor
 * onto a row before constructing.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXClient;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FXClientSI extends FXClient {
	
	/** Creates a new instance of FXClientSI */
	public FXClientSI(ResultSet rst) throws SQLException {
	
		sClientCode = rst.getString("sClientCode");
		nBranchCode = rst.getInt("nBranchCode");
		sAgentCode = rst.getString("sAgentCode");
		sLoginID = rst.getString("sLoginID");
		nClientStatusType = rst.getInt("nClientStatusType");
		// Only a stored 1 gives true. A 0, a 2, or SQL NULL (which getInt reads as 0) all give
		// false.
		bAutoMargin = (rst.getInt("bAutoMargin") == 1);
		String agentPassword = rst.getString("sAgentPassword");
		// A NULL password stays null instead of becoming an empty array.
		sAgentPassword = (agentPassword == null) ? null : agentPassword.toCharArray();
		nChgDiscount = rst.getLong("nChgDiscount");
		nChgAccount = rst.getLong("nChgAccount");
		nChgProductParam = rst.getLong("nChgProductParam");
		nChgOrder = rst.getLong("nChgOrder");
		nChgOrderSettle = rst.getLong("nChgOrderSettle");
		nChgLimitOpen = rst.getLong("nChgLimitOpen");
		nChgLimitSettle = rst.getLong("nChgLimitSettle");
		dtChgTimestamp = rst.getDate("dtChgTimestamp");
	
	}

}
