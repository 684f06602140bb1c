/*
 * Stand-in for the price source behind the quote server: one price book shared in-process by the
 * stand-in servers. The quote stand-in moves bid and ask by a random walk; the app-server stand-in
 * fills orders at the prices held here, which are the prices last sent.
 * Names and decimals are those of ModelConst.CurrencyPair.
 */
package com.zalrilio.stubs.quote;

import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.ModelConst;

import java.math.BigDecimal;
import java.util.Random;

public class PriceBook {
    private static final FXCurrencyPair[] PAIRS = {
            ModelConst.CurrencyPair.EURUSD, ModelConst.CurrencyPair.USDJPY,
            ModelConst.CurrencyPair.GBPUSD, ModelConst.CurrencyPair.USDCHF,
            ModelConst.CurrencyPair.AUDUSD, ModelConst.CurrencyPair.USDCAD,
            ModelConst.CurrencyPair.EURJPY, ModelConst.CurrencyPair.GBPJPY};
    private static final String[] START_BIDS = {
            "1.1000", "110.00", "1.3000", "0.9200", "0.7000", "1.2500", "121.00", "143.00"};
    /** The spread in points (units of the last decimal). */
    private static final int SPREAD = 2;

    private static final BigDecimal[] bids = new BigDecimal[PAIRS.length];
    private static final Random random = new Random();

    static {
        for (int i = 0; i < PAIRS.length; i++)
            bids[i] = new BigDecimal(START_BIDS[i]);
    }

    public static int[] marketCodes() {
        int[] codes = new int[PAIRS.length];
        for (int i = 0; i < PAIRS.length; i++)
            codes[i] = PAIRS[i].getMarketCode();
        return codes;
    }

    /**
     * Returns the market code of a name (QS description), or -1 when the book does not hold it.
     */
    public static int marketCode(String name) {
        for (int i = 0; i < PAIRS.length; i++) {
            if (PAIRS[i].getQSDescription().equals(name))
                return PAIRS[i].getMarketCode();
        }
        return -1;
    }

    public static String name(int marketCode) {
        return PAIRS[index(marketCode)].getQSDescription();
    }

    public static int decimals(int marketCode) {
        return PAIRS[index(marketCode)].getDecimal();
    }

    public static synchronized BigDecimal bid(int marketCode) {
        return bids[index(marketCode)];
    }

    public static synchronized BigDecimal ask(int marketCode) {
        int i = index(marketCode);
        return bids[i].add(BigDecimal.valueOf(SPREAD, PAIRS[i].getDecimal()));
    }

    /**
     * Moves the bid (and the ask with it) by -2..+2 points; the bid never goes below ten points.
     */
    static synchronized void move(int marketCode) {
        int i = index(marketCode);
        BigDecimal step = BigDecimal.valueOf(random.nextInt(5) - 2, PAIRS[i].getDecimal());
        BigDecimal moved = bids[i].add(step);
        if (moved.compareTo(BigDecimal.valueOf(10, PAIRS[i].getDecimal())) >= 0)
            bids[i] = moved;
    }

    private static int index(int marketCode) {
        for (int i = 0; i < PAIRS.length; i++) {
            if (PAIRS[i].getMarketCode() == marketCode)
                return i;
        }
        throw new IllegalArgumentException("No price for market " + marketCode);
    }
}
