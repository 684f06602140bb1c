/*
 * Copies branch code, agent code and login ID from the result set's current row into the inherited
 * FXAgent fields; a missing column throws SQLException.
 */
package com.zalrilio.model.servermodel;

import com.zalrilio.model.FXAgent;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * FXAgentSI class.
 * Simple data holder class for FXAgent
 */
@SuppressWarnings("ProtectedField")
public class FXAgentSI extends FXAgent {
    public FXAgentSI(ResultSet rst)  throws SQLException {
        this.nBranchCode = rst.getInt("nBranchCode");
        this.sAgentCode = rst.getString("sAgentCode");
        this.sLoginID = rst.getString("sLoginID");
    }
}
