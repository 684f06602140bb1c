/*
 * Shows a one-row quote strip for a single tradable market and lets the user open a market order
 * ticket from it. After init builds the widgets and registers with the quote-stream manager, the
 * auth, quote-change and resume callbacks all go through refresh. refresh picks the market again
 * whenever the set of product descriptions changes, then copies that market's bid, ask, high, low,
 * time and change from the previous close into the strip. Button colors and enablement follow
 * updateBtnDropRaise, and the private enable helper works inverted, so true disables. Clicking Bid
 * opens a modal ticket with side 1 and the bid price, Ask with side 0 and the ask price.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.QSManager;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderTicket;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class PanelQuickBar extends JToolBar implements StreamProductTradingListener{
	private Logger logger = Logger.getLogger("PanelQuickBar");
    private JLabel marketLabel;
    private JLabel highBidLabel;
    private JLabel lowBidLabel;
    private JLabel timeLabel;
    private JLabel pipsChangeLabel;
    
    private JButton bidButton;
    private JButton askButton;
    private ControlManager controlManager;
    private QSManager qsManager;
    
    private RS resources;
    
    /**
     * Latest list of StreamProductTrading entries seen by refresh; when a callback passes null, it
     * is taken from the quote-stream manager.
     */
    private List productTradings;
    /**
     * Order-independent key built from the product descriptions; refresh re-runs market selection
     * only when it changes. It starts as "NONE" so the first non-null list triggers selection.
     */
    private String lastKey;
    
    /**
     * Market shown in the strip, or -1 when no tradable product matched; refresh stops early on -1
     * and the order buttons look up this code.
     */
    private int marketCode = -1;
    /**
     * Decimal places of the selected product, used to round the change from the previous close; -1
     * means none is known, and then the change text stays N/A.
     */
    private int decimalScale = -1;
    
    /**
     * Last direction string set by updateBtnDropRaise; when the bid does not move, it keeps the
     * memory of whether the last move was a drop or a raise.
     */
    private String priceState;//keep price state
    
    private Color bidDefaultColor;
    private Color pipsDefaultColor;
    private Color raiseColor;
    private Color dropColor;
    
    /**
     * When true, an update whose indicator is "I" is treated as not active, which greys the
     * buttons.
     */
    private boolean checkIndicator;
    
    private boolean productFound = false;    
    
    
    public PanelQuickBar(RS resources) {
    	super("QuickBar", SwingConstants.HORIZONTAL);
    	setFloatable(false);
    	this.resources = resources;
    }	
    
    /**
     * Builds all widgets with N/A texts, and the buttons start disabled through the inverted
     * helper. It must run before refresh, which writes into these fields without null checks.
     */
    private void buildUI() throws Exception{
    	marketLabel = new JLabel(resources.t("N/A"));
    	
    	bidButton = new JButton(resources.t("Quote-Bid") + ": " + resources.t("N/A"));
    	bidButton.setMargin(new Insets(0, 4, 0, 4));
        bidButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showMarketOrderTicket(1);
			}
		});
        // Both buttons are reset to this one default color in updateBtnDropRaise.
        bidDefaultColor = bidButton.getForeground();

    	askButton = new JButton(resources.t("Quote-Ask") + ": " + resources.t("N/A"));
    	askButton.setMargin(new Insets(0, 4, 0, 4));
        askButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showMarketOrderTicket(0);
			}
		});
    	
    	highBidLabel = new JLabel(resources.t("Quote-High Bid") + ": " + resources.t("N/A"));
    	lowBidLabel = new JLabel(resources.t("Quote-Low Bid") + ": " + resources.t("N/A"));
    	timeLabel = new JLabel(resources.t("Quote-Time") + ": " + resources.t("N/A"));
    	pipsChangeLabel = new JLabel(resources.t("Quote-Pips Change") + ": " + resources.t("N/A"));

        pipsDefaultColor = pipsChangeLabel.getForeground();

    	JPanel mainPanel = new JPanel();
    	mainPanel.setLayout(new BorderLayout());

    	JPanel topPanel = new JPanel();
    	topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    	topPanel.add(Box.createRigidArea(new Dimension(15,0)));
    	topPanel.add(marketLabel);
    	topPanel.add(Box.createRigidArea(new Dimension(15,0)));
    	topPanel.add(bidButton);
    	topPanel.add(Box.createRigidArea(new Dimension(15,0)));
    	topPanel.add(askButton);
    	topPanel.add(Box.createRigidArea(new Dimension(15,0)));
    	topPanel.add(highBidLabel);
    	topPanel.add(Box.createRigidArea(new Dimension(15,0)));
    	topPanel.add(lowBidLabel);
    	topPanel.add(Box.createRigidArea(new Dimension(15,0)));
    	topPanel.add(timeLabel);
    	topPanel.add(Box.createRigidArea(new Dimension(15,0)));
    	topPanel.add(pipsChangeLabel);
    	
    	// topPanel is added here and again to mainPanel below; a Swing component has only one
    	// parent, so the toolbar ends up holding mainPanel, with topPanel inside it.
    	this.setLayout(new BorderLayout());
    	this.add(topPanel);
    	setQuoteButtonsEnabled(true);
    	
    	mainPanel.add(Box.createRigidArea(new Dimension(20, 10)), BorderLayout.NORTH);
    	mainPanel.add(topPanel, BorderLayout.CENTER);
    	
    	this.add(mainPanel);
    	    	
    	this.setMargin(new Insets(0, 0, 0, 0));
    	this.setPreferredSize(new Dimension(630, 50));
    	this.setBorderPainted(true);
    	this.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
    	mainPanel.setBackground(new Color(172, 185, 198));
    	topPanel.setBackground(new Color(172, 185, 198));
    	
    	// Sets 16-point plain on every child of topPanel, rigid spacers included, so the change
    	// must be made here rather than on each label.
    	Component c = null;
    	for(int i=0; i<topPanel.getComponentCount(); i++){
    	   c = topPanel.getComponent(i);
    	   c.setFont(c.getFont().deriveFont(Font.PLAIN, 16));
    	}
    	
    	setVisible(true);
        repaint();
        validate();
    }
    
    /**
     * The colors must be read before buildUI and the listener added last, so that no callback
     * reaches refresh before the labels exist. Any failure is only logged, which leaves the strip
     * unregistered.
     */
    public void init(ControlManager controlManager, QSManager qsManager, boolean checkIndicator){
    	try{
    		this.controlManager = controlManager;
    		this.qsManager = qsManager;
    		this.checkIndicator = checkIndicator;
    		raiseColor = controlManager.getFunctionCtrl().getColor("priceRaiseQuoteColor");
    		dropColor = controlManager.getFunctionCtrl().getColor("priceDropQuoteColor");
    		
    		buildUI();
    		lastKey = "NONE";
    		
    		controlManager.getClientGMT();
    		controlManager.getServerGMT();    		
    		
    		// Passing true keeps both buttons disabled while no stream list exists yet.
    		if(qsManager.getStreamProductTradingList() == null){
        		setQuoteButtonsEnabled(true);
        	}    		
        	
        	this.qsManager.addListener(this);    	
    	} catch (Exception e) {
			logger.log(Level.WARNING, "Err in init", e);
    	}
    }   
    
    
	/**
	 * Refreshes the strip from a product list. If the list is null it falls back to the manager's
	 * list, and if both are null it returns. Only the entry whose market code equals marketCode
	 * updates the labels. Each failing step is logged and replaced by N/A text or neutral colors.
	 */
	private void refresh(List productTradings){
		try{
			this.productTradings = productTradings;
			if(this.productTradings == null && controlManager != null && controlManager.getQSManager() != null){
				this.productTradings = controlManager.getQSManager().getStreamProductTradingList();
			}
			
			if(this.productTradings == null){
				return;
			}
			
	    	// Two lists with the same descriptions in any order give the same key, so the market
	    	// is not chosen again.
	    	if(!lastKey.equals(buildSortedKey(this.productTradings))){
	    		updateMarketDescription(this.productTradings);
	    		lastKey = buildSortedKey(this.productTradings);
	    	}
	    	
	    	for(int i=0; i<this.productTradings.size(); i++){
	    		// With no selected market nothing is shown, whatever the list holds.
	    		if(marketCode == -1){
	    			return;
	    		}
	    		
	    		StreamProductTrading spt = (StreamProductTrading) this.productTradings.get(i);
	    		if(marketCode == spt.getMarketCode()){
	    			BigDecimal numOne = new BigDecimal(1.0);
	    			BigDecimal numZero = new BigDecimal(0.0);
	    			
	    			/*For Get Bid, Ask data*/
	    			QuotePriceUpdate newPrice= spt.getCurrPrice();
	    			QuotePriceUpdate oldPrice = spt.getPrevPrice();
	    			
	    			// priceUP true means the buttons may be enabled and colored; it becomes false
	    			// for an "I" indicator or a placeholder price.
	    			boolean priceUP = true;
	    			if(checkIndicator){
	    				if((newPrice.getIndicator()).equals("I")){
	    					priceUP = false;
	    				}
	    			}
	    			/*End For Get Bid, Ask data*/
	    			
	    			String bid = "";
		    		String ask = "";
		    		BigDecimal numBid = new BigDecimal(0.0);
		    		BigDecimal numAsk = new BigDecimal(0.0);
		    		BigDecimal tempNum1 = null;
		    		BigDecimal tempNum2 = null;
		    		
		    		String pipsChangeText = resources.t("N/A");;
	    				    			
	    			// Missing bid or ask strings stay "", so the BigDecimal parse below throws and
	    			// numBid and numAsk stay zero.
	    			if(newPrice != null){
	    				if(newPrice.getBid() != null){
	    					bid = newPrice.getBid();
	    				}
	    				if(newPrice.getAsk() != null){
	    					ask = newPrice.getAsk();
	    				}
	    				
	    				if(controlManager!=null){
	    					tempNum1 = controlManager.getPrevClosingPrice(newPrice.getMarketCode());
	    				}
	    			}
	    			
	    			try{
	    				//NUMBER PAIR BID AND ASK
	    				numBid = new BigDecimal(bid);	    			
	    				numAsk = new BigDecimal(ask);
	    				
	    				//NUMBER PIPS CHANGE
	    				if(decimalScale != -1){
	    					// Change from the previous close, rounded to decimalScale. Example:
	    					// bid 1.2350, close 1.2300, scale 4 gives "+0.0050" in the default
	    					// color; bid 1.2250 gives "-0.0050" in dropColor; no move gives
	    					// "0.0000" with no sign.
	    					if(tempNum1 != null){
	    						tempNum2 = numBid.subtract(tempNum1);
	    						pipsChangeText = (tempNum2.doubleValue()>0?"+":"") + tempNum2.setScale(decimalScale, BigDecimal.ROUND_HALF_DOWN).toString();
	    					
	    						if(tempNum2.compareTo(numZero) == -1){
	    							pipsChangeLabel.setForeground(dropColor);
	    						}else{
	    							pipsChangeLabel.setForeground(pipsDefaultColor);
	    						}
	    					}
	    				}
	    			}catch(Exception ex){
	    				logger.log(Level.WARNING, "Err in refresh - numBid,numAsk,numPipChg", ex);
	    			}    			
	    			
	    			pipsChangeLabel.setText(resources.t("Quote-Pips Change") + ": " + pipsChangeText);
					
					// Bid and ask both 1 or both 0 count as no real quote: the buttons show N/A
					// and priceUP is cleared, so they are disabled.
					if(((numBid.compareTo(numOne) == 0) && (numAsk.compareTo(numOne) == 0)) ||
							((numBid.compareTo(numZero) == 0) && (numAsk.compareTo(numZero) == 0))){
						bidButton.setText(resources.t("Quote-Bid") + ": " + resources.t("N/A"));
		    			askButton.setText(resources.t("Quote-Ask") + ": " + resources.t("N/A"));
		    			priceUP = false;
					}else{
						bidButton.setText(resources.t("Quote-Bid") + ": " + bid);
		    			askButton.setText(resources.t("Quote-Ask") + ": " + ask);
					}			
					
	    			String hb = "N/A";
	    			String lb = "N/A";
	    			if(newPrice != null){
		    			hb = newPrice.getHighBid();
		    			lb = newPrice.getLowBid();
	    			}
		    			    			
	    			// High and low may arrive as null or as the text "null"; both show as N/A.
	    			if(hb == null || hb.equalsIgnoreCase("null")){
	    				hb = "N/A";
	    			}
	    			
	    			if(lb == null || lb.equalsIgnoreCase("null")){
	    				lb = "N/A";
	    			}
	    			
	    			highBidLabel.setText(resources.t("Quote-High Bid") + ": " + resources.t(hb));
	    			lowBidLabel.setText(resources.t("Quote-Low Bid") + ": " + resources.t(lb));
	    			
	    			try{
	    				// Compares current and previous bid for the color; if either cannot be
	    				// parsed, zero against zero is passed, which keeps the last state.
	    				updateBtnDropRaise(new BigDecimal(newPrice.getBid()), new BigDecimal(oldPrice.getBid()), priceUP);
	    			}catch(Exception ex){
	    				updateBtnDropRaise(numZero, numZero, priceUP);
						logger.log(Level.WARNING, "Err in refresh - updateBtnDropRaise", ex);
	    			}
	    			
	    			SimpleDateFormat formatTime = FEConst.clientTimeFormat;
					// The time label is only updated when the isServerQuoteTime flag is set; it
					// formats the quote timestamp with the client time format.
					if(controlManager.getFunctionCtrl().getBoolean("isServerQuoteTime")){
						if(newPrice != null){
		    				try{
		    					timeLabel.setText(resources.t("Quote-Time")+ ": " + formatTime.format(new Time(newPrice.getTimestamp())));
		    				}catch(Exception ex){
		    					timeLabel.setText(resources.t("Quote-Time")+ ": " + resources.t("N/A"));
		    					logger.log(Level.WARNING, "Err in refresh - set time", ex);
		    				}
		    			}
					}
	    		}
	    	}
		}catch(Exception e){
			logger.log(Level.WARNING, "Err in refresh", e);
		}
	}
    
    //state of number change and price is default
    private void updateBtnDropRaise(BigDecimal numBid, BigDecimal numBidOld, boolean priceUP){
    	// When priceUP is false both buttons end disabled in the default color. Otherwise they are
    	// enabled, and a lower bid paints them dropColor and a higher bid raiseColor. An unchanged
    	// bid keeps the colors and maps priceDrop or priceRaise to the matching "priceNull_..._b4"
    	// state.
    	setQuoteButtonsEnabled(!priceUP);
    	if(!priceUP){
    		priceState = "NOT_ACTIVE";
			bidButton.setForeground(bidDefaultColor);
			askButton.setForeground(bidDefaultColor);
			
			setQuoteButtonsEnabled(true);
        }else{//state of number change
        	if(numBid.compareTo(numBidOld)<0){
    			priceState = "priceDrop";
    			bidButton.setForeground(dropColor);
    			askButton.setForeground(dropColor);
    		}else if(numBid.compareTo(numBidOld)>0){
    			priceState = "priceRaise";
    			bidButton.setForeground(raiseColor);
    			askButton.setForeground(raiseColor);
    		}else{//if price not change
    			if(priceState == "priceNull_null_b4"){
    				priceState = "priceNull_null_b4";
    			}else if(priceState == "priceNull_drop_b4" || priceState == "priceDrop"){
    				priceState = "priceNull_drop_b4";
    			}else if(priceState == "priceNull_raise_b4" || priceState == "priceRaise"){
    				priceState = "priceNull_raise_b4";
    			}
    		}
        }	
    }
    
	/**
	 * Walks the list in order and, for each entry, searches the product parameters for the same
	 * market with tradability 1 or 3. An agent skips parameters that have a non-empty sClientCode.
	 * The first hit fixes marketCode, decimalScale and the label text; with no hit, marketCode
	 * becomes -1 and the label shows the first tradable product's description.
	 */
	private void updateMarketDescription(List selectedProductTradings) throws Exception{
    	if(selectedProductTradings == null){
    		return;
    	}
    	StreamProductTrading selectedProductTrading = null;
    	
    	productFound = false;
    	for (int j=0; j < selectedProductTradings.size() && !productFound; j++) {
    		selectedProductTrading = (StreamProductTrading) selectedProductTradings.get(j);
    		marketCode = selectedProductTrading.getMarketCode();
    		List productParamList = controlManager.getProductParamList();
    		for(int i=0; i<productParamList.size() && !productFound;i++){
    			FXClientProductParamEx productParam = (FXClientProductParamEx) productParamList.get(i);
    			if (productParam.getMarketCode() == marketCode) {
    				int tradability = productParam.getFXRowSet().getInt("nTradability");
    				if (tradability == 1 || tradability == 3) {
    					if(controlManager.isAgent()){
    						if(!"".equals(productParam.getFXRowSet().getString("sClientCode"))){
    							continue;
    						}					
    					}
    					decimalScale = productParam.getDecimal();
    					productFound = true;
    				}
    			}
    		}
    	}
    	if(!productFound){
    		marketCode = -1;
    	}
    	
    	if(productFound && selectedProductTrading != null){
    		marketLabel.setText(selectedProductTrading.getQSDescription());
    	}else{
    		List productParamList = controlManager.getProductParamList();
    		for(int i=0; i<productParamList.size();i++){
    			FXClientProductParamEx productParam = (FXClientProductParamEx) productParamList.get(i);
    			int tradability = productParam.getFXRowSet().getInt("nTradability");
    			if (tradability == 1 || tradability == 3) {
    				if(controlManager.isAgent()){
						if(!"".equals(productParam.getFXRowSet().getString("sClientCode"))){
							continue;		
						}					
					}
    				
    				marketLabel.setText(productParam.getDescription());
    				break;
    			}
    		}
    	}
    }

    
    /**
     * Sorts the descriptions and appends them from last to first, so the key is the descriptions
     * joined in descending order. Example: B, A, C gives "CBA".
     */
    private String buildSortedKey(List streamProductTradings){
		StringBuffer key = new StringBuffer();
		Object tmpArr [] = new Object[streamProductTradings.size()];
		for(int i = streamProductTradings.size() - 1; i > -1; i--){
			tmpArr[i] = ((StreamProductTrading)streamProductTradings.get(i)).getQSDescription();
		}
		Arrays.sort(tmpArr);
		for(int i = tmpArr.length - 1; i > -1; i--){
			key.append(tmpArr[i].toString()); 
		}
		return key.toString();		
	}
    
    
    /**
     * bs is 1 for the Bid button and 0 for Ask. The method returns without a ticket for read-only
     * sessions, when no client is activated, when no stream list exists, or when the product check
     * fails.
     */
    private void showMarketOrderTicket(int bs){
    	
    	if(controlManager.isReadOnly()){
    		return;
    	}
    	
    	if(controlManager.getActivatedClientList().size() <= 0){
    		return;
    	}
    	
    	if(controlManager.getQSManager().getStreamProductTradingList() == null){
    		return;
    	}
    	
		try{
    		// A matching product whose tradability is not 1 or 3 blocks the ticket, except for an
    		// agent when the parameter's sClientCode is non-empty.
    		List productParamList = controlManager.getProductParamList();
    		for(int i=0; i<productParamList.size();i++){
    			if(((FXClientProductParamEx) productParamList.get(i)).getMarketCode() == marketCode){
    				int tradability = ((FXClientProductParamEx) productParamList.get(i)).getFXRowSet().getInt("nTradability");
    				if(tradability != 1 && tradability != 3){
    					if(controlManager.isAgent()){
    						if("".equals(((FXClientProductParamEx) productParamList.get(i)).getFXRowSet().getString("sClientCode"))){
    							return;
    						}					
    					}else{
    						return;
    					}
    				}
    			}
    		}
    	}catch (Throwable e){
    		logger.log(Level.WARNING, "Err in showMarketOrderTicket - init product param list", e);
    		return;
    	}
		
    	StreamProductTrading streamProductTrading = null;
    	List streamProductTradings = controlManager.getQSManager().getStreamProductTradingList();
		
		// The list is searched from the end. If nothing matches, streamProductTrading stays null.
		for(int i=streamProductTradings.size()-1; i>-1;i--){
			StreamProductTrading candidate = (StreamProductTrading) streamProductTradings.get(i);
			if(candidate.getMarketCode() == marketCode){
				streamProductTrading = candidate;
				break;
			}
		}
		if(streamProductTrading == null){
			return;
		}
		
		// The ticket gets the current bid for side 1 and the current ask otherwise; the three null
		// arguments are passed through unchanged.
		PanelMarketOrderTicket panelMarketOrderTicket = new PanelMarketOrderTicket(
				streamProductTrading.getMarketCode(),
				bs,
				(bs == 1)?streamProductTrading.getCurrPrice().getBid():streamProductTrading.getCurrPrice().getAsk(),
				controlManager,
				controlManager.canCustomeReduceLimitSettleSize(),
				null,
				null,
				null,
				resources
				);
		
		JDialog marketOrder = new JDialog(Helper.findParentFrame(this), resources.t("Market Order"), true);
		marketOrder.getContentPane().add(panelMarketOrderTicket);
		marketOrder.pack();
		
		// The height is capped at PanelGeneral.maxHeight first, then the width is widened by 85
		// pixels.
		if(marketOrder.getHeight() > PanelGeneral.maxHeight){
    		marketOrder.setSize(marketOrder.getWidth(), PanelGeneral.maxHeight);  		
    	}		
		
		marketOrder.setSize(marketOrder.getWidth() + 85, marketOrder.getHeight());
		Helper.setComponentToCenter(marketOrder, Helper.findParentFrame(this));
		panelMarketOrderTicket.setLimitStopVisible(false);		

    	//Release the ticket panel when the dialog closes.
		marketOrder.addWindowListener(new WindowAdapter(){
    		// Both the closing and the closed events call finalize on the ticket panel, as long as
    		// the first content component is a PanelMarketOrderTicket.
    		public final void windowClosed(WindowEvent e){
    			try{
    				JDialog jdialog = (JDialog)e.getSource();
    				if(!(jdialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)){
						return;
					}
    				PanelMarketOrderTicket panelMarketOrderTicket2 = (PanelMarketOrderTicket)jdialog.getContentPane().getComponent(0);
    				
    				panelMarketOrderTicket2.finalize();
    				
    			}catch(Exception ex){
    				logger.log(Level.WARNING, "Err in showMarketOrderTicket - closing PanelMarketOrderTicket", ex);
    			}
    			
    		}
    		
    		public final void windowClosing(WindowEvent e){
    			try{
    				JDialog jdialog = (JDialog)e.getSource();
    				if(!(jdialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket)){
						return;
					}
    				PanelMarketOrderTicket panelMarketOrderTicket2 = (PanelMarketOrderTicket)jdialog.getContentPane().getComponent(0);
    				
    				panelMarketOrderTicket2.finalize();
    				
    			}catch(Exception ex){
    				logger.log(Level.WARNING, "Err in showMarketOrderTicket - closing PanelMarketOrderTicket", ex);
    			}
    			
    		}
    	});
    	
		// The dialog is modal, so this call blocks until the ticket window is closed.
		marketOrder.setVisible(true);
    }
    
    
    //Passing true disables both quote buttons, false enables them.
    private void setQuoteButtonsEnabled(boolean enabled){
    	if(enabled){
    		bidButton.setEnabled(false);
        	askButton.setEnabled(false);
    	}else{
    		bidButton.setEnabled(true);
    		askButton.setEnabled(true);
    	}
    }
    
    public void onAuthReply(List streamProductTradings){
		refresh(streamProductTradings);
	}
    
    public void onQuoteDataChange(List streamProductTradings){    	
    	refresh(streamProductTradings);
	}
    
    /**
     * Passing true disables both buttons until the next refresh enables them again.
     */
    public void onQuoteServerLost(){
    	setQuoteButtonsEnabled(true);
    }
    
    /**
     * Passes null so refresh rereads the list from the quote-stream manager.
     */
    public void onQuoteServerResumeSuccess(){
    	refresh(null);
    }

    /**
     * Unregisters from quote updates first, so no callback touches the hidden strip.
     */
    public void close() throws Throwable{
    	if(qsManager != null){
    		qsManager.removeListener(this);
    	}
    	
    	this.setVisible(false);
    	validate();    	
    	this.finalize();
    }

}
