/*
 * Extends FXLogin with an error login type and two checks on it: agent for 0, CS for 1 or 2.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class FXLoginEx extends FXLogin implements Serializable {
	
	public static final int ERROR_LOGIN_AGENT_TYPE = 0;
	public static final int ERROR_LOGIN_CS_TYPE = 1;
	public static final int ERROR_LOGIN_DSCS_TYPE = 2;
	
	protected int errorLoginType;
	
	public FXLoginEx() {
	}
	
	public int getErrorLoginType() {
		return errorLoginType;
	}
	
	/**
	 * Codes 1 and 2 both return true. Since the field starts at 0, an instance whose type was
	 * never set reports the agent type.
	 */
	public boolean isErrorLoginTypeCS(){
		if(errorLoginType==ERROR_LOGIN_CS_TYPE || errorLoginType==ERROR_LOGIN_DSCS_TYPE){
			return true;
		}
		else{
			return false;
		}
		
	}
	public boolean isErrorLoginTypeAgent(){
		if(errorLoginType==ERROR_LOGIN_AGENT_TYPE){
			return true;
		}
		else{
			return false;
		}
	}
	
	public void setErrorLoginType(int type){
		this.errorLoginType = type;
	}
	
	/**
	 * Matches only other FXLoginEx instances by login ID; the inherited hashCode uses the same ID.
	 */
	public boolean equals(Object obj){
		if (this == obj){
			return true;
		}
		else if (obj instanceof FXLoginEx){
			return ((FXLoginEx)obj).sLoginID.equals(sLoginID);
		}
		else {
			return false;
		}
	}

}
