/*
 * Holds application-wide colors as static tables that map keys to "R,G,B" strings, one table for
 * each theme. Class loading runs init, which fills each Hashtable from its array. setTheme chooses
 * the active table by name prefix, and getColor, getColorKeys and setColor all work on whichever
 * table is active when they are called. Because the state is static, a theme or color change
 * affects every caller in the application.
 */
package com.zalrilio.feapp.ui;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Set;

public class ColorConfig {

    /**
     * "DEFAULT" matches none of the prefixes tested in getCurrentTable, so the default table is
     * active until setTheme is called.
     */
    private static String theme = "DEFAULT";
    
    /**
     * Each row is {key, "R,G,B"}; spaces after the commas are allowed because parseColor trims
     * every part.
     */
    public static final Object[][] colorConfigArrayCCCL = new Object[][]{
        {"ColorBuy", "254, 224, 160"},
        {"ColorSell", "174, 215, 250"},

        {"ColorPriceRaise", "0,255,0"},
        {"ColorPriceDrop", "255,0,0"},

        {"ColorTblFgSelected", "63,146,237"},
        {"ColorTblBgSelected", "255,255,255"},

        {"ColorTblFgAlternateOdd", "0,0,0"},
        {"ColorTblFgAlternateEven", "0,0,0"},

        {"ColorTblBgAlternateOdd", "255,255,128"},
        {"ColorTblBgAlternateEven", "255,128,64"},

        {"ColorTblBgPending","83,106,140"},
        {"ColorTblBgRequote","113,136,170"},
        {"ColorTblBgBuy","254, 224, 160"},
        {"ColorTblBgSell","174, 215, 250"},
        {"ColorTblBgReject","60,60,60"},
        {"ColorTblBgTimeout","60,60,60"},
        {"ColorTblFgPending","243,116,155"},
        {"ColorTblFgReqoute","243,116,155"},
        {"ColorTblFgBuy","0, 0, 0"},
        {"ColorTblFgSell","0, 0, 0"},
        {"ColorTblFgReject","255, 0, 0"},
        {"ColorTblFgTimeout","255, 0, 0"},     
        
        {"ColorQuoteCFDCurrency","196,221,197"},
        {"ColorQuoteCFDIndex","213,196,221"},
        {"ColorQuoteOthers","221,221,196"}
    };

    /**
     * Public and replaceable; init rebuilds it from the array, dropping any changes made by
     * setColor.
     */
    public static Hashtable colorConfigHashTableCCCL;

    public static final Object[][] colorConfigArrayIFX = new Object[][]{
        {"ColorBuy", "254, 224, 160"},
        {"ColorSell", "174, 215, 250"},

        {"ColorPriceRaise", "101,235,63"},
        {"ColorPriceDrop", "239,24,30"},

        {"ColorTblFgSelected", "63,146,237"},
        {"ColorTblBgSelected", "255,255,255"},

        {"ColorTblFgAlternateOdd", "0,0,0"},
        {"ColorTblFgAlternateEven", "0,0,0"},

        {"ColorTblBgAlternateOdd", "140,168,240"},
        {"ColorTblBgAlternateEven", "209,218,241"},

        {"ColorTblBgPending","83,106,140"},
        {"ColorTblBgRequote","113,136,170"},
        {"ColorTblBgBuy","254, 224, 160"},
        {"ColorTblBgSell","174, 215, 250"},
        {"ColorTblBgReject","60,60,60"},
        {"ColorTblBgTimeout","60,60,60"},
        {"ColorTblFgPending","243,116,155"},
        {"ColorTblFgReqoute","243,116,155"},
        {"ColorTblFgBuy","0, 0, 0"},
        {"ColorTblFgSell","0, 0, 0"},
        {"ColorTblFgReject","255, 0, 0"},
        {"ColorTblFgTimeout","255, 0, 0"},
        
        {"ColorQuoteCFDCurrency","196,221,197"},
        {"ColorQuoteCFDIndex","213,196,221"},
        {"ColorQuoteOthers","221,221,196"}
    };

    public static Hashtable colorConfigHashTableIFX;

    /**
     * This table has no ColorQuote keys, so under a V9 theme getColor on those keys finds no
     * entry.
     */
    public static final Object[][] colorConfigArrayV9 = new Object[][]{
        {"ColorBuy", "254, 224, 160"},
        {"ColorSell", "174, 215, 250"},

        {"ColorPriceRaise", "0,255,0"},
        {"ColorPriceDrop", "255,0,0"},

        {"ColorTblFgSelected", "63,146,237"},
        {"ColorTblBgSelected", "255,255,255"},

        {"ColorTblFgAlternateOdd", "255,255,255"},
        {"ColorTblFgAlternateEven", "255,255,255"},

        {"ColorTblBgAlternateOdd", "0,0,0"},
        {"ColorTblBgAlternateEven", "50,50,50"},
        
        {"ColorTblBgPending","90,90,90"},
        {"ColorTblBgRequote","0,0,0"},
        {"ColorTblBgBuy","254, 224, 160"},
        {"ColorTblBgSell","174, 215, 250"},
        {"ColorTblBgReject","60,60,60"},
        {"ColorTblBgTimeout","60,60,60"},
        {"ColorTblFgPending","0,190,0"},
        {"ColorTblFgReqoute","0,190,0"},
        {"ColorTblFgBuy","0, 0, 0"},
        {"ColorTblFgSell","0, 0, 0"},
        {"ColorTblFgReject","255, 0, 0"},
        {"ColorTblFgTimeout","255, 0, 0"}
    };

    public static Hashtable colorConfigHashTableV9;

    public static final Object[][] colorConfigArrayDefault = new Object[][]{
        {"ColorBuy", "254, 224, 160"},
        {"ColorSell", "174, 215, 250"},

        {"ColorPriceRaise", "0,255,0"},
        {"ColorPriceDrop", "255,0,0"},

        {"ColorTblFgSelected", "63,146,237"},
        {"ColorTblBgSelected", "255,255,255"},

        {"ColorTblFgAlternateOdd", "0,0,0"},
        {"ColorTblFgAlternateEven", "0,0,0"},

        {"ColorTblBgAlternateOdd", "255,255,255"},
        {"ColorTblBgAlternateEven", "212,214,227"},
        
        {"ColorTblBgPending","90,90,90"},
        {"ColorTblBgRequote","0,0,0"},
        {"ColorTblBgBuy","254, 224, 160"},
        {"ColorTblBgSell","174, 215, 250"},
        {"ColorTblBgReject","60,60,60"},
        {"ColorTblBgTimeout","60,60,60"},
        {"ColorTblFgPending","0,190,0"},
        {"ColorTblFgReqoute","0,190,0"},
        {"ColorTblFgBuy","0, 0, 0"},
        {"ColorTblFgSell","0, 0, 0"},
        {"ColorTblFgReject","255, 0, 0"},
        {"ColorTblFgTimeout","255, 0, 0"},
        
        {"ColorQuoteCFDCurrency","196,221,197"},
        {"ColorQuoteCFDIndex","213,196,221"},
        {"ColorQuoteOthers","221,221,196"}
    };

    public static Hashtable colorConfigHashTableDefault;

    static {
        // Runs once when the class loads, so the tables are filled before any static method can be
        // called.
        init();
    }

    /**
     * Filling each table from the last row to the first means that, if a key appeared twice in an
     * array, the earlier row would win; with unique keys the order has no effect.
     */
    public static void init() {
        colorConfigHashTableCCCL = new Hashtable(colorConfigArrayCCCL.length);
        for (int i = colorConfigArrayCCCL.length; i-- > 0;) {
            colorConfigHashTableCCCL.put(colorConfigArrayCCCL[i][0], colorConfigArrayCCCL[i][1]);
        }

        colorConfigHashTableIFX = new Hashtable(colorConfigArrayIFX.length);
        for (int i = colorConfigArrayIFX.length; i-- > 0;) {
            colorConfigHashTableIFX.put(colorConfigArrayIFX[i][0], colorConfigArrayIFX[i][1]);
        }

        colorConfigHashTableDefault = new Hashtable(colorConfigArrayDefault.length);
        for (int i = colorConfigArrayDefault.length; i-- > 0;) {
            colorConfigHashTableDefault.put(colorConfigArrayDefault[i][0], colorConfigArrayDefault[i][1]);
        }

        colorConfigHashTableV9 = new Hashtable(colorConfigArrayV9.length);
        for (int i = colorConfigArrayV9.length; i-- > 0;) {
            colorConfigHashTableV9.put(colorConfigArrayV9[i][0], colorConfigArrayV9[i][1]);
        }
        
    }

    /**
     * A null theme makes the next lookup throw NullPointerException at startsWith.
     */
    public static void setTheme(String theme) {
        ColorConfig.theme = theme;
    }
    
    /**
     * An instance method that reads the static theme, so every instance returns the same value.
     */
    public String getTheme(){
        return ColorConfig.theme;
    }

    /**
     * For "254, 224, 160", split gives "254", " 224" and " 160", which trim to Color(254, 224,
     * 160); fewer than three parts throw ArrayIndexOutOfBoundsException, and values outside 0 to
     * 255 make the Color constructor throw IllegalArgumentException.
     */
    private static Color parseColor(String colorStr) {
        String s[] = colorStr.split(",");
        return new Color(Integer.parseInt(s[0].trim()),
                Integer.parseInt(s[1].trim()),
                Integer.parseInt(s[2].trim()));
    }
    
    /**
     * Matches by prefix in a fixed order, so "IFX_DARK" selects the IFX table and any unmatched
     * name falls back to the default table.
     */
    private static Hashtable getCurrentTable() {
        if (theme.startsWith("CCCL")) {
            return colorConfigHashTableCCCL;
        } else if (theme.startsWith("IFX")) {
            return colorConfigHashTableIFX;
        } else if (theme.startsWith("V9")) {
            return colorConfigHashTableV9;
        } else {
            return colorConfigHashTableDefault;
        }
    }

    /**
     * A key missing from the active table makes get return null, so toString throws
     * NullPointerException.
     */
    public static Color getColor(String key) {
        return parseColor(getCurrentTable().get(key).toString());
    }

    /**
     * Hashtable.keySet is a live view, so later setColor calls on the same table show up in the
     * returned set.
     */
    public static Set getColorKeys() {
        return getCurrentTable().keySet();
    }

    /**
     * The value is stored unparsed, so a malformed string only fails when getColor reads it; init
     * or the next class load discards the change.
     */
    public static void setColor(String key, String value) {
        getCurrentTable().put(key, value);
    }
}
