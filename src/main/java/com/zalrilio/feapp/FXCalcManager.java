/*
 * Computes forex trading figures for client positions as static helpers: exchange rates, floating
 * profit/loss, margin requirements, commission, contract value, hedge detection and account
 * summaries. Rates come from a type-2 manual closing rate, then a live quote in the stream product
 * list, then fixed rates held in the branch setting. getFloatingPL and getMargin scale a position
 * by contract size and convert it into the branch currency. They use MatrixPL or MatrixRebase
 * rules fetched from ControlManager, or fall back to USD cross rates. getNecessaryMargin groups a
 * client's orders per market code into MarginSummary objects, sorts them newest first, and charges
 * outright size at day margin and matched buy/sell size at hedge margin. The only shared state is
 * the logger, a zero constant and one stateless comparator.
 */
package com.zalrilio.feapp;

import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.CloseExRate;
import com.zalrilio.model.FXBranchCurrency;
import com.zalrilio.model.FXBranchSetting;
import com.zalrilio.model.FXClientAccount;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.MatrixPL;
import com.zalrilio.model.MatrixRebase;
import com.zalrilio.model.ModelConst;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXBranchSettingEx;
import com.zalrilio.model.servermodel.FXClientAccountEx;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.image.DataBufferInt;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FXCalcManager
{

    /**
     * Shared by every method; read failures are logged at WARNING and the calculation then carries
     * on with a default value.
     */
    private static Logger logger = Logger.getLogger("FXCalcManager");
    /**
     * Starting value for the necessary-margin and hedge-size sums; it has scale 0, so an empty
     * result comes back unscaled.
     */
    private final static BigDecimal zero = new BigDecimal(0.0);

    /**
     * Convenience overload that passes no closing rate, so the lookup starts with the live quote
     * and then falls back to the fixed branch rate.
     */
    public final static BigDecimal getExchangeRate(FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        int marketCode)
    {
        return getExchangeRate(setting,
            branchCurrency,
            streamProductTradingList,
            marketCode, null);
    }

    /**
     * Resolves one pair's rate in priority order: a matching manual closing rate, then a live bid
     * when the branch uses realtime rates, then the fixed rate for that pair. Returns null for
     * unknown market codes, or when a row-set rate cannot be read. Callers in this class call
     * doubleValue() on the result, so they need a rate to exist for every pair they ask for.
     */
    public final static BigDecimal getExchangeRate(FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        int marketCode,
        CloseExRate closeEx)
    {

        // now get the current realtime exchangeRate if there is a forex trade for CurrencyPair
        BigDecimal tmpBD = null;
        StreamProductTrading tempSPT = null;
        QuotePriceUpdate quote = null;

        // a manually entered closing exchange rate takes precedence
        if (closeEx != null)
        {
            // Only closing rates of type 2 take precedence; a closing rate of any other type is
            // ignored and the lookup continues.
            if (closeEx.getType() == 2)
            {
                // The first rate slot is checked before the second, so if both slots carry
                // marketCode the first rate is returned.
                if ((closeEx.getMarketCodeExRate() == marketCode))
                {
                    return closeEx.getExchangeRate();
                }

                if ((closeEx.getMarketCodeExRate2() == marketCode))
                {
                    return closeEx.getExchangeRate2();
                }
            }
        }

        // When realtime rates are off, the stream list is never touched and the fixed setting is
        // used directly.
        if (setting.isRealtimeExchangeRate())
        {
            // The loop condition stops the scan once a quote for marketCode is found. If that
            // quote has an empty bid, later stream entries are not tried and the fixed rate is
            // used instead.
            for (int ii = 0; ii < streamProductTradingList.size() && quote == null; ii++)
            {
                tempSPT = (StreamProductTrading) streamProductTradingList.get(ii);

                if (tempSPT.getMarketCode() == marketCode)
                {
                    quote = tempSPT.getCurrPrice();
                }

                // Only a quote taken from an entry with the requested market code can reach this
                // check.
                if (quote != null)
                {
                    // The bid side is used as the rate. A null or empty bid string drops through
                    // to the fixed-rate branches below.
                    if (quote.getBid() != null && quote.getBid().length() > 0)
                    {
                        // ie. USD/JPY 102.08
                        tmpBD = new BigDecimal(quote.getBid());
                        return tmpBD;
                    }
                }
            }

        }

        // if realtime exchangeRate not exists, use fixed exchangeRate
        FXBranchSettingEx settingEx = null;
        // Only the Ex subclass carries the row set that holds the rates for the CNY, TWD and HKD
        // pairs; a plain setting leaves settingEx null.
        if (setting instanceof FXBranchSettingEx)
        {
            settingEx = (FXBranchSettingEx) setting;
        }

        // The USDJPY rate is read from one of two setting getters depending on the branch
        // currency: getUSDRate for a JPY branch and getJPYRate for any other branch.
        if (marketCode == ModelConst.CurrencyPair.USDJPY.getMarketCode())
        {
            if (branchCurrency.equals(ModelConst.BranchCurrency.JPY))
            {
                return setting.getUSDRate();
            }
            else
            {
                return setting.getJPYRate();
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.CHFJPY.getMarketCode())
        {
            return setting.getCHFJPYRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.CADJPY.getMarketCode())
        {
            return setting.getCADJPYRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.EURUSD.getMarketCode())
        {
            return setting.getEURRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.GBPUSD.getMarketCode())
        {
            return setting.getGBPRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.EURJPY.getMarketCode())
        {
            return setting.getEURJPYRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.GBPJPY.getMarketCode())
        {
            return setting.getGBPJPYRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.EURGBP.getMarketCode())
        {
            return setting.getEURGBPRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.USDIDR.getMarketCode())
        {
            return setting.getUSDIDRRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.AUDUSD.getMarketCode())
        {
            return setting.getAUDUSDRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.EURAUD.getMarketCode())
        {
            return setting.getEURAUDRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.AUDJPY.getMarketCode())
        {
            return setting.getAUDJPYRate();
        }
        else if (marketCode == ModelConst.CurrencyPair.USDCNY.getMarketCode())
        {
            // With a plain FXBranchSetting this block is skipped and control reaches the final
            // return null; the same holds for each row-set pair below.
            if (settingEx != null)
            {
                try
                {
                    // The column name is fixed per pair. Any failure, including a missing field,
                    // is logged and turned into a null result rather than thrown.
                    return settingEx.getFXRowSet().getBigDecimal("numUSDCNYRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numUSDCNYRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.USDTWD.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numUSDTWDRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numUSDTWDRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.GBPTWD.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numGBPTWDRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numGBPTWDRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.EURTWD.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numEURTWDRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numEURTWDRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.TWDJPY.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numTWDJPYRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numTWDJPYRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.USDHKD.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numUSDHKDRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numUSDHKDRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.GBPHKD.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numGBPHKDRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numGBPHKDRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.EURHKD.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numEURHKDRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numEURHKDRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }
        else if (marketCode == ModelConst.CurrencyPair.HKDJPY.getMarketCode())
        {
            if (settingEx != null)
            {
                try
                {
                    return settingEx.getFXRowSet().getBigDecimal("numHKDJPYRate");
                }
                catch (Throwable t)
                {
                    logger.log(Level.WARNING, "getExchangeRate - fail to get numHKDJPYRate from FXBranchSettingEx", t);
                    return null;
                }
            }
        }

        // Reached for a market code with no branch above, or for a row-set pair when the setting
        // is not an FXBranchSettingEx.
        return null;
    }

    /**
     * Order-based overload. It returns null when any input is missing and otherwise delegates with
     * the branch currency's calc decimals as the result scale. The contract size comes from the
     * product parameter unless the order's row set carries nUnitContractSize, which then takes
     * precedence.
     */
    public final static BigDecimal getFloatingPL(FXOrder order,
        BigDecimal bid,
        BigDecimal ask,
        FXClientProductParam cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList)
        throws Exception
    {
        if (order == null || bid == null || ask == null || cpp == null || setting == null || branchCurrency == null)
        {
            return null;
        }

        int contractSize = cpp.getContractSize();

        FXRowSet rs;
        if (order != null)
        {
            if (order instanceof FXOrderEx)
            {
                rs = ((FXOrderEx) order).getFXRowSet();
                // A per-order contract size overrides the product's. If the column exists but
                // cannot be read, the product value is kept and a warning is logged.
                if (rs.containsColumn("nUnitContractSize"))
                {
                    try
                    {
                        contractSize = rs.getInt("nUnitContractSize");
                    }
                    catch (FXFieldNotFoundException e)
                    {
                        logger.log(Level.WARNING, "getFloatingPL - fail to get nUnitContractSize from FXOrder", e);
                    }
                }
            }
        }

        // The outstanding size, side and open price come from the order. The scale argument rounds
        // the result to the branch currency's calculation decimals.
        return getFloatingPL(order.getMarketCode(),
            order.getOutstandingSize(),
            order.getSide(),
            order.getPrice(),
            bid,
            ask,
            cpp,
            setting,
            branchCurrency,
            streamProductTradingList,
            branchCurrency.getCalcDecimal(),
            contractSize);

    }

    /**
     * Overload without override rates, so every conversion step looks up its own rate through
     * getExchangeRate.
     */
    public final static BigDecimal getFloatingPL(int order_marketCode,
        BigDecimal order_outstandingSize,
        int order_side,
        BigDecimal order_rate,
        BigDecimal bid,
        BigDecimal ask,
        FXClientProductParam cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        int scale,
        int contractSize) throws Exception
    {
        return getFloatingPL(
            order_marketCode,
            order_outstandingSize,
            order_side,
            order_rate,
            bid,
            ask,
            cpp,
            setting,
            branchCurrency,
            streamProductTradingList,
            scale,
            null,
            null,
            contractSize);
    }

    /**
     * Core floating P/L calculation. A raw P/L in the pair's quote terms is computed in double and
     * then converted into branch currency. The IDR step runs first, then the MatrixPL rule when
     * one exists, otherwise the CFD USD-cross fallback. useRate and useRate2 replace the looked-up
     * rate of the first and second conversion step. Example: a buy of 2 lots with contract size
     * 100000, opened at 1.1000 with bid 1.1050, gives 200000 × 0.0050 = 1000 before conversion.
     */
    public final static BigDecimal getFloatingPL(int order_marketCode,
        BigDecimal order_outstandingSize,
        int order_side,
        BigDecimal order_rate,
        BigDecimal bid,
        BigDecimal ask,
        FXClientProductParam cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        int scale,
        BigDecimal useRate,
        BigDecimal useRate2,
        int contractSize) throws Exception
    {
        if (order_rate == null || bid == null || ask == null || cpp == null || setting == null || branchCurrency == null)
        {
            return null;
        }

        // Position size in units: lots × contract size, converted to double for the rest of the
        // arithmetic.
        double total = order_outstandingSize.multiply(new BigDecimal(contractSize)).doubleValue();
        double totalPL = 0;
        double commission = 0;
        // Defaults apply when cpp is not an Ex object or lacks a column: conversion type 0
        // (per-market-code matrix lookup), currency type 3, and master type 1, which isCFD treats
        // as a CFD.
        int conversionType = 0;
        int currencyType = 3;
        int masterType = 1;
        // The closing-side price: bid for side 0 and ask otherwise. It is the rate used by any
        // conversion step whose currency code is 0.
        double rate = order_side == 0 ? bid.doubleValue() : ask.doubleValue();

        // Positive means profit on either side. Side 0 closes at bid, giving size × (bid − open).
        // The other side closes at ask, giving size × (open − ask). Example: selling 100000 at
        // 1.2000 with ask 1.1980 gives 100000 × 0.0020 = 200.
        if (order_side == 0)
        {
            totalPL = total * (bid.subtract(order_rate)).doubleValue();
        }
        else
        {
            totalPL = total * (order_rate.subtract(ask)).doubleValue();
        }

        // Product row-set columns override the defaults above. A read failure is logged and leaves
        // that default in place.
        if (cpp instanceof FXClientProductParamEx)
        {
            FXClientProductParamEx cppEx = (FXClientProductParamEx) cpp;
            FXRowSet cppEx_rs = cppEx.getFXRowSet();

            if (cppEx_rs.containsColumn("nConversionType"))
            {
                try
                {
                    conversionType = cppEx_rs.getInt("nConversionType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getFloatingPL - fail to get nConversionType from FXClientProductParamEX", e);
                }
            }

            if (cppEx_rs.containsColumn("nCurrencyType"))
            {
                try
                {
                    currencyType = cppEx_rs.getInt("nCurrencyType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getFloatingPL - fail to get nCurrencyType from FXClientProductParamEX", e);
                }
            }

            if (cppEx_rs.containsColumn("nMasterType"))
            {
                try
                {
                    masterType = cppEx_rs.getInt("nMasterType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getFloatingPL - fail to get nMasterType from FXClientProductParamEX", e);
                }
            }
        }

        /* Option type has no floating P/L */
        if (isOption(masterType))
        {
            return BigDecimal.ZERO;
        }

        // An IDR branch first multiplies non-CFD P/L by the USDIDR rate (or by useRate). The same
        // useRate is also passed to the first matrix step below.
        if (branchCurrency.equals(ModelConst.BranchCurrency.IDR) && !isCFD(masterType))
        {
            totalPL *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                branchCurrency,
                streamProductTradingList,
                ModelConst.CurrencyPair.USDIDR.getMarketCode()).doubleValue());
        }

        // Matrix key: the branch currency type plus either (currencyType, 0) when conversionType
        // is 1, or (0, market code) otherwise. Products are therefore converted by a shared
        // currency rule or by a per-pair rule.
        MatrixPL matrixPL = ControlManager.getMatrixPL(branchCurrency.getBranchCurrencyType(),
            conversionType == 1 ? currencyType : 0,
            conversionType == 1 ? 0 : order_marketCode);

        // The operator decides whether a step runs; 0 or less skips it. Each step multiplies or
        // divides by the rate of its currency code, where code 0 means the closing-side price
        // above.
        if (matrixPL != null)
        {
            if (matrixPL.getOperator1() > 0)
            {
                totalPL = convertAmount(totalPL,
                    rate,
                    matrixPL.getOperator1(),
                    matrixPL.getCurrency1(),
                    setting,
                    branchCurrency,
                    streamProductTradingList,
                    useRate);

                // The second step runs only after the first has run, so a rule with only operator2
                // set converts nothing.
                if (matrixPL.getOperator2() > 0)
                {
                    totalPL = convertAmount(totalPL,
                        rate,
                        matrixPL.getOperator2(),
                        matrixPL.getCurrency2(),
                        setting,
                        branchCurrency,
                        streamProductTradingList,
                        useRate2);
                }
            }
        }
        else
        {
            // With no matrix rule, only CFD products are converted, treating the raw P/L as USD.
            // The amount is multiplied by USDJPY, USDCNY, USDTWD or USDHKD, or divided by EURUSD
            // or GBPUSD. Other products and branch currencies keep the raw value. Example: 500
            // with EURUSD 1.25 becomes 400 for a EUR branch.
            if (isCFD(masterType))
            {
                if (branchCurrency.equals(ModelConst.BranchCurrency.JPY))
                {
                    totalPL *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                        branchCurrency,
                        streamProductTradingList,
                        ModelConst.CurrencyPair.USDJPY.getMarketCode()).doubleValue());
                }
                else if (branchCurrency.equals(ModelConst.BranchCurrency.EUR))
                {
                    totalPL /= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                        branchCurrency,
                        streamProductTradingList,
                        ModelConst.CurrencyPair.EURUSD.getMarketCode()).doubleValue());
                }
                else if (branchCurrency.equals(ModelConst.BranchCurrency.GBP))
                {
                    totalPL /= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                        branchCurrency,
                        streamProductTradingList,
                        ModelConst.CurrencyPair.GBPUSD.getMarketCode()).doubleValue());
                }
                else if (branchCurrency.equals(ModelConst.BranchCurrency.CNY))
                {
                    totalPL *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                        branchCurrency,
                        streamProductTradingList,
                        ModelConst.CurrencyPair.USDCNY.getMarketCode()).doubleValue());
                }
                else if (branchCurrency.equals(ModelConst.BranchCurrency.TWD))
                {
                    totalPL *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                        branchCurrency,
                        streamProductTradingList,
                        ModelConst.CurrencyPair.USDTWD.getMarketCode()).doubleValue());
                }
                else if (branchCurrency.equals(ModelConst.BranchCurrency.HKD))
                {
                    totalPL *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                        branchCurrency,
                        streamProductTradingList,
                        ModelConst.CurrencyPair.USDHKD.getMarketCode()).doubleValue());
                }
            }
        }

        // The double is turned into an exact BigDecimal of its binary value and then rounded
        // half-up. Example: 999.999999 at scale 2 becomes 1000.00.
        BigDecimal plBD = new BigDecimal(totalPL);
        plBD = plBD.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return plBD;
    }

    /**
     * Overload that sets needRebateFXRate to true, so a MatrixRebase rule is used whenever one
     * exists.
     */
    public final static BigDecimal getMargin(int marketCode,
        BigDecimal outstandingSize,
        BigDecimal rate,
        FXClientProductParam cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        int scale,
        BigDecimal useRate,
        BigDecimal useRate2,
        boolean useInitialMargin) throws Exception
    {
        return getMargin(marketCode,
            outstandingSize,
            rate,
            cpp,
            setting,
            branchCurrency,
            streamProductTradingList,
            scale,
            useRate,
            useRate2,
            useInitialMargin,
            true);

    }

    /**
     * Margin amount of a position at rate, in branch currency. Options return zero. Otherwise one
     * of three paths applies: the rebase matrix (when requested and found), then the P/L matrix,
     * then USD cross rates. Unlike floating P/L, the P/L-matrix and fallback paths first multiply
     * the size by rate to get a notional value. Returns null when rate, cpp, setting or
     * branchCurrency is missing.
     */
    public final static BigDecimal getMargin(int marketCode,
        BigDecimal outstandingSize,
        BigDecimal rate,
        FXClientProductParam cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        int scale,
        BigDecimal useRate,
        BigDecimal useRate2,
        boolean useInitialMargin,
        boolean needRebateFXRate) throws Exception
    {

        if (rate == null || cpp == null || setting == null || branchCurrency == null)
        {
            return null;
        }

        // Uses the product contract size only; no per-order override is read here.
        double total = outstandingSize.multiply(new BigDecimal(cpp.getContractSize())).doubleValue();
        int conversionType = 0;
        int currencyType = 3;
        int masterType = 1;

        if (cpp instanceof FXClientProductParamEx)
        {
            FXClientProductParamEx cppEx = (FXClientProductParamEx) cpp;
            FXRowSet cppEx_rs = cppEx.getFXRowSet();

            if (cppEx_rs.containsColumn("nConversionType"))
            {
                try
                {
                    conversionType = cppEx_rs.getInt("nConversionType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getFloatingPL - fail to get nConversionType from FXClientProductParamEX", e);
                }
            }

            if (cppEx_rs.containsColumn("nCurrencyType"))
            {
                try
                {
                    currencyType = cppEx_rs.getInt("nCurrencyType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getFloatingPL - fail to get nCurrencyType from FXClientProductParamEX", e);
                }
            }

            if (cppEx_rs.containsColumn("nMasterType"))
            {
                try
                {
                    masterType = cppEx_rs.getInt("nMasterType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getFloatingPL - fail to get nMasterType from FXClientProductParamEX", e);
                }
            }
        }

        /* Option type has no margin */
        if (isOption(masterType))
        {
            return BigDecimal.ZERO;
        }

        // As in getFloatingPL, an IDR branch multiplies non-CFD amounts by USDIDR (or by useRate)
        // before any matrix step.
        if (branchCurrency.equals(ModelConst.BranchCurrency.IDR) && !isCFD(masterType))
        {
            total *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                branchCurrency,
                streamProductTradingList,
                ModelConst.CurrencyPair.USDIDR.getMarketCode()).doubleValue());
        }

        // Both matrices share one key. CFDs not using conversionType 1 look up currency type 3
        // with market code 0, so all such CFDs share one rule per branch currency.
        MatrixRebase matrixRebase = ControlManager.getMatrixRebase(branchCurrency.getBranchCurrencyType(),
            conversionType == 1
            ? currencyType : (isCFD(masterType) ? 3 : 0),
            conversionType == 1
            ? 0 : (isCFD(masterType) ? 0 : marketCode));

        MatrixPL matrixPL = ControlManager.getMatrixPL(branchCurrency.getBranchCurrencyType(),
            conversionType == 1
            ? currencyType : (isCFD(masterType) ? 3 : 0),
            conversionType == 1
            ? 0 : (isCFD(masterType) ? 0 : marketCode));

        //initialmargin * rebase * contract size
        if (needRebateFXRate && matrixRebase != null)
        {
            // On the rebase path the notional is priced by rate only for CFDs whose first rebase
            // currency is not 0. Otherwise the size is converted directly, and rate enters only
            // through a step with currency code 0.
            if (isCFD(masterType) && matrixRebase.getCurrency1() != 0)
            {
                total *= rate.doubleValue();
            }

            // applyConversion is called directly with no closing rate. The BigDecimal override is
            // boxed as a Double, or null when no override is given.
            if (matrixRebase.getOperator1() > 0)
            {
                total = applyConversion(total,
                    rate.doubleValue(),
                    matrixRebase.getOperator1(),
                    matrixRebase.getCurrency1(),
                    setting,
                    branchCurrency,
                    streamProductTradingList,
                    null,
                    useRate == null ? null : new Double(useRate.doubleValue()));

                if (matrixRebase.getOperator2() > 0)
                {
                    total = applyConversion(total,
                        rate.doubleValue(),
                        matrixRebase.getOperator2(),
                        matrixRebase.getCurrency2(),
                        setting,
                        branchCurrency,
                        streamProductTradingList,
                        null,
                        useRate2 == null ? null : new Double(useRate2.doubleValue()));
                }
            }
        } //maintenance margin * contract size
        else if (matrixPL != null) //! CFDs can go here
        {
            // P/L-matrix path: notional = size × rate, then the same one- or two-step conversion
            // used for floating P/L.
            total *= rate.doubleValue();

            if (matrixPL.getOperator1() > 0)
            {
                total = convertAmount(total,
                    rate.doubleValue(),
                    matrixPL.getOperator1(),
                    matrixPL.getCurrency1(),
                    setting,
                    branchCurrency,
                    streamProductTradingList,
                    useRate);

                if (matrixPL.getOperator2() > 0)
                {
                    total = convertAmount(total,
                        rate.doubleValue(),
                        matrixPL.getOperator2(),
                        matrixPL.getCurrency2(),
                        setting,
                        branchCurrency,
                        streamProductTradingList,
                        useRate2);
                }
            }
        }
        //contract size
        else
        {
            // Fallback with no matrix rule: notional priced by rate, then the USD cross for the
            // branch currency. Unlike getFloatingPL, this fallback applies to every product type.
            total *= rate.doubleValue();

            if (branchCurrency.equals(ModelConst.BranchCurrency.JPY))
            {
                total *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                    branchCurrency,
                    streamProductTradingList,
                    ModelConst.CurrencyPair.USDJPY.getMarketCode()).doubleValue());
            }
            else if (branchCurrency.equals(ModelConst.BranchCurrency.EUR))
            {
                total /= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                    branchCurrency,
                    streamProductTradingList,
                    ModelConst.CurrencyPair.EURUSD.getMarketCode()).doubleValue());
            }
            else if (branchCurrency.equals(ModelConst.BranchCurrency.GBP))
            {
                total /= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                    branchCurrency,
                    streamProductTradingList,
                    ModelConst.CurrencyPair.GBPUSD.getMarketCode()).doubleValue());
            }
            else if (branchCurrency.equals(ModelConst.BranchCurrency.CNY))
            {
                total *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                    branchCurrency,
                    streamProductTradingList,
                    ModelConst.CurrencyPair.USDCNY.getMarketCode()).doubleValue());
            }
            else if (branchCurrency.equals(ModelConst.BranchCurrency.TWD))
            {
                total *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                    branchCurrency,
                    streamProductTradingList,
                    ModelConst.CurrencyPair.USDTWD.getMarketCode()).doubleValue());
            }
            else if (branchCurrency.equals(ModelConst.BranchCurrency.HKD))
            {
                total *= (useRate != null ? useRate.doubleValue() : getExchangeRate(setting,
                    branchCurrency,
                    streamProductTradingList,
                    ModelConst.CurrencyPair.USDHKD.getMarketCode()).doubleValue());
            }
        }

        // Rounded half-up to the caller's scale, which callers in this class pass as the branch
        // calc decimals.
        BigDecimal plBD = new BigDecimal(total);
        plBD = plBD.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return plBD;
    }

    /**
     * Commission is the per-lot rate times the outstanding size, rounded half-up to the branch
     * calc decimals. Example: 0.5 lots at 3.00 with 2 decimals gives 1.50.
     */
    public static BigDecimal getCommission(BigDecimal outstandingSize,
        BigDecimal en_rate,
        FXBranchCurrency branchCurrency)
    {
        // compareTo ignores scale, so a size of 1.00 also takes this shortcut, which returns the
        // same value as the multiplication.
        if (outstandingSize.compareTo(BigDecimal.ONE) == 0)
        {
            return en_rate.setScale(branchCurrency.getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
        }

        return en_rate.multiply(outstandingSize).setScale(branchCurrency.getCalcDecimal(), BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Overload using the per-order MBP columns or the product day margins, with no live prices or
     * setting.
     */
    public final static BigDecimal getNecessaryMargin(String clientCode,
        ArrayList cppList,
        ArrayList outstandingOrderList,
        FXBranchCurrency branchCurrency)
    {
        return getNecessaryMargin(clientCode, cppList, outstandingOrderList, branchCurrency, false, null, null);
    }

    /**
     * Necessary margin for one client across all of their outstanding orders. Orders are grouped
     * per market code into a MarginSummary carrying the chosen product parameter. Each order
     * contributes its size, side, per-lot day and hedge margin, and outstanding timestamp. Each
     * summary is then sorted and priced by computeMarginTotal, and the total is rounded to the
     * branch calc decimals. With useNewMethod true and a product of margin type 2, per-lot margins
     * come from getMarginByContractValue at live prices.
     */
    public final static BigDecimal getNecessaryMargin(String clientCode,
        ArrayList cppList,
        ArrayList outstandingOrderList,
        FXBranchCurrency branchCurrency,
        boolean useNewMethod,
        FXBranchSetting setting,
        List streamProductTradingList)
    {
        int orderSize = outstandingOrderList.size();
        HashMap<Integer, MarginSummary> v_ht = null;

        MarginSummary ms = null;

        int cppSize = cppList.size();
        FXOrder order = null;
        FXClientProductParamEx cpp = null;
        FXClientProductParamEx tempCPP = null;
        FXClientProductParamEx fallbackCPP = null;
        BigDecimal ogAbs = null;
        double orderSize_dbValue = 0.0;

        v_ht = new HashMap();

        for (int i = 0; i < orderSize; i++)
        {
            order = (FXOrder) outstandingOrderList.get(i);

            // Orders belonging to other clients are skipped entirely.
            if (order.getClientCode().equals(clientCode))
            {
                int marketCode = order.getMarketCode();

                ms = v_ht.get(marketCode);

                BigDecimal day_margin = null;
                BigDecimal day_hedge_margin = null;

                // The product parameter is chosen once per market code, on that code's first
                // order, and reused for later orders.
                if (ms == null) // initialize
                {
                    cpp = null;
                    fallbackCPP = null;

                    // loop for each cpp for marketCode, preferring the client's own one
                    for (int j = cppSize; --j >= 0;)
                    {
                        tempCPP = (FXClientProductParamEx) cppList.get(j);

                        // The list is scanned from end to start, so the last assignment wins.
                        // fallbackCPP ends as the earliest entry for this market with a non-empty
                        // client code, and cpp ends as the earliest entry for this client. Entries
                        // with an empty client code are never chosen.
                        if (tempCPP.getMarketCode() == marketCode && !tempCPP.getClientCode().equals(""))
                        {
                            fallbackCPP = tempCPP;

                            if (tempCPP.getClientCode().equals(clientCode))
                            {
                                cpp = tempCPP;
                            }
                        }
                    }
                    // When the client has no parameter of its own, another client's parameter for
                    // the same market is used. If there is none, the summary holds null.
                    if (cpp == null)
                    {
                        cpp = fallbackCPP;
                    }

                    ms = new MarginSummary(cpp);
                    v_ht.put(marketCode, ms);
                }

                // Only FXOrderEx orders can carry per-order margins; other orders fall back to the
                // product day margins below.
                if (order instanceof FXOrderEx)
                {
                    FXOrderEx oe = (FXOrderEx) order;

                    try
                    {
                        // if useNewMethod is false, MBP with amount book is used
                        if (!useNewMethod || ms.productParam.getMarginType() != 2)
                        {
                            // MBP values are used only when the column exists and is non-null. A
                            // missing value stays null, which sends the order to the product day
                            // margins.
                            if (oe.getFXRowSet().containsColumn("numDayMarginMBP")
                                && oe.getFXRowSet().getBigDecimal("numDayMarginMBP") != null)
                            {
                                day_margin = oe.getFXRowSet().getBigDecimal("numDayMarginMBP");
                            }
                            if (oe.getFXRowSet().containsColumn("numDayHedgeMarginMBP")
                                && oe.getFXRowSet().getBigDecimal("numDayHedgeMarginMBP") != null)
                            {
                                day_hedge_margin = oe.getFXRowSet().getBigDecimal("numDayHedgeMarginMBP");
                            }
                        }
                        else
                        {
                            try
                            {
                                BigDecimal[] tmpm_by_cv_array = null;
                                // A size of ONE yields per-lot amounts, and isCVEx false applies
                                // the numMarginPct and numHedgeMarginPct percentages. If anything
                                // fails, both values stay null and the product margins are used.
                                tmpm_by_cv_array = FXCalcManager.getMarginByContractValue(oe.getMarketCode(), BigDecimal.ONE, oe.getSide(),
                                    oe.getPrice(), ms.productParam,
                                    setting, branchCurrency, streamProductTradingList, false);
                                day_margin = tmpm_by_cv_array[0];
                                day_hedge_margin = tmpm_by_cv_array[1];
                            }
                            catch (Throwable t)
                            {
                                logger.log(Level.WARNING, "ERROR in getNecessaryMargin", t);
                            }

                        }

                    }
                    catch (FXFieldNotFoundException e)
                    {
                        logger.log(Level.WARNING, "ERROR in getNecessaryMargin", e);
                    }
                }

                // Running buy and sell totals per market; computeMarginTotal later splits them
                // into hedged and outright size.
                ogAbs = order.getOutstandingSize();
                orderSize_dbValue = ogAbs.doubleValue();

                // Side 0 counts as a buy; any other side value counts as a sell.
                if (order.getSide() == 0)
                {
                    ms.sideSizes[0] = ms.sideSizes[0] + orderSize_dbValue;
                }
                else
                {
                    ms.sideSizes[1] = ms.sideSizes[1] + orderSize_dbValue;
                }

                // add to summary
                if (day_margin != null && day_hedge_margin != null) // if MBP for this option is exists
                // this order_side is for passing the combination info
                {
                    // Diagnostic output to standard output, written only when the new method is in
                    // use.
                    if (useNewMethod)
                    {
                        System.out.println(order.getMarketCode() + " " + order.getOutstandingSize() + " "
                            + "numDayMargin:" + day_margin.toPlainString() + ", numDayHedgeMargin:" + day_hedge_margin.toPlainString());
                    }

                    // Per-order margins are used only when both values are present; a single
                    // non-null value is ignored.
                    ms.addEntry(orderSize_dbValue, order.getSide(), day_margin, day_hedge_margin, order.getOutstanding());
                }
                else
                {
                    if (useNewMethod)
                    {
                        System.out.println(order.getMarketCode() + " " + order.getOutstandingSize() + " "
                            + "ms.cpp.getDayMargin():" + ms.productParam.getDayMargin().toPlainString() + ", ms.cpp.getDayHedgeMargin():" + ms.productParam.getDayHedgeMargin().toPlainString());

                    }
                    // Product-level day and hedge margins from the parameter chosen for this
                    // market code.
                    ms.addEntry(orderSize_dbValue, order.getSide(), ms.productParam.getDayMargin(), ms.productParam.getDayHedgeMargin(),
                        order.getOutstanding());
                }
            }
        } // next order

        if (useNewMethod)
        {
            System.out.println("==========================================");
        }

        // sum all summary
        BigDecimal necessaryMargin = zero;

        // No orders for this client returns the unscaled zero constant.
        if (v_ht.isEmpty())
        {
            return necessaryMargin;
        }

        Set t_set = v_ht.entrySet();

        Iterator itHT = t_set.iterator();

        Map.Entry entry = null;

        while (itHT.hasNext()) // for each market code
        {
            entry = (Map.Entry) itHT.next();

            ms = (MarginSummary) entry.getValue();

            if (ms != null)
            {
                // Sorting newest first matters because computeMarginTotal charges outright margin
                // to the newest entries of the larger side.
                ms.sortEntries();

                // The null multiplier leaves each market's total unscaled.
                necessaryMargin = necessaryMargin.add(computeMarginTotal(ms, null));
            }
        }

        // Rounded once, after all markets are summed, so per-market values keep full precision.
        necessaryMargin = necessaryMargin.setScale(branchCurrency.getCalcDecimal(), BigDecimal.ROUND_HALF_UP);

        return necessaryMargin;
    }

    /**
     * Per-market accumulator for getNecessaryMargin: summed buy and sell sizes, the chosen product
     * parameter, and one entry per order on its side. Each entry is an Object[] of {Double size,
     * BigDecimal day margin, BigDecimal hedge margin, Timestamp outstanding}, and
     * computeMarginTotal casts by these positions.
     */
    final static class MarginSummary
    {
        /**
         * Index 0 holds the total buy size and index 1 the total sell size, in lots.
         */
        public double[] sideSizes;

        public FXClientProductParamEx productParam;

        public ArrayList buyEntries; // size, day_margin, day_hedge_margin, outstanding 

        public ArrayList sellEntries; // size, day_margin, day_hedge_margin, outstanding

        public MarginSummary(FXClientProductParamEx productParam)
        {
            this.productParam = productParam;
            sideSizes = new double[2];
            sideSizes[0] = 0.0; // buySize
            sideSizes[1] = 0.0; // sellSize 

            buyEntries = new ArrayList();
            sellEntries = new ArrayList();
        }

        /**
         * Side 0 goes to the buy list and any other value to the sell list, matching how sideSizes
         * is filled.
         */
        public final void addEntry(double size, int side, BigDecimal day_margin,
            BigDecimal day_hedge_margin, Timestamp outstanding)
        {

            if (side == 0)
            {
                buyEntries.add(new Object[]{new Double(size), day_margin, day_hedge_margin, outstanding});
            }
            else
            {
                sellEntries.add(new Object[]{new Double(size), day_margin, day_hedge_margin, outstanding});
            }
        }

        /**
         * Both lists use the shared comparator, so the newest entry ends up first on each side.
         */
        public final void sortEntries()
        {
            // sort each by outstanding timestamp, newest first
            Collections.sort(buyEntries, comparator);
            Collections.sort(sellEntries, comparator);
        }
    }

    /**
     * Orders entry arrays by the timestamp at index 3, newest first, by comparing object2's
     * timestamp to object1's. Returns 0 when either argument is not an array or when object2 has
     * no timestamp.
     */
    final static class MarginComparator implements Comparator
    {
        public final int compare(Object object1, Object object2)
        {
            if (object1 instanceof Object[] && object2 instanceof Object[])
            {
                if (((Object[]) object2)[3] != null)
                {
                    return ((Timestamp) ((Object[]) object2)[3]).compareTo((Timestamp) ((Object[]) object1)[3]);
                }
            }

            return 0;
        }
    }

    /**
     * Stateless, so a single static instance serves every sort.
     */
    static MarginComparator comparator = new MarginComparator();

    /**
     * Overload with isCVEx false, so the results are scaled by the product's margin percentages.
     */
    public final static BigDecimal[] getMarginByContractValue(int marketCode,
        BigDecimal oustandingSize,
        int side,
        BigDecimal overridePrice,
        FXClientProductParamEx cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList) throws Exception
    {
        return getMarginByContractValue(marketCode, oustandingSize, side, overridePrice, cpp, setting, branchCurrency, streamProductTradingList, false);
    }

    /**
     * Returns {margin, hedge margin} for a position, or null when cpp is missing. For margin types
     * 2, 3 and 4 both values come from getMargin at live prices. For any other type they are the
     * fixed day margins times the size. With isCVEx true the raw getMargin values are rounded to
     * the branch calc decimals; otherwise they are scaled by the percentage columns and rounded to
     * a power-of-ten step.
     */
    public final static BigDecimal[] getMarginByContractValue(int marketCode,
        BigDecimal oustandingSize,
        int side,
        BigDecimal overridePrice,
        FXClientProductParamEx cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        boolean isCVEx) throws Exception
    {
        if (cpp == null)
        {
            return null;
        }

        BigDecimal[] returnBD = new BigDecimal[2];

        // margin types calculated from the contract value
        if (cpp.getMarginType() == 2
            || cpp.getMarginType() == 3
            || cpp.getMarginType() == 4)
        {
            BigDecimal ask = null;
            BigDecimal bid = null;
            QuotePriceUpdate qpu = null;
            StreamProductTrading tspt = null;
            // The first stream entry for the market supplies bid and ask, and replaces
            // overridePrice with ask for side 0 and bid otherwise. With no match, bid and ask stay
            // null and overridePrice keeps the caller's value.
            for (int j = 0; j < streamProductTradingList.size(); j++)
            {
                tspt = (StreamProductTrading) streamProductTradingList.get(j);

                if (tspt.getMarketCode() == marketCode)
                {
                    qpu = tspt.getCurrPrice();
                    bid = new BigDecimal(qpu.getBid());
                    ask = new BigDecimal(qpu.getAsk());
                    overridePrice = (side == 0) ? ask : bid;
                    break;
                }
            }

            BigDecimal margin = null;
            BigDecimal hedgeMargin = null;

            // Type 2 prices the margin at the side price and the hedge margin at ask, both with
            // the rebase matrix. Types 3 and 4 price both at bid without the rebase matrix.
            if (cpp.getMarginType() == 2)
            {
                margin = FXCalcManager.getMargin(marketCode, oustandingSize, overridePrice, cpp, setting, branchCurrency,
                    streamProductTradingList, branchCurrency.getCalcDecimal(), null, null, true);
                hedgeMargin = FXCalcManager.getMargin(marketCode, oustandingSize, ask, cpp, setting, branchCurrency,
                    streamProductTradingList, branchCurrency.getCalcDecimal(), null, null, true);
            }
            else if (cpp.getMarginType() == 3
                || cpp.getMarginType() == 4)
            {
                margin = FXCalcManager.getMargin(marketCode, oustandingSize, bid, cpp, setting, branchCurrency,
                    streamProductTradingList, branchCurrency.getCalcDecimal(), null, null, false);
                hedgeMargin = FXCalcManager.getMargin(marketCode, oustandingSize, bid, cpp, setting, branchCurrency,
                    streamProductTradingList, branchCurrency.getCalcDecimal(), null, null, false);
            }
            else
            {
                margin = new BigDecimal(0);
                hedgeMargin = new BigDecimal(0);
            }

            int roundMode = BigDecimal.ROUND_HALF_UP;
            int tmp = 0;
            // The branch parameter nTypeMarginRoundUp is parsed from a String. -1 selects
            // ROUND_DOWN and 1 selects ROUND_UP. A value of 0, any other value, or a missing
            // parameter selects ROUND_HALF_UP.
            Object value = setting.getBranchParameters().get("nTypeMarginRoundUp");
            if (value == null)
            {
                tmp = 0;
            }
            else
            {
                tmp = new Integer((String) value).intValue();
            }

            switch (tmp)
            {
                case -1:
                    roundMode = BigDecimal.ROUND_DOWN;
                    break;
                case 0:
                    roundMode = BigDecimal.ROUND_HALF_UP;
                    break;
                case 1:
                    roundMode = BigDecimal.ROUND_UP;
                    break;
                default:
                    roundMode = BigDecimal.ROUND_HALF_UP;
            }

            if (margin != null && hedgeMargin != null)
            {
                // Contract-value mode skips the percentages. Example: 1234.567 with 0 decimals and
                // ROUND_UP gives 1235.
                if (isCVEx)
                {
                    returnBD[0] = margin.setScale(branchCurrency.getCalcDecimal(), roundMode);
                    returnBD[1] = hedgeMargin.setScale(branchCurrency.getCalcDecimal(), roundMode);

                    return returnBD;
                }
                else
                {
                    // The scale is the negative of nMarginPctRoundUp. Example: 2 gives scale -2,
                    // so 50000 × 4.07 / 100 = 2035 is rounded in steps of 100, to 2.0E+3 with
                    // HALF_UP or 2.1E+3 with ROUND_UP. Division by 100 always terminates, so
                    // divide needs no rounding mode.
                    int scale = -cpp.getFXRowSet().getInt("nMarginPctRoundUp");
                    BigDecimal bdHundred = new BigDecimal(100);

                    returnBD[0] = margin.multiply(cpp.getFXRowSet().getBigDecimal("numMarginPct")).divide(bdHundred).setScale(scale, roundMode);
                    returnBD[1] = hedgeMargin.multiply(cpp.getFXRowSet().getBigDecimal("numHedgeMarginPct")).divide(bdHundred).setScale(scale,
                        roundMode);
                }

                return returnBD;
            }
            else
            {
                return returnBD;
            }
        }
        else
        {
            // Margin types other than 2, 3 and 4 use fixed per-lot amounts times the size,
            // unrounded.
            returnBD[0] = cpp.getDayMargin().multiply(oustandingSize);
            returnBD[1] = cpp.getDayHedgeMargin().multiply(oustandingSize);

            return returnBD;
        }
    }

    /**
     * Simpler netting for one client. Per market code, hedge size is the smaller of total buys and
     * sells, and outright size is their difference. Margin is dayMargin × outright +
     * dayHedgeMargin × 2 × hedge, then scaled by the percentage. Example: buy 5 and sell 3 with
     * day margin 100 and hedge margin 40 give 200 + 240 = 440. At 50 percent the result is 220.
     */
    public final static BigDecimal getNecessaryMargin(String clientCode,
        BigDecimal customNecessaryMarginPercentage,
        ArrayList cppList,
        ArrayList outstandingOrderList,
        FXBranchCurrency branchCurrency)
    {
        HashMap<Integer, BigDecimal[]> t_ht = new HashMap();

        BigDecimal[] og_size = null;

        FXOrder order = null;

        for (int i = 0; i < outstandingOrderList.size(); i++)
        {
            order = (FXOrder) outstandingOrderList.get(i);

            if (order.getClientCode().equals(clientCode))
            {

                Integer marketCode = new Integer(order.getMarketCode());

                if (t_ht.containsKey(marketCode))
                {
                    og_size = t_ht.get(marketCode);
                }
                else
                {
                    og_size = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
                    t_ht.put(marketCode, og_size);
                }

                if (order.getSide() == 0)
                {
                    og_size[0] = og_size[0].add(order.getOutstandingSize());
                }
                else
                {
                    // Sells are accumulated as a negative running total and negated again when
                    // read below.
                    og_size[1] = og_size[1].subtract(order.getOutstandingSize());
                }
            }
        }

        BigDecimal necessaryMargin = zero;

        // No orders for this client returns the unscaled zero before any percentage is applied.
        if (t_ht.isEmpty())
        {
            return necessaryMargin;
        }

        Set t_set = t_ht.entrySet();

        Iterator itHT = t_set.iterator();

        Map.Entry entry = null;
        Integer marketCode = null;

        FXClientProductParamEx cpp = null;

        FXClientProductParamEx tempCPP = null;

        FXClientProductParamEx fallbackCPP = null;

        while (itHT.hasNext())
        {
            entry = (Map.Entry) itHT.next();

            marketCode = (Integer) entry.getKey();
            // The map values are BigDecimal[] built above, with the sell total held as a negative
            // running total.
            BigDecimal[] sideSizes = (BigDecimal[]) entry.getValue();

            cpp = null;
            fallbackCPP = null;

            // loop for each cpp for marketCode, preferring the client's own one
            for (int i = cppList.size(); --i >= 0;)
            {
                tempCPP = (FXClientProductParamEx) cppList.get(i);

                // Same parameter choice as in the other getNecessaryMargin: the client's earliest
                // own entry, else the earliest entry for the market with a non-empty client code.
                if (tempCPP.getMarketCode() == marketCode.intValue() && !tempCPP.getClientCode().equals(""))
                {
                    fallbackCPP = tempCPP;

                    if (tempCPP.getClientCode().equals(clientCode))
                    {
                        cpp = tempCPP;
                    }
                }
            }

            if (cpp == null)
            {
                cpp = fallbackCPP;
            }

            // hedgeSize is the smaller of total buys and total sells; outrightSize is the larger
            // minus that.
            BigDecimal hedgeSize = sideSizes[0].min(sideSizes[1].negate());
            BigDecimal outrightSize = sideSizes[0].max(sideSizes[1].negate()).subtract(hedgeSize);

            if (outrightSize.signum() > 0)
            {
                necessaryMargin = necessaryMargin.add(cpp.getDayMargin().multiply(outrightSize));
            }

            if (hedgeSize.signum() > 0)
            {
                necessaryMargin = necessaryMargin.add(cpp.getDayHedgeMargin().multiply(hedgeSize.multiply(new BigDecimal(2))));
            }
        }

        BigDecimal usedNecessaryMargin = null;
        // The percentage is turned into a fraction rounded to 4 decimals. Example: 33.33333
        // becomes 0.3333 before it multiplies the margin.
        usedNecessaryMargin = necessaryMargin.multiply(customNecessaryMarginPercentage.divide(new BigDecimal(100.0), 4, BigDecimal.ROUND_HALF_UP));

        usedNecessaryMargin = usedNecessaryMargin.setScale(branchCurrency.getCalcDecimal(), BigDecimal.ROUND_HALF_UP);

        return usedNecessaryMargin;
    }

    /**
     * Builds the account summary. equity = balance + floating P/L + EFP pledge, and free margin =
     * equity − necessary margin. netamount backs the margin movements, realized P/L, commissions,
     * BOE, dividend, carry and performance fees out of the balance. Optional Ex columns read as
     * zero when absent or unreadable.
     */
    public final static FXClientAccountSummary getClientAccountSummary(FXClientAccount fxTradingAcctInfo,
        BigDecimal totalFloatingPL,
        BigDecimal totalNecessaryMargin)
    {
        BigDecimal deposit = fxTradingAcctInfo.getBalance();
        BigDecimal carry = fxTradingAcctInfo.getStorageAdjustment();
        // Total commission combines broker and agent commission; both parts are also passed on
        // separately.
        BigDecimal commission = fxTradingAcctInfo.getCommission().add(fxTradingAcctInfo.getAgentCommission());
        BigDecimal brokercommission = fxTradingAcctInfo.getCommission();
        BigDecimal agentcommission = fxTradingAcctInfo.getAgentCommission();
        BigDecimal boe = fxTradingAcctInfo.getBOE();

        BigDecimal dividend = null;
        BigDecimal numEFPPledge = null;
        BigDecimal numEFPKeep = null;
        BigDecimal numPerformanceFees = null;

        if (fxTradingAcctInfo instanceof FXClientAccountEx)
        {
            FXClientAccountEx fxTradingAcctInfoEx = (FXClientAccountEx) fxTradingAcctInfo;

            try
            {
                dividend = fxTradingAcctInfoEx.getFXRowSet().getBigDecimal("numDividend");
            }
            catch (Throwable t)
            {
                logger.log(Level.WARNING, "No Dividend Field Found!", t);
            }

            try
            {
                numEFPPledge = fxTradingAcctInfoEx.getFXRowSet().getBigDecimal("numEFPPledge");
            }
            catch (Throwable t)
            {
                logger.log(Level.WARNING, "No EFP Pledge Field Found!", t);
            }

            try
            {
                numEFPKeep = fxTradingAcctInfoEx.getFXRowSet().getBigDecimal("numEFPKeep");
            }
            catch (Throwable t)
            {
                logger.log(Level.WARNING, "No EFP Keep Field Found!", t);
            }

            try
            {
                // Performance fees are read only when the column exists and is not null. The other
                // three optional columns are read directly, and failures are logged.
                if (fxTradingAcctInfoEx.getFXRowSet().containsColumn("numPerformanceFees")
                    && !fxTradingAcctInfoEx.getFXRowSet().isNull("numPerformanceFees"))
                {
                    numPerformanceFees = fxTradingAcctInfoEx.getFXRowSet().getBigDecimal("numPerformanceFees");
                }
            }
            catch (Throwable t)
            {
                logger.log(Level.WARNING, "No numPerformanceFees Found!", t);
            }
        }

        if (dividend == null)
        {
            dividend = new BigDecimal(0);
        }

        if (numEFPPledge == null)
        {
            numEFPPledge = new BigDecimal(0);
        }

        if (numEFPKeep == null)
        {
            numEFPKeep = new BigDecimal(0);
        }

        if (numPerformanceFees == null)
        {
            numPerformanceFees = new BigDecimal(0);
        }

//        equity = account balance + client's floating Profit/Loss + numEFPPledge
//        free margin = equity() - total margin used in the account
//        necessary margin = total margin used in the account
        BigDecimal equity;
        BigDecimal freemargin;
        BigDecimal necessarymargin;

        BigDecimal netamount;
        equity = deposit.add(totalFloatingPL).add(numEFPPledge);
        necessarymargin = totalNecessaryMargin;
        freemargin = equity.subtract(necessarymargin);
        // netamount = balance − marginDeposit + marginWithdrawal − PL + commission − BOE −
        // dividend − carry − performance fees. Example: 10000 − 8000 + 500 − 1200 + 30 − 10 carry
        // gives 1320.
        netamount = deposit.subtract(fxTradingAcctInfo.getMarginDeposit()).add(fxTradingAcctInfo.getMarginWithdrawal()).
            subtract(fxTradingAcctInfo.getPL()).add(commission).subtract(boe).subtract(dividend).subtract(carry).
            subtract(numPerformanceFees);

        FXClientAccountSummary fxTradingAcctInfoSummary = new FXClientAccountSummary(
            netamount,
            fxTradingAcctInfo.getMarginDeposit(),
            fxTradingAcctInfo.getMarginWithdrawal(),
            fxTradingAcctInfo.getPL(),
            commission,
            brokercommission,
            agentcommission,
            carry,
            deposit,
            totalFloatingPL,
            equity,
            necessarymargin,
            freemargin,
            boe,
            dividend,
            numEFPPledge,
            numEFPKeep,
            numPerformanceFees);

        return fxTradingAcctInfoSummary;
    }

    /**
     * Sums per-lot contract value × outstanding size over the client's orders and rounds to the
     * branch calc decimals. Options are skipped. Orders with no product parameter, orders that are
     * not FXOrderEx, and orders whose calculation fails add nothing.
     */
    public final static BigDecimal getContractValue(String clientCode,
        ArrayList cppList,
        ArrayList outstandingOrderList,
        FXBranchCurrency branchCurrency,
        FXBranchSetting setting,
        List streamProductTradingList)
    {
        BigDecimal contractValue = BigDecimal.valueOf(0L);
        FXOrder order = null;
        FXClientProductParamEx cpp = null;
        FXClientProductParamEx tempCPP = null;
        FXClientProductParamEx fallbackCPP = null;

        for (int i = 0; i < outstandingOrderList.size(); i++)
        {
            order = (FXOrder) outstandingOrderList.get(i);

            if (order.getClientCode().equals(clientCode))
            {
                int marketCode = order.getMarketCode();

                // loop for each cpp for marketCode, preferring the client's own one
                cpp = null;
                fallbackCPP = null;

                // Same backward scan as in getNecessaryMargin, repeated for every order rather
                // than cached per market code.
                for (int j = cppList.size(); --j >= 0;)
                {
                    tempCPP = (FXClientProductParamEx) cppList.get(j);

                    if (tempCPP.getMarketCode() == marketCode && !tempCPP.getClientCode().equals(""))
                    {
                        fallbackCPP = tempCPP;

                        if (tempCPP.getClientCode().equals(clientCode))
                        {
                            cpp = tempCPP;
                        }
                    }
                }

                if (cpp == null)
                {
                    cpp = fallbackCPP;
                }

                // With no usable parameter the order is logged at INFO and contributes nothing.
                if (cpp == null)
                {
                    logger.info("Error: cpp == null");
                }
                else
                {
                    BigDecimal useContractValue = null;

                    try
                    {
                        // options are not counted
                        if (cpp.getFXRowSet().containsColumn("nMasterType")
                            && isOption(cpp.getFXRowSet().getInt("nMasterType")))
                        {
                            // Inside the try, continue moves straight to the next order, so
                            // options never reach the sum.
                            continue;
                        }

                        if (order instanceof FXOrderEx)
                        {
                            FXOrderEx oe = (FXOrderEx) order;

                            // A size of ONE with isCVEx true gives the unscaled per-lot margin,
                            // which is then multiplied by the real outstanding size. Margin types
                            // other than 2, 3 and 4 give day margin × 1 here.
                            BigDecimal[] marginByCVArray = FXCalcManager.getMarginByContractValue(oe.getMarketCode(),
                                BigDecimal.ONE,
                                oe.getSide(),
                                oe.getPrice(),
                                cpp,
                                setting,
                                branchCurrency,
                                streamProductTradingList,
                                true);
                            useContractValue = marginByCVArray[0];
                        }
                    }
                    catch (Throwable t)
                    {
                        logger.log(Level.WARNING, "ERROR in getNecessaryMargin", t);
                    }

                    if (useContractValue != null)
                    {
                        contractValue = contractValue.add(useContractValue.multiply(order.getOutstandingSize()));
                    }
                }
            }
        } // next order

        contractValue = contractValue.setScale(branchCurrency.getCalcDecimal(), BigDecimal.ROUND_HALF_UP);

        return contractValue;
    }

    /**
     * Maps each client code to the market codes where that client holds orders on both sides. Each
     * code is listed at most once per client, and clients with no such market are left out. A null
     * list returns an empty map.
     */
    public final static HashMap getHedgeSettleMap(List orderList)
    {
        ArrayList a_al, dateOrderList;
        HashMap<String, ArrayList> v_ht = new HashMap();
        HashMap summaryHashMap = new HashMap();

        if (orderList == null)
        {
            return summaryHashMap;
        }
        int orderListSize = orderList.size();
        FXOrder order = null;

        // Orders are grouped by client code. This loop walks the input backwards, and the loop
        // below walks each group backwards again, so orders are visited in input order.
        while (orderListSize-- > 0)
        {
            order = (FXOrder) orderList.get(orderListSize);
            dateOrderList = v_ht.get(order.getClientCode());

            if (dateOrderList == null)
            {
                dateOrderList = new ArrayList();
                dateOrderList.add(order);
                v_ht.put(order.getClientCode(), dateOrderList);
            }
            else
            {
                dateOrderList.add(order);
            }
        }

        Object[] keyObject = v_ht.keySet().toArray();
        int keyObjectLength = keyObject.length;

        while (keyObjectLength-- > 0) //for each client code
        {
            dateOrderList = v_ht.get(keyObject[keyObjectLength]);

            //sell buy combinations
            a_al = new ArrayList();
            HashMap m_h = new HashMap();
            // DataBufferInt serves as a one-slot mutable int per market code. It holds the first
            // side seen, or 2 once both sides have appeared.
            DataBufferInt sideDB = null;
            int side = 0;

            for (int i = dateOrderList.size(); --i >= 0;)
            {
                order = (FXOrder) dateOrderList.get(i);
                sideDB = (DataBufferInt) m_h.get(new Integer(order.getMarketCode()));

                if (sideDB == null)
                {
                    sideDB = new DataBufferInt(1);
                    sideDB.setElem(0, order.getSide());
                    m_h.put(new Integer(order.getMarketCode()), sideDB);
                }
                else
                {
                    side = sideDB.getElem(0);

                    // 2 marks a market code already seen on both sides
                    if (side != 2 && side != order.getSide())
                    {
                        // The first opposite-side order records the market code and sets the
                        // marker to 2. Example: buy, buy, sell, buy on one code lists it once, at
                        // the sell, and ignores the last buy.
                        a_al.add(new Integer(order.getMarketCode()));
                        sideDB.setElem(0, 2);
                    }
                }
            }

            if (a_al.size() > 0)
            {
                summaryHashMap.put(keyObject[keyObjectLength], a_al);
            }
        }
        return summaryHashMap;
    }

    /**
     * Sums the client's buy and sell sizes for one market and returns the smaller total. Example:
     * buys 3 and sells 5 give 3. With no matching orders the result is zero.
     */
    public final static BigDecimal getHedgeSize(String clientCode, int marketCode, List orderList)
    {
        BigDecimal[] t_size = {zero, zero};

        int orderListSize = orderList.size();
        FXOrder order;

        while (orderListSize-- > 0)
        {
            if ((order = (FXOrder) orderList.get(orderListSize)).getClientCode().equals(clientCode) && order.getMarketCode() == marketCode)
            {
                if (order.getSide() == 0)
                {
                    t_size[0] = t_size[0].add(order.getOutstandingSize());
                }
                else
                {
                    t_size[1] = t_size[1].add(order.getOutstandingSize());
                }
            }
        }

        return t_size[0].compareTo(t_size[1]) < 0 ? t_size[0] : t_size[1];
    }

    /**
     * Sums floating P/L over a client's outstanding orders, after filtering them with
     * UtilWorker.extractOrder. Returns null when the stream list is null. An order without a quote
     * or product parameter is skipped. An exception on one order is logged, and the total
     * continues without it.
     */
    public final static BigDecimal getFloatingPLByClient(List streamProductTradingList,
        ControlManager fxTradingManager,
        String clientCode) throws Exception
    {
        if (streamProductTradingList == null)
        {
            return null;
        }

        BigDecimal floatingPL = new BigDecimal(0);
        BigDecimal bid = null;
        BigDecimal ask = null;

        List outstandingOrderList = fxTradingManager.getOutstandingOrderList();

        outstandingOrderList = UtilWorker.extractOrder(outstandingOrderList, true, false);

        FXOrder tempOrder = null;
        StreamProductTrading spt;
        QuotePriceUpdate qpu;

        FXClientProductParamEx cpp;

        for (int i = 0; i < outstandingOrderList.size(); i++)
        {
            try
            {

                tempOrder = (FXOrder) outstandingOrderList.get(i);

                if (tempOrder.getClientCode().equals(clientCode))
                {
                    bid = null;
                    ask = null;

                    // The scan runs from the end, so the last stream entry for the market supplies
                    // the bid and ask.
                    for (int sptIndex = streamProductTradingList.size(); --sptIndex >= 0;)
                    {
                        spt = (StreamProductTrading) streamProductTradingList.get(sptIndex);

                        if (spt.getMarketCode() == tempOrder.getMarketCode())
                        {
                            qpu = spt.getCurrPrice();
                            bid = new BigDecimal(qpu.getBid());
                            ask = new BigDecimal(qpu.getAsk());

                            break;
                        }
                    }

                    cpp = fxTradingManager.getProductParam(tempOrder.getClientCode(), tempOrder.getMarketCode());

                    if (bid != null && ask != null && cpp != null)
                    {
                        // The order-based getFloatingPL is used, so a per-order nUnitContractSize
                        // also applies here.
                        floatingPL = floatingPL.add(getFloatingPL(tempOrder, bid, ask, cpp,
                            fxTradingManager.getBranchSetting(),
                            fxTradingManager.getBranchCurrency(),
                            streamProductTradingList));
                    }
                }
            }
            catch (Throwable t)
            {
                logger.log(Level.WARNING, "Error in getFloatingPLByClient", t);
            }
        }

        return floatingPL;
    }

    /**
     * Returns the order count derived from a requested count, using the client's margin position.
     * A zero request returns zero. If day margin is at most twice the hedge margin, the request
     * comes back unchanged. Otherwise the client's hedge size is subtracted from it, and
     * floor((variation margin + dayMargin × remainder) / (dayMargin − 2 × hedgeMargin)) is added,
     * clamped at zero. Example: 10 requested, hedge 4, variation margin 1000, day margin 100,
     * hedge margin 30 give 6 + floor(1600/40) = 46.
     */
    public final static BigDecimal getMarketOrderSettleTotalMaxSize(ControlManager fxTradingManager,
        String clientCode,
        int oldMSTotalCount,
        int marketCode,
        BigDecimal marketOrderSettleCount)
    {
        BigDecimal totalMaxCount = marketOrderSettleCount;

        if (marketOrderSettleCount.compareTo(BigDecimal.ZERO) == 0)
        {
            return BigDecimal.ZERO;
        }

        try
        {
            FXClientAccount clientAccount = fxTradingManager.getClientAccount(clientCode);
            List orderList = fxTradingManager.getOutstandingOrderList();

            ArrayList cppList = (ArrayList) fxTradingManager.getProductParamList();

            BigDecimal outstandingPL = null;
            BigDecimal necessaryMargin = null;
            FXClientAccountSummary clientAccountSummary = null;

            BigDecimal numDayMargin = null;
            BigDecimal numDayHedgeMargin = null;

            // Uses the simple getNecessaryMargin overload, which reads MBP columns or product day
            // margins.
            necessaryMargin = getNecessaryMargin(clientCode, cppList, (ArrayList) orderList, fxTradingManager.getBranchCurrency());

            // calculate outstandingPL
            List tradeList = fxTradingManager.getQSManager().getStreamProductTradingList();
            outstandingPL = getFloatingPLByClient(tradeList, fxTradingManager, clientCode);

            clientAccountSummary = getClientAccountSummary(clientAccount, outstandingPL, necessaryMargin);

            FXClientProductParam cpp = fxTradingManager.getProductParam(clientCode, marketCode);

            // compare d-s margin vs d-s hedge margin (necessary margin)
            numDayMargin = cpp.getDayMargin();
            numDayHedgeMargin = cpp.getDayHedgeMargin();

            BigDecimal hedgemarginused = numDayMargin.subtract(numDayHedgeMargin.multiply(new BigDecimal("2")));
            // This early return also guarantees that the divisor below is positive.
            if (numDayMargin.compareTo(numDayHedgeMargin.multiply(new BigDecimal("2"))) <= 0)
            {
                return marketOrderSettleCount;
            }

            totalMaxCount = marketOrderSettleCount.subtract(getHedgeSize(clientCode, marketCode, orderList));

            BigDecimal t_bd = clientAccountSummary.getVariationMargin().add(numDayMargin.multiply(
                new BigDecimal(String.valueOf(totalMaxCount)))).divide(hedgemarginused, BigDecimal.ROUND_FLOOR);

            if (t_bd.compareTo(BigDecimal.ZERO) < 0)
            {
                t_bd = BigDecimal.ZERO;
            }

            t_bd = t_bd.add(totalMaxCount);
            totalMaxCount = t_bd;
        }
        catch (Exception e) //PL Exception or Margin Exception
        {
            totalMaxCount = BigDecimal.ZERO;
            logger.log(Level.WARNING, "Error in getMarketOrderSettleTotalMaxSize", e);
        }

        return totalMaxCount;
    }

    /**
     * Sums price × outstanding size × contract size over the client's outstanding orders. Contract
     * sizes come from a map keyed by the market code as a String. When several parameters share a
     * market code, the one earliest in the list wins, because the loop runs backwards and put
     * overwrites.
     */
    public static BigDecimal getTotalAmountUsed(ControlManager fm, String clientCode)
    {
        ArrayList al = fm.getOutstandingListByClient(clientCode);

        BigDecimal totalAmountUsed = new BigDecimal(zero.toBigInteger());
        HashMap outstandingMap = new HashMap();
        List cppList = fm.getProductParamList();
        int cppSize = cppList.size();
        FXClientProductParam cpp = null;
        while (cppSize-- > 0)
        {
            cpp = (FXClientProductParam) cppList.get(cppSize);
            outstandingMap.put(String.valueOf(cpp.getMarketCode()), String.valueOf(cpp.getContractSize()));
        }
        int alSize = al.size();
        while (alSize-- > 0)
        {
            FXOrder order = (FXOrder) al.get(alSize);

            // Outstanding size passes through its String form into a new BigDecimal, and the
            // contract size is parsed back from the map's String value.
            totalAmountUsed = totalAmountUsed.add(order.getPrice().multiply(new BigDecimal(String.valueOf(order.getOutstandingSize()))).multiply(
                new BigDecimal(outstandingMap.get(String.valueOf(order.getMarketCode())).toString())));
        }

        return totalAmountUsed;
    }

    /**
     * Master types 1 and 2 count as CFDs, and the default master type of 1 used elsewhere counts
     * too.
     */
    public static boolean isCFD(int masterType)
    {
        if (masterType == 1
            || masterType == 2)
        {
            return true;
        }

        return false;
    }

    /**
     * Only master type 3 counts as an option; options get zero margin and zero floating P/L.
     */
    public static boolean isOption(int masterType)
    {
        if (masterType == 3)
        {
            return true;
        }

        return false;
    }

    /**
     * Value of one minimum price step for the position, in branch currency. A buy opened one step
     * below rate and closed at rate is priced through getFloatingPL at scale 64. Example: 4
     * decimals give a step of 0.0001, so 100000 units yield 10 before conversion. Returns -1 when
     * inputs are missing or P/L is null.
     */
    public final static double getPIPValue(BigDecimal outstandingSize,
        BigDecimal rate,
        FXClientProductParam cpp,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList) throws Exception
    {
        if (rate == null || cpp == null || setting == null || branchCurrency == null)
        {
            return -1;
        }
        double diff = 1;
        // The step is built by dividing 1 by ten once per product decimal, in double.
        for (int i = 0; i < cpp.getDecimal(); i++)
        {
            diff = diff / 10;
        }
        BigDecimal newRate = rate.subtract(new BigDecimal(diff));

        BigDecimal statBD = getFloatingPL(cpp.getMarketCode(), outstandingSize, 0,
            newRate, rate, rate, cpp, setting, branchCurrency, streamProductTradingList,
            64, cpp.getContractSize());

        if (statBD != null)
        {
            return statBD.doubleValue();
        }
        else
        {
            return -1;
        }

    }

    // outright size is charged the day margin, matched buy/sell sizes the larger day hedge margin twice
    private static BigDecimal computeMarginTotal(MarginSummary ms, BigDecimal multiplier)
    {
        // Walks the larger side's entries newest first. Outright margin (day margin × size) goes
        // on the newest entries until the outright size is used up. The rest of those entries is
        // matched against the smaller side in order, and each match is charged the larger of the
        // two hedge margins × matched × 2. Example: buys [2 (hedge 30), 3 (hedge 40)] and sells [4
        // (hedge 50)] with day margin 100 give 100 + 100 + 300 = 500.
        ArrayList smallerSideEntries;
        ArrayList largerSideEntries;

        // Ties treat buys as the larger side; with equal totals the outright size is zero and
        // everything is hedged.
        if (ms.sideSizes[0] >= ms.sideSizes[1])
        {
            smallerSideEntries = (ArrayList) ms.sellEntries.clone();
            largerSideEntries = (ArrayList) ms.buyEntries.clone();
        }
        else
        {
            smallerSideEntries = (ArrayList) ms.buyEntries.clone();
            largerSideEntries = (ArrayList) ms.sellEntries.clone();
        }

        double hedgeSize = Math.min(ms.sideSizes[0], ms.sideSizes[1]);
        double outrightSize = Math.max(ms.sideSizes[0], ms.sideSizes[1]) - hedgeSize;
        BigDecimal total = Helper.ZERO;
        // hedgeIndex and hedgeUsed carry the position in the smaller side across larger-side
        // entries, so a partly used hedge entry is resumed next time.
        int hedgeIndex = 0;
        double hedgeUsed = 0.0;

        for (int i = 0; i < largerSideEntries.size(); i++)
        {
            Object[] entry = (Object[]) largerSideEntries.get(i);
            double entrySize = (Double) entry[0];

            // The entry fits wholly inside the remaining outright size and is charged only day
            // margin.
            if (outrightSize > 0.0 && outrightSize >= entrySize)
            {
                total = total.add(((BigDecimal) entry[1]).multiply(BigDecimal.valueOf(entrySize)));
                outrightSize -= entrySize;
            }
            else if (outrightSize > 0.0 && outrightSize < entrySize)
            {
                // The entry is split: the remaining outright part gets day margin and the rest is
                // hedged.
                total = total.add(((BigDecimal) entry[1]).multiply(BigDecimal.valueOf(outrightSize)));

                double remaining = entrySize - outrightSize;
                while (remaining > 0.0 && hedgeIndex < smallerSideEntries.size())
                {
                    Object[] hedgeEntry = (Object[]) smallerSideEntries.get(hedgeIndex);
                    // The available part of the current smaller-side entry is its size minus what
                    // earlier matches used, passed through Helper.roundDouble.
                    double hedgeEntrySize = Helper.roundDouble((Double) hedgeEntry[0] - hedgeUsed);
                    // The larger of the two entries' hedge margins is charged for the matched
                    // size.
                    BigDecimal hedgeMargin = ((BigDecimal) hedgeEntry[2]).compareTo((BigDecimal) entry[2]) > 0
                        ? (BigDecimal) hedgeEntry[2] : (BigDecimal) entry[2];
                    double matched = remaining > hedgeEntrySize ? hedgeEntrySize : remaining;

                    // Moves to the next hedge entry when this one is exhausted: either the larger
                    // entry still has size left, or both ended together. Otherwise the usage is
                    // recorded. Example: 3 against hedge entries of 2 and 2 uses all of the first
                    // and 1 of the second, leaving hedgeUsed at 1.
                    if ((remaining = Helper.roundDouble(remaining - matched)) > 0.0
                        || remaining == 0.0 && Double.compare(matched, hedgeEntrySize) == 0)
                    {
                        hedgeIndex++;
                        hedgeUsed = 0.0;
                    }
                    else
                    {
                        hedgeUsed += matched;
                    }

                    // Matched size is counted twice, once per leg of the hedge.
                    total = total.add(hedgeMargin.multiply(BigDecimal.valueOf(matched * 2.0)));
                }

                // Once an entry is split, no outright size remains for later entries.
                outrightSize = 0.0;
            }
            else
            {
                // With no outright size left, the whole entry is matched against the smaller side.
                double remaining = entrySize;
                while (remaining > 0.0 && hedgeIndex < smallerSideEntries.size())
                {
                    Object[] hedgeEntry = (Object[]) smallerSideEntries.get(hedgeIndex);
                    double hedgeEntrySize = Helper.roundDouble((Double) hedgeEntry[0] - hedgeUsed);
                    BigDecimal hedgeMargin = ((BigDecimal) hedgeEntry[2]).compareTo((BigDecimal) entry[2]) > 0
                        ? (BigDecimal) hedgeEntry[2] : (BigDecimal) entry[2];
                    double matched = remaining > hedgeEntrySize ? hedgeEntrySize : remaining;

                    if ((remaining = Helper.roundDouble(remaining - matched)) > 0.0
                        || remaining == 0.0 && Double.compare(matched, hedgeEntrySize) == 0)
                    {
                        hedgeIndex++;
                        hedgeUsed = 0.0;
                    }
                    else
                    {
                        hedgeUsed += matched;
                    }

                    total = total.add(hedgeMargin.multiply(BigDecimal.valueOf(matched * 2.0)));
                }
            }
        }

        // A non-null multiplier scales the whole total; the callers in this class pass null.
        if (multiplier != null)
        {
            total = total.multiply(multiplier);
        }

        return total;
    }

    /**
     * Lists the market codes whose rates a floating P/L conversion depends on, with the same
     * decision order as getFloatingPL. Options return null. An IDR branch with a non-CFD product
     * returns only USDIDR. Otherwise the codes come from the MatrixPL rule, or from the USD cross
     * for JPY, EUR and GBP branches.
     */
    public static int[] getRelatedExchangeRateMarketCode(
        FXClientProductParam cpp,
        FXBranchCurrency branchCurrency,
        int marketCode)
    {
        int[] marketCodeArray = null;

        int conversionType = 0;
        int currencyType = 3;
        int masterType = 1;

        if (cpp instanceof FXClientProductParamEx)
        {
            FXClientProductParamEx cppEx = (FXClientProductParamEx) cpp;
            FXRowSet cppEx_rs = cppEx.getFXRowSet();

            if (cppEx_rs.containsColumn("nConversionType"))
            {
                try
                {
                    conversionType = cppEx_rs.getInt("nConversionType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getRelatedExchangeRateMarketCode - fail to get nConversionType from FXClientProductParamEX", e);
                }
            }

            if (cppEx_rs.containsColumn("nCurrencyType"))
            {
                try
                {
                    currencyType = cppEx_rs.getInt("nCurrencyType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getRelatedExchangeRateMarketCode - fail to get nCurrencyType from FXClientProductParamEX", e);
                }
            }

            if (cppEx_rs.containsColumn("nMasterType"))
            {
                try
                {
                    masterType = cppEx_rs.getInt("nMasterType");
                }
                catch (FXFieldNotFoundException e)
                {
                    logger.log(Level.WARNING, "getRelatedExchangeRateMarketCode - fail to get nMasterType from FXClientProductParamEX", e);
                }
            }
        }

        /* Option type needs no exchange rate */
        if (isOption(masterType))
        {
            return null;
        }

        if (branchCurrency.equals(ModelConst.BranchCurrency.IDR) && !isCFD(masterType))
        {
            marketCodeArray = new int[]{ModelConst.CurrencyPair.USDIDR.getMarketCode()};
            return marketCodeArray;
        }

        MatrixPL matrixPL = ControlManager.getMatrixPL(branchCurrency.getBranchCurrencyType(),
            conversionType == 1 ? currencyType : 0,
            conversionType == 1 ? 0 : marketCode);

        if (matrixPL != null)
        {
            // Currency codes are chosen by value alone, and the operators are not checked. Code 0
            // maps to the product's own market code, and negative codes are left out.
            if (matrixPL.getCurrency1() >= 0)
            {
                marketCodeArray = new int[1];
                marketCodeArray[0] = (matrixPL.getCurrency1() == 0 ? marketCode : matrixPL.getCurrency1());
            }

            if (matrixPL.getCurrency2() >= 0)
            {
                if (marketCodeArray != null)
                {
                    int[] marketCodeArray2 = new int[marketCodeArray.length + 1];
                    System.arraycopy(marketCodeArray, 0, marketCodeArray2, 0, marketCodeArray.length);
                    marketCodeArray2[marketCodeArray2.length - 1] = (matrixPL.getCurrency2() == 0 ? marketCode : matrixPL.getCurrency2());
                    marketCodeArray = marketCodeArray2;
                }
                else
                {
                    marketCodeArray = new int[1];
                    marketCodeArray[0] = (matrixPL.getCurrency2() == 0 ? marketCode : matrixPL.getCurrency2());
                }
            }
        }
        else
        {

            // Without a matrix rule only JPY, EUR and GBP branches get a code; any other branch
            // currency returns null.
            if (branchCurrency.equals(ModelConst.BranchCurrency.JPY))
            {

                marketCodeArray = new int[]{ModelConst.CurrencyPair.USDJPY.getMarketCode()};
            }
            else if (branchCurrency.equals(ModelConst.BranchCurrency.EUR))
            {

                marketCodeArray = new int[]{ModelConst.CurrencyPair.EURUSD.getMarketCode()};

            }
            else if (branchCurrency.equals(ModelConst.BranchCurrency.GBP))
            {
                marketCodeArray = new int[]{ModelConst.CurrencyPair.GBPUSD.getMarketCode()};

            }
        }

        return marketCodeArray;
    }

    /**
     * Adapter that boxes the BigDecimal override as a Double and passes no closing rate.
     */
    private final static Double convertAmount(Double dbAmount,
        Double order_rate,
        int operator,
        int currencyCode,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        BigDecimal useRate)
    {
        return applyConversion(dbAmount,
            order_rate,
            operator,
            currencyCode,
            setting,
            branchCurrency,
            streamProductTradingList,
            null,
            useRate == null ? null : new Double(useRate.doubleValue()));
    }

    /**
     * Applies one conversion step. Currency code 0 uses the product rate passed in; otherwise the
     * override rate is used, or else getExchangeRate with the optional closing rate. Operator 1
     * multiplies and 2 divides; any other operator returns the amount unchanged. Example: 1000
     * with operator 2 at 1.25 gives 800.
     */
    private final static Double applyConversion(Double dbAmount,
        Double rate,
        int operator,
        int currencyCode,
        FXBranchSetting setting,
        FXBranchCurrency branchCurrency,
        List streamProductTradingList,
        CloseExRate closeEx,
        Double useRate)
    {
        Double exRate = null;

        // currency code 0 means the product's own rate is used
        if (currencyCode == 0)
        {
            exRate = new Double(rate.doubleValue());
        }
        else
        {
            if (useRate != null)
            {
                exRate = useRate;
            }
            else
            {
                exRate = new Double(getExchangeRate(setting, branchCurrency,
                    streamProductTradingList, currencyCode, closeEx).doubleValue());
            }
        }

        if (operator == 1) // is operator x
        {
            dbAmount = new Double(dbAmount.doubleValue() * exRate.doubleValue());
        }
        else if (operator == 2) // is operator /
        {
            dbAmount = new Double(dbAmount.doubleValue() / exRate.doubleValue());
        }

        return dbAmount;
    }
}
