/*
 * Carries a client-side login result: login ID and status, session, agent flag and group type,
 * user and branch details, security status, the client list, and the server time offset and zone.
 * A caller fills it through setters and readers use the getters; isCSAgentMode derives its answer
 * from the stored group type. Equality, hashing and toString all rest on the login ID, so it must
 * be set before the object is compared or put in a hash collection.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FXLogin implements Serializable {
	
	/**
	 * This is the group type value that isCSAgentMode tests for. Any other value, including the
	 * default 0, means the login is not in that mode.
	 */
	public static final int CS_AGENT_GROUP_TYPE = 27;
	protected String sLoginID;
	protected int nLoginStatus;
	protected String sSessionID;
	protected boolean bAgent;
	protected String sUserCode;
	protected int nBranchCode;
	protected String sFirstName;
	protected String sLastName;
	protected String sBranchCompanyName;
	protected String sBranchCurrency;
	protected int nSecurityStatus;
	protected int nAgentGroupType;
	/**
	 * A raw ArrayList with no element type. The getter and setter pass the same list reference, so
	 * changes made by either side are seen by the other.
	 */
	protected ArrayList clientList;
	protected long serverGMT;
	protected String serverTimeZone;	// server time zone info
	
	public String getLoginID() {
		return sLoginID;
	}

    public int getLoginStatus() {
		return nLoginStatus;
	}
    public boolean isAgent(){
    	return bAgent;
    }
    public String getSessionID(){
    	return sSessionID;
    }
	public String getUserCode() {
		return sUserCode;
	}

	public int getBranchCode() {
		return nBranchCode;
	}

	public String getFirstName() {
		return sFirstName;
	}

	public String getLastName() {
		return sLastName;
	}

	public String getBranchCompanyName() {
		return sBranchCompanyName;
	}

	public String getBranchCurrency(){
		return sBranchCurrency;
	}

	public int getSecurityStatus(){
		return nSecurityStatus;
	}
	
	public String getServerTimeZone(){
		return this.serverTimeZone;
	}
	
	public int getAgentGroupType(){
		return nAgentGroupType;
	}
	
	/**
	 * A group type of 27 returns true; 0 or any other number returns false.
	 */
	public boolean isCSAgentMode(){
		if(nAgentGroupType==CS_AGENT_GROUP_TYPE){
			return true;
		}		
		return false;
	}
	
	public ArrayList getClientList(){
		return clientList;
	}
	
	public long getServerGMT(){
		return this.serverGMT;
	}
	
	public boolean equals(Object obj){
		if (this == obj){
			return true;
		}
		else if (obj instanceof FXLogin){
			// Compares login IDs only; a null ID on the argument throws NullPointerException.
			return ((FXLogin)obj).sLoginID.equals(sLoginID);
		}
		else {
			return false;
		}
	}
	
	public String toString(){
		return sLoginID;
	}
	
	public int hashCode(){
		return sLoginID.hashCode();
	}
	
	public void setLoginID(String loginID){
		this.sLoginID = loginID;
	}
    public void setLoginStatus(int loginStatus){
		this.nLoginStatus = loginStatus;
	}
    public void setSessionID(String sessionID){
    	this.sSessionID = sessionID;
    }
    public void setIsAgent(boolean agent){
    	this.bAgent = agent;
    }
	public void setUserCode(String userCode){
		this.sUserCode = userCode;
	}

	public void setBranchCode(int branchCode){
		this.nBranchCode = branchCode;
	}

	public void setFirstName(String firstName){
		this.sFirstName = firstName;
	}

	public void setLastName(String lastName){
		this.sLastName = lastName;
	}
	public void setBranchCompanyName(String branchCompanyName){
		this.sBranchCompanyName = branchCompanyName;
	}

	public void setBranchCurrency(String branchCurrency){
		sBranchCurrency = branchCurrency;
	}

	public void setSecurityStatus(int securityStatus){
		this.nSecurityStatus = securityStatus;
	}
	
	public void setAgentGroupType(int agentGroupType){
		this.nAgentGroupType = agentGroupType;
	}
	
	public void setClientList(ArrayList list){
		this.clientList = list;
	}
	
	public void setServerGMT(long gmt){
		this.serverGMT = gmt;
	}

	/**
	 * A null zone throws NullPointerException from the String constructor.
	 */
	public void setServerTimeZone(String tz){
		// keep a copy instead of the caller's instance
		this.serverTimeZone = new String(tz);		
	}

}
