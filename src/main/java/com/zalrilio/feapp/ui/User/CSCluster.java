package com.zalrilio.feapp.ui.User;

/**
 * One customer-service login of the cluster the current session can switch to, as listed by
 * ControlManager.rebuildCSClusterList. Two entries are equal when they hold the same login of the
 * same branch, so a rebuilt entry replaces the old one in the cluster list.
 */
public class CSCluster
{
    private String loginID;
    private String sessionID;
    private String agentCode;
    private int branchCode;
    private String firstName;
    private String lastName;
    private int agentGroupType;
    private String branchCompanyName;
    private String branchCurrency;

    /**
     * Null strings are accepted; equals and hashCode allow a null login.
     */
    public CSCluster(String sLoginID, String sSessionID, String sAgentCode,
            int nBranchCode, String sFirstName, String sLastName,
            int nAgentGroupType, String sBranchCompanyName, String sBranchCurrency)
    {
        this.loginID = sLoginID;
        this.sessionID = sSessionID;
        this.agentCode = sAgentCode;
        this.branchCode = nBranchCode;
        this.firstName = sFirstName;
        this.lastName = sLastName;
        this.agentGroupType = nAgentGroupType;
        this.branchCompanyName = sBranchCompanyName;
        this.branchCurrency = sBranchCurrency;
    }

    public String getLoginID()
    {
        return loginID;
    }

    /**
     * @return the session of this login, null when it has none
     */
    public String getSessionID()
    {
        return sessionID;
    }

    public String getAgentCode()
    {
        return agentCode;
    }

    public int getBranchCode()
    {
        return branchCode;
    }

    public int getAgentGroupType()
    {
        return agentGroupType;
    }

    public String getBranchCompanyName()
    {
        return branchCompanyName;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof CSCluster))
        {
            return false;
        }
        CSCluster other = (CSCluster) o;
        // Only branch and login decide equality. The session, names, agent code and currency are
        // ignored, so an entry with a new session equals the old one.
        return branchCode == other.branchCode
                && (loginID == null ? other.loginID == null : loginID.equals(other.loginID));
    }

    public int hashCode()
    {
        // Uses the same two fields as equals, so hashed collections agree with it. A null login
        // counts as 0; login "a" (hash 97) at branch 5 gives 97 * 31 + 5 = 3012.
        return (loginID == null ? 0 : loginID.hashCode()) * 31 + branchCode;
    }
}
