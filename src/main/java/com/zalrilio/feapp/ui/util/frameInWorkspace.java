/*
 * Holds one internal frame's placement: its InternalFrameWorker and workspace number from the
 * constructor, plus a panel name and index set later through setters.
 */
package com.zalrilio.feapp.ui.util;

public class frameInWorkspace{
    private String pnlName;
    private InternalFrameWorker internalFrameWorker;
    private int workspace;
    private int idx;

    public frameInWorkspace(InternalFrameWorker internalFrameWorker, int workspace){
        this.internalFrameWorker = internalFrameWorker;
        this.workspace = workspace;
    }

    /**
     * Leaves every field null or zero; the worker can only be set through the other constructor,
     * since it has no setter.
     */
    public frameInWorkspace(){

    }

    public String getPnlName(){
        return pnlName;
    }

    public int getIdx(){
        return idx;
    }

    public InternalFrameWorker getIternalFrameWorker(){
        return internalFrameWorker;
    }

    public int getWorkspace(){
        return workspace;
    }

    public void setPnlName(String pnlName){
        this.pnlName = pnlName;
    }

    public void setIdx(int idx){
        this.idx = idx;
    }

    public void setWorkspace(int workspace){
        this.workspace = workspace;
    }

}
