/*
 * Holds one matrix row: an ID, branch, product and market codes, and two operator and currency
 * pairs. All are ints set once by the constructor, with no setters to change them afterwards.
 * Equality rests on the ID alone, and toString joins every field with commas in constructor order.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class MatrixPL implements Serializable
{
	/**
	 * This is the only field equals compares, so two rows with the same ID are equal whatever
	 * their other fields hold.
	 */
	private int nMatrixID;
	private int nBranchCurrency = 0;
	private int nProductCurrency = 0;
	private int nMarketCode = 0;
	private int nOperator1 = 0;
	private int	nCurrency1 = 0;
	private int nOperator2 = 0;
	private int	nCurrency2 = 0;

	/**
	 * Arguments map onto the fields in the same order. Nothing is checked, so zero or negative
	 * codes are stored as given.
	 */
	public MatrixPL(int anMatrixID, int anBranchCurrency, int anProductCurrency, int anMarketCode, int anOperator1, int anCurrency1, int anOperator2, int anCurrency2)
	{
		nMatrixID = anMatrixID;
		nBranchCurrency = anBranchCurrency;
		nProductCurrency = anProductCurrency;
		nMarketCode = anMarketCode;
		nOperator1 = anOperator1;
		nCurrency1 = anCurrency1;
		nOperator2 = anOperator2;
		nCurrency2 = anCurrency2;
	}

	public int getMatrixID() { return nMatrixID; }
	public int getBranchCurrency() { return nBranchCurrency; }
	public int getProductCurrency() { return nProductCurrency; }
	public int getMarketCode() { return nMarketCode; }
	public int getOperator1() { return nOperator1; }
	public int getCurrency1() { return nCurrency1; }
	public int getOperator2() { return nOperator2; }
	public int getCurrency2() { return nCurrency2; }
	
	@Override
	public boolean equals(Object obj) {
		// Subclass instances pass the instanceof test, so they are also compared by ID.
		if ((obj != null) && (obj instanceof MatrixPL)) {
			if (((MatrixPL)obj).getMatrixID()==nMatrixID) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	@Override
	public String toString() {
		// For example, ID 7, branch 1, product 2, market 0 and pairs 3,4 and 5,6 give
		// "7,1,2,0,3,4,5,6".
		return (new StringBuffer()).append(nMatrixID).append(",").append(nBranchCurrency).append(",")
			.append(nProductCurrency).append(",").append(nMarketCode).append(",")
			.append(nOperator1).append(",").append(nCurrency1).append(",")
			.append(nOperator2).append(",").append(nCurrency2).toString();
	}
}
