/*
 * Pairs a client code string with an integer market code so the two can act together as one key in
 * equality-based collections. There are no setters, so a pair stays as it was built.
 */
package com.zalrilio.feapp.util;

/**
 * This class is used to store clientcode / currency pair
 */
public class ClientCurrencyPair
{
    private String sClientCode = "";
    private int nMarketCode = -1;

    public ClientCurrencyPair(String sClientCode, int nMarketCode)
    {
        this.sClientCode = sClientCode;
        this.nMarketCode = nMarketCode;
    }

    public int getMarketCode()
    {
        return nMarketCode;
    }

    public String getClientCode()
    {
        return sClientCode;
    }

    public boolean equals(Object obj) {
	if (this == obj) return true;

        if (!(obj instanceof ClientCurrencyPair)) {
            return false;
        } else if (((ClientCurrencyPair)obj).getMarketCode() == this.nMarketCode &&
        ((ClientCurrencyPair)obj).getClientCode().equals(sClientCode)) {
            return true;
        } else {
            return false;
        }
    }

    public String toString()
    {
        return sClientCode + ":" + nMarketCode;
    }

    public int hashCode() {
        // Hashes the "client:market" text, so ("C1", 3) hashes as "C1:3".hashCode() and pairs that
        // compare equal always give equal hashes.
        return toString().hashCode();
    }

}
