package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * The order settle data.
 * @see FXOrder
 */
public abstract class FXOrderSettle implements Serializable {

  /**
   * The settle status codes differ from the FXOrder codes (cancelled is 3 here but 4 there), so
   * never mix the two sets.
   */
  public static int STATUS_DONE = 2;
  public static int STATUS_CANCELLED = 3;
  public static int STATUS_DEALER_PENDING = 4;
  public static int STATUS_REQUOTE = 5;
  public static int STATUS_REJECTED = 7;
  public static int STATUS_TIMEOUT = 9;

  /**
   * Order settle ID， primary key
   */
  protected long nID;

  /**
   * settlement serial number assigned by the risk controller (dealer)
   */
  protected int nSettleID;

  /**
   * Order ID
   */
  protected int nOrder;

  /**
   * Order ID the risk controller assigned to your order
   */
  protected int nTicket;

  /**
   * Account Code of Customer
   */
  protected String sClientCode;

  /**
   * Product currency type code is a unique ID representing specific product currency (e.g. USD, AUD, EUR...etc.)
   */
  protected int nMarketCode;

  /**
   * 0= Buy, 1 = Sell
   */
  protected int nSide;

  /**
   * order settle volume
   */
  protected BigDecimal numSize;

  /**
   * order volume when processing
   */
  protected BigDecimal numOrgSize;

  /**
   * order settle price
   */
  protected BigDecimal numPrice;

  /**
   * Pre Requote Price of the order
   */
  protected BigDecimal numPreRequotePrice;
  
  /**
   * order type, 0 = Market order, 12 = Close order, 18 = Cancel, 30 = Over Night,
   */
  protected int nOrderSettleType;

  /**
   * Settle status, 2 = Done, 3 = Cancelled, 4 = Dealer pending, 5 = Requote, 7 = Rejected, 9 = Timeout
   */
  protected int nOrderSettleStatusType;

  /**
   * Settle date 。
   */
  protected Timestamp dtCreate;

  /**
   * Settle date 。
   */
  protected Date dtCreateTrade;

  /**
   * Execution time.
   */
  protected Timestamp dtExecute;

  /**
   * Trade date.
   */
  protected Date dtExecuteTrade;

  /**
   * open order assigned by the dealer.
   */
  protected int nOpenOrder;

  /**
   * opening order price
   */
  protected BigDecimal numOpenPrice;

  /**
   * The open trade date of settlement.
   */
  protected Date dtOpenTrade;

  /**
   * Store the gain/loss of settlement
   */
  protected BigDecimal numPL;

  /**
   * Commission
   */
  protected BigDecimal numCommission;

  /**
   * Account code of sales
   */
  protected String sAgentCode;

  /**
   * Store the affiliation of the sales
   */
  protected int nAgentGroupType;
  
  public int getSettleID() {
    return nSettleID;
  }

  public int getOrder() {
    return nOrder;
  }

  public int getTicket() {
    return nTicket;
  }

  public Timestamp getCreate() {
    return dtCreate;
  }

  public Date getCreateTrade() {
    return dtCreateTrade;
  }

  public Timestamp getExecute() {
    return dtExecute;
  }

  public Date getExecuteTrade() {
    return dtExecuteTrade;
  }

  public BigDecimal getSize() {
    return numSize;
  }

  public BigDecimal getOrgSize() {
    return numOrgSize;
  }


  public BigDecimal getPrice() {
    return numPrice;
  }
  
  public BigDecimal getPreRequotePrice() {
    return numPreRequotePrice;
  }

  public int getOrderSettleType() {
    return nOrderSettleType;
  }

  public int getOrderSettleStatusType() {
    return nOrderSettleStatusType;
  }

  public long getID() {
    return nID;
  }

  public String getClientCode() {
    return sClientCode;
  }

  public int getMarketCode() {
    return nMarketCode;
  }

  public int getSide() {
    return nSide;
  }

  public int getOpenOrder() {
    return nOpenOrder;
  }

  public BigDecimal getOpenPrice() {
    return numOpenPrice;
  }

  public Date getOpenDate() {
    return dtOpenTrade;
  }

  public BigDecimal getPL() {
    return numPL;
  }

  public BigDecimal getCommission() {
    return numCommission;
  }
  
  public String getAgentCode() {
    return sAgentCode;
  }

  public int getAgentGroupType() {
    return nAgentGroupType;
  }

  /**
   * Identity is the pair (nID, nSettleID); both must match for two settles to be equal.
   */
  public boolean equals(Object object) {
    if (this == object)
      return true;

    if (object instanceof FXOrderSettle) {
      FXOrderSettle c = (FXOrderSettle) object;
      if (c.nID == nID && c.nSettleID == nSettleID)
        return true;
      else
        return false;
    }
    return false;
  }

  public String toString() {
    return "FXOS:" + nID + "," + nSettleID + " M:" + nMarketCode + " B/S:" + nSide + " SS:" + numSize;
  }

  public int hashCode() {
    // The bitwise AND keeps only the bits shared by the low key bits and nSettleID shifted left
    // 16, so many settles hash alike (often 0). This is still consistent with equals.
    return (int) nID & (nSettleID << 16);
  }
 
}
