package com.zalrilio.feapp.ui.AdvancedQuote;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJLabelButton;
import com.zalrilio.feapp.ui.MarketOrder.PanelPayoutOption;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXPAMM;
import com.zalrilio.quote.StreamProductTrading;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.accessibility.Accessible;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;

public class PanelQuoteAdvancedV2 extends JPanel implements
	StreamProductTradingListener, IFXPanelEx {

    private Logger logger = Logger.getLogger("PaneQuoteAdvanced");
   
    public static final Dimension dimensionClient = new Dimension(200, 165);

    public static final Dimension dimensionAgent = new Dimension(220, 165);

    private ControlManager controlManager;

    private RS resources;

    private int marketCode = -1;

    private String clientText = "";

    private String clientCode = "";

    private boolean flag;

    private long timestamp;

    private String advancedQuoteSetting = "";

    private HashMap productParams = new HashMap();

    private int decimalPlaces = 3;

    private int tradeMode = 1;

    private Font font;

    private Font buttonFont;
    
    private Font boldFont;
    
    private Font plainSecondaryFont;
    
    private ComboBoxModelList clientModel;

    private JComboBox clientCombo;

    private ComboBoxModelList productList;

    private ComboBoxModelList currencyModel;

    private JComboBox currencyCombo;

    private JLabel bidLabel;

    private JLabel askLabel;

    private JButton bidMainButton;

    private JButton askMainButton;

    private IFXJButton bidPointsButton;

    private IFXJButton askPointsButton;

    private JButton bidButton;

    private JButton askButton;

    private JLabel highBidLabel;

    private JLabel referenceLabel;

    private JLabel bidPointsLabel;

    private JLabel askPointsLabel;

    private JLabel buyVolumeLabel;

    private JLabel highBidLabel2;

    private JLabel lowBidLabel;

    private LotSpinField lotSpinner;

    private IFXJLabelButton chartButton;

    private JCheckBoxMenuItem floatingMenuItem;

    JLabel upArrowLabel = new JLabel(QuoteHelper.getImageIcon(this.getClass(),
	    "com/zalrilio/feapp/images/quote/Up12.gif"));

    JLabel blankLabel2 = new JLabel(QuoteHelper.getImageIcon(this.getClass(),
    "com/zalrilio/feapp/images/quote/Transparent12.gif"));

    private boolean compactMode = false;

    private HashMap clientOrderInfos = null;

    private int mmTotalCoefficient = 0;

    private double multipleFactor = 1.0;
    
    public void cboClient_actionPerformed(ActionEvent e) {
		try {
			if (clientCombo != null) {
			    if (clientCombo.getSelectedItem() != null) {
				
					clientText = clientCombo.getSelectedItem().toString();
			    }
			}
	
		} catch (Exception ex) {
		    clientText = "";
		    logger.log(Level.WARNING, "Err in cboClient_actionPerformed", ex);
		}
	
		refreshContractToolTip();
    }

    public void cboClient_popupMenuWillBecomeVisible(PopupMenuEvent e) {
	      // The PAMM entry is added to the list before every popup, so the list object returned
	      // here must be fresh on each call, or the entry would pile up. The model is refreshed
	      // only for an agent.
	      ArrayList clientList = controlManager.getActivatedClientList();
	      if (controlManager.getMmMode() > 0) {
	         clientList.add(0, resources.t("PAMM"));
	      }
	      
	      if (controlManager.isAgent()) {
	          clientModel.setData(clientList);
	  	  }
	      
       	  // If the combo UI does not expose its popup as a JPopupMenu, the popup keeps its default
       	  // size and the method returns early.
       	  Accessible a = clientCombo.getUI().getAccessibleChild(clientCombo, 0);
	      if (!(a instanceof JPopupMenu)) {
	            return;
              }
	
	        // grow the popup list so that every client row fits
	        JPopupMenu popupList = (JPopupMenu) a;
	        JComponent listenersList = (JComponent) popupList.getComponent(0);
	        FontMetrics fm = listenersList.getFontMetrics(listenersList.getFont());
	        int fontheight = fm.getHeight();
	        Dimension dim = listenersList.getPreferredSize();
	        // When the list is shorter than the rows plus one, it is grown to the rows plus two.
	        // For example, with a font height of 12 and 5 clients, a preferred height under 72
	        // becomes 84.
	        if (dim.height < fontheight * (clientList.size() + 1)) {
	            dim.height = fontheight * (clientList.size() + 2);
	            listenersList.setPreferredSize(dim);
        }
        this.setDescription(null);
    }

    public void mnuItemFloating_itemStateChanged(ItemEvent e) {
       if (e.getStateChange() == ItemEvent.SELECTED) {
            controlManager.getApplet().getInternalFrameManager().detachFrame(this);
      } else {
            controlManager.getApplet().getInternalFrameManager().attachFrame(this);
      }
        this.setDescription(null);
    }

    public void mnuItemFontChooser_actionPerformed(ActionEvent e) {
}


    public void mnuItemConfig_actionPerformed(ActionEvent e) {
    }

    
    private int maxRows = 10;
    
    public void setPanelFont(Font f) {
    	int secondFontSize = 28;
    	int moreSecondarFontSize = 10;
    	int bSmallFontSize = 10;
    	
    	// Each base size is scaled up with ceil. For example, a factor of 1.5 turns 28 into 42 and
    	// 10 into 15.
    	if (this.multipleFactor != 1) {
    		secondFontSize = (int)Math.ceil(secondFontSize * multipleFactor);
    		moreSecondarFontSize = (int)Math.ceil(moreSecondarFontSize * multipleFactor);
    		bSmallFontSize = (int)Math.ceil(bSmallFontSize * multipleFactor);
    	}
    	
		this.setFont(f);
		
        Font secondaryFont = PanelConst.getFont("en", Font.PLAIN, secondFontSize);
        Font newSecondaryFont = new Font(f.getName(),
        		f.getStyle(), f.getSize());
        Font newOnSecondaryFont = new Font(secondaryFont.getName(),
        		secondaryFont.getStyle(), secondaryFont.getSize());
		
        font = new Font(f.getName(), Font.BOLD, moreSecondarFontSize);
        boldFont = new Font(secondaryFont.getName(), Font.BOLD,
        		moreSecondarFontSize);
        buttonFont = new Font(f.getName(), f.getStyle(), moreSecondarFontSize);
        plainSecondaryFont = new Font(secondaryFont.getName(), secondaryFont.getStyle(), moreSecondarFontSize);
        
        Font plainFont = new Font(f.getName(), f.getStyle(), moreSecondarFontSize);
        // This font and plainSpinFont take maxRows as their point size.
        Font plainFont1 = new Font(f.getName(), f.getStyle(), maxRows);
        Font plainSpinFont = new Font(secondaryFont.getName(), secondaryFont.getStyle(), maxRows);
        
        Font ngSmallFont = new Font(f.getName(), f.getStyle(),
        		bSmallFontSize);
         
        Font newBigFont = new Font(f.getName(), Font.BOLD,
        		30);
        Font newBigFont1 = new Font(f.getName(), Font.PLAIN,
        		15);
        
        // In compact mode the combos use the secondary font face; otherwise they use the face of
        // the panel font.
        if (!compactMode) {
			clientCombo.setFont(buttonFont);
			currencyCombo.setFont(font);
        }
        else {
        	clientCombo.setFont(plainSecondaryFont);
			currencyCombo.setFont(boldFont);
        }
		
		askLabel.setFont(newBigFont1);
		bidLabel.setFont(newBigFont1);

		if (!compactMode) {
			bidMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			askMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			bidButton.setFont(newBigFont);
			askButton.setFont(newBigFont);
			highBidLabel2.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
			lowBidLabel.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
		}
		else {
			bidMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			askMainButton.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,17));
			bidButton.setFont(newBigFont);
			askButton.setFont(newBigFont);
			highBidLabel2.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
			lowBidLabel.setFont(new Font(newBigFont1.getFontName(), Font.BOLD,16));
		}
		
		highBidLabel.setFont(newBigFont1);
		buyVolumeLabel.setFont(newBigFont1);
		if (!compactMode) {
			bidPointsButton.setFont(newBigFont1);
			bidPointsLabel.setFont(newBigFont1);
			askPointsButton.setFont(newBigFont1);
			askPointsLabel.setFont(newBigFont1);
		}
		else {
			bidPointsButton.setFont(newBigFont1);
			bidPointsLabel.setFont(newBigFont1);
			askPointsButton.setFont(newBigFont1);
			askPointsLabel.setFont(newBigFont1);
		}
		chartButton.setFont(newBigFont1);
		
		

		referenceLabel.setFont(newBigFont1);
		
		
    }

    final class ClientOrderInfo {
    	
    	/**
    	 * An amount of -1 and a coefficient of -1 are the starting values until they are set.
    	 */
    	private BigDecimal amount = new BigDecimal(-1);
    	
    	private int coeff = -1;
    		
    	public ClientOrderInfo(int coeff) {
  		  this.coeff = coeff;
    	}

    	public final void setAmount(BigDecimal amount) {
    		this.amount = amount;
    	}
    	
    	public final BigDecimal getAmount() {
    		return this.amount;
    	}
    	
    	public final int getCoeff() {
    		return this.coeff;
    	}
     } 
    
    /**
     * Concatenates the QS descriptions of the given entries, sorted and then
     * appended in reverse order.
     */ 
    private String buildQSDescription(List qsDes) {
    	StringBuffer sb = new StringBuffer();
    	Object[] sarray = new Object[qsDes.size()];
    	int i = qsDes.size();
    	// Walks the list from the end to the start and fills sarray at the same index, so the
    	// order matches qsDes; an entry that is neither a String nor a StreamProductTrading leaves
    	// a null slot, and Arrays.sort throws NullPointerException when it compares a null
    	// element.
    	while (i-- > 0) {
    		if (qsDes.get(i) instanceof String) {
    			sarray[i] = (String) qsDes.get(i);
    		}
    		else if (qsDes.get(i) instanceof StreamProductTrading) {
    			sarray[i] = ((StreamProductTrading) qsDes.get(i)).getQSDescription();
    		}
    	}
    	
    	Arrays.sort(sarray);
    	
    	// Appends the sorted entries from last to first, so the result is in descending order; for
    	// ["B", "A", "C"] the sort gives [A, B, C] and the output is "CBA". An empty list yields
    	// "".
    	i = sarray.length;
    	while(i-- > 0) {
    		sb.append(sarray[i]);
    	}
    	
    	return sb.toString();
    }
    
    public void init(ControlManager controlManager) {
    	try {
    	this.controlManager = controlManager;
    	priceUpdating = controlManager.getFunctionCtrl().getBoolean("isMarketTicketContractSizeShow");
    	bidOnly = controlManager.getFunctionCtrl().getBoolean("isMarketTicketProductNameShow");
    	askOnly = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMarginRequirementShow");
    	
    	compactMode = controlManager.getFunctionCtrl().getBoolean("isSimpleAdvancedQuote");
    	
    	// multipleFactor scales the font sizes in setPanelFont and the frame sizes in resetSize. A
    	// value of 1 leaves the defaults as they are.
    	multipleFactor = controlManager.getFunctionCtrl().getDouble("advanceQuoteMultipleFactor");
    	// maxRows is read here and used only as a font size in setPanelFont, not as a row count.
    	maxRows = controlManager.getFunctionCtrl().getInt("advanceQuoteSmallFont");
    
    	hasMinTrade = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMinTradeSettingShow");
 	   
        optionMode = controlManager.getFunctionCtrl().getBoolean("isOptionMode");
        fxMode = controlManager.getFunctionCtrl().getBoolean("isFXMode");
        // The layout has to be built before the combos and labels are used below, because
        // clientCombo, clientModel and currencyModel are set up by it.
        buildLayout();

        flag = controlManager.getApplet().isQSIndicatorOn();
        
        // The client selector is shown only to an agent in non-compact mode.
        if (!controlManager.isAgent() || compactMode) {
        	clientCombo.setVisible(false);
        }
        
        ArrayList clientList = controlManager.getActivatedClientList();
        
        // In PAMM mode, only entries whose status is set and whose client is active get a
        // ClientOrderInfo, and only their coefficients go into mmTotalCoefficient. The total is
        // reset to zero first, so calling init again does not double it.
        if (controlManager.getMmMode() > 0) {
        	clientOrderInfos = new HashMap();
        	this.mmTotalCoefficient = 0;
           List mmModelList = controlManager.getMmModeList();
           FXPAMM fxPAMM;
           for (int i = 0; i < mmModelList.size(); i++) {
        	   fxPAMM = (FXPAMM) mmModelList.get(i);
        	   if (fxPAMM.getBStatus() && fxPAMM.getBClientActive()) {
        	   clientOrderInfos.put(fxPAMM.getSClientCode(), new ClientOrderInfo(fxPAMM.getNCoeff()));
                 this.mmTotalCoefficient += fxPAMM.getNCoeff();
        	   }
           }
           // The PAMM entry is put at index 0, so it is always the first choice in the client
           // list.
           clientList.add(0, resources.t("PAMM"));
        }
        
        clientModel.setData(clientList);
 
        controlManager.getQSManager().addListener(this);
        
        List sProductList = controlManager.getProductParamList();
        List newproductList = new ArrayList();
        List tempCurrencyList = new ArrayList();
        FXClientProductParamEx sProduct;
        boolean flag2;
        String qsDes;
        String productName;
        
        for (int i = 0; i < sProductList.size(); i++) {
           sProduct = (FXClientProductParamEx) sProductList.get(i);
           qsDes = sProduct.getQSDescription();
           productName = Helper.getProductName(sProduct, controlManager);
           flag2 = false;
           List productParams = 
      	      controlManager.getProductParamList();
           FXClientProductParamEx productParam;
           for (int j = 0;
           (j < productParams.size()) && !flag2; j++) {
          	 productParam = (FXClientProductParamEx) productParams.get(j);
          	 try {
	          	  // Only rows whose nVisibility is 1 or 3 can make a product visible. Any other
	          	  // value, or a failed read from the row set, leaves flag2 false for that row, and
	          	  // the loop goes on to the next row.
	          	  int nVisibility = productParam.getFXRowSet().getInt("nVisibility");
	          	  if (productParam.getDescription().equals(qsDes) 
	          			  && ((nVisibility == 3) 
	          					  || (nVisibility == 1))) {
	
	          		  if (controlManager.isAgent()) {
	          			  
	          		  
	          			  
	          			  // For an agent, a matching row with an empty sClientCode marks the
	          			  // product visible. A row tied to a client marks it visible only while
	          			  // its description is not yet in newproductList.
	          			  if (productParam.getFXRowSet().getString("sClientCode").equals("")) {
	          				  
	          		  flag2 = true;
	          			  }
	          			  else {
	
	          				  if (!newproductList.contains(sProduct.getQSDescription())) {
	          					  flag2 = true;
	          				  }
	          			  }
	          		  }
	          		  else {
	          			  flag2 = true;
	          		  }
	          		  
	          	  }
          	}
          	 catch (Throwable e) {
          		logger.log(Level.SEVERE, "Err in init - check visibility", e);
          	}
           }
           // A product is added only once per QS description, even when several parameter rows
           // share it, so currencyModel and productList stay aligned index by index: entry i of
           // the currency list names the product whose description is entry i of productList.
           if (!newproductList.contains(sProduct.getQSDescription())) {
        	  if (flag2) {
                 newproductList.add(sProduct.getQSDescription());
                 this.productParams.put(sProduct.getQSDescription(), sProduct);
                 tempCurrencyList.add(productName);
        	  }
           }

        }
        // The joined description of the visible products is stored in clientCode, and it is
        // replaced only when it differs from the stored value.
        qsDes = buildQSDescription(newproductList);
        if (!qsDes.equals(clientCode)) {
          clientCode = qsDes;
        }
        
        currencyModel.setData(tempCurrencyList);
        productList.setData(newproductList);
        currencyCombo.validate();
        currencyCombo.revalidate();
        currencyCombo.repaint();

        controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        
        // Each resize puts the frame back to its fixed size. resetSize calls setSize, which can
        // fire this listener again, but the size it sets stays the same.
        this.addComponentListener(new ComponentAdapter() {
			
        	public final void componentResized(ComponentEvent e) {
        		resetSize();  		
        	    setDescription(null);
			}
		});	
        
        resetSize();
      } catch (Exception e) {
         logger.log(Level.WARNING, "Err in init", e);
      }

        this.setDescription(null);
    }
    
    /**
     * Sets the hosting frame to a fixed size: an agent gets dimensionAgent and a client gets
     * dimensionClient, both scaled by multipleFactor. The floating menu item is updated to show
     * whether the panel is docked or detached.
     */
    private void resetSize() {
		try {
			if (controlManager.getApplet().getInternalFrameManager()
					.getInternalFrameWorker(this).isInternalFrame()) {
				JInternalFrame ifm = controlManager.getApplet()
						.getInternalFrameManager().getInternalFrameWorker(this)
						.getInternalFrame();
				if (ifm != null) {
					ifm.setResizable(false);
					ifm.setMaximizable(false);
					ifm.setMaximum(false);

					Dimension dimension = dimensionAgent;
					Dimension dimension2 = dimensionClient;
					// For example, a factor of 1.5 makes the agent size 330x248, because 165 × 1.5
					// = 247.5 is rounded up with ceil.
					if (multipleFactor != 1) {
						dimension = new Dimension(
								(int) Math.ceil(dimension.width * multipleFactor),
								(int) Math.ceil(dimension.height * multipleFactor));
						dimension2 = new Dimension(
								(int) Math.ceil(dimension2.width * multipleFactor),
								(int) Math.ceil(dimension2.height * multipleFactor));
					}
					 if (controlManager.isAgent()) {
    	                    	  ifm.setSize(dimension);
    	                      }
    	                      else {
    	                    	  ifm.setSize(dimension2);
    	                      }
				}

				// The frame is docked inside the desktop, so the floating menu item is shown as
				// unchecked.
				floatingMenuItem.setSelected(false);
			} else {
				JFrame ifm = controlManager.getApplet()
						.getInternalFrameManager().getInternalFrameWorker(this)
						.getFrame();
				if (ifm != null) {
					ifm.setResizable(false);

					Dimension dimension = dimensionAgent;
					Dimension dimension2 = dimensionClient;
					if (multipleFactor != 1) {
						dimension = new Dimension(
								(int) Math.ceil(dimension.width * multipleFactor),
								(int) Math.ceil(dimension.height * multipleFactor));
						dimension2 = new Dimension(
								(int) Math.ceil(dimension2.width * multipleFactor),
								(int) Math.ceil(dimension2.height * multipleFactor));
					}
					if (controlManager.isAgent()) {
                  	  ifm.setSize(dimension);
                    }
                    else {
                  	  ifm.setSize(dimension2);
                    }
					
				}

				// The frame is a detached top-level frame, so the floating menu item is shown as
				// checked.
				floatingMenuItem.setSelected(true);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Err in resetSize", e);
		}
    }

    /**
     * When quote tabs are supported, the quote setting is handed back before the listeners are
     * removed. Listener removal runs only if those calls return without throwing.
     */
    public void close() throws Throwable{
        if(controlManager.getIsSupportQuoteTab()){
          controlManager.getQSManager().editQuoteAdvancedList(null, advancedQuoteSetting);
          controlManager.getQSManager().changeSetting();
        }
        controlManager.removeOrderListListener(this);
        controlManager.getQSManager().removeListener(this);
        controlManager.getApplet().getInternalFrameManager().removeCustomSettingSavingListenerList(this);
    }

    public String getPanelName() {
        return "Advanced Quote";
    }


        public void setConfirmStatus(int status) {
          tradeMode = status;
        }

        public void setReplyDispressStatus(int status) {
            decimalPlaces = status;
        }

        public int getConfirmStatus() {
          return tradeMode;
        }

        public int getReplyDispressStatus() {
            return decimalPlaces;
        }

    private boolean priceUpdating = false;

    private boolean bidOnly = false;

    private boolean askOnly = false;

    private boolean hasMinTrade = false;
    
    public void setLotSize(int lotSize) {
       lotSpinner.setValue(lotSize);
    }

    private boolean optionMode;

    private boolean fxMode;

    private int bidSize;

    private int optionType;

    public void showPayoutOption(final boolean buy) {

        final PanelPayoutOption panel = new PanelPayoutOption(controlManager, resources);

        int lot_size;
        try {
            lot_size = Integer.parseInt(lotSpinner.getValue());
        } catch (NumberFormatException e) {
            lot_size = -1;
        }
        // A lot size that cannot be parsed, or that is zero or negative, is passed on as -1.
        if (lot_size <= 0)
            lot_size = -1;

        // A buy is passed as 0 and a sell as 1.
        panel.init(this.marketCode,
                   this.bidSize,
                   buy ? 0 : 1,
                   lot_size,
                   optionType);

        // optionType 0 gives the No-Touch title, 1 gives the One-Touch title, and any other value
        // gives the Binary title. The dialog is modal, so setVisible blocks until it closes.
        final JDialog dlg = new JDialog(Helper.findParentFrame(this), optionType ==
                                         0 ?
                                         resources.t("No-Touch Option") :
                                         optionType ==
                                         1 ?
                                         resources.t("One-Touch Option") :
                                         resources.t("Binary Option"), true);
        dlg.getContentPane().add(panel);
        dlg.setResizable(true);
        dlg.pack();
        // The packed dialog is kept no taller than PanelGeneral.maxHeight.
        if (dlg.getHeight() > PanelGeneral.maxHeight)
            dlg.setSize(dlg.getWidth(), PanelGeneral.maxHeight);
        Helper.setComponentToCenter(dlg, Helper.findParentFrame(this));
        Helper.setLocation(dlg);
        // Both closing and closed events call finalize on the panel, so finalize may run twice for
        // one dialog.
        dlg.addWindowListener(new WindowAdapter() {
            public final void windowClosed(WindowEvent e) {
                try {
                    JDialog dialog = (JDialog)e.getSource();
                    if (!(dialog.getContentPane().getComponent(0) instanceof PanelPayoutOption)) {
                        return;
                    }
                    PanelPayoutOption p = (PanelPayoutOption)dialog.getContentPane().getComponent(0);
                    p.finalize();
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", ex);
                }
            }

            public final void windowClosing(WindowEvent e) {
                try {
                    JDialog dialog = (JDialog)e.getSource();
                    if (!(dialog.getContentPane().getComponent(0) instanceof PanelPayoutOption)) {
                        return;
                    }
                    PanelPayoutOption p = (PanelPayoutOption)dialog.getContentPane().getComponent(0);
                    p.finalize();
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", ex);
                }
            }
        });
        dlg.setVisible(true);
    }

    public void saveLayout(String frameName, UserConfigHandler handler) throws
            Exception {
        if (handler == null)
            return;
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(frameName, this, handler);

        try {
            String key =
                    UserConfigHandler.getKey("PANEL_SETTING",
                                             "SHOWING_CURRENCY", frameName);
            // The market code is saved only when it is positive, so the default of -1 never
            // overwrites a stored value.
            if (marketCode > 0) {

                handler.setProperty(key, String.valueOf(marketCode));
            }

            handler.setProperty(UserConfigHandler.getKey("PANEL_SETTING",
                                                         "SHOWING_LOT_SIZE", frameName), lotSpinner.getValue());

            String key2 =
                    UserConfigHandler.getKey("PANEL_SETTING",
                                             "SHOWING_FONT", frameName);
            Font f = this.getFont();
            // The font is stored as "name,style,size"; for example, a bold 12 pt Arial becomes
            // "Arial,1,12".
            handler.setProperty(key2,
                                f.getName() + "," + f.getStyle() + "," + f.getSize());
            // The selected client is saved only for an agent that is not CS.
            if (controlManager.isAgent() && !controlManager.isCS()) {
                String key3 =
                        UserConfigHandler.getKey("PANEL_SETTING",
                                                 "SHOWING_CLIENT", frameName);
                if (clientModel.getSelectedItem() != null) {
                    handler.setProperty(key3, clientModel.getSelectedItem().toString());
                }
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in saveLayout", e);
        }

        // These two settings are written outside the try block, so they are still saved when a
        // write above fails. They are skipped only when handler is null, because the method
        // returns early.
        handler.setProperty(UserConfigHandler.getKey("PANEL_SETTING",
                                                     "SHOW_CONFIRM_BUTTON", frameName),
                            String.valueOf(tradeMode));

        handler.setProperty(UserConfigHandler.getKey("PANEL_SETTING",
                                                     "REPLY_DISPRESS_STATUS", frameName),
                            String.valueOf(decimalPlaces));
    }

}
