package com.zalrilio.model;

/**
 * Password and login-lock rules of a branch for one user type (Agent or Client).
 */
public class FXSecuritySetting {
	protected int nBranchCode;
	protected String sType;
	/**
	 * Values are stored as given; nothing here checks their ranges or their relation to each
	 * other.
	 */
	protected int nLoginFailLock;
	protected int nPasswordAgeDay;
	protected int nPasswordRemindDay;
	protected int nPasswordMinLength;
	/**
	 * Of these settings only the minimum length and the disabled flag can be read back; the rest
	 * are only set.
	 */
	protected int nPasswordKeep;
	protected int nPasswordDisabled;

	public FXSecuritySetting(){

	}

	public void setBranchCode(int nBranchCode) {
		this.nBranchCode = nBranchCode;
	}

	/**
	 * Set the user type, "Agent" or "Client".
	 */
	public void setType(String sType) {
		this.sType = sType;
	}

	public void setLoginFailLock(int nLoginFailLock) {
		this.nLoginFailLock = nLoginFailLock;
	}

	public void setPasswordAgeDay(int nPasswordAgeDay) {
		this.nPasswordAgeDay = nPasswordAgeDay;
	}

	public void setPasswordRemindDay(int nPasswordRemindDay) {
		this.nPasswordRemindDay = nPasswordRemindDay;
	}

	public int getPasswordMinLength() {
		return nPasswordMinLength;
	}

	public void setPasswordMinLength(int nPasswordMinLength) {
		this.nPasswordMinLength = nPasswordMinLength;
	}

	public void setPasswordKeep(int nPasswordKeep) {
		this.nPasswordKeep = nPasswordKeep;
	}

	/**
	 * 1 when the password checks are switched off, 0 when they apply.
	 */
	public int getPasswordDisabled() {
		return nPasswordDisabled;
	}

	public void setPasswordDisabled(int nPasswordDisabled) {
		this.nPasswordDisabled = nPasswordDisabled;
	}
}
