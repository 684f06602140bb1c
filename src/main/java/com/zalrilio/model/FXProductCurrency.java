/*
 * Holds a product currency's type code, description, symbol and decimal count, all set by the
 * constructor; equality and hashing use only the type code.
 */
package com.zalrilio.model;

import java.io.Serializable;

public class FXProductCurrency implements Serializable {
  protected int      nProductCurrencyType;
  protected String   sDescription;
  protected String   sSymbol;
  protected int      nCalcDecimal;

  public FXProductCurrency(int t, String desc, String s, int curr) {
    nProductCurrencyType = t;
    sDescription = desc;
    sSymbol = s;
    nCalcDecimal = curr;
  }

  public int getProductCurrencyType() {
    return nProductCurrencyType;
  }

  public String getDescription() {
    return sDescription;
  }

  public String getSymbol() {
    return sSymbol;
  }

  public int getCalcDecimal() {
    return nCalcDecimal;
  }

  /**
   * True when the decimal count is zero or negative; for example 0 gives true and 2 gives false.
   */
  public boolean needRoundCalcField() {
    return nCalcDecimal <= 0;
  }

  public boolean equals(Object object) {
    if (this == object)
      return true;

    if (object instanceof FXProductCurrency) {
      FXProductCurrency c = (FXProductCurrency) object;
      // Same type code means equal even when description or symbol differ, matching hashCode.
      if (c.nProductCurrencyType == nProductCurrencyType)
        return true;
      else
        return false;
    }
    return false;
  }

  public String toString() {
    return sDescription;
  }

  public int hashCode() {
    return nProductCurrencyType;
  }

}
