/*
 * Carries a dealer's login result: branch, username, login and security status, session ID, names,
 * branch name, and server time offset and zone. Callers set it field by field through setters and
 * read it back through getters. Equality, hashing and toString all rest on the dealer username, so
 * it must be set before an instance is compared, hashed or stored in a hash collection.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class FXDealerLogin implements Serializable {
	protected int nBranchCode;
	protected String sDealerUsername;
	protected int nLoginStatus;
	protected String sSessionID;
	protected String sFirstName;
	protected String sLastName;
	protected String sBranchName;
	protected int nSecurityStatus;
	protected long serverGMT;
	protected String serverTimeZone;	// server time zone info

	public int getBranchCode() {
		return nBranchCode;
	}

	public String getDealerUsername() {
		return sDealerUsername;
	}

	public int getLoginStatus() {
		return nLoginStatus;
	}

	public String getSessionID() {
		return sSessionID;
	}

	public String getFirstName() {
		return sFirstName;
	}

	public String getLastName() {
		return sLastName;
	}

	public String getBranchName() {
		return sBranchName;
	}

	public int getSecurityStatus() {
		return nSecurityStatus;
	}

	public long getServerGMT(){
		return serverGMT;
	}
	
	public String getServerTimeZone(){
		return this.serverTimeZone;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof FXDealerLogin) {
			// Matches by username only; a null username on the argument throws
			// NullPointerException.
			return ((FXDealerLogin) obj).sDealerUsername.equals(sDealerUsername);
		} else {
			return false;
		}
	}

	public String toString() {
		return sDealerUsername;
	}

	/**
	 * Changing the username after the object is placed in a hash set or map leaves it in the wrong
	 * bucket.
	 */
	public int hashCode() {
		return this.sDealerUsername.hashCode();
	}

	public void setBranchCode(int branchCode) {
		this.nBranchCode = branchCode;
	}

	public void setDealerUsername(String dealerUsername) {
		this.sDealerUsername = dealerUsername;
	}

	public void setLoginStatus(int loginStatus) {
		this.nLoginStatus = loginStatus;
	}

	public void setSessionID(String sessionID) {
		this.sSessionID = sessionID;
	}

	public void setFirstName(String firstName) {
		this.sFirstName = firstName;
	}

	public void setLastName(String lastName) {
		this.sLastName = lastName;
	}

	public void setBranchName(String branchName) {
		this.sBranchName = branchName;
	}

	public void setSecurityStatus(int securityStatus) {
		this.nSecurityStatus = securityStatus;
	}

	public void setServerGMT(long gmt){
		this.serverGMT = gmt;
	}
	
	/**
	 * A null zone throws NullPointerException from the String constructor, so callers must pass a
	 * value.
	 */
	public void setServerTimeZone(String tz){
		// keep a copy instead of the caller's instance
		this.serverTimeZone = new String(tz);
	}

}
