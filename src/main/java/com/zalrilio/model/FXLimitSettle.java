/*
 * Holds one limit-settle order: IDs, order and ticket numbers, client and market, side, sizes,
 * limit and stop prices, and settle status and type. It also holds create, execute and
 * limit-reached times, each paired with a trade date. The class is abstract with protected fields
 * and getters only, so subclasses or same-package code fill them. Equality and hashing use
 * nLimitStopID, which getLimitSettleID also returns.
 */
package com.zalrilio.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public abstract class FXLimitSettle implements Serializable {
	/**
	 * Status codes are declared static but not final, so they cannot be used as switch case labels
	 * and any code can reassign them.
	 */
	public static int STATUS_EFFECTIVE_ACTIVE = 1;
	public static int STATUS_DONE = 2;
	public static int STATUS_CANCELLED = 3;
	public static int STATUS_DEALER_PENDING = 4;
	public static int STATUS_DEALER_HOLD_CANCELLING = 8;
	public static int STATUS_LP_PENDING = 151;
	public static int STATUS_INSUFFICIENT_EM = 420;
	public static int STATUS_DEALER_HOLD_PENDING_CONVERSION = 430;
	
	/**
	 * nID is a long kept apart from nLimitStopID; only toString and getID use it.
	 */
	protected long nID;
	protected int nLimitStopID;
	protected int nSettleID;
	protected int nOrder;
	protected int nTicket;
	protected String sClientCode;
	protected int nMarketCode;
	protected int nSide;
	protected BigDecimal numSize;
	protected BigDecimal numOrgSize;
	protected BigDecimal numFilledSize;
	protected BigDecimal numRemainSize;
	protected BigDecimal numLimitPrice;
	protected BigDecimal numStopPrice;	
	protected int nOrderSettleStatusType;
	protected int nOrderSettleType;
	protected Timestamp dtCreate;
	protected Date dtCreateTrade;
	protected Timestamp dtExecute;
	protected Date dtExecuteTrade;
	protected Timestamp dtLimitReached;
	protected Date dtLimitReachedTrade;

	/**
	 * Returns nLimitStopID widened from int to long; nSettleID has no getter.
	 */
	public long getLimitSettleID(){
		return nLimitStopID;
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

	public Timestamp getExecute() {
		return dtExecute;
	}

	public Date getExecuteTrade() {
		return dtExecuteTrade;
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
	
	public BigDecimal getLimitPrice() {
		return numLimitPrice;
	}

	public BigDecimal getStopPrice() {
		return numStopPrice;
	}

	public Timestamp getLimitReached() {
		return dtLimitReached;
	}

	public Date getLimitReachedTrade() {
		return dtLimitReachedTrade;
	}

	public int getOrderSettleStatusType() {
		return nOrderSettleStatusType;
	}
	
	public int getOrderSettleType() {
		return nOrderSettleType;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof FXLimitSettle) {
			// Only nLimitStopID decides equality, matching hashCode, which returns the same int.
			if (((FXLimitSettle) obj).nLimitStopID == nLimitStopID) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public String toString() {
		// Prints nID rather than nLimitStopID, for example "FXOLS:7 M:5 B/S:2 OS:10000", so two
		// equal orders can show different IDs in logs.
		return new StringBuilder().append("FXOLS:").append(nID).append(" M:").append(nMarketCode).append(" B/S:").append(nSide).append(" OS:").append(numSize).toString();
	}

	public int hashCode() {
		return nLimitStopID;
	}
}
