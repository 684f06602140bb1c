/*
 * Holds one client fund movement (transaction ID, client code, date, and deposit and withdrawal
 * amounts) behind read-only getters. Equality and hashing use only the transaction ID.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public abstract class FXClientFund implements Serializable{
	protected String sTransactionID;
	protected String sClientCode;
	protected Date dtTransaction;
	protected BigDecimal numDeposit;
	protected BigDecimal numWithdrawal;
	
	public String getTransactionID() {
		return sTransactionID;
	}
	public String getClientCode() {
		return sClientCode;
	}
	public Date getTransaction() {
		return dtTransaction;
	}
	public BigDecimal getDeposit() {
		return numDeposit;
	}
	public BigDecimal getWithdrawal() {
		return numWithdrawal;
	}
	
	/**
	 * Two funds are equal when their transaction IDs match, whatever their amounts. The argument's
	 * ID must be non-null or this throws NullPointerException.
	 */
	public boolean equals(Object obj){
		if (this == obj){
			return true;
		}
		else if (obj instanceof FXClientFund){
			return ((FXClientFund)obj).sTransactionID.equals(sTransactionID);
		}
		else {
			return false;
		}
	}
	
	public String toString(){
		return new StringBuilder().append(sTransactionID).append(" ").append(sClientCode).append(" ").append(dtTransaction).append(" IN ").append(numDeposit).append(" OUT ").append(numWithdrawal).toString();
	}
	
	public int hashCode(){
		return sTransactionID.hashCode();
	}
}
