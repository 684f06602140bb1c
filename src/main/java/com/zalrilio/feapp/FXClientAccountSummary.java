package com.zalrilio.feapp;

import java.math.BigDecimal;

/**
 * The account summary of a client, worked out by FXCalcManager.getClientAccountSummary from the
 * trading account information, the commissions and the floating P/L of the open orders. The
 * values are fixed when it is built.
 */
public class FXClientAccountSummary
{
    /**
     * All fields are set only by the constructor and there are no setters, so a summary never
     * changes once built. BigDecimal values are immutable as well.
     */
    private BigDecimal prevBalance;
    private BigDecimal marginDeposit;
    private BigDecimal marginWithdrawal;
    private BigDecimal pl;
    private BigDecimal commission;
    private BigDecimal clientCommission;
    private BigDecimal agentCommission;
    private BigDecimal adjustment;
    private BigDecimal balance;
    private BigDecimal floatingPL;
    private BigDecimal effectiveMargin;
    private BigDecimal necessaryMargin;
    private BigDecimal variationMargin;
    private BigDecimal boe;
    private BigDecimal dividend;
    private BigDecimal efpPledge;
    private BigDecimal efpKeep;
    private BigDecimal performanceFees;

    /**
     * @param prevBalance the net amount: balance before today's movements
     * @param marginDeposit BigDecimal
     * @param marginWithdrawal BigDecimal
     * @param pl realised profit/loss
     * @param commission BigDecimal
     * @param clientCommission broker commission
     * @param agentCommission BigDecimal
     * @param adjustment carry
     * @param balance deposit
     * @param floatingPL total floating profit/loss
     * @param effectiveMargin equity
     * @param necessaryMargin BigDecimal
     * @param variationMargin free margin
     * @param boe BigDecimal
     * @param dividend BigDecimal
     * @param efpPledge BigDecimal
     * @param efpKeep BigDecimal
     * @param performanceFees BigDecimal
     */
//--------------------------------------------------------------------------
    public FXClientAccountSummary(BigDecimal prevBalance,
            BigDecimal marginDeposit,
            BigDecimal marginWithdrawal,
            BigDecimal pl,
            BigDecimal commission,
            BigDecimal clientCommission,
            BigDecimal agentCommission,
            BigDecimal adjustment,
            BigDecimal balance,
            BigDecimal floatingPL,
            BigDecimal effectiveMargin,
            BigDecimal necessaryMargin,
            BigDecimal variationMargin,
            BigDecimal boe,
            BigDecimal dividend,
            BigDecimal efpPledge,
            BigDecimal efpKeep,
            BigDecimal performanceFees)
    {
        // Each value is stored exactly as passed, with no null check and no rounding. A null
        // argument comes back as null from its getter.
        this.prevBalance = prevBalance;
        this.marginDeposit = marginDeposit;
        this.marginWithdrawal = marginWithdrawal;
        this.pl = pl;
        this.commission = commission;
        this.clientCommission = clientCommission;
        this.agentCommission = agentCommission;
        this.adjustment = adjustment;
        this.balance = balance;
        this.floatingPL = floatingPL;
        this.effectiveMargin = effectiveMargin;
        this.necessaryMargin = necessaryMargin;
        this.variationMargin = variationMargin;
        this.boe = boe;
        this.dividend = dividend;
        this.efpPledge = efpPledge;
        this.efpKeep = efpKeep;
        this.performanceFees = performanceFees;
    }

    public BigDecimal getPrevBalance()
    {
        return prevBalance;
    }

    public BigDecimal getMarginDeposit()
    {
        return marginDeposit;
    }

    public BigDecimal getMarginWithdrawal()
    {
        return marginWithdrawal;
    }

    /**
     * This is the value passed as pl, which the constructor documents as realised profit/loss. The
     * floating profit/loss of open orders is returned by getFloatingPL.
     */
    public BigDecimal getPL()
    {
        return pl;
    }

    public BigDecimal getCommission()
    {
        return commission;
    }

    public BigDecimal getClientCommission()
    {
        return clientCommission;
    }

    public BigDecimal getAgentCommission()
    {
        return agentCommission;
    }

    public BigDecimal getAdjustment()
    {
        return adjustment;
    }

    /**
     * This returns the value passed as balance, which the constructor documents as the deposit,
     * not the previous balance.
     */
    public BigDecimal getBalance()
    {
        return balance;
    }

    public BigDecimal getFloatingPL()
    {
        return floatingPL;
    }

    /**
     * This returns the value passed as effectiveMargin, documented as equity. The free margin is
     * getVariationMargin.
     */
    public BigDecimal getEffectiveMargin()
    {
        return effectiveMargin;
    }

    public BigDecimal getNecessaryMargin()
    {
        return necessaryMargin;
    }

    public BigDecimal getVariationMargin()
    {
        return variationMargin;
    }

    public BigDecimal getBOE()
    {
        return boe;
    }

    public BigDecimal getDividend()
    {
        return dividend;
    }

    public BigDecimal getEFPPledge()
    {
        return efpPledge;
    }

    public BigDecimal getEFPKeep()
    {
        return efpKeep;
    }

    public BigDecimal getPerformanceFees()
    {
        return performanceFees;
    }
}
