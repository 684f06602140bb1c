/*
 * Represents one currency pair as an immutable value: the constructor sets every private field
 * once, the getters read them, and no setter exists. Equality and hashing use only the market
 * code.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class FXCurrencyPair implements Serializable {
	private int nMarketCode;
	private String sDescription;
	private int nMarketType;
	private int nBidSide;
	private int nAskSide;
	private int nDecimal;
	private String sQSDescription;
	
	/**
	 * Arguments are stored as given with no checks, so a null description makes toString return
	 * null.
	 */
	public FXCurrencyPair(int nMarketCode, String sDescription, int nMarketType, int nBidSide, int nAskSide, int nDecimal, String sQSDescription){
		this.nMarketCode = nMarketCode;
		this.sDescription = sDescription;
		this.nMarketType = nMarketType;
		this.nBidSide = nBidSide;
		this.nAskSide = nAskSide;
		this.nDecimal = nDecimal;
		this.sQSDescription = sQSDescription;
	}

	public int getMarketCode() {
		return nMarketCode;
	}

	public String getDescription() {
		return sDescription;
	}

	public int getMarketType() {
		return nMarketType;
	}

	public int getBidSide() {
		return nBidSide;
	}

	public int getAskSide() {
		return nAskSide;
	}

	public int getDecimal() {
		return nDecimal;
	}
	public String getQSDescription() {
		return sQSDescription;
	}

	/**
	 * Returns only the description, so pairs with different market codes but the same description
	 * print alike.
	 */
	public String toString(){
		return sDescription;
	}
	
	public int hashCode(){
		return nMarketCode;
	}
	
	/**
	 * Two pairs with the same market code are equal and share a hash code, so they are
	 * matched as keys in a hash set or map.
	 */
	public boolean equals(Object obj){
		if(this==obj){
			return true;
		}
		else if(obj instanceof FXCurrencyPair){
			if(((FXCurrencyPair)obj).nMarketCode==nMarketCode){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
}
