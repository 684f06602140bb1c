/*
 * Holds one client's entry: client code, an integer coefficient, a status flag and a client-active
 * flag, each with a plain getter and setter. clone returns a field-by-field copy via Object.clone.
 * Every field is a primitive or an immutable String, so the copy can be changed without affecting
 * the original.
 */
package com.zalrilio.model.servermodel;

public class FXPAMM implements Cloneable  {
    private String sClientCode;
    private int nCoeff;
    private boolean bStatus;
    private boolean bClientActive;
    
    /**
     * bClientActive keeps its default of false with this constructor.
     */
    public FXPAMM(String sClientCode, int nCoeff, boolean bStatus) {
        this.sClientCode = sClientCode;
        this.nCoeff = nCoeff;
        this.bStatus = bStatus;
    }
    
    /**
     * Delegates to the three-argument constructor, then sets the active flag.
     */
    public FXPAMM(String sClientCode, int nCoeff, boolean bStatus, boolean bClientActive) {
        this(sClientCode, nCoeff, bStatus);
        this.bClientActive = bClientActive;
    }
    
    public void setSClientCode(String _s) {
        sClientCode = _s;
    }
    
    public void setNCoeff(int _n) {
        nCoeff = _n;
    }
    
    public void setBStauts(boolean _b) {
        bStatus = _b;
    }
    
    public void setBClientActive(boolean _b) {
        bClientActive = _b;
    }
    
    public String getSClientCode() {
        return sClientCode;
    }
    
    public int getNCoeff() {
        return nCoeff;
    }
    
    public boolean getBStatus() {
        return bStatus;
    }
    public boolean getBClientActive() {
        return bClientActive;
    }
    
    public Object clone() {
        try {
            return super.clone();
        }catch (CloneNotSupportedException e) {
            // This should never happen
           throw new InternalError(e.toString());
        }
    }
    
}
