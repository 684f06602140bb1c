package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Base order model; identity is the primary key nID alone, so two orders with the same nID are
 * equal whatever their other fields hold.
 */
public abstract class FXOrder implements Serializable {

  /**
   * These status codes are public static but not final, so any caller can reassign them at
   * runtime; compare against them, never write to them.
   */
  public static int STATUS_OUTSTANDING = 1;
  public static int STATUS_PARTIALLY_SETTLED = 2;
  public static int STATUS_FULLY_SETTLED = 3;
  public static int STATUS_DEALER_PENDING = 5;
  public static int STATUS_REQUOTE = 6;  
  public static int STATUS_TIMEOUT = 10;  
  
  /**
   * Cancelled (4) and rejected (8) sit outside the open range used by CONDITION_OPEN, so they
   * never count as open.
   */
  public static int STATUS_CANCELLED = 4;
  public static int STATUS_REJECTED = 8;

  /**
   * SQL fragment for open orders: it matches status 1 (outstanding) and 2 (partially settled)
   * only, so it must be kept in step with those two codes.
   */
  public static String CONDITION_OPEN = "BETWEEN 1 AND 2";
  
  /**
   * Number The secret serial number assigned by the risk controller (dealer).
   */
  protected int nOrder;

  /**
   * Number The order ID the dealer assigned to your order.
   */
  protected int nTicket;

  /**
   * Timestamp The date your order was created.
   */
  protected Timestamp dtCreate;

  /**
   * Date The trade date your order was created.
   */
  protected Date dtCreateTrade;

  /**
   * Timestamp This is the date the first settlement occurs or the last settlement occurs if there is no settlement. If the order was cancelled, the last settlement date will be used.
   */
  protected Timestamp dtOutstanding;

  /**
   * Date The trade date this order listed. For example "Settled", "Partially Settled", "Cancelled", "Rejected"...etc.
   */
  protected Date dtOutstandingTrade;

  /**
   * String Account Code of Customer.
   */
  protected String sClientCode;

  /**
   * Number Product currency type code is a unique ID representing specific product currency (e.g. USD, AUD, EUR...etc.).
   */
  protected int nMarketCode;

  /**
   * Number Buy = 0, Sell = 1.
   */
  protected int nSide;

  /**
   * Number The current size of the order in USD.
   */
  protected BigDecimal numSize;

  /**
   * Number Your original order size (the number of units in USD) when first requesting forex order.
   */
  protected BigDecimal numOrgSize;

  /**
   * Number The current price of the order.
   */
  protected BigDecimal numPrice;

  /**
   * Number Pre Requote Price of the order.
   */
  protected BigDecimal numPreRequotePrice;
  
  /**
   * Number Order Type. 1=Limit, 2=Stop.
   */
  protected int nOrderType;

  /**
   * Number Please refer to "Order status descriptions."
   */
  protected int nOrderStatusType;

  /**
   * Number Primary key.
   */
  protected long nID;

  /**
   * Number The current outstanding balance of order.
   */
  protected BigDecimal numOutstandingSize;

  /**
   * String Account Code of Sales.
   */
  protected String sAgentCode;

  /**
   * Number Indicating the designation of the manager(sales).
   */
  protected int nAgentGroupType;
  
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

  public Timestamp getOutstanding() {
    return dtOutstanding;
  }

  public Date getOutstandingTrade() {
    return dtOutstandingTrade;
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
 
  public int getOrderType() {
    return nOrderType;
  }

  public int getOrderStatusType() {
    return nOrderStatusType;
  }

  public long getID() {
    return nID;
  }

  /**
   * Get the outstanding size of the order
   * @return The current order's outstanding size
   */
  public BigDecimal getOutstandingSize() {
    return numOutstandingSize;
  }

  public String getAgentCode() {
    return sAgentCode;
  }

  public int getAgentGroupType() {
    return nAgentGroupType;
  }

  /**
   * Equality uses nID only, which keeps it consistent with hashCode; subclasses are compared by
   * nID as well.
   */
  public boolean equals(Object object) {
    if (this == object)
      return true;

    if (object instanceof FXOrder) {
      FXOrder c = (FXOrder) object;
      if (c.nID == nID)
        return true;
      else
        return false;
    }
    return false;
  }

  public String toString() {
    // The side is shown as "Buy" only for 0; any other value, not just 1, prints "Sell".
    return "FXO:" + nID + " M:" + nMarketCode + (nSide == 0 ? "Buy" : "Sell") + " OS:"+numOutstandingSize+" $: " + numPrice;
  }

  /**
   * The long key is truncated to int, so keys that differ only above the low 32 bits share a hash
   * but still compare unequal.
   */
  public int hashCode() {
    return (int) nID;
  }

}
