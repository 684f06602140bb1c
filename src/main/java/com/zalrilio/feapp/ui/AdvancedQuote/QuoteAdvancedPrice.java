/*
 * Holds a bid and an ask parsed from text and compares later prices against them. Each compare
 * method returns the sign of the stored value compared with the argument. It returns 0 when the
 * stored value is zero or when the argument cannot be parsed or compared, so 0 covers both an
 * equal price and an unknown one. The String overloads parse their input and delegate to the
 * BigDecimal overloads.
 */
package com.zalrilio.feapp.ui.AdvancedQuote;

import java.math.BigDecimal;

public class QuoteAdvancedPrice {
    private BigDecimal bid;
    private BigDecimal ask;

    /**
     * Input that is null or not a decimal number, such as "abc", becomes 0.00 rather than failing
     * construction.
     */
    public QuoteAdvancedPrice(String orgBid, String orgAsk, String orgHigh, String orgLow) {
        try {
            bid = new BigDecimal(orgBid);
        } catch (Exception e) {
            bid = new BigDecimal("0.00");   //NOI18N
        }
        try {
            ask = new BigDecimal(orgAsk);
        } catch (Exception e) {
            ask = new BigDecimal("0.00");   //NOI18N
        }
        try {
            BigDecimal high = new BigDecimal(orgHigh);
        } catch (Exception e) {
            BigDecimal high = new BigDecimal("0.00");   //NOI18N
        }
        try {
            BigDecimal low = new BigDecimal(orgLow);
        } catch (Exception e) {
            BigDecimal low = new BigDecimal("0.00");   //NOI18N
        }
    }

    public int compareBid(String orgBid) {
        try {
            return compareBid(new BigDecimal(orgBid));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Example: a stored bid of 1.2345 compared with 1.2340 gives 1, and with 1.2350 gives -1.
     * Compared with 1.23450 it gives 0, because compareTo ignores scale. A stored bid of 0.00
     * gives 0 for any argument, and a null argument throws inside compareTo, which also yields 0.
     */
    public int compareBid(BigDecimal orgBid) {
        int compareResult = 0;

        try {
            if (bid.compareTo(BigDecimal.ZERO) == 0) {
                compareResult = 0;
            } else {
                compareResult = bid.compareTo(orgBid);
            }


        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return compareResult;
    }
    
    
    /**
     * A parse failure prints the stack trace and returns 0, the same result as an equal price.
     */
    public int compareAsk(String orgAsk) {
        try {
            return compareAsk(new BigDecimal(orgAsk));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
 
    public int compareAsk(BigDecimal orgAsk) {
        int compareResult = 0;

        try {
            if (ask.compareTo(BigDecimal.ZERO) == 0) {
                compareResult = 0;
            } else {
                compareResult = ask.compareTo(orgAsk);
            }


        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return compareResult;
    }    
    
    public int compareBidHigh(String orgBidHigh) {
        try {
            return compareBidHigh(new BigDecimal(orgBidHigh));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Compares the stored ask against the argument, with the same zero rule as compareAsk.
     */
    public int compareBidHigh(BigDecimal orgBidHigh) {
        int bidHighCompareValue = 0;
        try {
            if (ask.compareTo(BigDecimal.ZERO) == 0)
                bidHighCompareValue = 0;
            else 
                bidHighCompareValue = ask.compareTo(orgBidHigh);        
            
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return bidHighCompareValue;
    }
    
    public int compareBidLow(String orgBidLow) {
        try {
            return compareBidLow(new BigDecimal(orgBidLow));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Does the same computation as compareBidHigh: the stored ask against the argument, with 0
     * when the ask is zero.
     */
    public int compareBidLow(BigDecimal orgBidLow) {
        int bidLowCompareValue = 0;
        try {
            if (ask.compareTo(BigDecimal.ZERO) == 0)
                bidLowCompareValue = 0;
            else 
                bidLowCompareValue = ask.compareTo(orgBidLow);        
            
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return bidLowCompareValue;
    }

    /**
     * Returns the stored instance; BigDecimal is immutable, so callers cannot change the price
     * through it.
     */
    public BigDecimal getBid() {
        return bid;
    }
    
    public BigDecimal getAsk() {
        return ask;
    }

}
