/*
 * Listens for order profit-and-loss changes through the ControlManager and decides whether to pop
 * up the applet's account summary for the first activated client. On each change it works out a
 * margin level percentage from necessary margin, floating profit and loss, effective margin and
 * outstanding premium. It then compares that level with up to three alert thresholds from the
 * ControlManager. The deepest threshold crossed that has not been alerted today is stored as the
 * current alert level and triggers the popup; otherwise the level is set to 0, except on the early
 * exits.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXClientAccountSummary;
import com.zalrilio.feapp.OrderPLListener;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientAccount;
import com.zalrilio.model.servermodel.FXClientEx;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class to shwo account summary when the marginlevel is below certain level
 *
 */
public class MarginLevelCalculator implements OrderPLListener {
    private Logger logger = Logger.getLogger("MarginLevelCalculator");
    
    private ControlManager controlManager = null;
    /**
     * todayDate is formatted once in the constructor, so it keeps the construction day for as long
     * as this object lives; clientCode stays empty when no client is activated.
     */
    private String clientCode = "", todayDate = "";
    public MarginLevelCalculator(ControlManager controlManager) {
        super();
        this.controlManager = controlManager;
        
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(TimeZone.getDefault());
        todayDate = dateFormat.format(calendar.getTime());
        
        // Registering here makes onOrderPLChange run for each later profit-and-loss change.
        controlManager.addPLListener(this);
        
        if (controlManager.getActivatedClientList().size() > 0) {
            try {
                clientCode = controlManager.getActivatedClientList().get(0).toString();
            } catch (Exception e) {
                clientCode = "";
                this.logger.log(Level.SEVERE, "Constructor - fail to get clientCode from activatedClientList", e);
            }
        }
    }
    
    @Override
    public void onOrderPLChange() {
        // shouldPopupSummary also records the current alert level in the ControlManager before the
        // popup is shown.
        if (this.shouldPopupSummary()) {
            this.controlManager.getApplet().popupAccountSummary();
        }
    }

    private boolean shouldPopupSummary() {
        FXClient client;
        // A client flagged bFreeMargin never gets the popup; if reading the flag fails, the
        // failure is logged and this check is skipped.
        if (this.clientCode != null && (client = controlManager.getClient(this.clientCode)) != null
                && client instanceof FXClientEx) {
            try {
                if (((FXClientEx) client).getFXRowSet().getBoolean("bFreeMargin")) {
                    return false;
                }
            } catch (Throwable e) {
                this.logger.log(Level.WARNING, "isAccountSummaryPopup - fail to get bFreeMargin from FXClientFX", e); 
            }
        }
        // These early exits return false without resetting the current alert level to 0.
        if (this.controlManager.isMarginCallAlertLevelExist() == false) {
            return false;
        }
        if (this.controlManager.isAgent() == true) {
            return false;
        }
        
        FXClientAccount account = null;
        if ((account = controlManager.getClientAccount(this.clientCode)) == null) {
            return false;
        }
        try {
            List levelList = this.controlManager.getMarginCallAlertLevelList();
            FXClientAccountSummary summary = null;
            BigDecimal necessaryMargin = FXCalcManager.getNecessaryMargin(this.clientCode, (ArrayList) this.controlManager.getProductParamList(), this.controlManager.getOutstandingListByClient(this.clientCode), this.controlManager.getBranchCurrency());
            BigDecimal totalTrading = this.controlManager.getPLManager().getClientTotalFPL(this.clientCode);
            BigDecimal effectiveMargin = (summary = FXCalcManager.getClientAccountSummary(account, totalTrading, necessaryMargin)).getEffectiveMargin();
            BigDecimal premium = this.controlManager.getOutstandingPremium(this.clientCode);
            // The premium is taken out of both the margin and the base, so level = (effective
            // margin - premium) / (necessary margin - premium) * 100.
            BigDecimal base = necessaryMargin.subtract(premium);
            BigDecimal value1 = null, value2 = null, value3 = null;
            // Thresholds are read in list order as value1, value2 and value3; missing entries stay
            // null and their checks are skipped.
            if (levelList.size() > 0) {
                value1 = new BigDecimal(levelList.get(0).toString());
            }
            if (levelList.size() > 1) {
                value2 = new BigDecimal(levelList.get(1).toString());
            }
            if (levelList.size() > 2) {
                value3 = new BigDecimal(levelList.get(2).toString());
            }
            BigDecimal level = null;
            if (necessaryMargin != null && effectiveMargin != null && base.compareTo(BigDecimal.ZERO) != 0) {
                // divide(base, 1) keeps the dividend's scale and rounds toward zero; with two
                // decimals, an effective margin of 1500.00, a premium of 0.00 and a necessary
                // margin of 2000.00 give 0.75, then 75.00.
                level = (effectiveMargin.subtract(premium)).divide(base, 1).multiply(new BigDecimal("100"));
                // Level 3 is checked first, and each lower level also needs the value to be at or
                // above the deeper thresholds, so with thresholds 100, 70 and 50 a level of 75
                // gives alert level 1. If level 3 was already alerted today, no lower level fires
                // either. A level is skipped when the ControlManager's stored string for it equals
                // todayDate.
                if (!this.controlManager.getnMCAlertTS3().equals(this.todayDate)
                        && value3 != null && level.compareTo(value3) < 0) {
                    this.controlManager.setCurrentMarginAlertLevel(3);
                    return true;
                }
                if (!this.controlManager.getnMCAlertTS2().equals(this.todayDate)
                        && value2 != null && level.compareTo(value2) < 0 && (value3 == null || level.compareTo(value3) >= 0)) {
                    this.controlManager.setCurrentMarginAlertLevel(2);
                    return true;
                }
                if (!this.controlManager.getnMCAlertTS1().equals(this.todayDate)
                        && value1 != null && level.compareTo(value1) < 0 && (value2 == null || level.compareTo(value2) >= 0) && (value3 == null || level.compareTo(value3) >= 0)) {
                    this.controlManager.setCurrentMarginAlertLevel(1);
                    return true;
                }
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Err in isAccountSummaryPopup", e);
        }
        // This is reached when no level fires, when base is zero or a margin is null, or after an
        // exception.
        this.controlManager.setCurrentMarginAlertLevel(0);
        return false;
    }
}
