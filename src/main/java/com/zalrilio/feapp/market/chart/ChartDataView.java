/*
 * Wraps a ChartData object whose raw data is a two-dimensional array indexed first by field row
 * and then by record. It returns that array unchanged, as one row per record of high, low, close
 * and volume, or as the highest and lowest value over an index range. setChartData must be called
 * before any data method, because each one reads chartData directly. Tick data is treated as a
 * single price series in row 1, while other data takes highs from row 2 and lows from row 3.
 */
package com.zalrilio.feapp.market.chart;

import com.zalrilio.market.common.ChartData;

import java.util.logging.Logger;

/**
 * <p>
 * This is a wrapper class to <code>ChartData</code> data, giving views of
 * the data held by the ChartData object.</p>
 * <p>
 * None of the methods are synchronized.
 */
@SuppressWarnings("unchecked")
public class ChartDataView implements Cloneable {

    private static Logger logger =
            Logger.getLogger("ChartDataView");
    private ChartData chartData;

    // =========================================================================
    // Construction
    // =========================================================================
    public ChartDataView() {
    }

    // =========================================================================
    // Methods
    // =========================================================================
    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public double[][] getFullData() {
        return chartData.getRawData();
    }

    public double[][] getConvertedFullData() {

        double[][] rawData = chartData.getRawData();
        int recordCount = chartData.getRecordCount();

        // Tick data has no high/low/close/volume rows to reorder, so it goes back in its raw
        // field-major form.
        if (chartData.isTick()) {
            return getFullData();
        }

        // One row per record: HIGH, LOW, CLOSE, VOLUME
        double[][] convertedData = new double[recordCount][4];

        // Transposes field-major rows into record-major rows, picking raw rows 2, 3, 1 and 4 as
        // columns 0 to 3; for example, record 5 becomes {rawData[2][5], rawData[3][5],
        // rawData[1][5], rawData[4][5]}.
        for (int i = 0; i < recordCount; i++) {
            convertedData[i][0] = rawData[2][i];
            convertedData[i][1] = rawData[3][i];
            convertedData[i][2] = rawData[1][i];
            convertedData[i][3] = rawData[4][i];
        }

        return convertedData;
    }

    public double[] getMaxMinValue() {

        // The count comes from the length of row 0, not from getRecordCount, and the inclusive end
        // index is one less than that, so every stored column is scanned.
        int recordCount = chartData.getRawData()[0].length;

        return getMaxMinValue(0, recordCount - 1);
    }

    public double[] getMaxMinValue(int startIndex, int endIndex) {

        double[][] rawData = chartData.getRawData();
        // Starting from the infinities lets the first value in range replace both bounds; if
        // startIndex is greater than endIndex, nothing is scanned and the result is {-Infinity,
        // +Infinity}.
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;

        if (chartData.isTick()) {
            for (int i = startIndex; i <= endIndex; i++) {
                if (rawData[1][i] > max) {
                    max = rawData[1][i];
                }
                if (rawData[1][i] < min) {
                    min = rawData[1][i];
                }
            }
        } else {
            // For bar data the maximum is taken only from the high row and the minimum only from
            // the low row, so open and close never widen the range.
            for (int i = startIndex; i <= endIndex; i++) {
                //OPEN,CLOSE,HIGH,LOW,VOL
                if (rawData[2][i] > max) {
                    max = rawData[2][i];
                }
                if (rawData[3][i] < min) {
                    min = rawData[3][i];
                }
            }
        }
        return new double[]{max, min};
    }
}
