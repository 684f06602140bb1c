/*
 * Stand-in for the charting library's study (com.zalrilio.chart.TA): one indicator or overlay
 * added to a chart, kept with its params (the numbers and colours it was made with), its factors
 * and its pane. It computes no indicator; the chart lists it in its legend.
 */
package com.zalrilio.chart.TA;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Study {

    /** Display names by the chart's study type code. */
    private static final Map NAMES = new HashMap();

    static {
        String[] names = {"1", "SMA", "2", "EMA", "3", "WMA", "4", "RSI", "5", "FSTO", "6", "SSTO", "8", "MACD", "9", "ROC", "10", "PO", "11", "MOM", "12", "ENV", "13", "W%R", "15", "SAR", "16", "BOL", "19", "WC", "20", "WAD", "21", "CV", "22", "SD", "24", "ATR", "27", "CCI", "28", "DPO", "29", "MI", "51", "Alligator", "52", "KD", "53", "ADX", "54", "KC", "55", "PP", "56", "AO", "58", "AMA", "59", "MAE", "60", "SRSI", "61", "FDI", "62", "TSI", "63", "VR", "64", "ZZ", "65", "ADXR", "66", "FSK", "67", "DI", "68", "IKH", "69", "CCIX", "70", "KURTOSIS"};
        for (int i = 0; i < names.length; i += 2) {
            NAMES.put(Integer.valueOf(names[i]), names[i + 1]);
        }
    }

    private final int type;
    private int pane;
    private Vector params;
    private Vector factors;

    Study(int type, int pane, Object[] args) {
        this.type = type;
        this.pane = pane;
        params = new Vector();
        for (int i = 0; i < args.length; i++) {
            params.add(args[i]);
        }
    }

    int getPane() {
        return pane;
    }

    void setPane(int pane) {
        this.pane = pane;
    }

    public String getDisplayName() {
        String name = (String) NAMES.get(Integer.valueOf(type));
        return name != null ? name : "TA" + type;
    }

    public Vector getParams() {
        return params;
    }

    public void setParams(Vector params) {
        this.params = params;
    }

    public Vector getFactors() {
        return factors;
    }

    public void setFactors(Vector factors) {
        this.factors = factors;
    }

    /** The name with the numbers among the params, e.g. "SMA(10,20)". */
    public String getLegend() {
        StringBuilder b = new StringBuilder(getDisplayName());
        String sep = "(";
        for (int i = 0; params != null && i < params.size(); i++) {
            Object p = params.get(i);
            if (p instanceof Number || (p instanceof String && ((String) p).matches("-?[0-9.]+"))) {
                b.append(sep).append(p);
                sep = ",";
            }
        }
        return sep.equals(",") ? b.append(")").toString() : b.toString();
    }

    /** The first colour among the params, used for the legend entry. */
    Color getColor() {
        for (int i = 0; params != null && i < params.size(); i++) {
            if (params.get(i) instanceof Color) {
                return (Color) params.get(i);
            }
        }
        return Color.gray;
    }
}
