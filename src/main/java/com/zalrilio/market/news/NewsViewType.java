package com.zalrilio.market.news;

import java.util.Objects;

/**
 * Classify each view of news service
 */

public class NewsViewType {
    private int id;
    private String  lang;
    private int hourBefore;
    private boolean fifo = true;

    /**
     * Defaults fifo to true.
     */
    public NewsViewType(int id, String lang, int hourBefore) {
        this(id, lang, hourBefore, true);
    }

    public NewsViewType(int id, String lang, int hourBefore, boolean fifo) {
        this.id = id;
        this.lang = lang;
        this.hourBefore = hourBefore;
        this.fifo = fifo;
    }

    public int getID() { return id;}
    public String getLang() { return lang; }
    public int getHourBefore() { return hourBefore; }
    public boolean getFIFO() { return fifo; }

    public boolean equalsLang(NewsViewType viewType) {
        if(Objects.equals(viewType.getLang(), this.lang)) return true;
        else return false;
    }

    public boolean equalsView(NewsViewType viewType) {
        if(viewType.getID() == this.id) return true;
        else return false;
    }

    /**
     * Compares id, lang and hourBefore but not fifo, matching hashCode. A null lang on the other object throws
     * NullPointerException here.
     */
    public boolean equals(Object o) {
        if(o instanceof NewsViewType) {
            if((((NewsViewType) o).getID() == id) &&
                    (((NewsViewType)o).getLang().equals(lang)) &&
                    (((NewsViewType)o).getHourBefore() == hourBefore))
                return true;
            else return false;
        }
        else return false;

    }

    public int hashCode() {
        // Throws NullPointerException when lang is null. Example: id 1, hourBefore 24 gives 25
        // plus the lang hash.
        return id+lang.hashCode()+hourBefore;
    }
}
