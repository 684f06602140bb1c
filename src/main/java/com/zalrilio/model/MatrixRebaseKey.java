/*
 * Key for finding rebase rows by branch plus either product or market code. The receiver's own
 * codes choose the comparison: product when it is positive, else market when it is positive. The
 * fields are never changed after construction. hashCode uses only the branch, matching both
 * comparison modes.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class MatrixRebaseKey implements Serializable
{
	/**
	 * Must match in every successful comparison. It is also the whole hash value.
	 */
	private int nBranchCurrency = 0;
	private int nProductCurrency = 0;
	private int nMarketCode = 0;

	public MatrixRebaseKey(int anBranchCurrency, int anProductCurrency, int anMarketCode)
	{
		nBranchCurrency = anBranchCurrency;
		nProductCurrency = anProductCurrency;
		nMarketCode = anMarketCode;
	}

	public int getBranchCurrency() { return nBranchCurrency; }
	public int getProductCurrency() { return nProductCurrency; }
	public int getMarketCode() { return nMarketCode; }

	@Override
	public int hashCode() { 
		// Only the branch is hashed: keys that are equal may differ in product or market.
		return nBranchCurrency;
	}
	
	@Override
	public boolean equals(Object obj) {
		if ((obj != null) && (obj instanceof MatrixRebaseKey)) {
			MatrixRebaseKey inKey = (MatrixRebaseKey)obj;
			// When product is positive, market is never compared. For example, receiver (2,6,4)
			// equals (2,6,0) but not (3,6,4).
			if (nProductCurrency > 0) {  // Product 查询
				if ((inKey.getBranchCurrency()==nBranchCurrency)&&
					(inKey.getProductCurrency()==nProductCurrency)) {
					return true;
				} else
					return false;
			}else if (nMarketCode > 0) {  // Market 查询
				if ((inKey.getBranchCurrency()==nBranchCurrency)&&
					(inKey.getMarketCode()==nMarketCode)) {
					return true;
				} else
					return false;
			} else
				return false;
		} else
			return false;
	}
}
