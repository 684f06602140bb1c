/*
 * Holds one rebase matrix row: an ID, branch, product and market codes, and two operator and
 * currency pairs. All are ints fixed by the constructor, since there are no setters. Rows are
 * equal when their IDs match, and toString lists every field comma-separated in the constructor's
 * parameter order.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class MatrixRebase implements Serializable
{
	/**
	 * This is the only field read by equals, so rows with equal IDs but different codes still
	 * compare equal.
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
	 * Each argument is stored as is in the field of the same position. Zero, negative or duplicate
	 * values are not rejected.
	 */
	public MatrixRebase(int anMatrixID, int anBranchCurrency, int anProductCurrency, int anMarketCode, int anOperator1, int anCurrency1, int anOperator2, int anCurrency2)
	{
		nMatrixID = anMatrixID;
		nBranchCurrency = anBranchCurrency;
		nProductCurrency = anProductCurrency;
		nMarketCode= anMarketCode;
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
		// The cast is safe only after this instanceof check. A subclass with the same ID also
		// counts as equal.
		if ((obj != null) && (obj instanceof MatrixRebase)) {
			if (((MatrixRebase)obj).getMatrixID()==nMatrixID) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	@Override
	public String toString() {
		// For example, ID 4, branch 2, product 0, market 8 and pairs 1,3 and 1,5 produce
		// "4,2,0,8,1,3,1,5".
		return (new StringBuffer()).append(nMatrixID).append(",").append(nBranchCurrency).append(",")
			.append(nProductCurrency).append(",").append(nMarketCode).append(",")
			.append(nOperator1).append(",").append(nCurrency1).append(",")
			.append(nOperator2).append(",").append(nCurrency2).toString();
	}
}
