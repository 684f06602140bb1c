package com.zalrilio.model;

import java.io.Serializable;
import java.sql.Date;

/**
 * The smallest client object, a lite version of the FXClient entity.
 */
public class FXClientLite implements Serializable{
	protected int nBranchCode;
	protected String sClientCode;
	protected Date dtChgTimestamp;
	
	public FXClientLite(){
		
	}

	/**
	 * Keeps only branch code, client code and change timestamp; later changes to the source client
	 * are not seen here.
	 */
	public FXClientLite(FXClient client){
		nBranchCode = client.nBranchCode;
		sClientCode = client.sClientCode;
		dtChgTimestamp = client.dtChgTimestamp;
	}

	/**
	 * Get the client code.
	 * 
	 * @return String
	 */
	public String getClientCode() {
		return sClientCode;
	}

	/**
	 * Get the branch code.
	 * 
	 * @return int
	 */
	public int getBranchCode() {
		return nBranchCode;
	}

	/**
	 * Get change timestamp.
	 *
	 * @return dtChgTimestamp
	 */
	public Date getChgTimestamp() {
		return dtChgTimestamp;
	}
	
	/**
	 * Override the equal method to check if client lite has the same value as of
	 * the passed object.
	 * 
	 * @param obj
	 *            the object to compare
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		else if (obj instanceof FXClientLite) {
			// Equality needs both branch code and client code to match, so the same client code
			// under two branches gives two distinct objects.
			if (((FXClientLite) obj).nBranchCode == nBranchCode
					&& ((FXClientLite) obj).sClientCode.equals(sClientCode)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}
	
	/**
	 * Get a user friendly string that is easy for logging purpose.
	 * 
	 * @return String
	 */
	public String toString() {

		return sClientCode;
	}

	
	/**
	 * Hashes on client code alone, which stays consistent with equals because equal objects always
	 * share a client code; throws if it is null.
	 */
	public int hashCode(){
		return sClientCode.hashCode();
	}
	
}
