/*
 * Abstract serializable client record. It holds the client code, branch and agent codes, login ID,
 * status type, auto-margin flag, an agent password held as a char array, a parameter map, and a
 * set of change counters with a change timestamp. Identity rests on the client code alone for
 * equals, hashCode and toString.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.sql.Date;
import java.util.HashMap;

public abstract class FXClient implements Serializable {
    protected String sClientCode;
    protected int nBranchCode;
    protected String sAgentCode;
    protected String sLoginID;
    protected int nClientStatusType;
    protected boolean bAutoMargin;
    /**
     * Held as a char array; getAgentPassword turns it into a String on each call.
     */
    protected char[] sAgentPassword;
    protected HashMap clientParameters;

    protected long nChgDiscount;
    protected long nChgAccount;
    protected long nChgProductParam;
    protected long nChgOrder;
    protected long nChgOrderSettle;
    protected long nChgLimitOpen;
    protected long nChgLimitSettle;
    protected Date dtChgTimestamp;

    /** Getters */
    public String getClientCode() { return sClientCode; }
    public int getBranchCode() { return nBranchCode; }
    public String getAgentCode() { return sAgentCode; }
    public String getLoginID() { return sLoginID; }
    public int getClientStatusType() { return nClientStatusType; }
    public boolean getAutoMargin() { return bAutoMargin; }
    /**
     * String.valueOf(char[]) builds a new String from the array's contents; a null array throws
     * NullPointerException.
     */
    public String getAgentPassword() { return String.valueOf(sAgentPassword); }

    public Date getChgTimestamp() { return dtChgTimestamp; }
    public long getChgDiscount() { return nChgDiscount; }
    public long getChgAccount() { return nChgAccount; }
    public long getChgProductParam() { return nChgProductParam; }
    public long getChgOrder() { return nChgOrder; }
    public long getChgOrderSettle() { return nChgOrderSettle; }
    public long getChgLimitOpen() { return nChgLimitOpen; }
    public long getChgLimitSettle() { return nChgLimitSettle; }

    public HashMap getClientParameters() { return clientParameters; }

    /** Setters */
    public void setClientParameters(HashMap clientParameters) {
        this.clientParameters = clientParameters;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(obj instanceof FXClient) {
            return ((FXClient) obj).sClientCode.equals(sClientCode);
        }
        return false;
    }
    public String toString() { return sClientCode; }
    /**
     * A null client code throws NullPointerException here, and also in equals when it is the other
     * object's code.
     */
    public int hashCode() { return sClientCode.hashCode(); }
}
