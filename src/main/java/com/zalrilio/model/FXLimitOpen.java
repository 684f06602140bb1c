/*
 * Holds one limit-open order: IDs, order and ticket numbers, and create, outstanding and
 * limit-reached times, each paired with a trade date. It also holds the client and market, side,
 * sizes, limit and stop prices, stop-loss and take-profit, order type and status. The class is
 * abstract with protected fields and getters only, so subclasses or same-package code fill them.
 * Identity for equals and hashCode is nLimitOpenID.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public abstract class FXLimitOpen implements Serializable {
	/**
	 * These status codes are static but not final, so they are not compile-time constants, cannot
	 * serve as switch case labels, and any code can reassign them.
	 */
	public static int STATUS_EFFECTIVE_OPENED = 9;
	public static int STATUS_DONE_OUTSTANDING = 1;	
	public static int STATUS_CANCELLED = 4;
	public static int STATUS_LP_PENDING = 151;
	public static int STATUS_INSUFFICIENT_EM_CANCELLED = 320;
	
	protected long nLimitOpenID;
	protected long nID;
	protected int nOrder;
	protected int nTicket;
	protected Timestamp dtCreate;
	protected Date dtCreateTrade;
	protected Timestamp dtOutstanding;
	protected Date dtOutstandingTrade;
	protected String sClientCode;
	protected int nMarketCode;
	protected int nSide;
	protected BigDecimal numSize;
	protected BigDecimal numOrgSize;
	protected BigDecimal numFilledSize;
	protected BigDecimal numRemainSize;
	protected int nOrderType;
	protected BigDecimal numLimitPrice;
	protected BigDecimal numStopPrice;
	protected BigDecimal numStopLoss;
	protected BigDecimal numTakeProfit;
	protected int nOrderStatusType;
	protected Timestamp dtLimitReached;
	protected Date dtLimitReachedTrade;

	public long getLimitOpenID(){
		return nLimitOpenID;
	}
	
	public long getID() {
		return nID;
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

	public BigDecimal getFilledSize() {
		return numFilledSize;
	}

	public BigDecimal getRemainSize() {
		return numRemainSize;
	}

	public int getOrderType() {
		return nOrderType;
	}

	public BigDecimal getLimitPrice() {
		return numLimitPrice;
	}

	public BigDecimal getStopPrice() {
		return numStopPrice;
	}

	public BigDecimal getStopLoss() {
		return numStopLoss;
	}

	public BigDecimal getTakeProfit() {
		return numTakeProfit;
	}

	public int getOrderStatusType() {
		return nOrderStatusType;
	}

	public Timestamp getLimitReached() {
		return dtLimitReached;
	}

	public Date getLimitReachedTrade() {
		return dtLimitReachedTrade;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof FXLimitOpen) {
			// Only nLimitOpenID is compared; nID and every other field are ignored.
			if (((FXLimitOpen) obj).nLimitOpenID == nLimitOpenID) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public String toString() {
		// Produces, for example, "FXOLO:42 M:5 B/S:1 OS:10000" from the ID, market code, side and
		// size.
		return new StringBuilder().append("FXOLO:").append(nLimitOpenID).append(" M:").append(nMarketCode).append(" B/S:").append(nSide).append(" OS:").append(numSize).toString();
	}

	/**
	 * The cast keeps the low 32 bits, so IDs 1 and 4294967297 both hash to 1. They only share a
	 * bucket, because equals still compares the full long.
	 */
	public int hashCode() {
		return (int)nLimitOpenID;
	}

}
