/*
 * Builds and runs a Swing ticket for amending an existing limit or stop settle instruction on an
 * outstanding order. The constructor reads feature flags from the function control, then
 * buildLayout lays out a read-only summary grid, a buy/sell label with order-type radios and a lot
 * spinner, an optional TAO panel, an OCO price panel and Submit/Cancel buttons, using either
 * absolute bounds or a grid layout. Radio listeners and setPreviousPrice switch between the TAO
 * panel and the OCO panel and prefill them from the stored settle. Submit checks the inputs, quote
 * availability and the live bid or ask, validates the prices against product variation limits,
 * sends the amendment through LimitOrderWorker, refreshes the order list and shows a reply panel
 * according to the applet's reply setting. close and finalize release the OCO and TAO panels.
 */
package com.zalrilio.feapp.ui.LimitOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.LimitOrderWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.ui.PanelRadioButton;
import com.zalrilio.feapp.ui.PanelTAO;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXLimitSettleEx;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Holds the settle being amended and its parent order, plus every sub-panel, so that buildLayout,
 * the radio listeners, setPreviousPrice and the submit handler all work on the same component
 * instances.
 */
public class PanelAmendLimitSettleTicket extends JPanel 
{
    private static Logger logger = Logger.getLogger("Amend Limit Settle Ticket");
     
    private ControlManager controlManager;
    /**
     * Settle instruction being amended; its order settle type picks the initial radio, and its
     * size is both the spinner's upper bound and the size shown in the grid.
     */
    private FXLimitSettleEx limitSettle;
    /**
     * Outstanding order that owns the settle, looked up by the settle's ID; its side, market code,
     * client code and price feed the layout, the price checks and the reply panel.
     */
    private FXOrder order;

    private RS resources;
    
    private PanelGeneral generalPanel;
    private JLabel bsLabel;
    private JPanel sidePanel;
	private PanelRadioButton radioPanel;
	private LotSpinField lotField;
    
    /**
     * When true, a TAO entry is added to the type list, the TAO panel is built and shown, and
     * submits pass the activation time and barriers.
     */
    private boolean timeOrderEnabled;
    private PanelTAO taoPanel;
    
	private PanelOCO ocoPanel;
	private JPanel buttonPanel;
	private IFXJButton submitButton;
    private IFXJButton cancelButton;
    
    /**
     * Set by the constructor from the function control; when false, the Min. Lot and Trade
     * Multiple rows are dropped from the summary grid.
     */
    private boolean minTradeShow = false;
    private BigDecimal numMinTrade;
    /**
     * Read from the product row set; together with minTradeShow it controls whether the Trade
     * Multiple row is shown and whether minimum values appear as whole numbers.
     */
    private boolean minTradeBySize;
    /**
     * Trade multiple from the product parameters; it also becomes the spinner's step, and the
     * settle size is used as the step when it is null.
     */
    private BigDecimal numMinTradeMultiple;
    
    /**
     * Selects the absolute-bounds layout (true) or the GridLayout2 layout (false) for the whole
     * ticket.
     */
    private boolean newLineFormat = false;
    /**
     * Pixel sizes for the absolute layout; every setBounds call in the new-line branch is derived
     * from these three values.
     */
    private int columnWidth = 140;
    private int rowHeight = 25;
    private int panelWidth = 520;

    /**
     * Reads the feature flags before calling buildLayout, because buildLayout branches on them.
     * Any exception is logged and swallowed, so construction never throws to the caller.
     */
    public PanelAmendLimitSettleTicket(final FXLimitSettleEx checkLimitSettle, ControlManager controlManager, RS resources) 
    {
        try 
        {       	
        	this.controlManager = controlManager;
        	this.limitSettle = checkLimitSettle;
        	this.order = controlManager.getFXOrder(checkLimitSettle.getID(), controlManager.getOutstandingOrderList());
            this.resources = resources;
            this.timeOrderEnabled = controlManager.getFunctionCtrl().getBoolean("isTimeOrderEnabled");
            this.minTradeShow = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMinTradeSettingShow");
            this.newLineFormat = controlManager.getFunctionCtrl().getBoolean("isNewLineFormatInSingleOrderMode");
            
            buildLayout();
        } 
        catch (Exception ex) 
        {
        	logger.log(Level.WARNING, "Err in constructor", ex);
        }
    }
    
    /**
     * Creates every sub-panel first, because later steps both position them and wire listeners to
     * them. It then fills the summary grid, the side, type and lot row, the TAO and OCO panels and
     * the buttons, and finally preselects the radio that matches the settle's stored type.
     */
    final void buildLayout() 
    {
       	this.generalPanel = new PanelGeneral(resources);
       	this.bsLabel = new JLabel();
        this.sidePanel = new JPanel();
        this.radioPanel = new PanelRadioButton(resources);
        this.taoPanel = new PanelTAO(controlManager, resources);
        this.ocoPanel = new PanelOCO(resources);
        this.buttonPanel = new JPanel();
        this.submitButton = new IFXJButton(resources.t("Submit Order"));
        this.cancelButton =  new IFXJButton(resources.t("Cancel"));
        
        // Order types offered by the market of this settle; TAO is appended to this same list
        // object only when time orders are enabled.
        ArrayList limitStopOrderType = controlManager.getLimitStopOrderType(limitSettle.getMarketCode());

		if (timeOrderEnabled)
		{
			limitStopOrderType.add(resources.t("TAO"));
		}
		
		// The new-line format passes column width and row height so the radios fit one
		// fixed-height row of the absolute layout.
		if (newLineFormat)
		{
			this.radioPanel.init(resources.t("Type"), limitStopOrderType, resources.t("Val_GTF_Or_Daily"), columnWidth, rowHeight);
		}
		else
		{
			this.radioPanel.init(resources.t("Type"), limitStopOrderType, resources.t("Val_GTF_Or_Daily"));

		}
		// The TAO panel starts disabled; it is enabled further down only if the stored settle type
		// is 7, or later when the TAO radio is picked.
		if (timeOrderEnabled)
		{
			taoPanel.init();
			taoPanel.setMarketCode(order.getMarketCode());
			taoPanel.setEnable(false);
		}
		// Container for the "To Settle" title, grid and separator in the absolute layout; in the
		// grid layout it is created but never added.
		JPanel originSellPanel = new JPanel();
		if (newLineFormat)
		{
			this.ocoPanel.init(controlManager, false, false, 22, 5, resources.t("Val_Enter_Limit_N_Stop_OCO"), resources.t("Val_Invalid_Price"), resources.t("Val_Price_Exceed_Max"), resources.t("Val_Price_Greater_0"), resources.t("Val_Invalid_Price_DL"), resources.t("Val_Invalid_Stop_Price"), resources.t("Val_Stop_Price_Exceed_Max"), resources.t("Val_Stop_Price_Greater_0"), resources.t("Val_Invalid_Stop_Price_DL"), true, columnWidth);
			// A null layout means each child added below must be given explicit bounds, or it will
			// not appear.
			setLayout(null);
			add(originSellPanel);
		}
		else
		{
			this.ocoPanel.init(controlManager, false, false, 22, 5, resources.t("Val_Enter_Limit_N_Stop_OCO"), resources.t("Val_Invalid_Price"), resources.t("Val_Price_Exceed_Max"), resources.t("Val_Price_Greater_0"), resources.t("Val_Invalid_Price_DL"), resources.t("Val_Invalid_Stop_Price"), resources.t("Val_Stop_Price_Exceed_Max"), resources.t("Val_Stop_Price_Greater_0"), resources.t("Val_Invalid_Stop_Price_DL"));
			// Grid rows are the summary grid, the spacer, the side row, the optional TAO panel,
			// the OCO panel and the buttons, so 6 rows with TAO enabled and 5 without.
			setLayout( new GridLayout2(timeOrderEnabled?6:5, 1, 5, 3));
	        add(generalPanel);
	        generalPanel.setBorder(BorderFactory.createTitledBorder(resources.t("To Settle")));
		}
        boolean isContractSizeShow = controlManager.getFunctionCtrl().getBoolean("isMarketTicketContractSizeShow");
        boolean isProductNameShow = controlManager.getFunctionCtrl().getBoolean("isMarketTicketProductNameShow");
        FXCurrencyPair param = controlManager.getFXCurrencyPair(limitSettle.getMarketCode());

        // The product parameters for the order's client and market give the min-trade values, the
        // product name and the contract size shown in the grid.
        FXClientProductParamEx clientProductParam = controlManager.getProductParam(this.order.getClientCode(), this.order.getMarketCode());        
        
        String min = "";
		String max = "";
		// A failure while reading the row set is logged only; min and max then stay empty strings,
		// and whatever fields were read before the failure keep their values.
		try
		{
	        numMinTrade = clientProductParam.getFXRowSet().getBigDecimal("numMinTrade");
	        numMinTradeMultiple = clientProductParam.getFXRowSet().getBigDecimal("numMinTradeMultiple");
	        minTradeBySize = clientProductParam.getFXRowSet().getBoolean("bMinTradeBySize");
	        if (minTradeShow)
	        {
				// When the minimum is by size, the values are shown as whole numbers, for example
				// 1000.00 shown as "1000"; otherwise BigDecimal.toString is used as is.
				min = (numMinTrade == null) ? resources.t("N/A") : ((minTradeBySize) ? String.valueOf(numMinTrade.intValue()) : numMinTrade.toString());
				max = (numMinTradeMultiple == null) ? resources.t("N/A") : ((minTradeBySize) ? String.valueOf(numMinTradeMultiple.intValue()) : numMinTradeMultiple.toString());
	        }
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Error to referesh client product param", ex);
		}
		
       // The spinner step is the trade multiple (the settle's size when none is set) and its upper
       // bound is the settle's current size, so the amended lot cannot exceed what is already settled.
       lotField = new LotSpinField((numMinTradeMultiple == null) ? this.limitSettle.getSize().doubleValue() : numMinTradeMultiple.doubleValue(), 2, this.limitSettle.getSize().doubleValue(), 0, String.valueOf(this.limitSettle.getSize()));


        // Eleven candidate rows; the length count below and the filter loop after it must drop
        // exactly the same rows, or data would be too short or keep a null row.
        Object[][] rowData = new Object[][]
        {
            { resources.t("Account No."), limitSettle.getClientCode() },
            { resources.t("Open Date"), Helper.getServerFormatDateSTZ(this.order.getOutstanding()) },
            { resources.t("Order No."), new Integer(order.getOrder()) },
            { resources.t("Ticket No."), new Integer(this.limitSettle.getTicket()) },
            { resources.t("Curr."), param },
            { resources.t("Quote-Name"), Helper.getProductName(clientProductParam, controlManager) },
            { resources.t("Open Price"), Helper.formatDecimal(this.order.getPrice(), param) },
            { resources.t("Size"), this.limitSettle.getSize() },
            { resources.t("Contract Size"), new Integer(clientProductParam.getContractSize()) },
            { resources.t("Min. Lot"), min },
            { resources.t("Trade Multiple"), max },			        		            
        };
        
        // Worked count: product name hidden, contract size shown, minTradeShow true and
        // minTradeBySize false gives 11 - 1 - 0 - 0 - 1 = 9 rows.
        int arrayLen = rowData.length;
        if (!isProductNameShow)
        {
            arrayLen--;
        }
        if (!isContractSizeShow)
        {
            arrayLen--;
        }
        if (!minTradeShow)
        {
        	arrayLen--;
        }
        // Trade Multiple is kept only when min-trade is shown and is by size, so this drops it in
        // every other case, including when Min. Lot was already dropped.
        if ((!minTradeShow) || (!minTradeBySize))
        {
        	arrayLen--;
        }
        
        Object[][] data = new Object[arrayLen][2];
        int count = 0;
        
        // Rows are matched by their translated label, so two rows that translate to the same text
        // would be filtered together.
        for (int j = 0; j < rowData.length; j++)
        {
            if ((isProductNameShow) || (!rowData[j][0].equals(resources.t("Quote-Name"))))
            {
                if ((isContractSizeShow) || (!rowData[j][0].equals(resources.t("Contract Size"))))
                {
                	if ((minTradeShow) || (!rowData[j][0].equals(resources.t("Min. Lot"))))
                    {
                		if ((minTradeShow && minTradeBySize) || (!rowData[j][0].equals(resources.t("Trade Multiple"))))
                		{
                    		for (int k = 0; k < rowData[j].length; k++)
                			{
                    			data[count][k] = rowData[j][k];
                    		}
                    		count++;
                		}
                    }
                }
            }
        }  
      
        // In the absolute layout the title sits at y=0, the grid at y=rowHeight, and the separator
        // right under the grid, rowHeight/5 = 5 px tall.
        if(newLineFormat)
        {
        	JLabel toSettle = new JLabel(resources.t("To Settle"));
			toSettle.setBounds(0,0,panelWidth,rowHeight);
			generalPanel.init(data, data.length, columnWidth, rowHeight);
			generalPanel.setBounds(0,rowHeight,generalPanel.getWidth(),generalPanel.getHeight());
			JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
			sep.setBounds(0,rowHeight+generalPanel.getHeight(),panelWidth,rowHeight/5);
			originSellPanel.setLayout(null);
			// Height is title plus grid plus separator, for example 25 + grid height + 5; the side
			// panel and OCO panel below are placed from this height.
			originSellPanel.setBounds(0,0,panelWidth,toSettle.getHeight()+generalPanel.getHeight()+sep.getHeight());
			originSellPanel.add(toSettle);
			originSellPanel.add(generalPanel);
			originSellPanel.add(sep);

        }
        else
        {
            // The span groups must add up to data.length: 4 fixed rows (account, open date, order,
            // ticket), then currency, open price and size with the optional name and contract
            // size, then the min-trade rows.
            int[] columnSpanSizes;
			if (minTradeShow)
			{
				columnSpanSizes = new int[3];
			}
			else
			{
				columnSpanSizes = new int[2];
			}
            // Worked spans: name and contract size shown, min-trade shown by size gives {4, 5, 2}
            // = 11 rows; with min-trade hidden it is {4, 3 + optional rows}.
            int firstColSpan = 3;
            
            if ( isProductNameShow)
            {
                firstColSpan++;
            }
            
            if ( isContractSizeShow)
            {
                firstColSpan++;
            }

            columnSpanSizes[0] = 4;
            columnSpanSizes[1] = firstColSpan;
            if (minTradeShow)
            {
                // One span when only Min. Lot remains, two when Trade Multiple is also kept, which
                // matches the filter above.
                columnSpanSizes[2] = ((minTradeBySize) ?  2 : 1);
            }

            generalPanel.init(data,columnSpanSizes);
        }      
    
        add(Box.createRigidArea(new Dimension(5, 10)));
                
        add(sidePanel);
        int sidePanelYpos = 0;
        // Absolute side block: the B/S row at y=0, radios at y=25, the lot spinner at y=50, so the
        // side panel is 75 px tall at rowHeight 25.
        if(newLineFormat)
        {
        	JPanel newSidePanel = new JPanel();
	        sidePanel.setLayout(null);
	        JLabel originSideLabel = new JLabel(resources.t("B/S")+ ": ");
	        // Side 0 is labelled Sell and any other value Buy; the same mapping is used in the
	        // grid-layout label below.
	        JLabel newSideLabel = new JLabel(order.getSide() == 0 ? resources.t("Sell") : resources.t("Buy"));
	        newSidePanel.setLayout(null);
	        newSidePanel.setBounds(0,0,panelWidth,rowHeight);
	        originSideLabel.setBounds(0,0,columnWidth,rowHeight);
	        newSideLabel.setBounds(columnWidth,0,columnWidth,rowHeight);
	        newSidePanel.add(originSideLabel);
	        newSidePanel.add(newSideLabel);
	        sidePanelYpos = newSidePanel.getHeight();
	        
	        radioPanel.setLayout(null);
	        radioPanel.setBounds(0,sidePanelYpos,panelWidth,rowHeight);
	        sidePanel.add(newSidePanel);
	        sidePanel.add(radioPanel);
	        lotField.setBounds(0,sidePanelYpos+rowHeight,panelWidth,rowHeight);
	        // The side panel is placed right under originSellPanel, whose height was fixed above,
	        // and sized sidePanelYpos + 2 * rowHeight.
	        sidePanel.setBounds(0,originSellPanel.getHeight(),panelWidth,sidePanelYpos+2*rowHeight);
        }
        else
        {
	        sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.X_AXIS));
	        bsLabel = new JLabel(resources.t("B/S") + ": " + (order.getSide() == 0 ? resources.t("Sell") : resources.t("Buy")));
	        sidePanel.add(bsLabel);
	        sidePanel.add(Box.createRigidArea(new Dimension(20, 0)));
	        
	        sidePanel.add(radioPanel);
        }
        
        // A side-0 order sets the TAO panel to use bid prices, and any other side to use ask
        // prices.
        if (timeOrderEnabled)
        {
        	if(order.getSide() == 0)
        	{
        		taoPanel.setBidOrAsk("USE_BID");
        	}
        	else
        	{
        		taoPanel.setBidOrAsk("USE_ASK");
        	}
        }

        // Preselects the radio that matches the stored settle type: 4 GTF, 3 Daily, 5 GTC, 6 MOC,
        // 7 TAO.
        if (limitSettle.getOrderSettleType() == 4)
        {
            radioPanel.setSelected(resources.t("GTF"), true);
        }
        if (limitSettle.getOrderSettleType() == 3)
        {
            radioPanel.setSelected(resources.t("Daily"), true);
        }
        if (limitSettle.getOrderSettleType() == 5)
        {
            radioPanel.setSelected(resources.t("GTC"), true);
        }
        if (limitSettle.getOrderSettleType() == 6)
        {
            radioPanel.setSelected(resources.t("MOC"), true);
        }
        if (limitSettle.getOrderSettleType() == 7)
        {
            // A TAO settle enables the TAO panel, disables the OCO panel, and loads its stored
            // barriers and activation time.
            radioPanel.setSelected(resources.t("TAO"), true);
            taoPanel.setEnable(true);
            ocoPanel.setEnabled(false);
            setPreviousPrice(true);
        }
        else
        {
        	// Every non-TAO type uses the OCO panel and has its stored limit and stop prices
        	// prefilled.
        	ocoPanel.setEnabled(true);
        	setPreviousPrice(false);
        	if (timeOrderEnabled)
	        {
	        	taoPanel.setEnable(false);
	        }
        }
        // In the grid layout the lot spinner follows the radios on the same horizontal row; in the
        // absolute layout its bounds were already set.
        sidePanel.add(lotField);
        sidePanel.add(Box.createRigidArea(new Dimension(10, 0)));
        
        if (timeOrderEnabled)
        {
        	add(taoPanel);
        }

        add(ocoPanel);
        add(buttonPanel);
        // OCO starts at title block height plus side height, is 3 rows tall, then one button row;
        // the fixed panel size adds one spare row below the buttons.
        if(newLineFormat)
        {
        	int ocoY = originSellPanel.getHeight()+sidePanel.getHeight();
        	ocoPanel.setBounds(0,ocoY,panelWidth,3*rowHeight);
        	int buttonY = ocoY+ocoPanel.getHeight();
        	buttonPanel.setBounds(0,buttonY,panelWidth,rowHeight);
        	Dimension panelDim = new Dimension(panelWidth,buttonY+2*rowHeight);
        	setPreferredSize(panelDim);
        	setMinimumSize(panelDim);
        	setMaximumSize(panelDim);
        }

        // Horizontal glue pushes Submit and Cancel to the right edge with 10 px between them.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.add(Box.createHorizontalGlue());

        buttonPanel.add(submitButton);
        submitButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnSubmit_actionPerformed(e);
            }
        });
        
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnCancel_actionPerformed(e);
            }
        });
        
        // Listeners that switch panels are wired only when TAO exists; without it, only the OCO
        // panel is ever in use, so no switching is needed.
        if (timeOrderEnabled)
        {
            try
            {
            	// Each non-TAO radio disables TAO, enables OCO and reloads the stored limit and
            	// stop prices. Each lookup has its own try, so a failure for one type does not
            	// stop the others being wired.
            	radioPanel.getRadioButton(resources.t("GTF")).addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						taoPanel.setEnable(false);
						ocoPanel.setEnabled(true);
						setPreviousPrice(false);
					}
				});
            }
            catch (Exception ex)
            {
            }
            
            try
            {
            	radioPanel.getRadioButton(resources.t("Daily")).addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						taoPanel.setEnable(false);
						ocoPanel.setEnabled(true);
						setPreviousPrice(false);
					}
				});
            }
            catch (Exception ex)
            {
            }
            
            try
            {
            	radioPanel.getRadioButton(resources.t("GTC")).addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						taoPanel.setEnable(false);
						ocoPanel.setEnabled(true);
						setPreviousPrice(false);
					}
				});
            }
            catch (Exception ex)
            {
            }
            
    		try
            {
            	radioPanel.getRadioButton(resources.t("MOC")).addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						taoPanel.setEnable(false);
						ocoPanel.setEnabled(true);
						setPreviousPrice(false);
					}
				});
            }
            catch (Exception ex)
            {
            }
            
            
         	try
            {
            	// Choosing TAO disables the OCO panel and fills the TAO panel, from the stored
            	// values for a TAO settle and with defaults otherwise.
            	radioPanel.getRadioButton(resources.t("TAO")).addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						taoPanel.setEnable(true,false, false);
						ocoPanel.setEnabled(false);
						setPreviousPrice(true);
				 	}
				});
            }
            catch (Exception ex)
            {
            }
        }   
        // Interbank mode hides the spinner; the submit handler then uses the order's outstanding
        // size instead of the spinner value.
        if (controlManager.getApplet().isInterBankFX())
        {
			lotField.setVisible(false);
        }
    }   
    
    /**
     * With isSettle true it fills the TAO panel; with false it prepares the OCO panel. Which
     * values are used depends on the stored settle type, not on the radio currently selected.
     */
    public void setPreviousPrice(boolean isSettle)
    {
		boolean isTAO = (limitSettle.getOrderSettleType() == 7) ? true : false;
		if(isSettle)
		{
			if(isTAO)
			{
	    		try {
		    		// Barriers and activation time come from the settle's row set; each read is
		    		// guarded on its own, so a failed barrier read still lets the time load.
		    		taoPanel.setMarketCode(limitSettle.getMarketCode(),
	    			limitSettle.getFXRowSet().getBigDecimal("numUpperBarrier"),
	    			limitSettle.getFXRowSet().getBigDecimal("numLowerBarrier"));	    			
	    		} catch (Exception e)
				{
	        	}
	    		
				try
				{
		    		taoPanel.setTime(limitSettle.getFXRowSet().getTimestamp("dtActivated"));
				}
				catch (Exception ex)
				{
				}
			}
			else
			{
	    		// A non-TAO settle has no stored TAO values, so defaults are used when the user
	    		// switches it to TAO.
	    		taoPanel.updateDefaultTime();
	    		taoPanel.updateDefaultPrice();
			}
			// Return here so the OCO setup below only runs for the non-TAO path.
			return;
		}
       	FXCurrencyPair param = controlManager.getFXCurrencyPair(limitSettle.getMarketCode());
       	ocoPanel.setMarketCode(order.getMarketCode());
		// Side 0 checks against bid and side 1 against ask; any other side value leaves the OCO
		// panel's setting unchanged.
		if (order.getSide() == 0)
		{
			ocoPanel.setBidOrAsk("USE_BID");
		}
		else if (order.getSide() == 1)
		{
			ocoPanel.setBidOrAsk("USE_ASK");
		}
		// A stored TAO settle has no limit or stop prices to restore, so the OCO fields are not
		// overwritten for it.
		if(!isTAO)
		{
			// Each stored price is formatted with the currency pair's decimals; a null price is
			// passed as null, so that field is left empty.
			ocoPanel.setPrices( (limitSettle.getLimitPrice() == null) ? null : Helper.formatDecimal(limitSettle.getLimitPrice(), param).toString(), 
					(limitSettle.getStopPrice() == null) ? null : Helper.formatDecimal(limitSettle.getStopPrice(), param).toString(),
					null, null );
		}
	}
    
    /**
     * Runs the checks in order: form input, optional confirmation, quote server state, market
     * status and quotes, price limits, then the server call and the reply display. Any failed step
     * returns before the amendment is sent.
     */
    public void btnSubmit_actionPerformed(ActionEvent e) 
    {
        // Requires a selected type, valid OCO input for this market, and a non-empty lot unless in
        // interbank mode, where the lot field is hidden.
        if (!(radioPanel.getSelected(true) == null) && ocoPanel.isCorrectInput(limitSettle.getMarketCode())
                && !((!controlManager.getApplet().isInterBankFX()) && (lotField.getValue().length() == 0))) 
        {
            // A setting of 1 asks the user to confirm; cancelling returns with nothing sent.
            if (controlManager.getApplet().getConfirmButtonShowing() == 1)
            {
                MessagePopup mp = new MessagePopup(PanelAmendLimitSettleTicket.this, resources.t("Amend Limit Settle Ticket"), resources.t("Val_Confirm_Order"), 2, resources, null, 3, "Order_Confirm");
                mp.show();
                if (!mp.isOK())
                {
                	return;
                }
            }
            
            if (!controlManager.isQuoteServerAvailable())
    		{
            	Helper.popupLostQuoteServerMessage(this, resources);
    			return;
    		}
    		
    		// verify the prices with market price
    		
    		String askPrice = null;
    		String bidPrice = null;
    		
    		// Without a quote manager or stream list there is no live price to check against, so
    		// the handler returns silently.
    		if ( (controlManager == null) || (controlManager.getQSManager() == null) || (controlManager.getQSManager().getStreamProductTradingList() == null) )
    		{
    			return;
    		}
    		
    		List productTradingList = controlManager.getQSManager().getStreamProductTradingList();    		
    		// Scans from the end and takes the first stream whose market code equals the order's
    		// market code; if none matches, bid and ask stay null and the check below shows the
    		// error.
    		for (int i=productTradingList.size()-1; i>=0; i--)
    		{
    			StreamProductTrading productTrading = (StreamProductTrading)productTradingList.get(i);    				
				if (productTrading.getMarketCode() == order.getMarketCode())
    			{
    				// With the indicator feature on, an "I" indicator on the current price stops
    				// the submit with an inactive-market error.
    				if (controlManager.getApplet().isQSIndicatorOn())
    				{
    					if (productTrading.getCurrPrice().getIndicator().equalsIgnoreCase("I"))
    					{
    						MessagePopup mp = new MessagePopup(this, resources.t("Error"), resources.t("Err_Market_Inactive_Fail"), -1, resources, null, 1);
				            mp.show();
				            return;
    					}
    				}
    				
    				askPrice = productTrading.getCurrPrice().getAsk();
    				bidPrice = productTrading.getCurrPrice().getBid();
    			
    				break;				
    			}
    		}
    		
    		// The quote server is checked again here, since the dialog can stay open while the
    		// connection drops.
    		if ( (!controlManager.isQuoteServerAvailable()) || (bidPrice == null) || (askPrice == null) || (bidPrice.length() == 0) || (askPrice.length() == 0) )
    		{
    			MessagePopup mp = new MessagePopup(this, resources.t("Error"), resources.t("Quote Data is not available now"), -1, resources, null, 1);
		        mp.show();
    			return;
    		}
    		
      		// Encodes which prices were entered: 0 limit only, 1 stop only, 2 both (OCO), 3
      		// neither; validatePrices picks its checks from this value.
      		int prevLmtOrStpFlag;
    		
            if (ocoPanel.getLimitPrice() != null)
            {
            	if (ocoPanel.getStopPrice() != null)
            	{
            		prevLmtOrStpFlag = 2;
            	}
            	else
            	{
            		prevLmtOrStpFlag = 0;
            	}
            }
            else
            {
            	if (ocoPanel.getStopPrice() != null)
            	{
            		prevLmtOrStpFlag = 1;
            	}
            	else
            	{
            		prevLmtOrStpFlag = 3;
            	}
            }
            
            // Side 0 is checked against the bid and other sides against the ask. bLimit is false
            // here, so the stop-variation and OCO-stop limits apply, and SL/TP checks are off.
            String invalidMsg = validatePrices(order.getSide(), (order.getSide() == 0) ? new BigDecimal(bidPrice) : new BigDecimal(askPrice), ocoPanel.getLimitPrice(), ocoPanel.getStopPrice(), null, null, false,	prevLmtOrStpFlag, false);
            // An empty string means the prices passed, including when validatePrices caught an
            // exception.
            if (!invalidMsg.equals(""))
            {
                MessagePopup mp = new MessagePopup(this, resources.t("Error"), invalidMsg, -1, resources, null, 1);
                mp.show();
                return;
            }
     
            LimitOrderWorker worker = new LimitOrderWorker(controlManager);
            
            Object[][] confrmRowData = null;
            ArrayList[] confrmColState = null;
            FXResultSet rs = null;
            int result = -1;
            int reply = -1;
            String message = null;
            String str = "";
            // Decides both the TAO arguments sent and the rows of the reply panel.
            boolean isTAO = (radioPanel.getSelected(true).equals(resources.t("TAO")));
            try 
            {    	
				// Same lot rule as the layout: the outstanding order size in interbank mode,
				// otherwise the spinner text parsed as a BigDecimal.
				BigDecimal lotSize = null;
                if (controlManager.getApplet().isInterBankFX())
				{
					lotSize = order.getOutstandingSize();
				}
				else
				{
					lotSize = new BigDecimal(lotField.getValue());
				}
                // The TAO call adds activation time and upper and lower barriers, all null unless
                // TAO is the selected type.
                if(timeOrderEnabled)
                {
					rs = worker.setLimitStopEx(controlManager.getSessionID(),
    					                    controlManager.isAgent(),
    					                    limitSettle.getID(),
											(int) limitSettle.getLimitSettleID(),
    					                    limitSettle.getClientCode(),
    					                    controlManager.getBranchCode(),
   										    limitSettle.getMarketCode(),
    					                    order.getSide(),
    					                    lotSize,
    					                    UtilWorker.getOrderType(radioPanel.getSelected(true), resources),
    					                    ocoPanel.getLimitPrice(),
    					                    ocoPanel.getStopPrice(),
											((isTAO) ? taoPanel.getDateTimeServer() : null),
											((isTAO) ? taoPanel.getUpperBarrier() : null),
											((isTAO) ? taoPanel.getLowerBarrier() : null));
    			}
    			else
    			{
    			    rs = worker.setLimitStopEx(controlManager.getSessionID(),
    			                            controlManager.isAgent(),
    			                            limitSettle.getID(),
											(int) limitSettle.getLimitSettleID(),
    			                            limitSettle.getClientCode(),
    			                            controlManager.getBranchCode(),
    			                            limitSettle.getMarketCode(),
    			                            order.getSide(),
											lotSize,
    			                            UtilWorker.getOrderType(radioPanel.getSelected(true), resources),
    			                            ocoPanel.getLimitPrice(),
    			                            ocoPanel.getStopPrice());
    			}
                // The order list is refreshed right after the call, before the result set is read.
                controlManager.refreshOrderList();
                            
	            // Only the first row is read; with no row, result and reply stay -1 and message
	            // stays null, which getOrderReturnMessage turns into the reply text.
	            if (rs.next())
	            {
	                result = UtilWorker.getFXResultInteger(rs, "nResult", -1);      
	                reply = UtilWorker.getFXResultInteger(rs, "nReply", -1);      
	                message = UtilWorker.getFXResultString(rs, "sMessage", null);
	                str = UtilWorker.getFXResultString(rs, "nLimitVariation", "");
	            }
            }
            catch (FXConnectionException ex)
            {
                logger.log(Level.WARNING, "FXConnectionException in btnSubmit_actionPerformed", ex);
                
                // A lost connection closes the ticket dialog, shows the lost-server message and
                // returns with no reply panel.
                Helper.disposeParentDialog(this);            	
            	Helper.popupLostAppServerMessage(this, resources);
                
                return;
            }
            catch (Exception ex)
            {
                logger.log(Level.WARNING, "Exception in btnSubmit_actionPerformed", ex);
            }
            
        	// The success test compares this text with the translated success message, so the
        	// reply panel's result depends on that exact string.
        	String confMsg = StatusMessageConst.getOrderReturnMessage(resources, result, message, str, controlManager, reply, 3);
            boolean isSubmitOK = confMsg.equals(resources.t("Success_limit_order"));
            
            try
            {
    			FXCurrencyPair param = controlManager.getFXCurrencyPair(limitSettle.getMarketCode());
                confrmRowData = new Object[][]
                {
                    { resources.t("Account No."), limitSettle.getClientCode() },
                    { resources.t("Open Date"), Helper.getServerFormatDateSTZ(order.getOutstanding()) },
                    { resources.t("Order No."), new Integer(order.getOrder()) },
                    { resources.t("Curr."), param },
                    { resources.t("B/S"), (order.getSide() == 1) ? resources.t("Sell") : resources.t("Buy") },
                    { resources.t("Open Price"), Helper.formatDecimal(order.getPrice(), param) },
                    { resources.t("Size"), limitSettle.getSize() }
                };

                // Column 0 holds labels and column 1 the matching values, added in the same order;
                // both lists must stay the same length.
                confrmColState = new ArrayList[2];
                for (int j = 0; j < 2; j++)
                {
                    confrmColState[j] = new ArrayList();
                }
                
				// The lot is worked out again in the same way as for the request, so the reply
				// shows the size that was sent.
				BigDecimal lotSize = null;
                if (controlManager.getApplet().isInterBankFX())
				{
					lotSize = order.getOutstandingSize();
				}
				else
				{
					lotSize = new BigDecimal(lotField.getValue());
				}
                confrmColState[0].add(resources.t("Ticket No."));
                confrmColState[0].add(resources.t("Account"));
                confrmColState[0].add(resources.t("Size"));
                if (isTAO)
        		{
                	confrmColState[0].add(resources.t("Time Activated"));
                	confrmColState[0].add(resources.t("Upper Barrier"));
                	confrmColState[0].add(resources.t("Lower Barrier"));
        		}
        		else
        		{
                	confrmColState[0].add(resources.t("Limit Price"));
                	confrmColState[0].add(resources.t("Stop Price"));
        		}
                confrmColState[0].add(resources.t("Reply"));

                confrmColState[1].add(new Integer(limitSettle.getTicket()));
                confrmColState[1].add(limitSettle.getClientCode());
                confrmColState[1].add(String.valueOf(lotSize));
                if (isTAO)
        		{
                	confrmColState[1].add(taoPanel.getDateTime());
                	confrmColState[1].add(Helper.formatDecimal(taoPanel.getUpperBarrier(), param));
                	confrmColState[1].add(Helper.formatDecimal(taoPanel.getLowerBarrier(), param));
        		}
        		else
        		{
                	confrmColState[1].add(Helper.formatDecimal(ocoPanel.getLimitPrice(), param));
                	confrmColState[1].add(Helper.formatDecimal(ocoPanel.getStopPrice(), param));
        		}
                // A failed reply is wrapped in ConfrmObject with red colour; a success is shown as
                // plain text.
                confrmColState[1].add(isSubmitOK ? confMsg : new ConfrmObject(confMsg, Color.RED, null));
            }
            catch (Exception ex)
            {
                logger.log(Level.WARNING, "Err in btnSubmit_actionPerformed - init confirmation", ex);
            }
			
            PanelConfirmation panel = new PanelConfirmation(resources);		
            // The parent dialog is passed only on failure, and it is looked up here before the
            // next step disposes of that dialog.
            panel.init(confrmRowData, new int[]{5}, confrmColState, resources.t("Amend Limit Settle Reply"), isSubmitOK ? null : Helper.findParentDialog(this)); 
            
            Helper.disposeParentDialog(this);
            
        	// Reply setting 3 always shows the reply dialog, 2 shows it only on failure, and any
        	// other value shows nothing.
        	if (controlManager.getApplet().getReplyDepressStatus() == 3)
    		{
    			Helper.dialogPopup(resources.t("Amend Limit Settle Reply"), 
    				panel, Helper.findParentFrame(this));
    		}
    		else if (controlManager.getApplet().getReplyDepressStatus() == 2)
    		{
    			if (!isSubmitOK) 
    			{
	    			Helper.dialogPopup(resources.t("Amend Limit Settle Reply"), 
	    				panel, Helper.findParentFrame(this));
    			}
    		}
        }
    }

    /**
     * Closes the owning dialog, then releases the sub-panels through finalize.
     */
    public void btnCancel_actionPerformed(ActionEvent e) 
    {
		Helper.disposeParentDialog(this);   		
   		finalize();
    }

    /**
     * Releases the OCO panel, and the TAO panel when it was built, without closing the dialog.
     */
    public void close()
    {
    	finalize();
    }
    
    /**
     * Closes the OCO panel and, only when time orders are on, the TAO panel; any Throwable,
     * including from super.finalize, is logged and not rethrown.
     */
    @Override
    protected void finalize() 
    {
        try 
        {
        	ocoPanel.close();
        	if (timeOrderEnabled)
        	{
        		taoPanel.close();
        	}
        	
            super.finalize();
        } 
        catch (Throwable ex) 
        {
        	logger.log(Level.WARNING, "Err in finalize", ex);
        }
    }
	
    /**
     * Returns "" when the prices pass, or a translated error otherwise. bLimit picks the limit or
     * stop variation limits and which market side is compared, the flag picks which prices are
     * checked, and any exception yields "".
     */
    private String validatePrices(int orderSide, BigDecimal marketPrice, BigDecimal nextLimitPrice, BigDecimal nextStopPrice, BigDecimal nextStopLossPrice, BigDecimal nextTakeProfitPrice, boolean bLimit, int prevLmtOrStpFlag, boolean isSLTPChecked)
	{
		FXClientProductParam param = null;
		String msg = "";
		int sltpVariationLimit = 0;
		BigDecimal sltpChange = null;
		int priceVariationLimit = 0;
		BigDecimal priceVariation = null;
		int ocoVariationLimit = 0;
		
		// retrieve product param
		param = getClientProductParam(order.getMarketCode());
		// With no activated client or no product parameters, every submit fails with "Cannot find
		// product".
		if (param == null)
		{
			msg = resources.t("Cannot find product");
			return msg;
		}
		
		// validation of Stop Loss and Take Profit Prices
		sltpVariationLimit = param.getSLTPVariationLimit();
		// SL/TP spacing is an interval built by UtilWorker.getInterval from the product's decimal
		// setting and its SL/TP variation limit.
		sltpChange = UtilWorker.getInterval(param.getDecimal(), sltpVariationLimit);
		
		msg = "";
		
		try
		{
			int bidOrAsk = -1;		// -1 : invalid 0: bid, 1: ask
			
			// bLimit true compares limit prices on the order's own side; false uses the opposite
			// side: side 0 becomes 1 and any other side becomes 0.
			if (bLimit)
			{
				if (prevLmtOrStpFlag == 2)
				{
					ocoVariationLimit = param.getOCOLimit();
					BigDecimal ocoVariation = UtilWorker.getInterval(param.getDecimal(), ocoVariationLimit);
					
					// For OCO (flag 2) the limit and stop must be at least the OCO interval apart,
					// for example 1.2050 and 1.2045 are rejected when the interval is 0.0010.
					if ( nextLimitPrice.subtract(nextStopPrice).abs().compareTo(ocoVariation) < 0)
					{
						msg = resources.t("Err_Diff_Must_Below_OCO", String.valueOf(ocoVariationLimit));
						return msg;
					}
				}
				
				priceVariationLimit =  param.getPriceLimitVariationLimit();
				priceVariation = UtilWorker.getInterval(param.getDecimal(), priceVariationLimit);
				bidOrAsk = orderSide;
			}
			else
			{
				if (prevLmtOrStpFlag == 2)
				{
					ocoVariationLimit = param.getOCOStop();
					BigDecimal ocoVariation = UtilWorker.getInterval(param.getDecimal(), ocoVariationLimit);
					
					if ( nextLimitPrice.subtract(nextStopPrice).abs().compareTo(ocoVariation) < 0)
					{
						msg = resources.t("Err_Diff_Must_Below_OCO", String.valueOf(ocoVariationLimit));
						return msg;
					}
				}
				priceVariationLimit =  param.getPriceStopVariationLimit();
				priceVariation = UtilWorker.getInterval(param.getDecimal(), priceVariationLimit);
				
				bidOrAsk = ((orderSide == 0) ? 1 : 0);
			}
						
			if (bidOrAsk == 0)
			{
				// Case 0: the limit must be at or below market minus variation, and the stop at or
				// above market plus variation; for example market 1.2000 and variation 0.0010
				// rejects a limit of 1.1995.
				if ( ((prevLmtOrStpFlag == 0) || (prevLmtOrStpFlag == 2)) &&
					(nextLimitPrice.compareTo(marketPrice.subtract(priceVariation)) > 0) )
				{
					msg = resources.t("Err_Limit_Must_Below_Market", String.valueOf(priceVariationLimit));	
					return msg;
				}
				else if ( ((prevLmtOrStpFlag == 1) || (prevLmtOrStpFlag == 2)) && 
					(nextStopPrice.compareTo(marketPrice.add(priceVariation)) < 0) )
				{
					msg = resources.t("Err_Stop_Must_Above_Market", String.valueOf(priceVariationLimit));
					return msg;
				}
				else
				{
					// SL/TP checks apply only to a single price (flag not 2) and when requested,
					// taking the limit price as the base when present and the stop price
					// otherwise.
					if ((prevLmtOrStpFlag != 2) && isSLTPChecked)
					{
						BigDecimal orderPrice = (nextLimitPrice == null) ? nextStopPrice : nextLimitPrice;
						
						if (nextStopLossPrice.compareTo(orderPrice.subtract(sltpChange)) > 0)
						{
							msg = resources.t("Err_Stop_Loss_Must_Below_Open_Price", String.valueOf(sltpVariationLimit));
							return msg;
						}
						
						if (nextTakeProfitPrice.compareTo(orderPrice.add(sltpChange)) < 0)
						{
							msg = resources.t("Err_Take_Profit_Must_Above_Open_Price", String.valueOf(sltpVariationLimit));
							return msg;
						}
					}
				}
			}
			else if (bidOrAsk == 1)
			{
				// Case 1 mirrors case 0: the limit must be at or above market plus variation and
				// the stop at or below market minus variation; for example market 1.2000 and
				// variation 0.0010 rejects a limit of 1.2005.
				if ( ((prevLmtOrStpFlag == 0) || (prevLmtOrStpFlag == 2)) &&
					(nextLimitPrice.compareTo(marketPrice.add(priceVariation)) < 0) )
				{
					msg = resources.t("Err_Limit_Must_Above_Market", String.valueOf(priceVariationLimit));	
					return msg;
				}
				else if ( ((prevLmtOrStpFlag == 1) || (prevLmtOrStpFlag == 2)) && 
					(nextStopPrice.compareTo(marketPrice.subtract(priceVariation)) > 0) )
				{
					msg = resources.t("Err_Stop_Must_Below_Market", String.valueOf(priceVariationLimit));
					return msg;
				}
				else
				{					
					if ((prevLmtOrStpFlag != 2) && isSLTPChecked)
					{
						BigDecimal orderPrice = (nextLimitPrice == null) ? nextStopPrice : nextLimitPrice;
						
						if (nextStopLossPrice.compareTo(orderPrice.add(sltpChange)) < 0)
						{
							msg = resources.t("Err_Stop_Loss_Must_Above_Open_Price", String.valueOf(sltpVariationLimit));
							return msg;
						}
						
						if (nextTakeProfitPrice.compareTo(orderPrice.subtract(sltpChange)) > 0)
						{
							msg = resources.t("Err_Take_Profit_Must_Below_Open_Price", String.valueOf(sltpVariationLimit));
							return msg;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception, such as a null price in a required comparison, resets the message, so
			// the caller treats the prices as valid.
			msg = "";
		}
		
		return msg;
	}
	
	/**
	 * Product params are read for the order's client, and null is returned when there is no
	 * activated client or the lookup fails.
	 */
	private FXClientProductParam getClientProductParam(int marketCode)
	{
		List clientList = null;
		
		try
		{
			clientList = controlManager.getActivatedClientList();
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Err in getClientProductParam - getActivatedClientList", ex);
		}
		
		try
		{
			// An empty or unreadable activated-client list returns null before the product lookup
			// is tried.
			if ( (clientList == null) || (clientList.size() <= 0) )
			{
				return null;
			}
			// Uses the order's client code, not the settle's, together with the given market code.
			return controlManager.getProductParam(order.getClientCode(), marketCode);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Err in getClientProductParam - getProductParam", ex);
		}
		
		return null;
	}
	
}
