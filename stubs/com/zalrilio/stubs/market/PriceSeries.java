/*
 * Part of the market server stand-in (MarketServer): the price series of one market as
 * one-minute bars. On creation it generates HISTORY_MINUTES of history by a random walk that ends
 * at the market's current bid in PriceBook; from then on update() carries it forward with the bids
 * of PriceBook (a new minute opens at the last close). Bars of any chart interval are aggregated
 * from these minutes, in UTC (the server time zone of the stand-ins), newest first.
 */
package com.zalrilio.stubs.market;

import com.zalrilio.stubs.quote.PriceBook;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

class PriceSeries {
    /** 400 days: 2000 bars of 4 hours and about 400 daily bars. */
    static final int HISTORY_MINUTES = 400 * 24 * 60;
    private static final long MINUTE = 60 * 1000L;
    /** Standard deviation of the relative move per minute. */
    private static final double SIGMA = 0.00015;

    private final int marketCode;
    private final double scale;
    private final long firstMinute;
    private float[] open;
    private float[] high;
    private float[] low;
    private float[] close;
    private int count;

    PriceSeries(int marketCode, long now) {
        this.marketCode = marketCode;
        this.scale = Math.pow(10, PriceBook.decimals(marketCode));
        int capacity = HISTORY_MINUTES + 24 * 60;
        open = new float[capacity];
        high = new float[capacity];
        low = new float[capacity];
        close = new float[capacity];
        count = HISTORY_MINUTES;
        firstMinute = now / MINUTE - HISTORY_MINUTES + 1;

        Random random = new Random();
        double[] walk = new double[HISTORY_MINUTES + 1];
        double[] extra = new double[HISTORY_MINUTES];
        walk[0] = 1;
        for (int i = 0; i < HISTORY_MINUTES; i++) {
            walk[i + 1] = walk[i] * Math.exp(SIGMA * random.nextGaussian());
            extra[i] = Math.abs(random.nextGaussian()) * SIGMA / 2;
        }
        // scaled so that the last close is the current bid
        double factor = PriceBook.bid(marketCode).doubleValue() / walk[HISTORY_MINUTES];
        for (int i = 0; i < HISTORY_MINUTES; i++) {
            double o = walk[i] * factor;
            double c = walk[i + 1] * factor;
            open[i] = round(o);
            close[i] = round(c);
            high[i] = round(Math.max(o, c) * (1 + extra[i]));
            low[i] = round(Math.min(o, c) * (1 - extra[i]));
        }
    }

    private float round(double price) {
        return (float) (Math.round(price * scale) / scale);
    }

    /**
     * Carries the series to the minute of now with the current bid: minutes without a sample stay
     * at the last close, the current minute takes the bid as close and widens high and low.
     */
    synchronized void update(long now) {
        long minute = now / MINUTE;
        while (firstMinute + count - 1 < minute) {
            if (count == close.length) {
                int capacity = close.length + 24 * 60;
                open = java.util.Arrays.copyOf(open, capacity);
                high = java.util.Arrays.copyOf(high, capacity);
                low = java.util.Arrays.copyOf(low, capacity);
                close = java.util.Arrays.copyOf(close, capacity);
            }
            float last = close[count - 1];
            open[count] = last;
            high[count] = last;
            low[count] = last;
            close[count] = last;
            count++;
        }
        int i = count - 1;
        float bid = PriceBook.bid(marketCode).floatValue();
        close[i] = bid;
        high[i] = Math.max(high[i], bid);
        low[i] = Math.min(low[i], bid);
    }

    /**
     * Returns up to points bars of the interval (minutes; 1440 day, 32767 week from Sunday, 31
     * month), newest first, each {time of the bar start in ms, open, high, low, close}. A bar
     * whose period starts before the series is left out. Interval 0 gives ticks {time, price}:
     * the close of each minute.
     */
    synchronized List bars(int interval, int points) {
        List result = new ArrayList();
        int i = count - 1;
        while (i >= 0 && result.size() < points) {
            long time = (firstMinute + i) * MINUTE;
            if (interval == 0) {
                result.add(new double[] {time, close[i]});
                i--;
                continue;
            }
            long start = periodStart(time, interval);
            double barClose = close[i];
            double barHigh = high[i];
            double barLow = low[i];
            double barOpen = open[i];
            while (i >= 0 && (firstMinute + i) * MINUTE >= start) {
                barOpen = open[i];
                barHigh = Math.max(barHigh, high[i]);
                barLow = Math.min(barLow, low[i]);
                i--;
            }
            if (start < firstMinute * MINUTE) {
                break;
            }
            result.add(new double[] {start, barOpen, barHigh, barLow, barClose});
        }
        return result;
    }

    static long periodStart(long time, int interval) {
        if (interval != 1440 && interval != 32767 && interval != 31) {
            return time - time % (interval * MINUTE);
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (interval == 32767) {
            cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        } else if (interval == 31) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }
}
