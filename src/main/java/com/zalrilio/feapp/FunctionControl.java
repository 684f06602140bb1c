/*
 * Holds the client's feature switches, colours, sizes and resource paths in one string-keyed map
 * and reads them back as typed values. The constructor first stores general defaults, then runs
 * one branch of a long if/else-if chain, picked by predicates on the AppletMain it is given, which
 * overwrites some keys and adds others. Each setParameter call writes to the live map and, while
 * saveToDefaultConfig is true, to a second map too, so every value the constructor stores becomes
 * part of a saved snapshot. resetFunctionConfig rebuilds the live map from that snapshot. Callers
 * should switch saving off with setSaveToDefaultConfig(false) before applying values that must not
 * survive a reset. The typed getters convert whatever object is stored and fall back to a
 * caller-given default when the key is absent or the value cannot be converted.
 */
package com.zalrilio.feapp;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every value lives as an Object in a raw HashMap, so the type a reader gets back depends on which
 * setParameter overload stored it and on the conversion rules in the matching getter.
 */
public class FunctionControl
{
   /**
    * Used only by the numeric and boolean getters, to record a WARNING with the exception whenever
    * a stored value cannot be parsed and the default is returned.
    */
   private Logger logger = Logger.getLogger("FunctionControl");

   /**
    * Live configuration that all getters read. Keys are strings; values are Boolean, Integer,
    * Long, Double, String, BigDecimal or Color objects, depending on the overload that stored
    * them.
    */
   private HashMap parameters = new HashMap();

   /**
    * Starts as true, so everything the constructor stores is also copied into defaultParameters.
    * Once turned off, setParameter and removeParameter change only the live map.
    */
   private boolean saveToDefaultConfig = true;
   /**
    * Snapshot that resetFunctionConfig copies back into parameters. Only setParameter and
    * removeParameter change it, and only while saveToDefaultConfig is true.
    */
   private HashMap defaultParameters = new HashMap();

   /**
    * Stores the shared defaults first and then at most one brand branch, because a later put on
    * the same key replaces the earlier value. The result is that each branch only has to list the
    * keys it changes. If no predicate matches, only the defaults remain.
    */
   public FunctionControl(AppletMain appletMain)
   {
      // The year comes from Calendar in the JVM's default time zone and locale. It is read once,
      // when the object is built.
      Calendar calendar = Calendar.getInstance();
      int currentYear = calendar.get(Calendar.YEAR);

      setParameter("version", "5.0"); // can be overridden by individual config

      // The year is appended at construction, so a long-running session keeps the year it started
      // with. One branch below replaces this whole string with a fixed text.
      setParameter("copyright", "Copyright 2003 - " + currentYear);

      // A Java boolean literal picks the boolean overload, so these keys hold Boolean objects, and
      // getBoolean returns them directly without parsing.
      setParameter("isBranchLabelDisplay", true);
      setParameter("isBranchInfoDisplay", true);
      setParameter("companyWebsite", "");

      setParameter("isServerQuoteTime", true);

      setParameter("isTodayClosePriceDisplay", false);
      setParameter("isClosePriceDisplay", false);

      setParameter("isPriceChangeDisplay", false);

      setParameter("isCategoryDisplay", true);
      setParameter("isProductNameDisplay", false);
      setParameter("isShowQuoteAdvanced", true);
      setParameter("isShowPipCalculator", false);
      setParameter("isCombinedLimitOrderFrame", true);
      setParameter("isInternalFrameNoUI", false);
      setParameter("isProductFactDateAddedFirst", true);

      setParameter("isHideChartTAAlligator", true);
      setParameter("isHideChartTAKD", true);
      setParameter("isShowChartTAADX", false);

      setParameter("isSimpleAdvancedQuote", false);
      setParameter("isChartPopupMenu", false);
      setParameter("isEnableSWIFTWithdrawal", false);     // if set to true enables the SWIFT withdrawal tab in the withdrawal panel;
      setParameter("isEnableDefaultBankInfoWithdrawal", false);
      setParameter("isLoginShowIP", true);
      setParameter("isQuickBarShow", false);
      setParameter("isQuoteReferenceShow", false);
      setParameter("isConfirmOnClose", false);            // prompt a dialog on closing form for making confirmatiom. Default is false.
      setParameter("isShowAccountNameInPrintableAccountSummary", true);        // Appearing on the header of Account Summary document that being saved or printed
      setParameter("isDetailedCommission", false);
      setParameter("isHolidayHideAccountSummary", false);         // feature that (if enabled) the account summary does not shows the data when the server date fall on a holiday. (holidays config file need to be integrated too)
      setParameter("isShowAllTAChart", false);                    // feature that (if enabled) show all or most TA charts to the tree (and all the options as well)
      setParameter("isTAShiftLeftEnabled", false);                // feature that (if enabled) show TA chart shift left
      setParameter("isTAShiftDownEnabled", false);                // feature that (if enabled) show TA chart shift down

      setParameter("isQuoteTWVersionUPDown", false);

      //*********************feature color**********************//

      setParameter("priceRaiseQuoteColor", new Color(0, 128, 0));
      setParameter("priceRaiseAQColor", new Color(113, 215, 83));
      setParameter("priceRaiseChartColor", Color.GREEN);

      setParameter("priceDropQuoteColor", Color.RED);
      setParameter("priceDropAQColor", new Color(234, 142, 145));
      setParameter("priceDropChartColor", Color.RED);

      // darker() builds a new Color from GREEN each time the constructor runs. One branch below
      // swaps these high and low colours.
      setParameter("priceCandleHighChartColor", Color.GREEN.darker());
      setParameter("priceCandleLowChartColor", Color.RED);

      //********************feature*******************************//

      setParameter("isProductFactPanelShow", true);

      setParameter("isProductFactInterestTypeShow", true); // Swap Type, Buy (Pts) and Sell (Pts) text(just text - captions) in ProductFactPanel(Client Platform), which appears in Withdrawal(Complete Transfer) panel;

      setParameter("isProductListInterestNAShow", false); // hide the interest (swap long and swap short) in the product list (List Menu)

      setParameter("defaultLayout", "/defaultLayout");

      setParameter("isShowDefaultLayoutButton", false);

      // to disable the 4Hr and Monthly settings in chart
      setParameter("isHideChart4HrMonthly", true);

      setParameter("isShowPAMMSetting", false);

      // The int literal picks the int overload, so this value is stored as an Integer. getLong
      // still works by parsing its text: "4" gives 4.
      setParameter("allowedLogSize", 4);  //maximum size of the log file

      setParameter("isCFDInterestWording", false); // use CFD instead of Interest on client platform

      setParameter("isRolloverCharge", false); // show Rollover charge if true

      setParameter("isUserLoginByFrontEndTest", false); // feature that (if enabled) to trigger login by front end test way

      setParameter("isQuoteSortColorDependOnTradability", false);

      setParameter("tradableOrderList", ""); // if not empty, then must separated by ; or space e.g. XAUUSD; XAGUSD

      setParameter("tradibilityQuoteColor", new Color(212, 214, 227)); // very light blue gray

      setParameter("visiblityQuoteColor", Color.WHITE);

      setParameter("defaultPreferences", "/defaultPreferences");

      setParameter("isAccountSummaryProductColFirst", false);

      setParameter("isRequotePanelShowRejectAndDone", false); //set to disable showing reject/done request in requote panel


      setParameter("isChartExtendedTrendLine", true);
      setParameter("isChartTextMarkerToolVisible",false);

      setParameter("isCustomizeRetracement", false);//Customize Retracement ratios setting display


      // These three sizes are stored as Integer. One branch later raises all three to 13 together.
      setParameter("fontSize", 12);   // default font size
      setParameter("fontSizeOfNewsHeadline", 12);
      setParameter("fontSizeOfStatement", 12);


      setParameter("isOCODisabled", false);   // disable final confirmation 'Do you want to Place the One Cancel Other order?' if set true

      setParameter("isTimeOrderEnabled", false);   // show or hide functions related to time order

      // Stored as the whole number 30, not as a fraction. getDouble converts it by parsing "30",
      // which gives 30.0.
      setParameter("timeOrderBarrierRangePercent", 30);     // barrier range in percentage (if this value is 30, then it mean 30%)

      setParameter("timeOrderMinInterval", 10);

      setParameter("timeOrderWeekRange", 1);

      setParameter("timeOrderMinBeforeDayend", 30);

      setParameter("timeOrderMinAfterDayend", 30);

      // A zero Integer makes getBoolean return false, because the Number rule needs a value
      // strictly greater than 0.0.
      setParameter("timeOrderProtection", 0);

      setParameter("isLoginPanelShowDisclaimer", false);


      setParameter("servicePinLength", 20);

      setParameter("hideWorldClocksButton", false);

      setParameter("hideChartMenuMode", false);

      setParameter("showChartTAApplyButton", true);


      setParameter("isProductFactMarginShow", false);

      setParameter("isMarketTicketContractSizeShow", false);

      setParameter("isMarketTicketProductNameShow", false);

      setParameter("isMarketTicketMarginRequirementShow", false);

      setParameter("isMarketTicketMaxDeviationShow", false);
      
      setParameter("hideCommission", false);
      
      setParameter("hideMarketOrderProcessing", false);

      setParameter("showIfDoneDetailLimitReply", false);

      setParameter("showCSLoginAsOverrideByClientOrCSMsg", false); //if true, pop up a warning message to require CS to confirm Login As OverRide By Client Or CS

      // Default open window as Log Size in Horizon.
      setParameter("isHorizonDefaultOpenLogSizeParameter", false);/*default value is false; need to manually set to true if to change to Horizon's configuration*/

      setParameter("isBatchSettleMarketOrder", false);

      // a multiply factor to smoothen the price difference in Advance Quote
      setParameter("advanceQuoteMultipleFactor", 1);

      // Several branches raise this to 18. Left at 0, getBoolean on it would return false.
      setParameter("nPriceIndicatorFontSize", 0);

      setParameter("showClientNameInOrderTicketAgentMode", false);

      setParameter("isEnableInternalTransfer", false);

      setParameter("isLoginShowPopupDisclaimer", false);

      setParameter("isShowOneClickSettle", false);

      setParameter("isMultiAccountsTrade", false);

      setParameter("isInternalTransferOnly", false); // Internal Transfer Function Only

      setParameter("showMinTradeSetting", false);

      // font size adjustment for advance quote 
      setParameter("advanceQuoteSmallFont", 10);

      // Kept as a single string. Splitting on the separators happens wherever the value is read,
      // not in this class.
      setParameter("accountTypeOrderList", "Forex;Commodity;Index;FX;CFD;FX2"); // if not empty, then must separated by colon ; or space e.g. Forex;Commodity;Index;FX;CFD;FX2

      setParameter("isLimitOpenClientComboBox", false); // To show Client Instead of Limit Order Open ComboBox Content

      setParameter("showExecuteType", true);

      setParameter("showResetPassword", true); // To control Reset Password Menu Item in Option Menu

      setParameter("showOpenCommission", false);

      setParameter("companyNameInMenuBar", false);
      
      setParameter("showProjectedMargin", false);

      setParameter("windowIcon", "Window.gif");

      setParameter("isServerTimePopup", true);

      setParameter("isShowToolbar", true);

      setParameter("isShowToolbarIconText", false);

      // Stored as an Integer. Some branches lower it to 1, together with hiding the toolbar.
      setParameter("nWorkspaceNumber", 5);  // To control the Desktop window(Jinternal frame) number

      setParameter("isCorrectRebaseEnable", true); // disable Correct/Rebase action code if necessary

      setParameter("isShowLimitOrderInChart", false);  // disable Show Limit Order in Chart checkbox
      setParameter("isDefaultShowLimitOrderInChart", false);

      setParameter("isNewChartIcon", false);
      setParameter("isShowWithdrawalMarginMenu", false);      
      setParameter("TaChartRetracementEx", false);

      setParameter("isPlaySoundOnPendingOrderAccepted", false);
      setParameter("isPlaySoundOnLimitOrderAccepted", false);      
      setParameter("isEnableBankInfoOnlyWithdrawal", false);      
      setParameter("isShowAccSummExtras", false);      
      setParameter("isTextOnlyToolbar", false);      
      setParameter("ignoreUserConfigLang", false);
      setParameter("accountSummaryDateRangeEnhancement", false);
      setParameter("isShowColorInOrderConfirm", false);
      setParameter("isUsePanelQuoteAdvancedV2", false);
      setParameter("accountSummaryLimitOrderDisplay", false);
      setParameter("isShowLotsAndTotalsForMultiClientLogin", false);
      setParameter("isAllowAnnouncementNoShow", true);
      setParameter("isLimitOrderViewAllColumn", false);
      setParameter("inactiveOrderPanelClose", false);
      setParameter("isDefaultLimitInAdvancedQuote", true);
      setParameter("isShowNotice", false);
      setParameter("noticeDownloadLink", "");
      setParameter("noticeDetailsEN", "");
      setParameter("noticeDetailsTW", "");
      setParameter("noticeDetailsGB", "");
      setParameter("noticeDetailsJP", "");

      // Only the first predicate in this chain that returns true gets its overrides; the remaining
      // predicates are not called. Moving a branch earlier can therefore change which settings an
      // AppletMain that satisfies two predicates receives.
      if (appletMain.isMarketsTraderAvida())
      {
         // Keys named here replace the defaults stored above. Keys this branch leaves out keep
         // their default values.
         setParameter("isShowPipCalculator", true);

         // The icon and image keys have no default. A branch that leaves them out has no entry at
         // all, so getString returns null or the caller's default.
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/MarketsTraderAvidaIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/MarketsTraderAvidaIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/MarketsTraderAvidaAbout.jpg");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/MarketsTraderAvidaDesktop.png");

         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);

         setParameter("companyWebsite", "http://www.broker-one.example");

         setParameter("isShowPAMMSetting", true);

         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware

         setParameter("isShowOneClickSettle", true); //for client

         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application

         // These paths replace "/defaultLayout" and "/defaultPreferences", which any branch that
         // does not set its own keeps.
         setParameter("defaultLayout", "/defaultLayout_marketsTraderAvida");

         setParameter("defaultPreferences", "/defaultPreferences_marketsTraderAvida");
      }
      else if (appletMain.isIntervaloresTrading())
      {
         // Same set of keys as the previous branch, with its own image paths and layout and
         // preference paths.
         setParameter("isShowPipCalculator", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/IntervaloresTradingIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/IntervaloresTradingIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/IntervaloresTradingAbout.jpg");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/IntervaloresTradingDesktop.png");

         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);

         setParameter("companyWebsite", "http://www.broker-one.example");

         setParameter("isShowPAMMSetting", true);

         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware

         setParameter("isShowOneClickSettle", true); //for client

         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application

         setParameter("defaultLayout", "/defaultLayout_IntervaloresTrading");

         setParameter("defaultPreferences", "/defaultPreferences_IntervaloresTrading");
      }
      else if (appletMain.isSWZTrader())
      {
         // Another branch with the same key set as the first one, differing only in image files
         // and resource paths.
         setParameter("isShowPipCalculator", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/SWZTraderIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/SWZTraderIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/SWZTraderAbout.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/SWZTraderDesktop.png");

         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);

         setParameter("companyWebsite", "http://www.broker-one.example");

         setParameter("isShowPAMMSetting", true);

         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware

         setParameter("isShowOneClickSettle", true); //for client

         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application

         setParameter("defaultLayout", "/defaultLayout_SWZTrader");

         setParameter("defaultPreferences", "/defaultPreferences_SWZTrader");
      }
      else if (appletMain.isCityTrader())
      {
         // This branch sets no backgroundImage, so that key stays absent. It also turns off the
         // branch label and turns on the product name, close confirmation and min-trade setting.
         setParameter("isBranchLabelDisplay", false);

         setParameter("isShowPipCalculator", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/citytraderIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/citytraderIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/citytraderAbout.jpg");

         setParameter("defaultLayout", "/defaultLayout_citytrader");

         setParameter("defaultPreferences", "/defaultPreferences_citytrader");

         setParameter("isProductNameDisplay", true);

         setParameter("isConfirmOnClose", true);
         setParameter("showMinTradeSetting", true);
      }
      else if (appletMain.isCCCHKMarketsTrader())
      {
         // Changes the same keys as the first branch except the layout and preference paths, which
         // keep their shared defaults.
         setParameter("isShowPipCalculator", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/CCCHKMarketstraderIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/CCCHKMarketstraderIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/CCCHKMarketstraderAbout.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/CCCHKMarketstraderDesktop.png");

         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);

         setParameter("companyWebsite", "http://www.broker-two.example");

         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application
      }
      else if (appletMain.isCityTrader2())
      {
         setParameter("isShowPipCalculator", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/citytraderIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/citytraderIcon.png");

         // A second predicate inside this branch picks only the about image, background image and
         // website. The keys set before and after it apply in both cases.
         if (appletMain.isCCCBullionMarketsTrader())
         {
            setParameter("aboutImage", "com/zalrilio/feapp/images/CCCBullion_MT_About.jpg");
            setParameter("backgroundImage", "com/zalrilio/feapp/images/CCCBullion_MT_Desktop.jpg");
            setParameter("companyWebsite", "http://www.broker-three.example");
         }
         else
         {
            setParameter("aboutImage", "com/zalrilio/feapp/images/citytraderAbout.jpg");
            setParameter("backgroundImage", "com/zalrilio/feapp/images/citytraderDesktop.png");
            setParameter("companyWebsite", "http://www.broker-one.example");
         }

         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);

         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application
      }
      else if (appletMain.isROFEXTrader())
      {
         // Besides the usual chart and PAMM switches, this branch hides the toolbar, turns off the
         // server time popup and limits the workspace count to 1.
         setParameter("isShowPipCalculator", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/ROFEXTraderIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/ROFEXTraderIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/ROFEXTraderAbout.jpg");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/ROFEXTraderDesktop.png");

         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);

         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application

         setParameter("isShowToolbar", false);
         setParameter("isServerTimePopup", false);
         setParameter("nWorkspaceNumber", 1);
      }
      else if (appletMain.isSwissETrade())
      {
         // Does not set showMinTradeSetting, defaultLayout or defaultPreferences, so those keep
         // their shared defaults.
         setParameter("isShowPipCalculator", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/swisseTradeIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/swisseTradeIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/swisseTradeAbout.png");

         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);

         setParameter("companyWebsite", "http://www.broker-four.example");

         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client

      }
      else if (appletMain.isTXSpeed())
      {
         // The two Window3.gif values below are bare file names rather than resource paths like
         // the other image keys, so readers of these keys must accept both forms.
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/iTradingStationIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/iTradingStationIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/iTradingStationAbout.jpg");

         setParameter("windowIcon", "Window3.gif");
         setParameter("newsDialogIconWithBack", "Window3.gif");

         setParameter("isCFDInterestWording", true);
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);

         setParameter("showIfDoneDetailLimitReply", true);

         setParameter("hideMarketOrderProcessing", true);
         setParameter("isProductFactMarginShow", false);
         setParameter("isMarketTicketContractSizeShow", false);
         setParameter("isAccountSummaryProductColFirst", true);
         setParameter("isRequotePanelShowRejectAndDone", false);
         setParameter("isCombinedLimitOrderFrame", false);
         setParameter("isSimpleAdvancedQuote", false);

         setParameter("companyWebsite", "http://www.broker-five.example");

         // A PIN length of 4 replaces the default of 20. getInt returns it directly because it is
         // stored as an Integer.
         setParameter("servicePinLength", 4);
         setParameter("hideWorldClocksButton", true);
         setParameter("hideChartMenuMode", true);
         setParameter("showChartTAApplyButton", false);
         setParameter("isChartExtendedTrendLine", false);


         // This key has no shared default; branches that never set it have no entry, so getBoolean
         // returns false for them.
         setParameter("newChartFeature_v1", true);


         setParameter("isEnableInternalTransfer", true);
         setParameter("isMultiAccountsTrade", true);

         setParameter("defaultPreferences", "/defaultPreferences_TXSpeed"); //  default chart setting vs data download setting

         setParameter("defaultLayout", "/defaultLayout_TXSpeed");

         setParameter("isProductListInterestNAShow", true); // hide interest

         setParameter("showCSLoginAsOverrideByClientOrCSMsg", true);
         
         setParameter("isMultiAccountsTrade", true);

         setParameter("companyNameInMenuBar", true);
         
         setParameter("showProjectedMargin", true); 

      }
      else if (appletMain.isHorizon() || appletMain.isTradeSquare() || appletMain.isTKPB())
      {
         // One setup shared by three predicates. The nested if further down then chooses icons
         // and, for one of them, a different website, layout and preferences.
         setParameter("isCFDInterestWording", true);
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);

         setParameter("showIfDoneDetailLimitReply", true);

         setParameter("hideMarketOrderProcessing", true);
         setParameter("isProductFactMarginShow", false);
         setParameter("isMarketTicketContractSizeShow", false);
         setParameter("isAccountSummaryProductColFirst", true);

         setParameter("isRequotePanelShowRejectAndDone", false);

         setParameter("isCombinedLimitOrderFrame", false);

         setParameter("isSimpleAdvancedQuote", false);
         setParameter("showOpenCommission", true);

         setParameter("companyWebsite", "http://www.broker-seven.example");

         setParameter("servicePinLength", 4);

         setParameter("hideWorldClocksButton", true);

         setParameter("hideChartMenuMode", true);
         setParameter("showChartTAApplyButton", false); // Appearing on the right hand side of the Chart menu

         setParameter("isChartExtendedTrendLine", false);


         setParameter("newChartFeature_v1", true);

         setParameter("isEnableInternalTransfer", true);
         setParameter("isMultiAccountsTrade", true);

         setParameter("defaultPreferences", "/defaultPreferences_horizon"); //  default chart setting vs data download setting

         setParameter("defaultLayout", "/defaultLayout_horizon");

         // The sub-predicates are checked in this order. An AppletMain matching both the first and
         // the second gets only the first block, and any other case falls into the final else.
         if (appletMain.isHorizonCFD())
         {
            setParameter("mainFrameIcon", "com/zalrilio/feapp/images/HorizonCFDIcon.png");
            setParameter("newsDialogIcon", "com/zalrilio/feapp/images/HorizonCFDDialogIcon.png");
            setParameter("newsDialogIconWithBack", "com/zalrilio/feapp/images/HorizonCFDDialogIconWithBackground.png");
            setParameter("aboutImage", "com/zalrilio/feapp/images/HorizonCFDAbout.jpg");
            setParameter("backgroundImage", "com/zalrilio/feapp/images/HorizonCFDDesktop.png");

         }
         else if (appletMain.isTradeSquare())
         {
            // Replaces the website, preferences and layout stored a few lines earlier in this same
            // branch, because the later put wins.
            setParameter("companyWebsite", "http://www.broker-eight.example");

            setParameter("mainFrameIcon", "com/zalrilio/feapp/images/TradeSquareIcon.png");
            setParameter("newsDialogIcon", "com/zalrilio/feapp/images/TradeSquareDialogIcon.png");
            setParameter("newsDialogIconWithBack", "com/zalrilio/feapp/images/TradeSquareDialogIconWithBackground.png");
            setParameter("aboutImage", "com/zalrilio/feapp/images/TradeSquareAbout.jpg");
            setParameter("backgroundImage", "com/zalrilio/feapp/images/TradeSquareDesktop.png");

            setParameter("defaultPreferences", "/defaultPreferences_tradeSquare"); //  default chart setting vs data download setting

            setParameter("defaultLayout", "/defaultLayout_tradeSquare");

         }
         else
         {
            setParameter("mainFrameIcon", "com/zalrilio/feapp/images/HorizonIcon.png");
            setParameter("newsDialogIcon", "com/zalrilio/feapp/images/HorizonDialogIcon.png");
            setParameter("newsDialogIconWithBack", "com/zalrilio/feapp/images/HorizonDialogIconWithBackground.png");
            setParameter("aboutImage", "com/zalrilio/feapp/images/HorizonAbout.jpg");
            setParameter("backgroundImage", "com/zalrilio/feapp/images/HorizonDesktop.png");

         }

         // These keys are set after the nested choice, so they apply to all three predicates of
         // the outer condition.
         setParameter("isProductListInterestNAShow", true); // hide interest

         setParameter("showCSLoginAsOverrideByClientOrCSMsg", true);

         setParameter("isMultiAccountsTrade", true);

         setParameter("companyNameInMenuBar", true);
         
         setParameter("showProjectedMargin", true); 
         

      }
      else if (appletMain.isCCC())
      {
         // Keeps the shared isShowPipCalculator and chart menu defaults and changes only icons,
         // resource paths and the two menu-bar related flags.
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/ccclIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/ccclIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/ccclAbout.jpg");

         setParameter("defaultLayout", "/defaultLayout_CCCLPro");

         setParameter("defaultPreferences", "/defaultPreferences_CCCLPro");
         
         setParameter("showProjectedMargin", true); 
         setParameter("companyNameInMenuBar", true);
         setParameter("showProjectedMargin", true); 

      }
      else if (appletMain.isInterBankFX())
      {
         // Changes only two keys. Everything else, including the absent icon keys, stays as the
         // shared defaults left it.
         setParameter("isBranchInfoDisplay", false);
         setParameter("aboutImage", "com/zalrilio/feapp/images/interbankAbout.jpg");

      }
      else if (appletMain.isRMBGold())
      {
         // Turns on the simple advanced quote, the default-layout button and the login disclaimer,
         // and hides the login IP. It keeps the shared preferences path.
         setParameter("isSimpleAdvancedQuote", true);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/rmbgoldIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/rmbgoldIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/rmbgoldAbout.jpg");
         setParameter("defaultLayout", "/defaultLayout_rmbgold");
         setParameter("isShowDefaultLayoutButton", true);
         setParameter("isProductNameDisplay", true);
         setParameter("isLoginShowIP", false);
         setParameter("isLoginPanelShowDisclaimer", true);
      }
      else if (appletMain.isCCIBiTradingFX())
      {
         setParameter("isProductFactDateAddedFirst", false);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/CCIB_iTradingfxIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/CCIB_iTradingfxIcon16.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/CCIB_iTradingfxAbout.jpg");

         setParameter("defaultPreferences", "/defaultPreferences_CCIB"); //  default chart setting vs data download setting
         setParameter("defaultLayout", "/defaultLayout_CCIB");
      }
      else if (appletMain.isOpera())
      {
         // Storing true for isShowToolbar here gives the same value as the shared default.
         setParameter("isChartPopupMenu", true);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/operaIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/operaIcon16.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/OperaAbout.jpg");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/OperaDesktop.png");
         setParameter("isHideChart4HrMonthly", false);
         setParameter("companyWebsite", "http://www.broker-six.example");
         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
         setParameter("isShowToolbar", true);
      }
      else if (appletMain.isOperaBullion())
      {
         // Besides its own images, this branch puts the rise colours on the drop keys and the drop
         // colours on the rise keys, and swaps the candle high and low colours.
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/operaBullionIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/operaBullionIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/OperaBullionAbout.jpg");
         setParameter("isQuoteTWVersionUPDown", true);
         setParameter("isDetailedCommission", true);

         setParameter("priceRaiseQuoteColor", Color.RED);
         setParameter("priceRaiseAQColor", new Color(234, 142, 145));
         setParameter("priceRaiseChartColor", Color.RED);

         setParameter("priceDropQuoteColor", new Color(0, 128, 0));
         setParameter("priceDropAQColor", new Color(113, 215, 83));
         setParameter("priceDropChartColor", Color.GREEN);

         setParameter("priceCandleHighChartColor", Color.RED);
         setParameter("priceCandleLowChartColor", Color.GREEN.darker());

         setParameter("defaultLayout", "/defaultLayout_operabullion");
         setParameter("defaultPreferences", "/defaultPreferences_operabullion");
         // Turns on hiding of account summary data on holidays and hides the product fact panel
         // for this branch.
         setParameter("isHolidayHideAccountSummary", true);
         setParameter("isProductFactPanelShow", false);
      }
      else if (appletMain.isItradingFX())
      {
         // Sets only images and a layout path; preferences keep the shared default path.
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/iTradingfxIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/iTradingfxIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/iTradingfxAbout.jpg");
         setParameter("defaultLayout", "/defaultLayout_iTradingfx");
      }
      else if (appletMain.isProItrading())
      {
         // Shortens the service PIN to 5 and hides the execute type. Two later branches make the
         // same pair of changes.
         setParameter("isChartPopupMenu", true);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/proitradingIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/proitradingIcon16.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/proitradingAbout.jpg");
         setParameter("defaultPreferences", "/defaultPreferences_proitrading"); //  default chart setting vs data download setting
         setParameter("defaultLayout", "/defaultLayout_proitrading");
         setParameter("servicePinLength", 5);
         setParameter("showExecuteType", false);
      }
      else if (appletMain.isQuantTrading())
      {
         setParameter("isChartPopupMenu", true);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/QuantTradingIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/QuantTradingIcon16.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/QuantTradingAbout.jpg");
         setParameter("defaultPreferences", "/defaultPreferences_QuantTrading");  // default chart setting vs data download setting
         setParameter("defaultLayout", "/defaultLayout_QuantTrading");
         setParameter("servicePinLength", 5);
         setParameter("showExecuteType", false);
      }
      else if (appletMain.isMasterPiece())
      {
         // Separates the limit order frame and turns on one-click settle, keeping the other
         // defaults.
         setParameter("isCombinedLimitOrderFrame", false);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/masterpieceIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/masterpieceIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/masterpieceAbout.jpg");
         setParameter("defaultLayout", "/defaultLayout_masterPiece");
         setParameter("isShowOneClickSettle", true);
      }
      else if (appletMain.isITradingStation())
      {
         // Hides the toolbar, turns off the server time popup and uses one workspace, like an
         // earlier branch, plus a bare windowIcon file name.
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/iTradingStationIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/iTradingStationIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/iTradingStationAbout.jpg");
         setParameter("isShowToolbar", false);
         setParameter("isServerTimePopup", false);
         setParameter("windowIcon", "Window3.gif");
         setParameter("nWorkspaceNumber", 1);
         setParameter("companyWebsite", "http://www.broker-five.example");
      }
      else if (appletMain.isiGoldTrader())
      {
         // Preferences and layout are shared by both cases of the nested check. Only the three
         // image keys depend on it.
         setParameter("isProductFactDateAddedFirst", false);

         setParameter("defaultPreferences", "/defaultPreferences_iGoldTrader");
         setParameter("defaultLayout", "/defaultLayout_iGoldTrader");
         if (appletMain.isiGoldTraderAsia())
         {
            setParameter("mainFrameIcon", "com/zalrilio/feapp/images/iGoldTraderAsiaIcon.png");
            setParameter("newsDialogIcon", "com/zalrilio/feapp/images/iGoldTraderAsiaIcon.png");
            setParameter("aboutImage", "com/zalrilio/feapp/images/iGoldTraderAsiaAbout.jpg");
         }
         else
         {
            setParameter("mainFrameIcon", "com/zalrilio/feapp/images/iGoldTraderIcon.png");
            setParameter("newsDialogIcon", "com/zalrilio/feapp/images/iGoldTraderIcon.png");
            setParameter("aboutImage", "com/zalrilio/feapp/images/iGoldTraderAbout.jpg");
         }
      }
      else if (appletMain.isTaicom())
      {
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/taicomIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/taicomIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/taicomAbout.jpg");
         setParameter("copyrightMessage", "Copyright 2009 Example Brokerage Company");
         setParameter("isProductFactInterestTypeShow", false); // not to show Swap buy/ sell (Pts) label in Product Fact panel (within withdrawal panel)
         setParameter("defaultPreferences", "/defaultPreferences_taicom");
         setParameter("defaultLayout", "/defaultLayout_taicom");
      }
      else if (appletMain.isCAF())
      {
         // The same chart, PAMM, requote and one-click settle switches as the first branch,
         // without the pip calculator or min-trade setting.
         setParameter("isChartPopupMenu", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/CAFIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/CAFIcon16.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/CAFAbout.jpg");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/CAFDesktop.png");
         setParameter("isHideChart4HrMonthly", false);
         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
      }
      else if (appletMain.isCocus())
      {
         // 1.2 picks the double overload, so in this branch advanceQuoteMultipleFactor is a Double
         // and getInt on it falls back to its default.
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);
         setParameter("isChartPopupMenu", true);

         setParameter("isBatchSettleMarketOrder", true);
         setParameter("advanceQuoteMultipleFactor", 1.2);

         setParameter("defaultPreferences", "/defaultPreferences_cocus");
         setParameter("defaultLayout", "/defaultLayout_cocus");
         setParameter("aboutImage", "com/zalrilio/feapp/images/CocusAbout.jpg");
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/CocusIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/CocusIcon16.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/CocusAbout.jpg");

         setParameter("nPriceIndicatorFontSize", 18);
         setParameter("showClientNameInOrderTicketAgentMode", true);
      }
      else if (appletMain.isInternationaliTrader())
      {
         // The same switch set as the previous branch, plus its own window icon file name.
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);
         setParameter("isChartPopupMenu", true);

         setParameter("isBatchSettleMarketOrder", true);
         setParameter("advanceQuoteMultipleFactor", 1.2);

         setParameter("defaultPreferences", "/defaultPreferences_InternationaliTrader");
         setParameter("defaultLayout", "/defaultLayout_InternationaliTrader");
         setParameter("aboutImage", "com/zalrilio/feapp/images/InternationaliTraderAbout.jpg");
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/InternationaliTraderIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/InternationaliTraderIcon.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/InternationaliTraderAbout.jpg");
         setParameter("windowIcon", "Window2.gif");

         setParameter("nPriceIndicatorFontSize", 18);
         setParameter("showClientNameInOrderTicketAgentMode", true);
      }
      else if (appletMain.isJPM())
      {
         // Adds order sound alerts, the new chart icon and the "OldStyle" toolbar icon set to the
         // same switch set as the two previous branches.
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);
         setParameter("isChartPopupMenu", true);

         setParameter("isBatchSettleMarketOrder", true);
         setParameter("advanceQuoteMultipleFactor", 1.2);

         setParameter("defaultPreferences", "/defaultPreferences_jpm");
         setParameter("defaultLayout", "/defaultLayout_jpm");
         setParameter("aboutImage", "com/zalrilio/feapp/images/JPMTradingAbout.jpg");
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/JPMTradingIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/JPMTradingIcon.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/JPMTradingAbout.png");
         setParameter("windowIcon", "Window2.gif");

         setParameter("nPriceIndicatorFontSize", 18);
         setParameter("showClientNameInOrderTicketAgentMode", true);

         setParameter("isPlaySoundOnPendingOrderAccepted", true);
         setParameter("isPlaySoundOnLimitOrderAccepted", true);
         setParameter("toolbarIconSet", "OldStyle");
         setParameter("isNewChartIcon", true);
      }
      else if (appletMain.isMayfair())
      {
         // Turns on batch settle without changing advanceQuoteMultipleFactor, so that key stays
         // the Integer 1 here.
         setParameter("isChartPopupMenu", true);

         setParameter("isBatchSettleMarketOrder", true);

         setParameter("defaultPreferences", "/defaultPreferences_mayfair");
         setParameter("defaultLayout", "/defaultLayout_mayfair");
         setParameter("aboutImage", "com/zalrilio/feapp/images/MayfairAbout.jpg");
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/MayfairIcon40.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/MayfairIcon16.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/MayfairBackground.jpg");
      }
      else if (appletMain.isKingsway())
      {
         setParameter("isProductFactDateAddedFirst", false);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/KingswayIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/KingswayIcon16.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/KingswayAbout.jpg");

         setParameter("defaultPreferences", "/defaultPreferences_kingsway"); //  default chart setting vs data download setting
         setParameter("defaultLayout", "/defaultLayout_kingsway");
         // Raises the advance quote small font from 10 to 14 and turns on the client combo box for
         // limit order open.
         setParameter("advanceQuoteSmallFont", 14);
         setParameter("isLimitOpenClientComboBox", true);
      }
      else if (appletMain.isV8())
      {
         setParameter("isProductFactDateAddedFirst", false);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/v8Icon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/v8Icon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/v8About.jpg");

         // Has no shared default. Branches that do not set it have no entry, so getBoolean returns
         // false for them.
         setParameter("isAgentNoClientLogin", true);

         setParameter("defaultPreferences", "/defaultPreferences_v8"); //  default chart setting vs data download setting
         setParameter("defaultLayout", "/defaultLayout_v8");
      }
      else if (appletMain.isTheV9WhiteLabel() || appletMain.isV9())
      {
         // The outer condition accepts either predicate, and the inner check repeats them to pick
         // images and paths. The keys after the inner check apply to both.
         if (appletMain.isTheV9WhiteLabel())
         {
            setParameter("mainFrameIcon", "com/zalrilio/feapp/images/TheV9WhiteLabelIcon.png");
            setParameter("newsDialogIcon", "com/zalrilio/feapp/images/TheV9WhiteLabelIcon.png");
            setParameter("aboutImage", "com/zalrilio/feapp/images/TheV9WhiteLabelAbout.jpg");

            setParameter("defaultPreferences", "/defaultPreferences_v9WhiteLabel"); //  default chart setting vs data download setting
            setParameter("defaultLayout", "/defaultLayout_v9WhiteLabel");
         }
         else if (appletMain.isV9())
         {
            setParameter("mainFrameIcon", "com/zalrilio/feapp/images/v9Icon.png");
            setParameter("newsDialogIcon", "com/zalrilio/feapp/images/v9Icon.png");
            setParameter("aboutImage", "com/zalrilio/feapp/images/v9About.png");

            setParameter("defaultPreferences", "/defaultPreferences_v9"); //  default chart setting vs data download setting
            setParameter("defaultLayout", "/defaultLayout_v9");
         }

         // These are shared by both inner cases and include raising all three font sizes from 12
         // to 13.
         setParameter("isProductFactDateAddedFirst", false);
         setParameter("isAgentNoClientLogin", true);
         setParameter("fontSize", 13);
         setParameter("fontSizeOfNewsHeadline", 13);
         setParameter("fontSizeOfStatement", 13);
         setParameter("isTextOnlyToolbar", true);
         setParameter("isShowAccSummExtras", true);
         setParameter("accountSummaryDateRangeEnhancement", true);
         setParameter("isShowColorInOrderConfirm", true);
         setParameter("isUsePanelQuoteAdvancedV2", true);
         setParameter("accountSummaryLimitOrderDisplay", true);
         setParameter("isShowLotsAndTotalsForMultiClientLogin", true);
         setParameter("isAllowAnnouncementNoShow", false);
         setParameter("isLimitOrderViewAllColumn", true);
         setParameter("hideMarketOrderProcessing", true);
         setParameter("inactiveOrderPanelClose", true);
         setParameter("isDefaultLimitInAdvancedQuote", false);

      }
      else if (appletMain.isLEOSET())
      {
         // Uses almost the same key set as the three-predicate branch above, but leaves
         // isCFDInterestWording, showOpenCommission and companyWebsite at their shared defaults.
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);

         setParameter("showIfDoneDetailLimitReply", true);

         setParameter("hideMarketOrderProcessing", true);
         setParameter("isProductFactMarginShow", false);
         setParameter("isMarketTicketContractSizeShow", false);
         setParameter("isAccountSummaryProductColFirst", true);
         setParameter("isRequotePanelShowRejectAndDone", false);

         setParameter("isCombinedLimitOrderFrame", false);

         setParameter("isSimpleAdvancedQuote", false);

         setParameter("servicePinLength", 4);

         setParameter("hideWorldClocksButton", true);

         setParameter("hideChartMenuMode", true);
         setParameter("showChartTAApplyButton", false); // Appearing on the right hand side of the Chart menu

         setParameter("isChartExtendedTrendLine", false);


         setParameter("newChartFeature_v1", true);

         setParameter("isEnableInternalTransfer", true);
         setParameter("isMultiAccountsTrade", true);

         setParameter("defaultPreferences", "/defaultPreferences_LEOSET"); //  default chart setting vs data download setting

         setParameter("defaultLayout", "/defaultLayout_LEOSET");

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/LEOSETIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/LEOSETIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/LEOSETAbout.png");

         setParameter("isProductListInterestNAShow", true); // hide interest

         setParameter("showCSLoginAsOverrideByClientOrCSMsg", true);

         setParameter("isMultiAccountsTrade", true);

         setParameter("companyNameInMenuBar", true);
         
         setParameter("showProjectedMargin", true); 

      }
      else if (appletMain.isDv())
      {
         // Hides the reset password menu item and sets isAgentNoClientLogin. Layout and preference
         // paths stay at the shared defaults.
         setParameter("showResetPassword", false);
         setParameter("isProductFactDateAddedFirst", false);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/dv_icon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/dv_icon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/dv_logo.png");
         setParameter("isAgentNoClientLogin", true);
      }
      else if (appletMain.isWinnerCap())
      {
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);
         setParameter("isChartPopupMenu", true);

         setParameter("isBatchSettleMarketOrder", true);
         setParameter("advanceQuoteMultipleFactor", 1.2);

         setParameter("defaultPreferences", "/defaultPreferences_winnerCap");
         setParameter("defaultLayout", "/defaultLayout_winnerCap");
         setParameter("aboutImage", "com/zalrilio/feapp/images/winnerCapAbout.jpg");
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/winnerCapIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/winnerCapIcon.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/winnerCapAbout.jpg");
         setParameter("windowIcon", "Window2.gif");

         setParameter("nPriceIndicatorFontSize", 18);
         setParameter("showClientNameInOrderTicketAgentMode", true);
      }
      else if (appletMain.isiStateTrader())
      {
         // These two keys are set only in this branch, so every other configuration reads them as
         // absent.
         setParameter("isNewLineFormatInSingleOrderMode", true);
         setParameter("isUpperInfoBar", true);

         setParameter("isShowToolbar", false);
         setParameter("nWorkspaceNumber", 1);
          
         setParameter("advanceQuoteMultipleFactor", 1.2);

         setParameter("isShowWithdrawalMarginMenu", true);
          
         setParameter("TaChartRetracementEx", true);

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/iStateTraderIcon.png");
          
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/iStateTraderIcon2.png");
          
         setParameter("windowIcon", "WindowIState.png");
          
         setParameter("aboutImage", "com/zalrilio/feapp/images/iStateTraderAbout.png");

         setParameter("defaultLayout", "/defaultLayout_iStateTrader");
          
         setParameter("defaultPreferences", "/defaultPreferences_iStateTrader");
          
         setParameter("version", "");
          
         setParameter("copyright", "Copyright 2011");


         setParameter("isShowLimitOrderInChart", true);
         setParameter("isDefaultShowLimitOrderInChart", true);
         setParameter("isNewChartIcon", true);
          
      }
      else if (appletMain.isAppleTimes())
      {
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/AppleTimesMarketIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/AppleTimesMarketIcon.png");

         // Sets a bare file name, unlike the path-style values used for the other image keys.
         setParameter("windowIcon", "AppleTimesMarketIcon16.png");

         setParameter("aboutImage", "com/zalrilio/feapp/images/AppleTimesMarketAbout.png");

         setParameter("defaultLayout", "/defaultLayout_AppleTimesMarket");

         setParameter("defaultPreferences", "/defaultPreferences_AppleTimesMarket");
         
         setParameter("showProjectedMargin", true); 
         setParameter("companyNameInMenuBar", true);
         setParameter("showProjectedMargin", true); 

      }
      else if (appletMain.isPTUA())
      {
         setParameter("isChartPopupMenu", true);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/PTUATradingIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/PTUATradingIcon16.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/PTUATradingAbout.jpg");
         setParameter("defaultPreferences", "/defaultPreferences_ptua"); // default chart setting vs data download setting
         setParameter("defaultLayout", "/defaultLayout_ptua");
         setParameter("servicePinLength", 5);
         setParameter("showExecuteType", false);
      }
      else if (appletMain.isAYERSiTrader())
      {
         // Turns on toolbar icon text, the "AAStyle" icon set, default bank info withdrawal and
         // ignoring the user's configured language, on top of the first branch's switch set.
         setParameter("isShowToolbar", true);
         setParameter("isShowToolbarIconText", true);
         setParameter("defaultLayout", "/defaultLayout_AYERSiTrader");
         setParameter("defaultPreferences", "/defaultPreferences_AYERSiTrader");
         setParameter("isShowPipCalculator", true);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/AYERSiTraderIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/AYERSiTraderIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/AYERSiTraderAbout.jpg");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/AYERSiTraderDesktop.png");
         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);
         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application
         setParameter("servicePinLength", 4);
         setParameter("toolbarIconSet", "AAStyle");
         setParameter("isEnableDefaultBankInfoWithdrawal", true);
         setParameter("ignoreUserConfigLang", true);
      }
      else if (appletMain.isASA())
      {
         // Hides the toolbar, turns off the server time popup and uses a single workspace, with a
         // bare windowIcon file name.
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/ASAIcon40.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/ASAIcon40.png");
         setParameter("defaultLayout", "/defaultLayout_ASA");
         setParameter("defaultPreferences", "/defaultPreferences_ASA"); //  default chart setting vs data download setting
         setParameter("aboutImage", "com/zalrilio/feapp/images/ASAAbout.png");
         setParameter("isShowToolbar", false);
         setParameter("isServerTimePopup", false);
         setParameter("windowIcon", "ASAIcon16.png");
         setParameter("nWorkspaceNumber", 1);
      }
      else if (appletMain.isEternaWealth())
      {
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/EternaWealthIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/EternaWealthIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/EternaWealthAbout.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/EternaWealthDesktop.png");
         setParameter("isShowPipCalculator", true);
         setParameter("isChartPopupMenu", true);
         setParameter("isHideChart4HrMonthly", false);
         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
         setParameter("showMinTradeSetting", true); // default is false; need to set to true if to support in client application
         setParameter("copyrightMessage", "Copyright 2004 - 2013 Example Finance Group");
         setParameter("defaultLayout", "/defaultLayout_EternaWealth");
         setParameter("defaultPreferences", "/defaultPreferences_EternaWealth");
      }
      else if (appletMain.isMSFGTrader())
      {
         setParameter("isChartPopupMenu", true);
         // The double literal again makes advanceQuoteMultipleFactor a Double for this branch.
         setParameter("advanceQuoteMultipleFactor", 1.2);
         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/MSFGIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/MSFGIcon.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/MSFGAbout.png");
         setParameter("isHideChart4HrMonthly", false);
         setParameter("isShowPAMMSetting", true);
         setParameter("isRequotePanelShowRejectAndDone", true); //for middleware
         setParameter("isShowOneClickSettle", true); //for client
         setParameter("defaultLayout", "/defaultLayout_MSFG");
         setParameter("defaultPreferences", "/defaultPreferences_MSFG");
      }
      else if (appletMain.isEFX())
      {
         // Matches the three-predicate branch above in its switches, except that it leaves
         // showOpenCommission and companyWebsite at their shared defaults.
         setParameter("isCFDInterestWording", true);
         setParameter("isHorizonDefaultOpenLogSizeParameter", true);

         setParameter("showIfDoneDetailLimitReply", true);

         setParameter("hideMarketOrderProcessing", true);
         setParameter("isProductFactMarginShow", false);
         setParameter("isMarketTicketContractSizeShow", false);
         setParameter("isAccountSummaryProductColFirst", true);

         setParameter("isRequotePanelShowRejectAndDone", false);

         setParameter("isCombinedLimitOrderFrame", false);

         setParameter("isSimpleAdvancedQuote", false);

         setParameter("servicePinLength", 4);

         setParameter("hideWorldClocksButton", true);

         setParameter("hideChartMenuMode", true);
         setParameter("showChartTAApplyButton", false); // Appearing on the right hand side of the Chart menu

         setParameter("isChartExtendedTrendLine", false);

         setParameter("newChartFeature_v1", true);

         setParameter("isEnableInternalTransfer", true);
         setParameter("isMultiAccountsTrade", true);

         setParameter("defaultPreferences", "/defaultPreferences_EFX"); //  default chart setting vs data download setting

         setParameter("defaultLayout", "/defaultLayout_EFX");

         setParameter("mainFrameIcon", "com/zalrilio/feapp/images/EFXIcon.png");
         setParameter("newsDialogIcon", "com/zalrilio/feapp/images/EFXDialogIcon.png");
         setParameter("newsDialogIconWithBack", "com/zalrilio/feapp/images/EFXDialogIconWithBackground.png");
         setParameter("aboutImage", "com/zalrilio/feapp/images/EFXAbout.png");
         setParameter("backgroundImage", "com/zalrilio/feapp/images/EFXDesktop.png");

         setParameter("isProductListInterestNAShow", true); // hide interest

         setParameter("showCSLoginAsOverrideByClientOrCSMsg", true);

         setParameter("isMultiAccountsTrade", true);

         setParameter("companyNameInMenuBar", true);
         
         setParameter("showProjectedMargin", true); 

      }
   }

   /**
    * The live removal runs only if the key exists. The snapshot removal depends only on the flag,
    * so with saving off a removed key comes back on the next resetFunctionConfig.
    */
   public void removeParameter(String key)
   {
      if (parameters.containsKey(key))
      {
         parameters.remove(key);
      }
      if (saveToDefaultConfig) defaultParameters.remove(key);
   }

   /**
    * A null value is stored as a real entry, but every getter treats a null entry as missing and
    * returns its default, and toString and printConfig skip it.
    */
   public void setParameter(String key, String value)
   {
      parameters.put(key, value);
      if (saveToDefaultConfig) defaultParameters.put(key, value);
   }

   /**
    * Wraps the value in a Long for each map, so getLong returns it without parsing.
    */
   public void setParameter(String key, long value)
   {
      parameters.put(key, new Long(value));
      if (saveToDefaultConfig) defaultParameters.put(key, new Long(value));
   }

   /**
    * Stored as a Double. getInt and getLong on it parse its text, which fails for a fractional
    * value such as "1.2" and gives the default.
    */
   public void setParameter(String key, double value)
   {
      parameters.put(key, new Double(value));
      if (saveToDefaultConfig) defaultParameters.put(key, new Double(value));
   }

   /**
    * Java chooses this overload for int literals, such as 4 or 30. Call with a long or double
    * literal to get the other wrapper types.
    */
   public void setParameter(String key, int value)
   {
      parameters.put(key, new Integer(value));
      if (saveToDefaultConfig) defaultParameters.put(key, new Integer(value));
   }

   /**
    * Stored as a Boolean, which only getBoolean reads directly; getInt on it fails to parse "true"
    * and returns the default.
    */
   public void setParameter(String key, boolean value)
   {
      parameters.put(key, new Boolean(value));
      if (saveToDefaultConfig) defaultParameters.put(key, new Boolean(value));
   }

   /**
    * Only getBigDecimal returns this value unconverted. getDouble parses its toString text
    * instead.
    */
   public void setParameter(String key, BigDecimal value)
   {
      parameters.put(key, value);
      if (saveToDefaultConfig) defaultParameters.put(key, value);
   }

   /**
    * getColor is the only typed getter that returns this value; the numeric getters fail to parse
    * its text and fall back to their defaults.
    */
   public void setParameter(String key, java.awt.Color value)
   {
      parameters.put(key, value);
      if (saveToDefaultConfig) defaultParameters.put(key, value);
   }

   /**
    * Drops every live entry and copies in the snapshot, so keys added or changed while saving was
    * off disappear or revert. The snapshot itself is not changed.
    */
   public void resetFunctionConfig()
   {
      parameters.clear();
      parameters.putAll(defaultParameters);
   }

   /**
    * Turning this off before loading user or server overrides keeps them out of the snapshot, so
    * resetFunctionConfig returns to the constructor's values.
    */
   public void setSaveToDefaultConfig(boolean saveToDefaultConfig)
   {
      this.saveToDefaultConfig = saveToDefaultConfig;
   }

   /**
    * Missing keys and values that cannot be converted both read as false.
    */
   public boolean getBoolean(String key)
   {
      return getBoolean(key, false);
   }

   /**
    * Conversion order: a Boolean is returned as is; any Number counts as true only when greater
    * than zero; anything else must parse as an int greater than zero. For example, 4 gives true, 0
    * and -1 give false, the string "1" gives true, and the string "true" fails to parse and gives
    * defaultValue.
    */
   public boolean getBoolean(String key, boolean defaultValue)
   {
      Object object;

      // A missing key and a key mapped to null both skip conversion and return defaultValue
      // without logging.
      if ((object = parameters.get(key)) != null)
      {
         if (object instanceof Boolean)
         {
            return ((Boolean) object).booleanValue();
         }
         else if (object instanceof Number)
         {
            // Compares as a double, so a Double 0.5 counts as true even though it would truncate
            // to 0 as an int.
            if (((Number) object).doubleValue() > 0.0) return true; else return false;
         }
         else
         {
            try
            {
               // A Color or non-numeric String lands here and throws. The catch logs it and
               // execution falls through to the default.
               if (Integer.parseInt(object.toString()) > 0) return true; else return false;
            }
            catch (Throwable t)
            {
               logger.log(Level.WARNING, "getBoolean - fail to get value for key:" + key + "; use defaultValue:" + defaultValue, t);
            }
         }
      }

      return defaultValue;
   }

   /**
    * With this overload, -1 means the key was absent or could not be parsed. Callers must not use
    * it where -1 is a real stored value.
    */
   public int getInt(String key)
   {
      return getInt(key, -1);
   }

   /**
    * Only an Integer is returned directly. Every other stored type goes through Integer.parseInt
    * on its text, so Long 5 gives 5, while Double 1.2, Boolean or Color fail and return
    * defaultValue.
    */
   public int getInt(String key, int defaultValue)
   {
      Object object;

      if ((object = parameters.get(key)) != null)
      {
         if (object instanceof Integer)
         {
            return ((Integer) object).intValue();
         }
         else
         {
            try
            {
               // Integer.parseInt accepts only a plain whole number that fits in an int, so a Long
               // outside the int range also fails here and gives the default.
               return Integer.parseInt(object.toString());
            }
            catch (Throwable t)
            {
               logger.log(Level.WARNING, "getInt - fail to get value for key:" + key + "; use defaultValue:" + defaultValue, t);
            }
         }
      }

      return defaultValue;
   }

   /**
    * The int -1 widens to -1.0 as the default, so -1.0 marks absent or unparsable values.
    */
   public double getDouble(String key)
   {
      return getDouble(key, -1);
   }

   /**
    * Only a Double is returned directly. An Integer such as advanceQuoteMultipleFactor 1 is
    * converted through its text: "1" parses to 1.0.
    */
   public double getDouble(String key, double defaultValue)
   {
      Object object;

      if ((object = parameters.get(key)) != null)
      {
         if (object instanceof Double)
         {
            return ((Double) object).doubleValue();
         }
         else
         {
            try
            {
               // Double.parseDouble accepts any numeric text, including BigDecimal and Long text,
               // but not Boolean or Color text.
               return Double.parseDouble(object.toString());
            }
            catch (Throwable t)
            {
               logger.log(Level.WARNING, "getDouble - fail to get value for key:" + key + "; use defaultValue:" + defaultValue, t);
            }
         }
      }

      return defaultValue;
   }

   /**
    * The default -1 widens to -1L and marks absent or unparsable values.
    */
   public long getLong(String key)
   {
      return getLong(key, -1);
   }

   /**
    * Only a Long is returned directly. Integers parse from their text, for example allowedLogSize
    * "4" gives 4; Double text such as "1.2" fails and returns defaultValue.
    */
   public long getLong(String key, long defaultValue)
   {
      Object object;

      if ((object = parameters.get(key)) != null)
      {
         if (object instanceof Long)
         {
            return ((Long) object).longValue();
         }
         else
         {
            try
            {
               return Long.parseLong(object.toString());
            }
            catch (Throwable t)
            {
               logger.log(Level.WARNING, "getLong - fail to get value for key:" + key + "; use defaultValue:" + defaultValue, t);
            }
         }
      }

      return defaultValue;
   }

   /**
    * Returns null for a missing key, unlike the numeric getters, which return -1.
    */
   public String getString(String key)
   {
      return getString(key, null);
   }

   /**
    * Never fails on a present value: any stored type is turned into text, so a Boolean reads as
    * "true" or "false" and an Integer reads as its digits.
    */
   public String getString(String key, String defaultValue)
   {
      Object object;

      if ((object = parameters.get(key)) != null)
      {
         // A Color stored here comes back as its toString text, not as a colour name or a resource
         // path.
         return object.toString();
      }

      return defaultValue;
   }

   /**
    * Returns null for a missing key.
    */
   public BigDecimal getBigDecimal(String key)
   {
      return getBigDecimal(key, null);
   }

   /**
    * Callers must only use this on keys stored as BigDecimal. Unlike the other getters, no
    * conversion or logging happens, so any other stored type makes the cast throw
    * ClassCastException to the caller.
    */
   public BigDecimal getBigDecimal(String key, BigDecimal defaultValue)
   {
      Object object;

      if ((object = parameters.get(key)) != null)
      {
         return (BigDecimal) object;
      }

      return defaultValue;
   }

   /**
    * Returns null when the key is missing or holds a non-Color value.
    */
   public java.awt.Color getColor(String key)
   {
      return getColor(key, null);
   }

   /**
    * A present value of the wrong type is not parsed or logged; the default is simply returned.
    */
   public java.awt.Color getColor(String key, java.awt.Color defaultValue)
   {
      Object object;

      if ((object = parameters.get(key)) != null && (object instanceof java.awt.Color))
      {
         return (java.awt.Color) object;
      }

      return defaultValue;
   }

   /**
    * Builds "key=>value;" for each non-null entry, for example "fontSize=>12;". The value is
    * printed with its own toString.
    */
   @Override
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      // HashMap iteration order is unspecified, so the order of entries in the output can vary as
      // keys are added or removed.
      Iterator iterator = parameters.keySet().iterator();
      Object object;
      String key;

      while (iterator.hasNext())
      {
         key = (String) iterator.next();

         // Entries stored with a null value are left out, so the output can list fewer keys than
         // the map holds.
         if ((object = parameters.get(key)) != null)
         {
            buffer.append(key + "=>" + object + ";");
         }
      }

      return buffer.toString();
   }

   /**
    * Writes the same key and value pairs as toString to standard output, one per line between
    * banner lines, in the map's unspecified order and skipping null values.
    */
   public void printConfig()
   {
      Iterator iterator = parameters.keySet().iterator();
      Object object;
      String key;

      // These banner lines are printed even when the map is empty, so an empty configuration shows
      // only the begin and end markers.
      System.out.println("####################################");
      System.out.println("BEGIN OF printConfig");
      System.out.println("####################################");

      while (iterator.hasNext())
      {
         key = (String) iterator.next();

         if ((object = parameters.get(key)) != null)
         {
            System.out.println(key + "=>" + object);
         }
      }

      System.out.println("####################################");
      System.out.println("END OF printConfig");
      System.out.println("####################################");
   }

}
