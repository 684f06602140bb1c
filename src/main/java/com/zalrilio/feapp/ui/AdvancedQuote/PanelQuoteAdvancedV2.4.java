package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderLimitOpenCombineTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderTicket;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

	public class PanelQuoteAdvancedV2 extends JPanel implements StreamProductTradingListener, IFXPanelEx{
		private Logger logger = Logger.getLogger("PaneQuoteAdvanced");
		
	
		public static final Color PRICE_RAISE_COLOR = new Color(0,176, 0);
		public static final Color PRICE_DROP_COLOR = new Color(255,0,0);
		public static final Color PRICE_STAY_COLOR = new Color(255,255,0);
		private ControlManager controlManager;
		private RS resources;
		
		private int marketCode = -1;
		private String clientText = "";   
		private QuoteAdvancedPrice advancedPrice;
		private long timestamp;
		private boolean busy = false;
		private int tradeMode = 1;
		private Font font;
		private ComboBoxModelList productList;
		private JComboBox currencyCombo;
		private IFXJButton bidPointsButton;
		private IFXJButton askPointsButton;
		private JButton bidButton;
		private JButton askButton;
		public static final Color colorSuffixBG = new Color(237,237,237);
		JLabel downIconLabel= new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Down12.gif"));
		JLabel upArrowLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Up12.gif"));
		JLabel blankLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Transparent12.gif"));
		JLabel blankLabel2 =  new JLabel(QuoteHelper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/quote/Transparent12.gif"));
		
		
		private JLabel bidPointsLabel;
		private JLabel askPointsLabel;
		private LotSpinField lotSpinner;
		private boolean compactMode = false;
			private boolean optionMode;
			private boolean fxMode;
			private int bidSize;
			private int optionType;
		
		
	 
		/**
		 * update price colors and arrow
		 */
		private void updatePriceColor(final String bid, final String ask, final long quoteTime) {
			
			// A quote whose time matches the last seen timestamp is skipped. -1 marks an untimed
			// quote, which is always processed.
			if(quoteTime != -1 && quoteTime == timestamp) //duplicate quote, ignore
				return;
			try
			{
				// With a missing side, only the ask-points background is reset. The other widgets
				// keep their previous colours and arrows.
				if (bid == null || ask == null){
					askPointsButton.setBackground(colorSuffixBG);
					return;
				}
				
				int result = comparePrices(bid, ask);
				
				if(result > 0)
				{
					askPointsButton.setBackground(PRICE_RAISE_COLOR);
					askPointsLabel.setBackground(PRICE_RAISE_COLOR);
					bidPointsButton.setBackground(PRICE_RAISE_COLOR);
					bidPointsLabel.setBackground(PRICE_RAISE_COLOR);
					bidButton.setForeground(PRICE_RAISE_COLOR);	
					askButton.setForeground(PRICE_RAISE_COLOR);	
					
					upArrowLabel.setVisible(true);
					blankLabel.setVisible(false);
					downIconLabel.setVisible(false);
					blankLabel2.setVisible(true);
				}else if(result < 0)
				{
					askPointsButton.setBackground(PRICE_DROP_COLOR);
					askPointsLabel.setBackground(PRICE_DROP_COLOR);
					bidPointsButton.setBackground(PRICE_DROP_COLOR);
					bidPointsLabel.setBackground(PRICE_DROP_COLOR);
					bidButton.setForeground(PRICE_DROP_COLOR);	
					askButton.setForeground(PRICE_DROP_COLOR);
					
					
					downIconLabel.setVisible(true);
					blankLabel2.setVisible(false);
					upArrowLabel.setVisible(false);
					blankLabel.setVisible(true);
				}
				else
				{
					askPointsButton.setBackground(colorSuffixBG);
					askPointsLabel.setBackground(colorSuffixBG);
					bidPointsButton.setBackground(colorSuffixBG);
					bidPointsLabel.setBackground(colorSuffixBG);
					bidButton.setForeground(PRICE_STAY_COLOR);	
					askButton.setForeground(PRICE_STAY_COLOR);	
					
					
					upArrowLabel.setVisible(false);
					blankLabel.setVisible(true);
					downIconLabel.setVisible(false);
					blankLabel2.setVisible(true);
				}
			}catch(Exception e)
			{
				logger.log(Level.WARNING,"Err in onPriceColorChange", e);
			}
		}
		
		private int comparePrices(final String bid, final String ask) {
			
			// This returns 1 when neither side is below the stored price and at least one is above
			// it. It returns 0 when both sides are equal or nothing is stored yet, and -1 when
			// either side is lower. A bid up with an ask down therefore counts as a drop.
			if(advancedPrice == null)
				return 0;
			else if(advancedPrice.compareBid(bid) <= 0 && advancedPrice.compareAsk(ask) <= 0){
				if(advancedPrice.compareBid(bid) >= 0 && advancedPrice.compareAsk(ask) >= 0)
					return 0;
				return 1;
			}
			else
				return -1;
		}
	
		private void openChart(AWTEvent event) {
			try {
				// The selected combo index is used directly as an index into productList, so the
				// two must stay in the same order.
				final Object selected = this.productList.getList().get(this.currencyCombo.getSelectedIndex());
				if( selected == null) return;
				
				final String productName = (String)selected;
				
				if( productName == null || productName.length() <= 0) return;
				if( this.controlManager == null || this.controlManager.getApplet() == null) return;
				
				// Each placeholder word is swapped in with replaceAll, so a product name or
				// setting that contains regex replacement characters such as $ or \ changes the
				// result. The Color token stays literal when no colour settings exist.
				final String settingtemplate  ="ProductName|3|60|100|Theme|ShowOutstandOrder|ShowTool|1|1|1|MenuMode|||Color";
				
				String setting = settingtemplate.replaceAll("ProductName", productName);
				
				String theme = String.valueOf(this.controlManager.getPreferences().getChartLookAndFeel());
					   
				setting = setting.replaceAll("Theme", theme);
				if ( this.controlManager.getPreferences().getChartColorSettings() != null) 
					setting = setting.replaceAll( "Color", this.controlManager.getPreferences().getChartColorSettings());
				setting = setting.replaceAll( "MenuMode", String.valueOf(this.controlManager.getPreferences().getChartShowMenu()));
				setting = setting.replaceAll( "ShowTool", this.controlManager.getPreferences().getChartShowTool() ? "1" : "0");
				setting = setting.replaceAll( "ShowOutstandOrder", this.controlManager.getPreferences().getChartShowOutstandingOrder() ? "1" : "0");
				
				final HashMap displaySettingMap = new HashMap();
				displaySettingMap.put("PANEL_SETTING.SHOWING_CHART_SETTING.DEFAULT_PANEL_KEY", setting);
				
				this.controlManager.getApplet().getMenu().showFrame("Chart", displaySettingMap);
		
			} catch (Exception e) {
				logger.log(Level.WARNING,"Err in btnChart_actionPerformed", e);
			}
			
			return;
		}
		
	
		private void onBuyClick(ActionEvent e) {
			if( !checkTradability() ) return;
			
			if(controlManager.getActivatedClientList().size() <= 0)
				return;
			
			// An option product opens the payout choice, with true for sell and false for buy,
			// before the read-only check, so read-only sessions still reach it. Market orders are
			// blocked when read-only.
			if(optionMode && bidSize != -1){
				showPayoutOption(false);	
				return;
			}else if(controlManager.isReadOnly()){	
				return;
			}	
			
			// A market order is placed only for an FX-mode, non-option product. Compact mode shows
			// an order ticket, and otherwise the processing dialog is opened directly.
			if(fxMode && bidSize == -1){
				if(compactMode){	
					popupMarketTicket(true);
				}
				else{
			 		IFXDialogMarketOpenAsyn dialog = new IFXDialogMarketOpenAsyn(Helper.findParentFrame(this),this.resources.t("Processing"), true, this, true);
					if(controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing")){
						// A zero preferred size keeps the processing dialog from being seen while
						// it still runs its modal work.
						dialog.setPreferredSize(new Dimension(0,0));
					}
					dialog.pack();
					Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
					Helper.setLocation(dialog);
					
					dialog.setVisible(true);
				}
			}
		}
		
		private void onSellClick(ActionEvent e) {
			if( !checkTradability() ) return;
			if(controlManager.getActivatedClientList().size() <= 0)
				return;
			if(optionMode && bidSize != -1){
				showPayoutOption(true);
				return;
			}else if(controlManager.isReadOnly()){	
				return;
			}		
			if(fxMode && bidSize == -1){
				if(compactMode){	
					popupMarketTicket(false);
				}
				else{
					IFXDialogMarketOpenAsyn dialog = new IFXDialogMarketOpenAsyn(Helper.findParentFrame(this),this.resources.t("Processing"), true, this, false);
					if(controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing")){
						dialog.setPreferredSize(new Dimension(0,0));
					}
					dialog.pack();
					Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
					
					Helper.setLocation(dialog);
					dialog.setVisible(true);
				}
			}
		}
	
		public boolean checkTradability()	{
			try{
				// This resets both option fields on every call. onBuyClick and onSellClick read
				// bidSize after this check to pick the option, FX-market or no-op path, so a stale
				// value from an earlier product must not survive.
				this.bidSize = -1;
				this.optionType = -1;
				final Calendar cal = Calendar.getInstance();
				cal.setTimeZone(controlManager.getServerTimeZone());
				cal.setTimeInMillis(controlManager.getCurrentServerTime());
				// This encodes the server-local time as HHMM in one int, the same form as the
				// option open and close times. Example: 21:05 becomes 2105.
				final int currentTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
				
				for(int i=0;i<controlManager.getProductParamList().size(); i++)	{
					final FXClientProductParamEx product = (FXClientProductParamEx)controlManager.getProductParamList().get(i);
					if (product.getMarketCode() != this.marketCode) continue;
					try{
						// An option product is one with a non-null nOptionID, and only in option
						// mode. If reading it throws, bidSize falls back to -1 and the product is
						// checked as a normal one.
						if(optionMode && product.getFXRowSet().containsColumn("nOptionID") && !product.getFXRowSet().isNull("nOptionID")){
							this.bidSize = product.getFXRowSet().getInt("nOptionID");
							// The presence test uses "nOptiontype" while the null test and the
							// read use "nOptionType". Both spellings take part in deciding whether
							// optionType is set.
							if(product.getFXRowSet().containsColumn("nOptiontype") && !product.getFXRowSet().isNull("nOptionType"))
								this.optionType = product.getFXRowSet().getInt("nOptionType");
						}
					}
					catch(Exception e){
						this.bidSize = -1;
					}
					// For an option product the result depends only on its session window. If no
					// open time is present it is not tradable, and nTradability is never
					// consulted.
					if(this.bidSize != -1){
						if(product.getFXRowSet().containsColumn("nOptionOpenTime") && !product.getFXRowSet().isNull("nOptionOpenTime")){
							final int openTime = product.getFXRowSet().getInt("nOptionOpenTime");
							final int closeTime = product.getFXRowSet().getInt("nOptionCloseTime");
							// a close time before the open time means the session runs past midnight
							boolean isTomorrow = false;
							if(closeTime < openTime)
								isTomorrow = true;
							// Outside the session, when the close time is at or after the open
							// time, is below the open time or at or after the close time. For a
							// session past midnight, it lies between the two. Example: open 2200,
							// close 0600. At 0100 (100), 100 >= 600 is false, so the time is
							// inside the session. At 1200, 1200 < 2200 and 1200 >= 600, so the
							// time is outside it.
							if((isTomorrow == false && (currentTime < openTime || currentTime >= closeTime)) || (isTomorrow == true && (currentTime < openTime && currentTime >= closeTime)))
							{
								return false;
							}
							return true;
						}
						return false;
					}
					final int tradability = product.getFXRowSet().getInt("nTradability");
					// Tradability codes 1 and 3 pass. A non-agent may always trade them. An agent
					// may trade them only when the row carries an empty client code.
					if (tradability == 1 || tradability == 3) {
						if (!controlManager.isAgent()) {
							return true;
						}
						String clientCode = product.getFXRowSet().getString("sClientCode");
						if (clientCode.equals("")) {
							return true;
						}
					}
				}
				// This is reached when no product for this market code passed. It also covers an
				// empty product list and a market code that is still the initial -1.
				return false;
			}
			catch(Throwable t){
				logger.log(Level.SEVERE, "Err in checkTradability", t);
				return false;
			}
		}
	
		private void popupMarketTicket(boolean isBuy)
		{
			StreamProductTrading product  = null;
			final List productList = controlManager.getQSManager().getStreamProductTradingList();
			// This scans backwards for the first match. If none matches, product is left as the
			// last item examined, the list's first entry, and is null only for an empty list.
			for(int i = productList.size(); i-- > 0 ;) {
				product = (StreamProductTrading)productList.get(i);
				if(product.getMarketCode() == this.marketCode)
					break;
			}
			
			if(product == null) return;
		
			if (controlManager.getApplet().getMarketOrderMode().equals("COMBINE_ORDER_MODE")) {
				PanelMarketOrderLimitOpenCombineTicket marketTicket = new PanelMarketOrderLimitOpenCombineTicket(controlManager, product.getMarketCode(),product.getCurrPrice().getBid(),product.getCurrPrice().getAsk(), controlManager.isSLTP(), resources);
				
				final JDialog dialog = new JDialog(Helper.findParentFrame(this),this.resources.t("Order Entry"), true);
				dialog.getContentPane().add(marketTicket);
	
				dialog.pack();
				if (dialog.getHeight() > PanelGeneral.maxHeight) {
					dialog.setSize(dialog.getWidth(), PanelGeneral.maxHeight);
				}
				Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
				marketTicket.setMarketOrderLimitSettleVisible(false);
			    dialog.addWindowListener(
					    new WindowAdapter()
					    {
			     			// The ticket is finalized on both closing and closed. Each handler
			     			// checks that the content pane's first component is the expected
			     			// ticket type before casting.
			     			public final void windowClosed(final WindowEvent e){
			     				try{
						     		final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket)) return;
									final PanelMarketOrderLimitOpenCombineTicket ticket = (PanelMarketOrderLimitOpenCombineTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderLimitOpenCombineTicket",
										exp);
							}
			     			}
			     			
			     			public final void windowClosing(final WindowEvent e){
			     				try{
			     					final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderLimitOpenCombineTicket)) return;
									
									final PanelMarketOrderLimitOpenCombineTicket ticket = (PanelMarketOrderLimitOpenCombineTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderLimitOpenCombineTicket",
										exp);
							}
			     			}
					    });
						dialog.setVisible(true);
			} else {
				// A buy is passed the bid and a sell the ask, with side code 1 for buy and 0 for
				// sell.
				PanelMarketOrderTicket marketTicket = new PanelMarketOrderTicket(product.getMarketCode(),isBuy?1:0,isBuy?product.getCurrPrice().getBid():product.getCurrPrice().getAsk(), controlManager, controlManager.canCustomeReduceLimitSettleSize(), null, null, null,resources);
				final JDialog dialog = new JDialog(Helper.findParentFrame(this),this.resources.t("Market Order"), true);
				dialog.getContentPane().add(marketTicket);
	
				dialog.pack();
				if (dialog.getHeight() > PanelGeneral.maxHeight) {
					dialog.setSize(dialog.getWidth(), PanelGeneral.maxHeight);
				}
				// The ticket is widened by 85 pixels after the height clamp, so only the height is
				// bounded by PanelGeneral.maxHeight.
				dialog.setSize(dialog.getWidth()+85, dialog.getHeight());
				
				Helper.setComponentToCenter(dialog,Helper.findParentFrame(this));
				marketTicket.setLimitStopVisible(false);
			    dialog.addWindowListener(
					    new WindowAdapter()
					    {
			     			public final void windowClosed(final WindowEvent e){
			     				try{
						     		final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)) return;
									final PanelMarketOrderTicket ticket = (PanelMarketOrderTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderTicket",
										exp);
							}
			     			}
			     			
			     			public final void windowClosing(final WindowEvent e){
			     				try{
			     					final JDialog dialog = (JDialog)e.getSource();
									if(!(dialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)) return;
									
									final PanelMarketOrderTicket ticket = (PanelMarketOrderTicket)dialog.getContentPane().getComponent(0);
									
									ticket.finalize();
								}
							
							catch(Exception exp){
								logger.log(Level.WARNING,
										"Err in popupMarketTicket - closing PanelMarketOrderTicket",
										exp);
							}
			     			}
					    });
						dialog.setVisible(true);
			}
		}
		
		
		/*
		 * validate the selected client and the entered lot size
		 */
		private boolean validateOrderInput() {
			boolean valid = true;
			
			if(this.clientText == null || this.clientText.length() <= 0)
				valid = false;
			
			// The PAMM label, translated, is accepted even though it is not an activated client.
			if(this.controlManager.isActivatedClient(this.clientText) == false){
				if(!clientText.equals(this.resources.t("PAMM")))
					valid = false;
			}
			
			if(valid == false){
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Val_Select_Client"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
					
			// Helper.getPositiveSize gives negative codes for a bad size. Here -2 is shown as
			// "must be greater than 0", and -1 and -3 as invalid input.
			final int size = Helper.getPositiveSize(this.lotSpinner.getValue());
			if(size == -2){
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Val_Size_Must_Greater_0"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
			
			if((size == -1 || size == -3)){
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Val_Invalid_Size_Enter_Again"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
						
			if(size > this.lotSpinner.getMaximum()) {
				final MessagePopup popup = new MessagePopup(getParent(),this.resources.t("Error"),this.resources.t("Err_Max_Log"),JOptionPane.OK_OPTION,this.resources,null,1);
				popup.show();
				return false;
			}
			
			return true;
		
		}
}
