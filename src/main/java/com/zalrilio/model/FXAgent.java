/*
 * Abstract serializable agent record with a branch code, agent code, login ID and parameter map;
 * no constructor here sets the fields. Identity rests on the agent code alone, since equals,
 * hashCode and toString all use it, so a null agent code makes hashCode throw
 * NullPointerException.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.util.HashMap;

public abstract class FXAgent implements Serializable {
    protected int nBranchCode;
    protected String sAgentCode;
    protected String sLoginID;

    protected HashMap agentParameters;

    /** Getters */
    public int getBranchCode() { return nBranchCode; }
    public String getAgentCode() { return sAgentCode; }
    public String getLoginID() { return sLoginID; }
    public HashMap getAgentParmeters() { return agentParameters; }

    /** Setters */
    public void setAgentParmeters(HashMap agentParameters) {
        this.agentParameters = agentParameters;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(obj instanceof FXAgent) {
            return ((FXAgent) obj).sAgentCode.equals(sAgentCode);
        }
        return false;
    }
    public String toString() { return sAgentCode; }
    public int hashCode() { return sAgentCode.hashCode(); }
}
