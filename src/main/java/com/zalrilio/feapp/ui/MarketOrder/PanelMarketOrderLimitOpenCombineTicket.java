/*
 * Builds a Swing ticket that places one market order or one limit-open order for a single product
 * across every activated client account, with a per-client size row for each. Quote callbacks
 * refresh the bid/ask label, its colour, whether Buy/Sell are enabled, and each client's margin.
 * Buy/Sell open a modal processing dialog whose setVisible validates the input and starts a
 * background thread running sendMarketOrder. The limit-open button validates and calls
 * sendLimitOpenReply directly. Both send paths build one command per client into a LinkedHashMap
 * keyed by client code, send them as one request, and show the per-client replies in a
 * confirmation panel; the requestInProgress flag blocks a second send. In PAMM mode a batch size
 * is split across clients by coefficient, and finalize saves the layout and detaches the ticket
 * from the quote and control managers.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.FXException;
import com.zalrilio.feapp.MarketTicketRefreshListener;
import com.zalrilio.feapp.RequestWorker.LimitOrderWorker;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.AdvancedQuote.PanelQuoteAdvancedV2;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PanelByComponent;
import com.zalrilio.feapp.ui.PanelComboBox;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.PanelOCO;
import com.zalrilio.feapp.ui.PanelRadioButton;
import com.zalrilio.feapp.ui.Preferences.Preferences;
import com.zalrilio.feapp.ui.Quote.PanelQuote;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.util.DocumentSizeFilter;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXClientProductParam;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXPAMM;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class PanelMarketOrderLimitOpenCombineTicket extends JPanel implements StreamProductTradingListener, MarketTicketRefreshListener
{
	/**
	 * Shared by every instance. Failures during construction, refresh and sending are logged here
	 * rather than thrown, so a broken step often shows only as a warning in this log.
	 */
	private static Logger logger = Logger.getLogger("PanelMarketOrderLimitOpenCombine");
	private ControlManager controlManager;
    /**
     * The product being traded. The constructor sets it and cbbCurrency_actionPerformed replaces
     * it. Commands, margin, validation, the close-button counts and both OCO panels all read it,
     * so a change here must be followed by the refresh steps that combo handler performs.
     */
    private int marketCode;
	/**
	 * 0 means buy and 1 means sell. btnBuy_actionPerformed and btnSell_actionPerformed set it
	 * before the worker thread reads it, so sendMarketOrder prices a buy at the ask and a sell at
	 * the bid. refreshClientMargin also passes it to the margin calculation.
	 */
	private int side;
	/**
	 * Timestamp of the quote that last set lastPrice. 0 means no baseline yet, so the next
	 * matching quote only records a price and does not recolour the label.
	 */
	private long lastQuoteTime;
	/**
	 * Last bid, parsed, used to colour the next quote up, down or unchanged. It is null after a
	 * currency change or a lost quote server, which suppresses colouring until a new baseline
	 * arrives.
	 */
	private BigDecimal lastPrice;
	/**
	 * Current bid and ask as text, or null when no usable quote has been found. Both send paths
	 * reset them to null and reload them from the live list just before building orders.
	 */
	private String bidPrice;
	private String askPrice;
	/**
	 * Activated clients in the order returned by the control manager. That order fixes the table
	 * rows, the command order in the LinkedHashMaps, and the order of rows in the confirmation
	 * panels.
	 */
	private ArrayList clientList;
	/**
	 * Holds one ClientOrderInfo per client code, carrying that row's size spinner and read-only
	 * fields. Every loop looks rows up here by client code, and most skip a client with no entry.
	 */
	private HashMap clientInfoMap;// <client code, ClientOrderInfo>
	/**
	 * Taken from the caller. limitOpenOco only enables its settle part when this is true and the
	 * bAllowLimitSettle function flag is also on.
	 */
	private boolean limitSettleAllowed;
	/**
	 * Set while an order request is being built or sent. A send that finds it already true
	 * disposes the ticket and returns instead of sending again. Every exit path of a send clears
	 * it, except one where the ticket is closed.
	 */
	private boolean requestInProgress = false;
	/**
	 * Reset at the start of each market send and set when any client's reply is flagged manual.
	 * When set, the pending and requote tickets popup opens after the replies are processed.
	 */
	private boolean hasPendingOrder = false;
	/**
	 * Set by a currency change together with disabling the limit-open submit button. The first
	 * matching quote clears it, re-enables the button and points limitOpenOco at the ask, matching
	 * the default Buy side.
	 */
	private boolean awaitingFirstQuote = false;
	// 0 = no price, 1 = tradable
	private int priceStatus = 0;
	private RS resources;

	// UI variables
	// row 1
	private PanelComboBox currencyCombo;
	private JLabel productNameLabel;
	/**
	 * Column switches read from function control in the constructor. showMaxDeviation is also
	 * forced on when the product appears in the delay max-deviation product list.
	 */
	private boolean showContractSize = true; 
	private boolean showProductName = false;
	private boolean showMarginRequirement = false;
	private boolean showMinTradeSetting = false;
	private boolean showMaxDeviation = false;

	// row 2
	private JScrollPane clientScroll;
	private JPanel modePanel;
	private PanelRadioButton modeRadio;
	/**
	 * The batch size row that sits beside the mode radio. It is shown only in PAMM mode and is
	 * hidden again by selectNormalMode.
	 */
	private PanelByComponent batchSizePanel;
	private JLabel batchSizeLabel;
	/**
	 * Total lots to split across PAMM clients. Each edit runs through DocumentAction, which calls
	 * distributeBatchSize and records the text in batchSizeText.
	 */
	private JTextField batchSizeField;
	/**
	 * Client rows built by initClientTable. Column indices follow the ClientOrderInfo constants,
	 * so the hide/show calls must use those constants, not positions guessed from the header
	 * array.
	 */
	private PanelByComponent clientTable;

	// row 3
	private JPanel marketOrderPanel;
	private JPanel marketButtonPanel;
	private JLabel quotePriceLabel;
	private IFXJButton buyButton;
	private IFXJButton sellButton;
	// south
	private IFXJButton closeSellButton;
	private IFXJButton closeBuyButton;
	private JPanel maxDeviationPanel;
	private JCheckBox maxDeviationCheck;
	private JComboBox maxDeviationCombo;
	private JLabel maxDeviationLabel;
	/**
	 * True when the product is in the delay max-deviation product list. In that case the deviation
	 * checkbox is forced on and hidden, so every market order carries a deviation.
	 */
	private boolean hasDeviationRange = false;
	/**
	 * Product minimum price change and the inclusive range of deviation multiples offered in the
	 * combo, 1 to 10 by default. sendMarketOpenReplies turns the selected combo index back into
	 * (deviationFrom + index) * minChange.
	 */
	private int minChange = 0;
	/**
	 * Slot in the semicolon-separated delay-deviation product list where this product was found.
	 * The same slot is read from the from-to list in onClientProductParamListRefresh.
	 */
	private int deviationIndex = 0;
	private int deviationFrom = 1;
	private int deviationTo = 10;
	// south
	private JPanel limitSettlePanel;
	private JCheckBox addLimitSettleCheck;
	private PanelRadioButton limitSettleTypeRadio;
	private PanelOCO limitStopOco;

	// row 4
	private JPanel limitOpenPanel;
	// north
	private JPanel limitOpenTypePanel;
	private PanelRadioButton sideRadio;
	private PanelRadioButton limitOpenTypeRadio;
	private IFXJButton limitOpenSubmitButton;
	// center
	private PanelOCO limitOpenOco;
	
	// row 5
	private IFXJButton showLimitButton;
	private JPanel bottomPanel;
	private IFXJButton closeButton;
	/**
	 * Extra spacers that toggleLimitSettings adds around the limit-open panel when it is shown on
	 * demand.
	 */
	private Component topSpacer;
	private Component bottomSpacer;
	
	//
	private String batchSizeText;
	/**
	 * Sum of the coefficients of active PAMM clients, rebuilt by selectPammMode.
	 * distributeBatchSize divides by it and leaves every size empty while it is 0.
	 */
	private int pammCoeffTotal;
	/**
	 * Size that selectNormalMode and initLayout put into every row: "1" on V9 layouts, otherwise
	 * the order-entry size preference.
	 */
	private String defaultOrderSize;
	/**
	 * Order-type code from preferences that selectOrderType turns into a radio label to click. It
	 * stays 0 until initLayout reads the preference.
	 */
	private int defaultOrderType;
	/**
	 * Minimum trade settings, overwritten for each client in onClientProductParamListRefresh, so
	 * they hold the values of the last client processed. distributeBatchSize uses them to round
	 * PAMM shares.
	 */
	private BigDecimal minTradeSize;
	private boolean minTradeBySize;
	private BigDecimal minTradeMultiple;
	
	
	/**
	 * The constructor order matters. The client map comes before the components that fill it, and
	 * the quote listener and market-ticket registration come last, once the labels they update
	 * exist. Any exception is only logged, which can leave a partly built panel.
	 */
	public PanelMarketOrderLimitOpenCombineTicket(ControlManager controlManager, int marketCode, final String bidPrice, final String askPrice, boolean limitSettleAllowed, RS resources)
	{
		try 
		{
			this.controlManager = controlManager;
			this.marketCode = marketCode;
			
			this.bidPrice = bidPrice;
			// A null or non-numeric bid leaves lastPrice null and is only logged. lastQuoteTime
			// starts at 0, so the first live quote sets a baseline without recolouring.
			try
			{
				// Initialize the lastPrice;
				lastPrice = new BigDecimal(bidPrice);
				lastQuoteTime = 0;
			}
			catch (Throwable ex)
			{
				logger.log(Level.WARNING, "Err in constructor ", ex); 
			}
			
			this.askPrice = askPrice;
			clientList = controlManager.getActivatedClientList();
			this.resources = resources;
			
			this.limitSettleAllowed = limitSettleAllowed;
			
			showContractSize = controlManager.getFunctionCtrl().getBoolean("isMarketTicketContractSizeShow");
			showProductName = controlManager.getFunctionCtrl().getBoolean("isMarketTicketProductNameShow");
			showMarginRequirement = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMarginRequirementShow");
			showMinTradeSetting = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMinTradeSettingShow");
			
			// The product list is split on semicolons and searching starts at index 1, so the
			// first element is never matched. For example, "x;5;12" with marketCode 12 gives
			// deviationIndex 2. A non-numeric entry throws NumberFormatException, which the outer
			// catch logs, and the rest of construction is skipped.
			String[] delayMaxDeviation = controlManager.getFunctionCtrl().getString("sDelayMaxDeviationProduct").split(";");
			for(int i=1; i<delayMaxDeviation.length; i++)
			{
				if(Integer.parseInt(delayMaxDeviation[i])==marketCode)
				{
					hasDeviationRange = true;
					deviationIndex = i;
					break;
				}
			}
			
			showMaxDeviation = controlManager.getFunctionCtrl().getBoolean("nMaxDeviationShow") || hasDeviationRange; 
			
			// This must precede initComponents, because initClientTable only builds a row for a
			// client that already has an entry in clientInfoMap.
			initClientInfoMap();
			initComponents();
			
			// Registering after the components exist ensures that quote callbacks find
			// quotePriceLabel and the buttons already created.
			controlManager.getQSManager().addListener(this);
			
			controlManager.setMarketTicket(this);
		} 
		catch (Exception ex) 
		{
			logger.log(Level.WARNING, "Err in constructor ",ex);
		}
		
	}
	
	
	
	/**
	 * Creates an empty ClientOrderInfo per activated client; initClientTable fills in its widgets
	 * later. Two clients with the same code share a single entry.
	 */
	private void initClientInfoMap()
	{
		clientInfoMap = new HashMap();// <client code, ClientOrderInfo>
		
		for (int i = clientList.size(); i-- > 0;)
		{
			FXClient fxClient = (FXClient) clientList.get(i);
			clientInfoMap.put(fxClient.getClientCode(), new ClientOrderInfo());
		}
	}
	
	/**
	 * Builds the panel top to bottom: currency row, client table with PAMM controls, market order
	 * block, optional limit-open block and the bottom buttons. It ends with initLayout, which
	 * needs the table, spinners and mode radio to exist.
	 */
	private void initComponents()
		throws Exception
	{
		currencyCombo = new PanelComboBox(resources);
		productNameLabel = new JLabel();
		clientScroll = new JScrollPane();// client table
		marketOrderPanel = new JPanel();
		marketButtonPanel = new JPanel();		
		quotePriceLabel = new JLabel();
		buyButton = new IFXJButton(resources.t("Buy"));
		sellButton = new IFXJButton(resources.t("Sell"));
		closeBuyButton = new IFXJButton(resources.t("Close Buy Orders"));
		closeSellButton = new IFXJButton(resources.t("Close Sell Orders"));
		maxDeviationPanel = new JPanel();
		maxDeviationCheck = new JCheckBox("");
		maxDeviationLabel = new JLabel(resources.t("Maximum Deviation (pips)"));
		maxDeviationCombo = new JComboBox();
		maxDeviationCombo.setEnabled(false);
		limitSettlePanel = new JPanel();
		addLimitSettleCheck = new JCheckBox(resources.t("Add Limit Settle for New Open Order")); 
		limitSettleTypeRadio = new PanelRadioButton(resources);
		limitStopOco = new PanelOCO(resources);
		limitOpenPanel = new JPanel();
		limitOpenTypePanel = new JPanel();
		sideRadio = new PanelRadioButton(resources);
		limitOpenTypeRadio = new PanelRadioButton(resources);
		limitOpenSubmitButton = new IFXJButton(resources.t("Submit Order"));
		limitOpenOco = new PanelOCO(resources);
		bottomPanel = new JPanel();
		closeButton = new IFXJButton(resources.t("Close"));
		showLimitButton = new IFXJButton(resources.t("Show Limit Settings"));
	
		
		// A single column grid, so each add call stacks one more row below the previous one. This
		// is why toggleLimitSettings has to remove and re-add the bottom panel to keep it last.
		setLayout(new GridLayout2(0, 1));

		add(Box.createRigidArea(new Dimension(1,10)));
		

		ArrayList arrListCurrency = new ArrayList();
		FXCurrencyPair tmpCurrencyPair = null;


		// need to remove the currency which is not allowed
		for (int i = 0; i < (controlManager.getProductFXCurrencyPair()).size(); i++)
		{
			// The pair for the current market code is recorded before the tradability check, so
			// tmpCurrencyPair is set for any listed pair, not just the ones added to the combo.
			FXCurrencyPair currencyPair = (FXCurrencyPair) (controlManager.getProductFXCurrencyPair()).get(i);
			if (currencyPair.getMarketCode() == marketCode)
				tmpCurrencyPair = currencyPair;

			List list = controlManager.getProductParamList();
			try				
			{				
				for (int parmListIdx = 0; parmListIdx < list.size(); parmListIdx++)				
				{					
					if (((FXClientProductParamEx) list.get(parmListIdx)).getMarketCode() == currencyPair.getMarketCode())					
					{						
						// A product is listed when any parameter row with its market code has a
						// tradability value of 1 or 3. The inner break stops at the first accepted
						// row, so one pair is added at most once.
						int tradability = ((FXClientProductParamEx) list.get(parmListIdx)).getFXRowSet().getInt("nTradability");
						if (tradability == 1 || tradability == 3)						
						{  							
							if (!controlManager.isAgent())
							{
								arrListCurrency.add(currencyPair);
								break;
							}
							else
							{
								// for an agent, only products not bound to a client code are listed
								if ( "".equals(((FXClientProductParamEx) list.get(parmListIdx)).getFXRowSet().getString("sClientCode")) )
								{
									arrListCurrency.add(currencyPair);
									break;
								}
							}
						}						
					}				
				}
			}			
			catch (Throwable _t)			
			{				
				// A failure reading a parameter row only drops that currency pair from the combo;
				// the loop moves on to the next pair.
				logger.log(Level.WARNING, "Err in jbInit - get FXClientProductParamEx list", _t);			
			}
		}		
		

		
		// Copied into an Object array because PanelComboBox.init takes an array of items.
		Object[] arrCurrency = new Object[arrListCurrency.size()];
		for (int i = 0; i < arrListCurrency.size(); i++)
		{
			arrCurrency[i] = arrListCurrency.get(i);
		}
		
		currencyCombo.init(resources.t("Currency"), arrCurrency, resources.t("Val_Select_Currency"));
		// Selecting the initial item before the action listener is attached means construction
		// does not run cbbCurrency_actionPerformed and its quote subscription change.
		currencyCombo.getComboBox().setSelectedItem(tmpCurrencyPair);
    	productNameLabel.setText(Helper.getProductName(controlManager.getProductParam(controlManager.getUserCode(), marketCode), controlManager));
	
		JPanel firstPanel;
		(firstPanel = new JPanel()).setLayout(new FlowLayout(FlowLayout.LEFT));
		firstPanel.add(currencyCombo);
		firstPanel.add(Box.createHorizontalStrut(50));
		if (showProductName) {
			firstPanel.add(new JLabel(new StringBuilder(String.valueOf(resources.t("Quote-Name"))).append(":").toString()));
			firstPanel.add(Box.createHorizontalStrut(1));
			firstPanel.add(productNameLabel);
		}
		firstPanel.add(Box.createHorizontalGlue());
		add(firstPanel);
		
		// From here on, each selection in the combo re-targets the whole ticket to the chosen
		// product.
		currencyCombo.getComboBox().addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				cbbCurrency_actionPerformed(evt);
			}
		});

		
		add(Box.createRigidArea(new Dimension(1,10)));
		
		
		//row 2
		initClientTable();			
		clientScroll.setBorder(BorderFactory.createTitledBorder(resources.t("Size")));
		clientScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// With more than five clients the scroll pane is given a fixed 200 by 200 preferred size,
		// so the rows scroll instead of growing the dialog.
		if (clientList.size() > 5)
		{
			clientScroll.setPreferredSize(new Dimension(200, 200));
		}
		
		//pammPanel
		modePanel = new JPanel(new BorderLayout(0, 0));		
		modeRadio = new PanelRadioButton(resources);
		ArrayList arrListpamm = new ArrayList();
		arrListpamm.add(resources.t("PAMM"));
		arrListpamm.add(resources.t("Normal"));
		modeRadio.init(new StringBuilder(String.valueOf(resources.t("Mode"))).append(": ").toString(), arrListpamm,
				new StringBuilder(String.valueOf(resources.t("Please Select Mode"))).append(".").toString());
		

		ArrayList arrList = new ArrayList();
		batchSizeLabel = new JLabel(resources.t("Batch Size"));		
		batchSizeField = new JTextField();
		// The batch field accepts one more character than a size field when MM mode is on. For
		// example, allowedLogSize 3 allows four digits, enough for a total spread over several
		// clients.
		final int maxBatchLength = controlManager.getFunctionCtrl().getInt("allowedLogSize")
				+ (controlManager.getMmMode() > 0 ? 1 : 0);
		batchSizeField.addKeyListener(new KeyListener()
		{
			public final void keyPressed(KeyEvent _keyevent)
			{
				try
				{
					// Hands the helper a DocumentAction built with the length limit and integer
					// type. That filter's edit hooks redistribute the batch on every change.
					// Exceptions are swallowed, so a failing key press simply leaves the field
					// unchanged.
					Helper.textFieldKeyPressedSizeRetristion(_keyevent, new DocumentAction(maxBatchLength, "INT"));
				}
				catch (Throwable _t1)
				{
					return;
				}
			}
			public final void keyReleased(KeyEvent _keyevent)
			{
			}
			public final void keyTyped(KeyEvent _keyevent)
			{
			}
		});
		batchSizeField.setPreferredSize(new Dimension(34, 12));
		 
		
		ArrayList arrList2 = new ArrayList();
		arrList2.add(batchSizeLabel);
		arrList2.add(batchSizeField);
		arrList.add(arrList2);
		// A one-row PanelByComponent holding the label and field. The large right inset on the
		// second cell keeps the field narrow.
		batchSizePanel = new PanelByComponent(null, arrList, new int[] { 20, 20, 20 }, new int[] { 5, 5, 5 }, new Insets[] {
				new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 250), new Insets(2, 2, 0, 0) }, false, resources);
		// The mode radio and batch size panel are only placed when MM mode is on. Otherwise the
		// allocation column holding the coefficients is hidden, and the table is the only content.
		if (controlManager.getMmMode() > 0){
			modePanel.add(modeRadio, BorderLayout.WEST);
			modePanel.add(batchSizePanel, BorderLayout.EAST);
			
		}
		else
		{
			clientTable.setColumnVisisble(ClientOrderInfo.ALLOCATION_COLUMN, false);
		}
		
		modePanel.add(clientTable, BorderLayout.SOUTH);
		
		// The radio buttons are looked up by their translated labels, so these strings must match
		// the ones used in modeRadio.init above.
		modeRadio.getRadioButton(resources.t("PAMM")).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				selectPammMode(evt);
			}
		});
		modeRadio.getRadioButton(resources.t("Normal")).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				selectNormalMode(evt);
			}
		});		
		
		// Only marks PAMM visually. initLayout later applies the saved mode by calling
		// selectPammMode or selectNormalMode.
		if (controlManager.getMmMode() > 0)
			modeRadio.setSelected(resources.t("PAMM"), true);
		
		
		clientScroll.getViewport().add(modePanel, null);
		
		
		add(clientScroll);
		add(Box.createRigidArea(new Dimension(1,10)));//space
		
		//row3
		marketOrderPanel.setLayout(new BoxLayout(marketOrderPanel, BoxLayout.Y_AXIS));
		marketOrderPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Market Order")));
		
		buyButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				btnBuy_actionPerformed(evt);
			}
		});
		
		sellButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionevent)
			{
				btnSell_actionPerformed(actionevent);
			}
		});
		
		// init the quotePriceLabel
		quotePriceLabel.setOpaque(true);
		quotePriceLabel.setFont(new Font(quotePriceLabel.getFont().getName(), Font.BOLD, 16));
		quotePriceLabel.setBorder(BorderFactory.createEtchedBorder());
		
		// V9 layouts use a black label with the advanced-quote colours. refreshQuotePrice uses the
		// same test to pick which colour set to apply.
		if (controlManager.getApplet().isV9()
				|| controlManager.getApplet().isTheV9WhiteLabel())
		{
			quotePriceLabel.setBackground(Color.BLACK);
			quotePriceLabel.setForeground(PanelQuoteAdvancedV2.PRICE_STAY_COLOR);
		}
		else
		{
			quotePriceLabel.setBackground(Color.LIGHT_GRAY);
			quotePriceLabel.setForeground(Color.BLACK);
		}
		quotePriceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		quotePriceLabel.setPreferredSize(new Dimension(250, 30));
		// Shows the prices passed by the caller until the first matching quote replaces them.
		quotePriceLabel.setText(new StringBuilder(String.valueOf(bidPrice)).append(" / ").append(askPrice).toString());
		
		// init the buttonPanel
		marketButtonPanel.setLayout(new BorderLayout());
		
		// init the nPanel
		JPanel nPanel = new JPanel();
		sellButton.setPreferredSize(new Dimension(100, 30));
		sellButton.setPreferredInsets(3, 1, 3, 1);
		buyButton.setPreferredSize(new Dimension(100, 30));
		buyButton.setPreferredInsets(3, 1, 3, 1);
		
		nPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		nPanel.add(Box.createRigidArea(new Dimension(10, 1)));
		nPanel.add(sellButton);
		nPanel.add(Box.createRigidArea(new Dimension(25, 1)));
		nPanel.add(quotePriceLabel);
		nPanel.add(Box.createRigidArea(new Dimension(25, 1)));
		nPanel.add(buyButton);
		nPanel.add(Box.createRigidArea(new Dimension(10, 1)));
		
		marketButtonPanel.add(nPanel, BorderLayout.CENTER);
		
		// init the sPanel
		if (controlManager.getApplet().getMarketOrderMode().equals("COMBINE_ORDER_MODE"))
		{
			// init the closeBuyBtn
			closeBuyButton.setPreferredSize(new Dimension(100, 30));
			closeBuyButton.setPreferredInsets(3, 1, 3, 1);
			closeSellButton.setPreferredSize(new Dimension(100, 30));
			closeSellButton.setPreferredInsets(3, 1, 3, 1);

			JPanel sPanel = new JPanel();

			sPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			sPanel.add(Box.createRigidArea(new Dimension(10,1)));
			sPanel.add(closeBuyButton);
			sPanel.add(Box.createRigidArea(new Dimension(100,1)));
			sPanel.add(Box.createRigidArea(new Dimension(100,1)));
			sPanel.add(Box.createRigidArea(new Dimension(100,1)));
			sPanel.add(closeSellButton);
			sPanel.add(Box.createRigidArea(new Dimension(10,1)));

			marketButtonPanel.add(sPanel, BorderLayout.SOUTH);

			updateCloseButtons();
		}
		
		marketOrderPanel.add(marketButtonPanel);
		closeBuyButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionevent)
			{
				btnCloseBuy_actionPerformed(actionevent);
			}
		});
		
		closeSellButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionevent)
			{
				btnCloseSell_actionPerformed(actionevent);
			}
		});
		
		maxDeviationPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		
		maxDeviationCheck.addItemListener(new ItemListener()
		{
			public final void itemStateChanged(ItemEvent itemevent)
			{
				chbmarketOrderMaxDeviation_itemStateChanged(itemevent);
			}
		});
		maxDeviationCombo.setPreferredSize(new Dimension(80, 18));
		maxDeviationCombo.setMaximumSize(new Dimension(80, 18));
		maxDeviationCombo.setMinimumSize(new Dimension(80, 18));
		maxDeviationLabel.setAlignmentX(10.0F);
		maxDeviationLabel.setAlignmentY(10.0F);
		
		maxDeviationPanel.add(maxDeviationCheck);
		maxDeviationPanel.setLocation(20, 0);
		maxDeviationPanel.add(maxDeviationLabel);
		maxDeviationPanel.add(Box.createRigidArea(new Dimension(10,0)));
		maxDeviationPanel.add(maxDeviationCombo);
		
		marketOrderPanel.add(maxDeviationPanel);
		
		// Hides the deviation controls when neither the function flag nor a product range asks for
		// them.
		if(!showMaxDeviation){
			maxDeviationCheck.setVisible(false);
			maxDeviationCombo.setVisible(false);
			maxDeviationLabel.setVisible(false);
		}
		
		// With a configured range the checkbox is selected, disabled and hidden.
		// sendMarketOpenReplies sends the selected deviation whenever the checkbox is selected.
		if(hasDeviationRange){
			maxDeviationCheck.setSelected(true);
			maxDeviationCheck.setEnabled(false);
			maxDeviationCheck.setVisible(false);
		}

		limitSettlePanel.setLayout(new BoxLayout(limitSettlePanel, BoxLayout.X_AXIS));
		
		addLimitSettleCheck.addItemListener(new ItemListener()
		{
			public final void itemStateChanged(ItemEvent itemevent)
			{
				chbMarketOrderAddLimitSettle_itemStateChanged(itemevent);
			}
		});
        
		// The settle checkbox is only placed when bAllowLimitSettle is on. Its listener and the
		// type radio are set up either way.
		if ( controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle"))
		{
			limitSettlePanel.add(addLimitSettleCheck);
		}
		limitSettlePanel.add(Box.createRigidArea(new Dimension(10,0)));
		limitSettleTypeRadio.init(resources.t("Type"), controlManager.getLimitStopOrderType(marketCode), resources.t("Val_GTF_Or_Daily"));
		
		addLimitSettleCheck.setSelected(false);
		limitSettlePanel.add(limitSettleTypeRadio);
		limitSettlePanel.add(Box.createHorizontalGlue());
		marketOrderPanel.add(limitSettlePanel);
		// This OCO is for the settle limit and stop that go with a new market order. It stays
		// hidden until the checkbox is ticked, and it starts with no prices.
		limitStopOco.init(controlManager, false, false, 22, 5, resources.t("Val_Enter_Limit_N_Stop_OCO"), 
				resources.t("Val_Invalid_Price"), resources.t("Val_Price_Exceed_Max"), 
				resources.t("Val_Price_Greater_0"), resources.t("Val_Invalid_Price_DL"), 
				resources.t("Val_Invalid_Stop_Price"), resources.t("Val_Stop_Price_Exceed_Max"), 
				resources.t("Val_Stop_Price_Greater_0"), resources.t("Val_Invalid_Stop_Price_DL"));
		limitStopOco.setPrices("", null, null, null);
		limitStopOco.setVisible(false);
		limitStopOco.setMarketCode(marketCode);
		JPanel limitStopOcoPanel;
		(limitStopOcoPanel = new JPanel()).setLayout(new BoxLayout(limitStopOcoPanel, BoxLayout.X_AXIS));
		limitStopOcoPanel.add(Box.createRigidArea(new Dimension(1, 25)));
		limitStopOcoPanel.add(limitStopOco);
		marketOrderPanel.add(limitStopOcoPanel);
		
		add(marketOrderPanel);
		
		add(Box.createRigidArea(new Dimension(1,10)));//space
		
		limitOpenPanel.setLayout(new BoxLayout(limitOpenPanel, BoxLayout.Y_AXIS));
		limitOpenPanel.setBorder(BorderFactory.createTitledBorder(resources.t("Limit Open")));
		
		
		limitOpenTypePanel.setLayout(new BoxLayout(limitOpenTypePanel, BoxLayout.X_AXIS));
		ArrayList arrList1 = new ArrayList();
		arrList1.add(resources.t("Buy"));
		arrList1.add(resources.t("Sell"));
		sideRadio.init(resources.t("B/S"), arrList1, resources.t("Val_Select_BS"));
		
		sideRadio.getRadioButton(resources.t("Buy")).addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				onBuySideSelected(evt);
			}
		});
		sideRadio.getRadioButton(resources.t("Sell")).addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				onSellSideSelected(evt);
			}
		});

		limitOpenTypePanel.add(sideRadio);
		limitOpenTypePanel.add(Box.createHorizontalGlue());
		limitOpenTypeRadio.init(resources.t("Type"), controlManager.getLimitOpenOrderType(marketCode), resources.t("Val_GTF_Or_Daily"));
		limitOpenTypePanel.add(limitOpenTypeRadio);
        limitOpenSubmitButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				btnLimitOpenSubmit_actionPerformed(evt);
			}
		});

		limitOpenTypePanel.add(limitOpenSubmitButton);
		limitOpenPanel.add(limitOpenTypePanel);
		// Unlike limitStopOco, this OCO is built with its second flag true. Its third flag is true
		// only when the caller allowed limit settle and bAllowLimitSettle is on.
		limitOpenOco.init(controlManager, true, (limitSettleAllowed && controlManager.getFunctionCtrl().getBoolean("bAllowLimitSettle")), 
						 22, 5, resources.t("Val_Enter_Limit_N_Stop_OCO"), 
						 resources.t("Val_Invalid_Price"), resources.t("Val_Price_Exceed_Max"), 
						 resources.t("Val_Price_Greater_0"), resources.t("Val_Invalid_Price_DL"), 
						 resources.t("Val_Invalid_Stop_Price"), resources.t("Val_Stop_Price_Exceed_Max"), 
						 resources.t("Val_Stop_Price_Greater_0"), resources.t("Val_Invalid_Stop_Price_DL"));

		limitOpenOco.setPrices("", null, null, null);
		limitOpenPanel.add(Box.createRigidArea(new Dimension(1,5)));
		limitOpenPanel.add(limitOpenOco);
		limitOpenOco.setMarketCode(marketCode);
		
		// Without bAllowLimitOpen the limit-open panel is never added. With it,
		// isDefaultLimitInAdvancedQuote (true when missing) decides whether the panel shows at
		// once or only through showLimitButton.
		if (controlManager.getFunctionCtrl().getBoolean("bAllowLimitOpen"))
		{
			if (controlManager.getFunctionCtrl().getBoolean("isDefaultLimitInAdvancedQuote", true) == true)
			{
				// no need to have the button to show the limit Settings, as default, it is showing
				add(limitOpenPanel);
			} 
			else
			{
				// need to have the button to show the limit Settings and show it only when it is clicked
				showLimitButton.addActionListener(new ActionListener(){
					public final void actionPerformed(ActionEvent _ae)
					{
						toggleLimitSettings(_ae);
					}
				});

				// Clicking a ticked box runs its item listener, which hides the settle OCO before
				// the checkbox itself is hidden.
				if(this.addLimitSettleCheck.isSelected()){
					this.addLimitSettleCheck.doClick();
				}
				
				this.addLimitSettleCheck.setVisible(false);
			}
		}

		
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.add(Box.createHorizontalGlue());
		
		closeButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				onCloseClicked(evt);
			}
		});
		
		// The show/hide button is only placed when the limit panel is not shown by default.
		if (!controlManager.getFunctionCtrl().getBoolean("isDefaultLimitInAdvancedQuote", true))
		{
			// need to have the button to show the limit Settings
			bottomPanel.add(showLimitButton);
			bottomPanel.add(Box.createHorizontalStrut(10));
		}

        
		bottomPanel.add(closeButton);
		bottomPanel.add(Box.createHorizontalGlue());
		
		topSpacer = Box.createRigidArea(new Dimension(1,10));
		bottomSpacer = Box.createRigidArea(new Dimension(1,10));
		
		add(bottomPanel);
		// This must run last, because it writes into every size spinner, both type radios, the
		// batch field and the mode radio.
		initLayout(controlManager.getApplet().getUserConfigHandler(), "PAMM Mode");		
	}
	
	/**
	 * Recomputes pammCoeffTotal from the MM mode map. Only clients whose entry matches their code
	 * and is active add their coefficient, and the others are left with an empty coefficient. Each
	 * client code must have an entry in the map. With coefficients 2 and 3 the total is 5, and
	 * distributeBatchSize then splits the batch in that ratio.
	 */
	private void selectPammMode(ActionEvent actionEvent){
		batchSizeField.setText(batchSizeText);
		HashMap mmModeMap = controlManager.getMmModeMap();
		pammCoeffTotal = 0;
		for (int idx = 0; idx < clientList.size(); idx++ ){
			FXClient client = (FXClient)clientList.get(idx);
			ClientOrderInfo info = (ClientOrderInfo)clientInfoMap.get(client.getClientCode());
			JTextField pammSpin = info.getPammCoeffField();
			pammSpin.setText("");
			FXPAMM fxPamm  = (FXPAMM)mmModeMap.get(client.getClientCode());
			if(fxPamm.getSClientCode().equals(client.getClientCode()) &&
			    fxPamm.getBStatus() && fxPamm.getBClientActive())
			{
				pammCoeffTotal += fxPamm.getNCoeff();
				pammSpin.setText(String.valueOf(fxPamm.getNCoeff()));
			}
			pammSpin.setEditable(false);
		}
		distributeBatchSize();
		clientTable.setColumnVisisble(ClientOrderInfo.ALLOCATION_COLUMN, true); 
		batchSizeField.setEditable(true);
		batchSizePanel.setVisible(true);
		validate();
		repaint();
	}
	/**
	 * Leaves PAMM allocation: every row gets defaultOrderSize, the coefficient column is hidden,
	 * and the batch field is locked and hidden. The coefficient texts stay in their fields.
	 */
	private void selectNormalMode(ActionEvent actionEvent){
		for (int idx = 0; idx < clientList.size(); idx++ ){
			FXClient client = (FXClient)clientList.get(idx);
			ClientOrderInfo info = (ClientOrderInfo)clientInfoMap.get(client.getClientCode());
			LotSpinField sizeSpin = info.getSizeSpin();
			sizeSpin.setValue(defaultOrderSize);
		}
		clientTable.setColumnVisisble(ClientOrderInfo.ALLOCATION_COLUMN, false); 
		batchSizeField.setEditable(false);		
		batchSizePanel.setVisible(false);
		validate();
		repaint();
	}
	
	/**
	 * Builds one row per client that has a map entry: code, size spinner, min lot, trade multiple,
	 * contract size, margin, PAMM coefficient, plus up/down icons on V9 and a spacer. Positions 2
	 * to 6 are the ClientOrderInfo column constants. It ends by filling the rows from product
	 * parameters.
	 */
	private void initClientTable(){

		
		String columnHeaders[] = {resources.t("Account"),resources.t("Size"),resources.t("Min. Lot"),
				resources.t("Trade Multiple"),resources.t("Contract Size"),	resources.t("Margin Requirement"), resources.t("Allocation"), " "};
		ArrayList clientRows = new ArrayList();
		final int allowedLogSize = controlManager.getFunctionCtrl().getInt("allowedLogSize");
		for (int idx = 0; idx < clientList.size(); idx++)
		{
			FXClient fxClient = (FXClient) clientList.get(idx);
			final String clientCode = fxClient.getClientCode();
			ClientOrderInfo clientOrderInfo = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
			if (clientOrderInfo != null)
			{
				JLabel label1 = new JLabel(fxClient.getClientCode());

				// The spinner bounds are 1 to 999 in steps of 1, with "1" as the starting value.
				// initLayout later overwrites the value with defaultOrderSize.
				final double MAXVALUE = 999.0;			
				final double MINVALUE = 1.0;
				final int MINDIGITNUM = 2;
				final double STEPVALUE = 1.0;
				String defaultValue = "1";
				
				// The spinner receives this ticket, the client code and the row info, and reaches
				// back through getMarketCode3 and invokeRefreshClientMargin so the margin can
				// follow size changes.
				LotSpinField sizeSpin = new CombineLotSpinField(this, MINVALUE, MINDIGITNUM, MAXVALUE, STEPVALUE, defaultValue, clientCode, clientOrderInfo, clientOrderInfo, clientCode);
				sizeSpin.setConfig(controlManager, clientCode, marketCode, null);
				
			    // The PAMM coefficient column. Its key filter limits input to allowedLogSize
			    // integer characters, and selectPammMode fills it and makes it read-only.
			    JTextField pammSpin = new JTextField();
			    pammSpin.addKeyListener(new KeyListener()
			    {			    	
			    	public final void keyPressed(KeyEvent _keyevent)
			    	{			    	
			    		try			    	
			    		{		    		
			    			Helper.textFieldKeyPressedSizeRetristion(_keyevent, new DocumentSizeFilter(allowedLogSize, "INT"));			    	
			    		}			    	
			    		catch (Throwable _t1)
			    		{		    		  		    		
			    			return;			    	
			    		}			  
			    	}
			    	public final void keyReleased(KeyEvent _keyevent)
			    	{			    	
			    	}			    
			    	public final void keyTyped(KeyEvent _keyevent)
			    	{			    	
			    	}			    
			    });						
				pammSpin.setPreferredSize(new Dimension(20, 12));
				JTextField minTradeField = new JTextField();
				JTextField minTradeMultipleField = new JTextField();
				JTextField contractSizeField = new JTextField();
				JTextField marginRequirementField = new JTextField();
				minTradeField.setPreferredSize(new Dimension(20,18));
				minTradeMultipleField.setPreferredSize(new Dimension(20,18));
				contractSizeField.setPreferredSize(new Dimension(20,18));
				marginRequirementField.setPreferredSize(new Dimension(20,18));
				JPanel icons = new JPanel();
				JLabel dowmIcon = new JLabel(Helper.getImageIcon(PanelMarketOrderLimitOpenCombineTicket.this.getClass(), "com/zalrilio/feapp/images/navigation/Down16.gif"));
				JLabel upIcon = new JLabel(Helper.getImageIcon(PanelMarketOrderLimitOpenCombineTicket.this.getClass(), "com/zalrilio/feapp/images/navigation/Up16.gif"));
				icons.add(dowmIcon);
				icons.add(upIcon);
				
				// The min-trade and multiple fields are read-only when shown and invisible
				// otherwise. The same rule is applied to contract size and margin below.
				if(showMinTradeSetting){
					minTradeField.setEditable(false);
					minTradeMultipleField.setEditable(false);			
				}else{
					minTradeField.setVisible(false);
					minTradeMultipleField.setVisible(false);
				}
				
				if(showContractSize){
					contractSizeField.setEditable(false);
				}else{
					contractSizeField.setVisible(false);
				}

				if(showMarginRequirement){
					marginRequirementField.setEditable(false);

				}else{
					marginRequirementField.setVisible(false);
				}				
				               
				// The row's widgets are stored on its ClientOrderInfo so later loops can reach
				// them by client code.
				clientOrderInfo.setSizeSpin(sizeSpin);
				clientOrderInfo.setPammCoeffField(pammSpin);
				clientOrderInfo.setMinTradeField(minTradeField);
				clientOrderInfo.setMinTradeMultipleField(minTradeMultipleField);
				clientOrderInfo.setContractSizeField(contractSizeField);
				clientOrderInfo.setMarginField(marginRequirementField);
	
				
				ArrayList rows = new ArrayList();
				rows.add(label1);
				rows.add(sizeSpin);
				rows.add(minTradeField);
				rows.add(minTradeMultipleField);
				rows.add(contractSizeField);
				rows.add(marginRequirementField);
				rows.add(pammSpin);	
				// V9 versions also show the up/down icons
				if (controlManager.getApplet().isV9() 
						|| controlManager.getApplet().isTheV9WhiteLabel()){
					rows.add(icons);
				}
				
				rows.add(Box.createRigidArea(new Dimension(1, clientOrderInfo.getRowHeight() - 5)));
				clientRows.add(rows);
			}
		}
		
		// Nine widths and insets, enough for the longest possible row of eight cells plus the
		// spacer.
		clientTable = new PanelByComponent(
				columnHeaders,
				clientRows,
				new int[] { 20, 20, 20, 20, 20, 20, 20, 20, 20 },
				new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5 },
				new Insets[] { new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0),
						       new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0), new Insets(2, 2, 0, 0),
						       new Insets(2, 2, 0, 0) }, false, resources);		
		//hide the column if needed
		if(!showContractSize){
			clientTable.setColumnVisisble(ClientOrderInfo.CONTRACTSIZE_COLUMN, false);
		}
		if(!showMarginRequirement){
			clientTable.setColumnVisisble(ClientOrderInfo.MARGIN_REQUIREMENT_COLUMN, false);
		}
		
		onClientProductParamListRefresh();
	}	
	
	/**
	 * Computes the margin for the client's current size and the ticket's side through
	 * FXCalcManager, using branch settings and the live quote list, and formats it with the branch
	 * currency's calculation decimals. The field is only written when the text changes. Any
	 * failure, such as an empty size making new BigDecimal throw, blanks the field.
	 */
	private void refreshClientMargin(ClientOrderInfo _c, String clientCode, int _nMarketCode)
	{
		LotSpinField lotSpinField = _c.getSizeSpin();
		JTextField sizeMargin = _c.getMarginField();
		FXClientProductParamEx fxclientproductparamex = controlManager.getProductParam(clientCode, _nMarketCode);
		try
		{
			BigDecimal bigdecimal[] = FXCalcManager.getMarginByContractValue(_nMarketCode, 
																			 new BigDecimal(lotSpinField.getValue()),
																			 side, 
																			 null, 
																			 fxclientproductparamex, 
																			 controlManager.getBranchSetting(),
								                                             controlManager.getBranchCurrency(),
								                                             controlManager.getQSManager().getStreamProductTradingList(), 
								                                             false);
			
			final BigDecimal m = bigdecimal[0];
			String s1 = Helper.formatPrice(m, controlManager.getBranchCurrency().getCalcDecimal());
			
			if (sizeMargin.getText().equals(s1))
			{return;
			}else{
				sizeMargin.setText(s1);
			}
		}
		catch (Throwable _t)
		{
			sizeMargin.setText("");
		}
		return;
	}
	
	/**
	 * Resets the price state first, so a product missing from the list ends with null prices and
	 * disabled Buy/Sell buttons. A null list returns before the buttons are touched, leaving them
	 * as they were. The list is searched from the end, and only the first matching product is
	 * used.
	 */
	private void refreshQuotePrice(List quotePrcList)
	{
		logger.fine("Refreshing market order price");
		priceStatus = 0;
		bidPrice = null;
		askPrice = null;

		if (quotePrcList == null)
		{
			// Don't update price if there is no quote price list.
			return;
		}

		for (int idx = quotePrcList.size(); idx-- > 0;)
		{
			StreamProductTrading tmpStreamProductTrading = (StreamProductTrading) quotePrcList.get(idx);

			if (tmpStreamProductTrading.getMarketCode() == marketCode)
			{
				// On the first quote after a currency change, the submit button comes back and the
				// OCO reference becomes the ask, matching the Buy side preset by
				// cbbCurrency_actionPerformed.
				if (awaitingFirstQuote)
				{
					// first time getting a bid/ask quote, we now update the OCO default side to use ask
					awaitingFirstQuote = false;

					limitOpenOco.setBidOrAsk("USE_ASK", true);
					limitOpenSubmitButton.setEnabled(true);
				}

				// if the indicator is off or the quote is not indicative, the price is tradable
				if ( (!controlManager.getApplet().isQSIndicatorOn()) || (!tmpStreamProductTrading.getCurrPrice().getIndicator().equalsIgnoreCase("I")) )
				{
					priceStatus = 1;
				}
				// default value
				bidPrice = tmpStreamProductTrading.getCurrPrice().getBid();
				askPrice = tmpStreamProductTrading.getCurrPrice().getAsk();

				quotePriceLabel.setText(new StringBuilder(String.valueOf(bidPrice)).append(" / ").append(askPrice).toString());
				try
				{
					BigDecimal bidBigDecimal = new BigDecimal(bidPrice);

					// The label is only recoloured when there is a baseline and the quote is
					// newer. For example, with last bid 1.2000 and new bid 1.2005 the label takes
					// the raise colour; an equal bid takes the stay colour on V9 and black
					// otherwise.
					if (lastPrice != null && lastQuoteTime != 0 && lastQuoteTime < tmpStreamProductTrading.getCurrPrice().getTimestamp())
					{
						if (controlManager.getApplet().isV9()
								|| controlManager.getApplet().isTheV9WhiteLabel())
						{
							if (bidBigDecimal.compareTo(lastPrice) > 0)
							{
								quotePriceLabel.setForeground(PanelQuoteAdvancedV2.PRICE_RAISE_COLOR);
							}
							else
							{
								if (bidBigDecimal.compareTo(lastPrice) < 0)
								{
									quotePriceLabel.setForeground(PanelQuoteAdvancedV2.PRICE_DROP_COLOR);
								}
								else
									quotePriceLabel.setForeground(PanelQuoteAdvancedV2.PRICE_STAY_COLOR);
							}
						}
						else
						{
							if (bidBigDecimal.compareTo(lastPrice) > 0)
							{
								quotePriceLabel.setForeground(PanelQuote.PRICE_RAISE_COLOR);
							}
							else
							{
								if (bidBigDecimal.compareTo(lastPrice) < 0)
								{
									quotePriceLabel.setForeground(PanelQuote.PRICE_DROP_COLOR);
								}
								else
									quotePriceLabel.setForeground(Color.BLACK);
							}
						}
					}

					// The baseline moves to this quote whether or not it was recoloured. A bid
					// that fails to parse is logged and leaves the old baseline.
					lastPrice = new BigDecimal(bidPrice);
					lastQuoteTime = tmpStreamProductTrading.getCurrPrice().getTimestamp();
				}
				catch (Throwable _t)
				{
					logger.log(Level.WARNING, "Err in refresh",_t);
				}

				break; // product trading list
			}
		}
		
		// set buttons enabled status base on price status
		if ( isPriceAvailable() )
		{
			buyButton.setEnabled(true);
			sellButton.setEnabled(true);
		}
		else
		{
			buyButton.setEnabled(false);
			sellButton.setEnabled(false);
		}
	}
	
	/**
	 * For each client, fills contract size, min-trade text and margin from that client's product
	 * parameter, then rebuilds the deviation combo. Because the combo is cleared and refilled
	 * inside the loop, the last client's minChange and decimals decide its contents. A null
	 * parameter reaches getMinChange, and the catch then ends the refresh for the remaining
	 * clients.
	 */
	public void onClientProductParamListRefresh()
	{
		try
		{
		
			for (int idx = 0; idx < clientList.size(); idx++)
			{
				FXClient fxClient = (FXClient) clientList.get(idx);
				ClientOrderInfo clientOrderInfo = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
	
	            FXClientProductParamEx fxClientProductParamEx = controlManager.getProductParam(fxClient.getClientCode(), marketCode);
	
	            if (fxClientProductParamEx != null)
	            {
	            	clientOrderInfo.getContractSizeField().setText(String.valueOf(fxClientProductParamEx.getContractSize()));
	            	
	            	minTradeSize = fxClientProductParamEx.getFXRowSet().getBigDecimal("numMinTrade");
	            	minTradeMultiple = fxClientProductParamEx.getFXRowSet().getBigDecimal("numMinTradeMultiple");
	            	minTradeBySize = fxClientProductParamEx.getFXRowSet().getBoolean("bMinTradeBySize");
	            	if(showMinTradeSetting){
	            		// Shows "N/A" when the value is missing. Sizes by count are shown as whole
	            		// numbers: for example, a minimum of 1.00 shows as "1", otherwise as
	            		// "1.00".
	            		String minTradeSize_TXT = minTradeSize==null?resources.t("N/A"):(minTradeBySize?String.valueOf(minTradeSize.intValue()):minTradeSize.toString());
	            		String minTradeMultiple_TXT = minTradeMultiple==null?resources.t("N/A"):(minTradeBySize?String.valueOf(minTradeMultiple.intValue()):minTradeMultiple.toString());
	            		clientOrderInfo.getMinTradeField().setText(minTradeSize_TXT);
	            		clientOrderInfo.getMinTradeMultipleField().setText(minTradeMultiple_TXT);
	            	}
	            	
	            	refreshClientMargin(clientOrderInfo, fxClient.getClientCode(), marketCode);
	            }
	            //get max deviation data
	            
	            maxDeviationCombo.removeAllItems();
	            
	            minChange = fxClientProductParamEx.getMinChange();
	            int ndecimal = fxClientProductParamEx.getDecimal();
	            String s = "";
	            // Builds a pattern with ndecimal zeros after the point. For example, ndecimal 3
	            // goes "0.0", "0.00", "0.000". With 0 decimals the pattern stays empty.
	            for (int l = 0; l < ndecimal; l++)
	            {
	                if (s.length() == 0)
	                {
	                    s = "0.";
	                }
	                s = new StringBuilder(String.valueOf(s)).append("0").toString();
	            }

	            DecimalFormat decimalformat1 = new DecimalFormat(s);
	            if(hasDeviationRange){
	            	// Reads the "from-to" range at the product's slot. For example, "2-6" offers
	            	// multiples 2 to 6. Each refresh forces the checkbox on again and enables the
	            	// combo.
	            	String _tmpFT[] = controlManager.getFunctionCtrl().getString("sDelayMaxDeviationFromTo").split(";");
	            	String fromTo[] = _tmpFT[deviationIndex].split("-");
	            	deviationFrom = Integer.parseInt(fromTo[0]);
	            	deviationTo = Integer.parseInt(fromTo[1]);
	            	maxDeviationCheck.setEnabled(false);
	            	maxDeviationCheck.setSelected(true);
	            	maxDeviationCheck.setVisible(false);
	            	maxDeviationCombo.setEnabled(true);
	            }
	            // Each entry is the multiple times minChange, scaled by 10 to the minus ndecimal.
	            // For example, minChange 5, 4 decimals and multiple 2 give 2 * 5 * 0.0001 =
	            // 0.0010.
	            for (int i1 = deviationFrom; i1 <= deviationTo; i1++)
	            {
	                maxDeviationCombo.addItem(decimalformat1.format(i1 * minChange * Math.pow(0.1, ndecimal)));
	            }

	            
			}
			//update config for custom column
			clientTable.setColumnVisisble(ClientOrderInfo.MINIMAL_LOT_COLUMN, this.showMinTradeSetting);
			// The trade-multiple column is only shown when minimum trade settings are shown and
			// the minimum is by size.
			clientTable.setColumnVisisble(ClientOrderInfo.TRADE_MULTIPLE_COLUMN, (this.showMinTradeSetting && minTradeBySize)?true:false);
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error to referesh client product param", e);
		}
	}
	
	/**
	 * Sets the side before building the dialog. The dialog's setVisible validates and starts
	 * MarketOrderThread before the modal show blocks, so this handler returns only after the
	 * worker hides the dialog.
	 */
	public void btnBuy_actionPerformed(ActionEvent actionevent)
	{
		side = 0;
		IFXDialogMarketOpenAsyn dialog = new IFXDialogMarketOpenAsyn(Helper.findParentFrame(this), resources.t("Processing"), true, PanelMarketOrderLimitOpenCombineTicket.this);
		// With hideMarketOrderProcessing on, the dialog is sized to nothing. It is still modal, so
		// input stays blocked until the order completes.
		if (controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing"))
			dialog.setPreferredSize(new Dimension(0, 0));
		dialog.pack();
		Helper.setComponentToCenter(dialog, Helper.findParentFrame(this));
		Helper.setLocation(dialog);
		dialog.setVisible(true);
	}
	
	public void btnSell_actionPerformed(ActionEvent actionevent)
	{
		side = 1;
		IFXDialogMarketOpenAsyn dialog = new IFXDialogMarketOpenAsyn(Helper.findParentFrame(this), resources.t("Processing"), true, PanelMarketOrderLimitOpenCombineTicket.this);
		if (controlManager.getFunctionCtrl().getBoolean("hideMarketOrderProcessing"))
			dialog.setPreferredSize(new Dimension(0, 0));
		dialog.pack();
		Helper.setComponentToCenter(dialog, Helper.findParentFrame(this));
		Helper.setLocation(dialog);
		dialog.setVisible(true);
	}
	
	/**
	 * Nothing is sent unless validateLimitOpen passes, including any confirmation popup. Close
	 * buttons are refreshed afterwards because a new order can change the position counts.
	 */
	public void btnLimitOpenSubmit_actionPerformed(ActionEvent _ae)
	{
		// validate the input first.
		if (!validateLimitOpen()){return;}
				
		this.sendLimitOpenReply();
		this.updateCloseButtons();
	}	

	public void btnCloseBuy_actionPerformed(ActionEvent actionevent)
	{
		// Closing buy positions is a sell, so it uses side 1 at the bid; closing sells below uses
		// side 0 at the ask.
		closePosition(1, bidPrice);
		updateCloseButtons();
	}
	
	public void btnCloseSell_actionPerformed(ActionEvent actionevent)
	{
		closePosition(0, askPrice);
		updateCloseButtons();
	}

	/**
	 * Sets the OCO's reference price to follow the chosen side: a buy limit is checked against the
	 * ask and a sell against the bid.
	 */
	private void onBuySideSelected(ActionEvent evt)
	{
		JRadioButton radioBuy = (JRadioButton) evt.getSource();

		if (radioBuy.isSelected())
		{
			limitOpenOco.setBidOrAsk("USE_ASK", true);
		}
	}

	private void onSellSideSelected(ActionEvent evt)
	{
		JRadioButton radioSell = (JRadioButton) evt.getSource();

		if (radioSell.isSelected())
		{
			limitOpenOco.setBidOrAsk("USE_BID", true);
		}
	}
	
	/**
	 * Opens a separate market-order ticket for closing, in a modal dialog. Its last argument is
	 * true only for an agent that is not CS and has PAMM selected. When that ticket finalizes, it
	 * copies its batch size and PAMM choice back into this ticket and reapplies the matching mode.
	 */
	public void closePosition(int side, String price)
	{
		PanelMarketOrderTicket panelMarketOrderTicket = new PanelMarketOrderTicket(marketCode, side, price, controlManager, controlManager.canCustomeReduceLimitSettleSize(), null, null, null, resources, true, true, controlManager.isAgent() && !controlManager.isCS() ? modeRadio.getSelected(true).equals(resources.t("PAMM")) : false  ) {
			
			@Override
			public final void finalize()
			{
				super.finalize();
				if (PanelMarketOrderLimitOpenCombineTicket.this.controlManager.isAgent() && !PanelMarketOrderLimitOpenCombineTicket.this.controlManager.isCS() ){
					batchSizeField.setText(getBatchSize());
					batchSizeText =  getBatchSize();
					if(getPAMMSelected()){
						modeRadio.setSelected(resources.t("PAMM"), true);
						selectPammMode((ActionEvent)null);
					}else{
						modeRadio.setSelected(resources.t("Normal"), true);
						selectNormalMode(null);
					}
				}
			}
		} ;
		JDialog dialog = new JDialog(Helper.findParentFrame(this), resources.t("Market Order"), true);
		dialog.getContentPane().add(panelMarketOrderTicket);
		dialog.pack();
		// The dialog is capped at PanelGeneral.maxHeight so a long client list does not grow it
		// off screen.
		if (dialog.getHeight() > PanelGeneral.maxHeight)
		{
			dialog.setSize(dialog.getWidth(), PanelGeneral.maxHeight);
		}

		Helper.setComponentToCenter(dialog, Helper.findParentFrame(this));
		panelMarketOrderTicket.setLimitStopVisible(false);
		Helper.setLocation(dialog);
		// Both windowClosing and windowClosed call finalize on the inner ticket, so its finalize
		// can run twice for one close. The instanceof check skips any other content.
		dialog.addWindowListener( new WindowAdapter() {
			@Override
			public final void windowClosed(WindowEvent windowevent)
			{
				try
				{
					JDialog tmpJDialog = (JDialog)windowevent.getSource();

					if (!(tmpJDialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket))
						return;

					PanelMarketOrderTicket tmpPanelMarketOrderTicket = (PanelMarketOrderTicket)((JDialog) windowevent.getSource()).getContentPane().getComponent(0);
					tmpPanelMarketOrderTicket.finalize();
				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, "Err in closePosition - closing PanelMarketOrderTicket", e);					
				}
			}

			@Override
			public final void windowClosing(WindowEvent windowevent)
			{
				try
				{
					JDialog tmpJDialog = (JDialog)windowevent.getSource();

					if (!(tmpJDialog.getContentPane().getComponent(0) instanceof PanelMarketOrderTicket))
						return;

					PanelMarketOrderTicket tmpPanelMarketOrderTicket = (PanelMarketOrderTicket)((JDialog) windowevent.getSource()).getContentPane().getComponent(0);
					tmpPanelMarketOrderTicket.finalize();
				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, "Err in closePosition - closing PanelMarketOrderTicket", e);
				}
			}
		} );
		// Blocks until the close dialog is dismissed, because the dialog is modal. The caller then
		// refreshes the close buttons.
		dialog.setVisible(true);
	}	
	
	
	//validate whether need to enable/disable the closeBuy/Sell button
	private void updateCloseButtons(){
		
		// update close sell
		if (controlManager.getOppositePositionCount(marketCode, 0) > 0)
		{
			closeSellButton.setEnabled(true);
		}
		else
		{
			closeSellButton.setEnabled(false);
		}
		
		// update close buy
		if (controlManager.getOppositePositionCount(marketCode, 1) > 0)
		{
			closeBuyButton.setEnabled(true);
		}
		else
		{
			closeBuyButton.setEnabled(false);
		}
	}
	
	/**
	 * Uses the button text to tell which state it is in. On show, the bottom panel is removed and
	 * re-added after the limit panel and spacer so it stays last in the single-column grid. On
	 * hide, any ticked settle checkbox is clicked off before being hidden. Either way the parent
	 * dialog is repacked and recentred.
	 */
	private void toggleLimitSettings(ActionEvent _ae)
	{

		if (this.showLimitButton.getText().equalsIgnoreCase(resources.t("Show Limit Settings")))
		{
			this.remove(bottomPanel);
			this.showLimitButton.setText(resources.t("Hide Limit Settings"));
			
			this.add(limitOpenPanel);
			this.add(bottomSpacer);
			this.add(bottomPanel);
			this.add(topSpacer);
			
			this.addLimitSettleCheck.setVisible(true);
			
			Helper.findParentDialog(this).pack();
			Helper.setComponentToCenter(Helper.findParentDialog(this), Helper.findParentFrame(this));
		}
		else
		{
			this.showLimitButton.setText(resources.t("Show Limit Settings"));
			
			this.remove(limitOpenPanel);
			this.remove(bottomSpacer);
			
			if(this.addLimitSettleCheck.isSelected()){
				this.addLimitSettleCheck.doClick();
			}
			
			this.addLimitSettleCheck.setVisible(false);
			
			Helper.findParentDialog(this).pack();
			Helper.setComponentToCenter(Helper.findParentDialog(this), Helper.findParentFrame(this));
		}
	}
	
	/**
	 * Disposes the dialog first, then calls finalize to save the layout and unregister from the
	 * quote and control managers.
	 */
	private void onCloseClicked(ActionEvent _ae)
	{
		Helper.disposeParentDialog(this);
		finalize();
	}	

    /**
     * When showing, the settle OCO is reset and re-targeted to the current product with no bid/ask
     * reference, so prices from an earlier product are not kept.
     */
    public void setMarketOrderLimitSettleVisible(boolean visable)
    {
    	if (visable)
    	{
    		limitStopOco.reset();
    		limitStopOco.setMarketCode(marketCode);
    		limitStopOco.setBidOrAsk("USE_NO_BID_ASK");    		
    	}
        limitStopOco.setVisible(visable);	
		limitSettleTypeRadio.setVisible(visable);
    }	
	
	public void chbmarketOrderMaxDeviation_itemStateChanged(ItemEvent itemevent){
		
		// The combo only accepts a choice while the checkbox is ticked. sendMarketOpenReplies
		// reads the check, not the combo's enabled state.
		if (maxDeviationCheck.isSelected())
        {
           maxDeviationCombo.setEnabled(true);
        }
        else
        {
           maxDeviationCombo.setEnabled(false);
        }
	}
	
	public void chbMarketOrderAddLimitSettle_itemStateChanged(ItemEvent _ie)
	{
		
		if (addLimitSettleCheck.isSelected())
		{
			setMarketOrderLimitSettleVisible(true);			
		}
		else
		{
			setMarketOrderLimitSettleVisible(false);
		}
	}
	
	/**
	 * Re-targets the ticket. It clears the colour baseline, switches the market code and quote
	 * subscription, rebuilds both type radios with their default type, and re-points both OCOs. It
	 * then marks the ticket as waiting for a quote, presets Buy, and refreshes prices, parameters
	 * and each spinner's config. A non-pair selection keeps the old market code but still runs the
	 * resets.
	 */
	public void cbbCurrency_actionPerformed(ActionEvent actionevent)
	{


		// / reset the variable
		lastQuoteTime = 0;
		lastPrice = null;

		JComboBox comboBoxCurrency = (JComboBox) actionevent.getSource();
		if (comboBoxCurrency.getSelectedItem() instanceof FXCurrencyPair)
		{
			FXCurrencyPair currencyPair = (FXCurrencyPair) comboBoxCurrency.getSelectedItem();

			marketCode = currencyPair.getMarketCode();
			if (controlManager.getIsSupportQuoteTab())
			{
				controlManager.getQSManager().setLimitOpenProduct(currencyPair.getQSDescription());
				controlManager.getQSManager().changeSetting();
			}
			
		}

		// Reset the price
		quotePriceLabel.setText("");
		updateCloseButtons();

		limitSettleTypeRadio.init(resources.t("Type"),
								  controlManager.getLimitStopOrderType(marketCode), resources.t("Val_GTF_Or_Daily"));
		selectOrderType(limitSettleTypeRadio);
		limitOpenTypeRadio.init(resources.t("Type"), controlManager.getLimitOpenOrderType(marketCode),
				resources.t("Val_GTF_Or_Daily"));
		selectOrderType(limitOpenTypeRadio);

		limitStopOco.setMarketCode(marketCode);
		limitOpenOco.setMarketCode(marketCode);

    	productNameLabel.setText(Helper.getProductName(controlManager.getProductParam(controlManager.getUserCode(), marketCode), controlManager));
			
		// Set before the price refresh below. If the live list already holds this product, that
		// refresh clears the flag and re-enables submit at once.
		awaitingFirstQuote = true;
		// disable submit button untill we have a bid/ask quote
		limitOpenSubmitButton.setEnabled(false);
		
		// set the default selection
		sideRadio.setSelected(resources.t("Buy"), true);
		// Refresh quote price
		refreshQuotePrice(controlManager.getQSManager().getStreamProductTradingList());		
		onClientProductParamListRefresh();
		

		
		for (int idx = clientList.size(); idx-- >0;){
			FXClient fXClient = (FXClient) clientList.get(idx);
			ClientOrderInfo pric = (ClientOrderInfo) clientInfoMap.get(fXClient.getClientCode());
			if (pric == null) continue;
			pric.getSizeSpin().setConfig(controlManager, fXClient.getClientCode(), marketCode, null);
		}
	}		
	
	/**
	 * Runs on the event thread from the dialog's setVisible. It fails when every size is empty, no
	 * currency is chosen, a ticked settle has no type or bad prices, there is no quote, a size is
	 * invalid, or no size is positive. It then asks for confirmation when the V9 preference or the
	 * applet setting requires it.
	 */
	private boolean validateMarketOrder()
	{
		int emptySizeCount = 0;
		// check empty size
		for (int i = clientList.size(); i-- > 0;)
		{
			FXClient fxClient = (FXClient) clientList.get(i);
			ClientOrderInfo amt = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
			if (amt == null) continue;

			String szStr = amt.getSizeSpin().getValue();
			if (szStr.length() == 0) emptySizeCount++;
		}
		
		// Compared with the full client count, so a client with no map entry is never counted as
		// empty. With any such client this check cannot fire, and the positive-size check further
		// on then catches the case.
		if (emptySizeCount == clientList.size())
		{
			MessagePopup msgPopup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Val_Enter_Size_For_1_Client"), 0, resources,null,1);
			msgPopup.show();

			return false;
		}

		// basic data available check
		if (currencyCombo.getSelected() == null) return false;

		// both street and limit must enter the value at one time
		if(addLimitSettleCheck.isSelected())
		{
			if (limitSettleTypeRadio.getSelected(true) == null || (!limitStopOco.isCorrectInput(marketCode))) return false;
		}

        if (controlManager.isQuoteServerAvailable() && bidPrice != null && askPrice != null && bidPrice.length() > 0 && askPrice.length() > 0)
        {
                boolean vld = false;
                BigDecimal tmpSize = null;

                for (int i = clientList.size(); i-- > 0;)
                {
                        FXClient fXClient = (FXClient) clientList.get(i);
                        ClientOrderInfo amt = (ClientOrderInfo) clientInfoMap.get(fXClient.getClientCode());
                        if (amt == null) continue;
                        
    					// A helper result equal to -3 is reported as an invalid size and stops
    					// validation at that client.
    					tmpSize = Helper.getPositiveBigDecimalSize(amt.getSizeSpin().getValue());
    					// / make sure the size is validated
    					if(tmpSize.compareTo(new BigDecimal(-3)) == 0 )
    					{
    						MessagePopup msgPopup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Val_Invalid_Size_Enter_Again"), 0, resources,null,1);
    						msgPopup.show();
    						return false;
    					}
                        if (tmpSize.compareTo(BigDecimal.ZERO) > 0) { vld = true; }
                }

                if (vld == false)
                {
					MessagePopup msgPopup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Val_Size_Must_Greater_0"), 0, resources,null,1);
					msgPopup.show();
					return false;
                }
            	 if(controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel())
                 {
                	if ( (controlManager.getPreferences().getConfirmAQ() == 1 ) )
					 {
                		MessagePopup msgPopup = new MessagePopup(this, resources.t("Market Open"),
								 resources.t("Val_Confirm_Order"), 2,
								 resources, null, 3,
								 "Order_Confirm"	);
					 
						 msgPopup.show();
						 if (msgPopup.isOK())
						 {
							return true;
						 }
						 else
						 {
							return false;
						 }
					 }
					 else
					 {
						 return true;
					 }               		
                 }
                 else        	
				 {
					if (controlManager.getApplet().getConfirmButtonShowing() == 1)
					{
						MessagePopup msgPopup = new MessagePopup(this, resources.t("Market Open"),
								 resources.t("Val_Confirm_Order"), 2,
								 resources, null, 3,
							 	 "Order_Confirm"	);
						 msgPopup.show();
						 if (msgPopup.isOK())
						 {
						     return true;
						 }
						 else
						 {
							return false;
						 }
					}
					else
					{
						return true;
					}				
					
				}
        }
        else
        {
                MessagePopup msgPopup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Quote Data is not available now"), -1, resources,null,1);
                msgPopup.show();
                return false;
        }
	}
	
	/**
	 * Fails when every size is empty, there is no quote, or the side, type, currency or limit-open
	 * OCO input is missing or incorrect. It then confirms as validateMarketOrder does. The PAMM
	 * batch-size check is only reached on the non-V9 path when no confirmation popup is
	 * configured.
	 */
	private boolean validateLimitOpen()
	{

		int emptySizeCount = 0;
		// check empty size
		for (int i = clientList.size(); i-- > 0;)
		{
			FXClient fxClient = (FXClient) clientList.get(i);
			ClientOrderInfo amt = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
			if (amt == null) continue;

			String szStr = amt.getSizeSpin().getValue();
			if (szStr.length() == 0) emptySizeCount++;
		}

		if (emptySizeCount == clientList.size())
		{
			MessagePopup msgPopup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Val_Enter_Size_For_1_Client"), 0, resources);
			msgPopup.show();
			return false;
		}

        if (controlManager.isQuoteServerAvailable() && bidPrice != null && askPrice != null && bidPrice.length() > 0 && askPrice.length() > 0)
        {
        	// validate for limit open
		if (!(sideRadio.getSelected(true) != null && limitOpenTypeRadio.getSelected(true) != null
				&& currencyCombo.getSelected() != null && limitOpenOco.isCorrectInput(marketCode)))
        	        return false;
    		if(controlManager.getApplet().isV9() || controlManager.getApplet().isTheV9WhiteLabel())
    		{			
				if ( (controlManager.getPreferences().getConfirmAQ() == 1 ) )
					{
				 MessagePopup msgPopup =
				   new MessagePopup(this, resources.t("Limit Open"), resources.t("Val_Confirm_Order"), 2, resources, null, 3, "Order_Confirm");
				 msgPopup.show();
				 if (msgPopup.isOK())
				 {
					return true;
				 }
				 else
				 {
					return false;
				 }
				}
				else
				{
					return true;
				}
			}	
    		else
    		{
				if (controlManager.getApplet().getConfirmButtonShowing() == 1)
				{
					MessagePopup msgPopup =
						 new MessagePopup(this, resources.t("Limit Open"), resources.t("Val_Confirm_Order"), 2, resources, null, 3, "Order_Confirm");
					 msgPopup.show();

					if (msgPopup.isOK())
					{
						return true;
					}
    	                			else
					{
						return false;
					}
				}
				else
				{
					if (controlManager.getMmMode() > 0
							&& modeRadio.getSelected(true).equals(resources.t("PAMM"))
							&& (batchSizeField.getText().equals("") ||  batchSizeField.getText().equals("0"))){
						
						MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"),
								resources.t("Batch Size should be larger then 0").concat("."),
								-1, resources, null,1);
						msgPopup.show();
						return false;
					}
					return true;
				}
        		}
        }
        else
        {
                MessagePopup msgPopup = new MessagePopup(this.getParent(), resources.t("Error"), resources.t("Quote Data is not available now"), -1, resources, null, 1);
                msgPopup.show();
                return false;
        }
	}
	
	/**
	 * Runs on MarketOrderThread. It reloads the live quote and aborts on an indicative quote or a
	 * missing price, guards against a second send, and checks the settle prices against the
	 * execution price. It then sends either a batch or direct orders, refreshes the order list,
	 * and shows the reply. The ticket closes only when nothing in the replies asked for it to stay
	 * open.
	 */
	private void sendMarketOrder()							
	{
		bidPrice = null;
		askPrice = null;

		// update price again
        if (controlManager != null && controlManager.getQSManager() != null && controlManager.getQSManager().getStreamProductTradingList() != null)
        {
                List tmpList = controlManager.getQSManager().getStreamProductTradingList();

                for (int idx = tmpList.size(); idx-- > 0;)
                {
                        StreamProductTrading tmpStreamProductTrading = (StreamProductTrading) tmpList.get(idx);

                        if (tmpStreamProductTrading.getMarketCode() == marketCode)
                        {
							if (controlManager.getApplet().isQSIndicatorOn())
							{
								if (tmpStreamProductTrading.getCurrPrice().getIndicator().equalsIgnoreCase("I"))
								{
											// indicative quote! Inform user
											MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"), resources.t("Err_Market_Inactive_Fail"), -1, resources,null,1);
											msgPopup.show();
											return;
								}
							}
	
                                // default value
                                bidPrice = tmpStreamProductTrading.getCurrPrice().getBid();
                                askPrice = tmpStreamProductTrading.getCurrPrice().getAsk();

                                quotePriceLabel.setText(new StringBuilder(String.valueOf(bidPrice)).append(" / ").append(askPrice).toString());
                                break;
                        }
                }
                
				if (controlManager.isQuoteServerAvailable() && bidPrice != null && askPrice != null && bidPrice.length() > 0 && askPrice.length() > 0)
				{
					// do nothing
				}
				else
				{
					MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"), resources.t("Quote Data is not available now"), -1, resources,null,1);
					msgPopup.show();
					return;
				}
        }
        else
        {
                /* Cancel it, do not allow order without valid price */
                return;
        }
		
		
		ArrayList confirm = new ArrayList();

		// A two-slot integer holder the send methods write into. Slot 0 nonzero keeps the ticket
		// open afterwards, and slot 1 set to 1 forces the reply popup when the depress status is
		// 2.
		DataBufferInt reply = new DataBufferInt(2);
		reply.setElem(0, 0);
		reply.setElem(1, 0);
		ArrayList row = null;
		// Header row of the confirmation table. Every reply row added later has these nine columns
		// in the same order.
		row = new ArrayList();
		row.add(resources.t("Account No."));
		row.add(resources.t("Open/Settle"));
		row.add(resources.t("Reply"));
		row.add(resources.t("Status"));
		row.add(resources.t("Ticket No."));
		row.add(resources.t("Order No"));
		row.add(resources.t("Price"));
		row.add(resources.t("Size"));
		row.add(resources.t("To Settle"));
		confirm.add(row);
		// The guard is checked after the header is built. When a send is already running, this
		// call closes the ticket and returns without sending.
		if(requestInProgress){
			Helper.disposeParentDialog(this);
			return;
		}		
		
		requestInProgress = true;

		int batchId = -1;
		try
		{
			String sPrice = "";
		
            if (side == 1)
            {
                sPrice = new String(bidPrice);
            }
            else if(side == 0)
            {
                sPrice = new String(askPrice);
            }
        	
		    // The settle limit and stop are only passed when the checkbox is ticked. The option
		    // code, however, comes from the OCO's current prices: limit and stop give 2, limit
		    // only 0, stop only 1, neither 3. Any non-empty message aborts the send and clears the
		    // flag.
		    String msgValidate = validateLimitPrices(side, new BigDecimal(sPrice), 
		    										 addLimitSettleCheck.isSelected() ? limitStopOco.getLimitPrice() : null,
		    										 addLimitSettleCheck.isSelected() ? limitStopOco.getStopPrice() : null,
		                                             null, //stopLoss
		                                             null, //takeProfit
		                                             false,
		                                             limitStopOco.getLimitPrice() != null ? (limitStopOco.getStopPrice() != null ? 2 : 0) :
		                                             									   	     (limitStopOco.getStopPrice() != null ? 1 : 3),
		                                             false);
		    if (!msgValidate.equals("") )
		    {    
		        MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"), msgValidate, -1, resources,null,1);
		        msgPopup.show();
		
		        requestInProgress = false;
		        return;
		    }
		    
		    
		    
		    // /check is agent
			if(controlManager.isAgent() 
					&& countEnteredClients() >1){
				System.out.println("pnlMarketOrderLimitOpenCombineTicket batch order");
				batchId = sendBatchMarketOrder(confirm, sPrice, reply);
				if(batchId != -1){
					sendMarketOpenReplies(confirm, reply, sPrice, batchId);
				}
			}else{
				sendMarketOpenReplies(confirm, reply, sPrice, batchId);
			}
		    
			
		}
		catch (IOException e)
		{
			requestInProgress = false;
			logger.log(Level.WARNING, "Err in sendMarketOrder - sendMarketOpenReply", e);
			return;
		}

		try
		{
			controlManager.refreshOrderList();
		}
		catch (Exception throwable7)
		{
			requestInProgress = false;
			logger.log(Level.WARNING, "Err in sendMarketOrder - refreshOrderList", throwable7);
		}

		Object confirmText[][] = {
			{
				resources.t("Curr."), controlManager.getFXCurrencyPair(marketCode)
			}, {
				resources.t("B/S"), side == 1 ? resources.t("Sell") : resources.t("Buy")
			}
		};
		ArrayList confirm1[] = new ArrayList[confirm.size()];
		for (int idx = 0; idx < confirm.size(); idx++)
			confirm1[idx] = (ArrayList) confirm.get(idx);

		PanelConfirmation msgPopup = new PanelConfirmation(resources);
		msgPopup.init(confirmText, new int[] { 2 }, confirm1, resources.t("Market Order Reply"), null);
		// Status 3 always shows the reply panel, and status 2 shows it only when slot 1 was set by
		// an error or a pending order. Other values show nothing.
		if (controlManager.getApplet().getReplyDepressStatus() == 3)
		{
			
			Helper.dialogPopup(resources.t("Market Order Reply"), msgPopup, Helper.findParentFrame(this));
		}
		else
			if (controlManager.getApplet().getReplyDepressStatus() == 2)
			{
				if (reply.getElem(1) == 1)
				{
				    		Helper.dialogPopup(resources.t("Market Order Reply"), msgPopup, Helper.findParentFrame(this));
				}
			}
		
		// A clean result closes and finalizes the ticket. Otherwise the ticket stays open with the
		// flag cleared, so the user can try again.
		if (reply.getElem(0) == 0)
		{
			Helper.disposeParentDialog(this);
			finalize();
		}
		else
		{
			requestInProgress = false;
		}
	}

	/**
	 * Requests a batch id for every client with a positive size. The codes and sizes are joined
	 * into two lists that start and end with a semicolon: for example, clients A and B with sizes
	 * 5 and 3 give ";A;B;" and ";5;3;". The map's order is not list order, but both strings are
	 * built in one pass, so their positions match. It returns -1 when there is no id.
	 */
	private int sendBatchMarketOrder(ArrayList confirm, String sPrice, DataBuffer reply){
		int batchId = -1; 
		MiscellaneousWorker miscellaneousWorker = new MiscellaneousWorker(controlManager);
		String clientCodeList = ";";
		String sizeList = ";";
		FXResultSet rs = null;
		int nResult = 0;
		int nReply = 0;
        String sMessage = "";
        HashMap hmapCmd = new HashMap();
		for (int idx = 0; idx < clientList.size(); idx++)
		{
			FXClient fxClient = (FXClient) clientList.get(idx);
			ClientOrderInfo clientOrderInfo = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
			
			if (clientOrderInfo != null){
				String size = "";
				// Sizes that fail to parse are logged and left out of the batch, as are zero and
				// negative sizes.
				if (clientOrderInfo.getSizeSpin().getValue().length()>0){
					size = clientOrderInfo.getSizeSpin().getValue().trim();
					try{
						if((new BigDecimal(size)).compareTo(BigDecimal.ZERO)>0)
							hmapCmd.put(fxClient.getClientCode(), size);
						
					}catch(Exception e){
						logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - cannot parse the size to int", e);
					}
				}
			}
		}
		
		
		
		Set keySet = hmapCmd.keySet();
        for (Object client : keySet){
        	clientCodeList = clientCodeList.concat(client.toString()).concat(";");
        	sizeList = sizeList.concat(hmapCmd.get(client.toString()).toString()).concat(";");
        }

        
        try
		{
			if ((rs = miscellaneousWorker.getMarketOrderBatch(controlManager.getSessionID(),
															  controlManager.getBranchCode(),
															  marketCode,
															  side, new
															  BigDecimal(sPrice),
															  clientCodeList,
															  sizeList)
					) == null){ throw new FXConnectionException();}
		}
		catch (FXConnectionException fxconnectionexception)
		{
			logger.log(Level.WARNING, "FXConnectionException in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch", fxconnectionexception);
			Helper.disposeParentDialog(this);
			Helper.popupLostAppServerMessage(this, resources);
			finalize();
		}
		catch (Exception _e)
		{
			logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - miscellaneousWorker.getMarketOrderBatch", _e);
		}
        // If getMarketOrderBatch threw, rs is still null here and no batch id is read.
        if(rs != null && rs.next()){
    		try{
    			nReply = Integer.parseInt(rs.get("nReply").toString());
    			nResult = Integer.parseInt(rs.get("nResult").toString());            
    			// A result above 2 marks both reply slots and adds an error row for every
    			// positive-size client. The batch id is still read afterwards from the same row.
    			if(nResult > 2)
    			{
    				reply.setElem(0, 1);
    				reply.setElem(1, 1);

    				String Reply = StatusMessageConst.getOrderReturnMessage(resources, nResult, sMessage, "",controlManager, nReply , 0);

    				for (int i = 0; i < clientList.size(); i++)
    				{
    					FXClient fxClient = (FXClient) clientList.get(i);
    					ClientOrderInfo amt = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
    					if (amt != null && amt.getSizeSpin().getValue().length()>0){
    						String _size = amt.getSizeSpin().getValue().trim();
    						if ((new BigDecimal(_size)).compareTo(BigDecimal.ZERO) > 0)
    						{
    							ArrayList row = new ArrayList();
    							row.add(fxClient.getClientCode());
    							row.add(resources.t("Open"));
    							row.add(Reply);
    							row.add(resources.t("Error"));
    							row.add(resources.t("N/A"));
    							row.add(resources.t("N/A"));
    							row.add(sPrice);
    							row.add(_size);
    							row.add(resources.t("N/A"));
    							confirm.add(row);
    						}
    					}
    				}
    			}
    		}catch(Exception e){
    			logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - retrieve the result set field", e);
    		}
    		try{
    			batchId = Integer.parseInt(rs.get("nBatchID").toString());
    			
    		}catch(Exception e){
    			logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - Field nBatchID does not exists", e);
    		}
    		
    		try{
        		sMessage = rs.get("sMessage").toString();  
    		}catch(Exception e){
    			logger.log(Level.WARNING, "Exception in sendMarketOrderBatchGet - Field sMessage does not exists", e);
    		}
        }
		return batchId;
	}


	/**
	 * count how many clients will be executed
	 * @return  Entered number of clients.
	 */
	private int countEnteredClients(){
		int nEnteredClients=0;
		for (int idx = 0; idx < clientList.size(); idx++){
			try{	
				FXClient fxClient = (FXClient) clientList.get(idx);
				ClientOrderInfo clientOrderInfo = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
				if (clientOrderInfo != null){
					if (clientOrderInfo.getSizeSpin().getValue().length()>0){
						BigDecimal _amount = new BigDecimal( clientOrderInfo.getSizeSpin().getValue());
						if(_amount.compareTo(BigDecimal.ZERO) > 0)
							nEnteredClients++;
					}
				}
			}catch(Exception e){
				logger.log(Level.WARNING, "Exception in getClientEnteredOrderSize" , e);
			}
		}
		return nEnteredClients;
	}
	
	/**
	 * Builds one open-market command per client with a positive size, sends them together, and
	 * turns each reply into confirmation rows. Settled executions become "Settle" rows, and any
	 * remaining open size becomes one "Open" row. The rows are written into confirm and the flags
	 * into reply for sendMarketOrder to use. A lost connection disposes and finalizes the ticket
	 * and throws IOException so the caller stops.
	 */
	private void sendMarketOpenReplies(ArrayList confirm, DataBuffer reply, String sPrice, int batchId) 
			throws IOException{

		MarketOrderWorker marketOrderWorker = new MarketOrderWorker(controlManager);
		MiscellaneousWorker miscellaneousWorker = new MiscellaneousWorker(controlManager);
		FXCurrencyPair currencyPair = controlManager.getFXCurrencyPair(marketCode);
		ArrayList row = null;
        BigDecimal _amount; 
        hasPendingOrder = false;
        // With no settle checkbox, the order type is 3. When the checkbox is ticked, the type
        // comes from the settle type radio.
        int nOrderType = 3;
        
        if(this.addLimitSettleCheck.isSelected()){
        	this.limitSettleTypeRadio.getSelected(false).equals(resources.t("GTF"));
        }
        
        if(this.addLimitSettleCheck.isSelected()) nOrderType = UtilWorker.getOrderType(limitSettleTypeRadio.getSelected(false), resources);
 
   
		// Commands are kept in client-list order, so reply rows come out in table order.
		// pamAmountMap keeps the row of every non-empty size, so the open remainder can be
		// computed from the requested size later.
		LinkedHashMap hmapCmd = new LinkedHashMap();
		HashMap pamAmountMap = new HashMap();
		
		for (int idx = 0; idx < clientList.size(); idx++)
		{
			FXClient fxClient = (FXClient) clientList.get(idx);
			ClientOrderInfo clientOrderInfo = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());

			RequestCmd requestCmd = null;
				
			if (clientOrderInfo != null){
				if (clientOrderInfo.getSizeSpin().getValue().length()>0){
					_amount = new BigDecimal( clientOrderInfo.getSizeSpin().getValue());
					pamAmountMap.put(fxClient.getClientCode(), clientOrderInfo);
					System.out.println("$$$Hit!");

				    boolean checkMaxDeviationRequired = false;
				    int nMaxDeviation=0;
				    int nMaxDeviationType = 1;
				    // The deviation sent is the selected multiple times minChange. For example,
				    // deviationFrom 2, combo index 1 and minChange 5 give 15, sent with deviation
				    // type 2 instead of the default 1.
				    if ( maxDeviationCheck.isSelected()) 
                    {
					    nMaxDeviation = (deviationFrom + maxDeviationCombo.getSelectedIndex()) * minChange;
					    nMaxDeviationType = 2;
				      	checkMaxDeviationRequired = true;
                    }
				    if (_amount.compareTo(BigDecimal.ZERO) > 0){
				    	if (checkMaxDeviationRequired)
				    	{
				    		requestCmd = marketOrderWorker.createCommandOpenMarketOrderEx(controlManager.getSessionID(), controlManager.isAgent()?true:false, fxClient.getClientCode(),
									controlManager.getBranchCode(), marketCode, side==1, side, _amount, new BigDecimal(sPrice),
									nOrderType, addLimitSettleCheck.isSelected() ? limitStopOco.getLimitPrice() : null, addLimitSettleCheck.isSelected() ? limitStopOco.getStopPrice() : null, null, batchId,
									null, null, null, null, nMaxDeviation ,nMaxDeviationType);					    		
				    	}
				    	else								
				    	{
		               requestCmd = marketOrderWorker.createCommandOpenMarketOrderEx(controlManager.getSessionID(), controlManager.isAgent()?true:false, 
		            		   							fxClient.getClientCode(), controlManager.getBranchCode(), marketCode, side==1, 
		            		   							side, _amount, new BigDecimal(sPrice),
														nOrderType, addLimitSettleCheck.isSelected() ? limitStopOco.getLimitPrice() : null, addLimitSettleCheck.isSelected() ? limitStopOco.getStopPrice() : null, null, batchId);

				    	}
					
						hmapCmd.put(fxClient.getClientCode(), requestCmd);
		           }
				}
			}
		}
		
        FXResultSet retFXResultSet = null;
        LinkedHashMap retFXResultSetHM = null;
        
        try
        {      
        	// With a general exception the result map stays null. Each client's lookup below then
        	// fails into the loop's catch and is only logged, so no reply rows are added.
        	retFXResultSetHM = miscellaneousWorker.sendLinkedHashMapRequest(hmapCmd);
            if ( retFXResultSetHM == null) 
            { 
            	logger.warning("market order return null");
            	throw new FXConnectionException();
            }
        }
	       	catch (FXConnectionException fxconnectionexception)
	    	{
	    		logger.log(Level.WARNING, "FXConnectionException in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest", fxconnectionexception);
	    		requestInProgress = false;
				Helper.disposeParentDialog(this);
				Helper.popupLostAppServerMessage(this, resources);
				finalize();
	    		throw new IOException();
	    	}
	    	catch (Exception _e)
	    	{
	    		logger.log(Level.WARNING, "Exception in sendMarketOpenReply - miscellaneousWorker.sendLinkedHashMapRequest", _e);
	    		requestInProgress = false;
				_e.printStackTrace();
	    	}
		 
		Iterator keySet = hmapCmd.keySet().iterator();
		while(keySet.hasNext()){
			try{
				Object client;
		
				client = keySet.next();
				String fxClient =  client.toString();
				retFXResultSet = (FXResultSet) retFXResultSetHM.get(client);
						
				boolean bManual = false;
				int nResult = -1;
				int nReply = -1;
	            String sMessage = null;
	            String sLimitVariation = "";
	            String nTicket = null;
	            String Reply = null;
	            String sOrderPrice = null;
	            BigDecimal ToSettle = BigDecimal.ZERO;
	            String nOrder = null;
	            
	            String sSettleExecutions = null;
	
				if (retFXResultSet != null)
					if (retFXResultSet.next())
					{
						try{
		    				// Each reply field is read in its own try, so a missing field leaves
		    				// its default, such as -1 for nResult or null for the ticket.
		    				nResult = Integer.parseInt(retFXResultSet.get("nResult").toString());
		    				// results in this range are held for broker review
		                	if (( nResult >= 110) &&
		                		( nResult <= 150))
		                	{	
					    		reply.setElem(0, 1);       			    		
		                	}
		        		}catch(Exception e){}
		        		try{
		    				nReply = Integer.parseInt(retFXResultSet.get("nReply").toString());
		        		}catch(Exception e){}
		        		try{
		            		sMessage = retFXResultSet.get("sMessage").toString();   
		        		}catch(Exception e){}
		        		try{
		            		sLimitVariation = retFXResultSet.get("nLimitVariation").toString();       
		        		}catch(Exception e){}
		        		try{
		        			bManual = retFXResultSet.get("bManual").toString().equalsIgnoreCase("true")?true:false;
		        		}catch(Exception e){}
		        		try{
		            		nTicket = retFXResultSet.get("nTicket").toString();  
		        		}catch(Exception e){}
					   // A manual reply means the order is pending. Its ticket number is
					   // registered with the control manager, and hasPendingOrder triggers the
					   // pending tickets popup at the end.
					   if (bManual)
					   {
						   hasPendingOrder = true; 
						   Long token = Long.parseLong(nTicket);
						   controlManager.addPendingOrder(token);
					   }
					   	try{
		            		nOrder = retFXResultSet.get("nOrder").toString();  
					   	}catch(Exception e){}
		            		
		            		try{
			            		sOrderPrice = retFXResultSet.get("numOrderPrice").toString();
			        		}catch(Exception e){}
		            		
		            		try{
		            			sSettleExecutions = retFXResultSet.get("sSettleExecutions").toString(); 

		            		}catch(Exception e){}
		            		
					}
				BigDecimal ToSettleTotal = BigDecimal.ZERO;
				if (sSettleExecutions!= null && sSettleExecutions.length() > 0)
				{
				
					// Settled executions are separated by "|" and their fields by "^". Entries
					// with fewer than five fields are skipped. Field 1 is shown as the order,
					// field 2 is the settled size added to the total, field 3 is a MM/dd/yy date
					// shifted from server to client GMT, and fields 0 and 4 are appended after the
					// date.
					String settles[] = sSettleExecutions.split("\\|");
					
					for(int i=0; i<settles.length; i++){
						try{
							String item[] = settles[i].split("\\^");
							if(item.length <5) continue;
							row = new ArrayList();
							row.add(fxClient);
							row.add(resources.t("Settle"));
							row.add(resources.t("Success"));
							row.add(resources.t("Done"));
							row.add(resources.t("N/A"));
							row.add(item[1]);
							row.add(Helper.formatDecimal(sOrderPrice, currencyPair).toString());
							row.add(item[2]);
							ToSettleTotal = ToSettleTotal.add(new BigDecimal(item[2]));
							SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
							Date d = null;
							try
							{
								d = df.parse(item[3]);
								d.setTime(d.getTime() - controlManager.getServerGMT() + controlManager.getClientGMT());
							}catch(Exception e)
							{
								this.requestInProgress = false;
								logger.log(Level.WARNING, "Err in sendMarketOpenReply - construct confirmation for settle - dtOutstandingTrade", e);
							}
							String t = d != null ? Helper.getServerFormatDateSTZ(d) : "";
							row.add(t+" #" +item[0]+" "+Helper.formatDecimal(item[4], currencyPair).toString());
							confirm.add(row);
						}catch(Exception e){
							this.requestInProgress = false;
							logger.log(Level.WARNING, "Err in sendMarketOpenReply - construct confirmation for settle", e);
						}
					}
				}
				
					try
					{
						// The open size is the requested size minus everything settled. For
						// example, 10 requested with settles of 2 and 3 leaves an open row of 5,
						// while settles totalling 10 leave no open row.
						ToSettle = new BigDecimal(((ClientOrderInfo)pamAmountMap.get(fxClient)).getSizeSpin().getValue()).subtract(ToSettleTotal);
						if ( ToSettle.compareTo(BigDecimal.ZERO) > 0 ){
							Reply = StatusMessageConst.getOrderReturnMessage(resources, nResult, sMessage, sLimitVariation, controlManager, nReply , 0);
							
							row = new ArrayList();
							row.add(fxClient);
							row.add(resources.t("Open"));
							// Only the translated success text counts as success. A manual success
							// shows "Pending" with no reply or price and still forces the popup.
							// Any other reply adds red error cells and sets slot 1.
							if(Reply.equals(resources.t("Success_Order"))){
								row.add(bManual?"":Reply);
								row.add(bManual?resources.t("Pending"):resources.t("Success"));
								row.add(nTicket != null ? nTicket : resources.t("N/A"));
								row.add(nOrder);
								row.add(bManual?"":Helper.formatDecimal(sOrderPrice, currencyPair).toString());
								if(bManual) reply.setElem(1, 1);
							}else{
								reply.setElem(1, 1);
								ConfrmObject tmpObj = new ConfrmObject(bManual?"":Reply, Color.RED, null);
								row.add(tmpObj);
								tmpObj = new ConfrmObject(resources.t("Error"), Color.RED, null);
								row.add(tmpObj);
								row.add(resources.t("N/A"));
								row.add(resources.t("N/A"));
								row.add(bManual?"":sPrice);
							}
							row.add(ToSettle.toString());
							row.add(resources.t("N/A"));
							confirm.add(row);
						}	
					}
					catch (Throwable _t)
					{
						this.requestInProgress = false;
						logger.log(Level.WARNING, "Err in sendMarketOpenReply - construct confirmation open", _t);
					}
			   }
	       catch(Exception e)
	       {
	    	   logger.log(Level.WARNING, "Err in sendMarketOpenReply", e);
	       }
	    }

		// The flag is cleared here on every path that gets this far, including when individual
		// clients failed.
		if(hasPendingOrder)
		{
			controlManager.getApplet().popupRequoteAndPendingTickets();
		}
		requestInProgress = false;	
	}

	/**
	 * Called on the event thread from the submit handler after validation. It aborts early when
	 * the quote server is down or the quote is indicative or missing, then rechecks the OCO prices
	 * against the live price. It sends one limit-open command per client with a non-zero size and
	 * lists each client's ticket and reply. The ticket closes when at least one order succeeded.
	 */
	public void sendLimitOpenReply()
	{
        if (controlManager.isQuoteServerAvailable()){}
    	else
    	{
            Helper.popupLostQuoteServerMessage(this, resources);
            return;        		
    	}
		bidPrice = null;
		askPrice = null;
		
		
		// update price again
        if (controlManager != null && controlManager.getQSManager() != null && controlManager.getQSManager().getStreamProductTradingList() != null)
        {
                List tmpList = controlManager.getQSManager().getStreamProductTradingList();

                for (int idx = tmpList.size(); idx-- > 0;)
                {
                        StreamProductTrading tmpStreamProductTrading = (StreamProductTrading) tmpList.get(idx);

                        if (tmpStreamProductTrading.getMarketCode() == marketCode)
                        {
							if (controlManager.getApplet().isQSIndicatorOn())
							{
								if (tmpStreamProductTrading.getCurrPrice().getIndicator().equalsIgnoreCase("I"))
								{
											// indicative quote! Inform user
											MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"), resources.t("Err_Market_Inactive_Fail"), -1, resources,null,1);
											msgPopup.show();
											return;
								}
							}
	
                                // default value
                                bidPrice = tmpStreamProductTrading.getCurrPrice().getBid();
                                askPrice = tmpStreamProductTrading.getCurrPrice().getAsk();

                                quotePriceLabel.setText(new StringBuilder(String.valueOf(bidPrice)).append(" / ").append(askPrice).toString());
                                break;
                        }
                }
                
				if (controlManager.isQuoteServerAvailable() && bidPrice != null && askPrice != null && bidPrice.length() > 0 && askPrice.length() > 0)
				{
					// do nothing
				}
				else
				{
					MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"), resources.t("Quote Data is not available now"), -1, resources,null,1);
					msgPopup.show();
					return;
				}
        }
        else
        {
                /* Cancel it, do not allow order without valid price */
                return;
        }    
		
		// A sell is checked against the bid and a buy against the ask. The same side test gives
		// the side code 0 for Buy and 1 for Sell.
		String sPrice = "";
		if (sideRadio.getSelected(false).equals(resources.t("Sell")))
		{
			sPrice = new String(bidPrice);
		}
		else if (sideRadio.getSelected(false).equals(resources.t("Buy")))
		{
			sPrice = new String(askPrice);
		}
		
		// Stop-loss and take-profit are only checked against the open price when both are entered.
		String msgValidate = validateLimitPrices(sideRadio.getSelected(false).equals(resources.t("Buy")) ? 0 : 1, new BigDecimal(sPrice),
												 limitOpenOco.getLimitPrice(),
												 limitOpenOco.getStopPrice(),
												 limitOpenOco.getStopLoss(),
												 limitOpenOco.getTakeProfit(),
												 true,
												 limitOpenOco.getLimitPrice() != null ? (limitOpenOco.getStopPrice() != null ? 2 : 0) :
												 										(limitOpenOco.getStopPrice() != null ? 1 : 3),
												 limitOpenOco.getStopLoss() != null && limitOpenOco.getTakeProfit() != null);
		if (!msgValidate.equals(""))
		{
			MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"), msgValidate, -1, resources, null, 1);
			msgPopup.show();
			return;
		}
		
		ArrayList confirm = new ArrayList();
		boolean noSuccess = true;
		boolean allSuccess = true;
		Object confirmText[][];
		// Summary shown above the reply table. The type cell shows GTF or GTC when that label is
		// selected and Daily for anything else.
		confirmText = new Object[][] { { resources.t("B/S"),
				 sideRadio.getSelected(true).equals(resources.t("Buy")) ? 
				 resources.t("Buy"): resources.t("Sell")
			},
			{
				resources.t("Curr."), ((FXCurrencyPair)currencyCombo.getSelected()).getDescription()
			},
			{
				resources.t("Limit Price"), limitOpenOco.getLimitPrice()
			},
			{
				resources.t("Stop Price"), limitOpenOco.getStopPrice()
			},
			 { resources.t("Type"), limitOpenTypeRadio.getSelected(true).equals(resources.t("GTF")) ?
			   resources.t("GTF"): limitOpenTypeRadio.getSelected(true).equals(resources.t("GTC")) ?
			   resources.t("GTC") : resources.t("Daily")} 
		};
		ArrayList row = new ArrayList();
		row.add(resources.t("Ticket No."));
		row.add(resources.t("Account"));
        row.add(resources.t("Size"));
		row.add(resources.t("Reply"));
		confirm.add(row);
		
		
		// A send already in progress closes the ticket instead of sending a second set of limit
		// orders.
		if(requestInProgress){
			Helper.disposeParentDialog(this);
			return;
		}		

		MiscellaneousWorker miscellaneousWorker = new MiscellaneousWorker(controlManager);
		LinkedHashMap hmapCmd = new LinkedHashMap();      
        LimitOrderWorker limitOrderWorker;
        LinkedHashMap pamAmountMap = new LinkedHashMap();
		
		requestInProgress = true;
		
		for (int idx = 0; idx < clientList.size(); idx++)
		{
			FXClient fxClient = (FXClient) clientList.get(idx);
			ClientOrderInfo amt = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());
			// Rows with an empty or zero size are skipped. A size that does not parse throws out
			// of this loop, because it is outside the per-client try.
			if (amt != null && amt.getSizeSpin().getValue().length()>0
					&& (new BigDecimal(amt.getSizeSpin().getValue())).compareTo(BigDecimal.ZERO) != 0)
			{
				String szStr = amt.getSizeSpin().getValue().trim();
				BigDecimal size = new BigDecimal(szStr);
			    
				limitOrderWorker = new LimitOrderWorker(controlManager);
				try
				{         
	                RequestCmd requestCmd = null;   

					requestCmd = limitOrderWorker.createCommandLimitOpenWithSLTPEx(controlManager.getSessionID(), controlManager.isAgent()?true:false, -1L, fxClient.getClientCode(),
	                        controlManager.getBranchCode(), ((FXCurrencyPair)currencyCombo.getSelected()).getMarketCode(),
	                        sideRadio.getSelected(false).equals(resources.t("Buy"))? 0 : 1,
	                        size,
	                        UtilWorker.getOrderType(limitOpenTypeRadio.getSelected(false),resources),
	                        limitOpenOco.getLimitPrice(),
	                        limitOpenOco.getStopPrice(),
	                        limitOpenOco.getStopLoss(),
	                        limitOpenOco.getTakeProfit(), null, null, null);
	                
					hmapCmd.put(fxClient.getClientCode(), requestCmd);
					pamAmountMap.put(fxClient.getClientCode(), size);
				}
				catch (Exception e)
				{
					// A failure while building one client's command is logged and that client is
					// left out; the others are still sent.
					requestInProgress = false;
					logger.log(Level.WARNING, "Exception in sendLimitOpenReply - limitOrderWorker.setLimitOpenWithSLTP",e);
				}
			}
		}
        FXResultSet retFXResultSet = null;
        LinkedHashMap retFXResultSetHM = null;
        
        try
        {        
        	retFXResultSetHM = miscellaneousWorker.sendLinkedHashMapRequest(hmapCmd);
            if ( retFXResultSetHM == null) 
            { 
            	logger.warning("market order return null");
            	throw new FXConnectionException();
            }
        }
	       	catch (FXConnectionException fxconnectionexception)
	    	{
	    		logger.log(Level.WARNING, "FXConnectionException in sendLimitOpenReply - miscellaneousWorker.sendLinkedHashMapRequest", fxconnectionexception);
	    		requestInProgress = false;
				Helper.disposeParentDialog(this);
				Helper.popupLostAppServerMessage(this, resources);
				this.finalize();
	    		return;
	    	}
	    	catch (Exception _e)
	    	{
	    		logger.log(Level.WARNING, "Exception in sendLimitOpenReply - miscellaneousWorker.sendLinkedHashMapRequest", _e);
	    		requestInProgress = false;
				_e.printStackTrace();
	    	}
		
		int nResult = -1;
		int nReply = -1;
        String sMessage = null;
        String sLimitVariation = "";
        String nTicket = "";

		Iterator keySet = hmapCmd.keySet().iterator();
        Object client;
        String fxClient;

        while(keySet.hasNext()){
        	
        	client = keySet.next();
			fxClient =  client.toString();
			retFXResultSet = (FXResultSet) retFXResultSetHM.get(client);
			nResult = -1;
			nReply = -1;
			sMessage = null;
			sLimitVariation = "";
			nTicket = "";
		         
       try
		{                    
			// A client with no reply still gets a row: its ticket is empty and its reply text is
			// built from the -1 defaults.
			if (retFXResultSet == null)
			{
				logger.warning("add limit open return null");
			}
			else
			{
				if (retFXResultSet.next())
				{                   
                    try { if (retFXResultSet.get("nResult") != null) nResult = Integer.parseInt(retFXResultSet.get("nResult").toString()); } catch (Exception e) {logger.log(Level.WARNING, new StringBuilder("Err in sendLimitOpenReply - retrive nResult").append(e).toString()); }
                    sMessage = UtilWorker.getFXResultString(retFXResultSet, "sMessage", null);
                    try { if (retFXResultSet.get("nTicket") != null) nTicket = retFXResultSet.get("nTicket").toString(); } catch (Exception e) {logger.log(Level.WARNING, new StringBuilder("Err in sendLimitOpenReply - retrieve nTicket").append(e).toString()); }
                    try { if (retFXResultSet.get("nLimitVariation") != null) sLimitVariation = retFXResultSet.get("nLimitVariation").toString(); } catch (Exception e) {logger.log(Level.WARNING, new StringBuilder("Err in sendLimitOpenReply - retrieve nLimitVariation").append(e).toString()); }
                    nReply = UtilWorker.getFXResultInteger(retFXResultSet, "nReply", -1);
				}

			}
			
			
            // The last argument 2 selects limit-order wording. Success is recognised only by the
            // translated "Success_limit_order" text.
            String Reply = StatusMessageConst.getOrderReturnMessage(resources, nResult, sMessage, sLimitVariation, controlManager, nReply , 2);
             

	        row = new ArrayList();
	        row.add(nTicket);
			row.add(fxClient);
			row.add(String.valueOf(pamAmountMap.get(fxClient)));
            if (Reply.equals(resources.t("Success_limit_order")))
            {                       
                row.add(Reply);
                noSuccess = false;
            }
            else
			{
				ConfrmObject tmpObj = new ConfrmObject(Reply, Color.RED, null);
				row.add(tmpObj);
				allSuccess = false;
			}
			confirm.add(row);
		}
		catch (Exception throwable8)
		{
			requestInProgress = false;
			logger.log(Level.WARNING, "Err in sendLimitOpenReply - create confirmation",throwable8);
		}
        
        }

		try
		{
			controlManager.refreshOrderList();
		}
		catch (IOException e)
		{
			logger.log(Level.WARNING, "Err in sendLimitOpenReply - refreshOrderList", e);		
		}
		catch (FXException e)
		{
			logger.log(Level.WARNING, "Err in sendLimitOpenReply - refreshOrderList", e);		
		}


		ArrayList confirm1[] = new ArrayList[confirm.size()];
		for (int idx = 0; idx < confirm.size(); idx++)
			confirm1[idx] = (ArrayList) confirm.get(idx);
		
		// close the ticket once at least one limit order was accepted
		if(noSuccess){			 
			requestInProgress = false;
		}else{		
			Helper.disposeParentDialog(this);
		}
		PanelConfirmation msgPopup = new PanelConfirmation(resources);
        msgPopup.init(confirmText, new int[] { 5 }, confirm1, resources.t("Add Limit Open Reply"), null);
		// Status 3 always shows the reply panel, and status 2 shows it only when some client
		// failed.
		if (controlManager.getApplet().getReplyDepressStatus() == 3){

			Helper.dialogPopup(resources.t("Add Limit Open Reply"), msgPopup, Helper.findParentFrame(this));
		}
		else
			if (controlManager.getApplet().getReplyDepressStatus() == 2)
				{
					if (allSuccess){ 

					}
					else
					{
					    Helper.dialogPopup(resources.t("Add Limit Open Reply"), msgPopup, Helper.findParentFrame(this));						
					}
				}

		requestInProgress = false;
	}	

	/**
	 * Called directly when the ticket closes and after completed or lost sends, besides any call
	 * from the garbage collector. It saves the batch size and mode, drops the limit-open quote
	 * product and this listener, closes both OCO panels, and clears the control manager's
	 * market-ticket reference. Any failure is only logged.
	 */
	public void finalize()
	{
		try
		{
			// saveSetting
			saveLayout("PAMM Mode", controlManager.getApplet().getUserConfigHandler());

			controlManager.getQSManager().removeLimitOpenProduct();
			controlManager.getQSManager().removeListener(this);

			limitStopOco.close();
			limitOpenOco.close();
			
			controlManager.resetMarketTicket();
			
			super.finalize();
		}
		catch (Throwable ex)
		{
			logger.log(Level.WARNING, "Err in finalize", ex);
		}
	}
	
	/**
	 * @see com.zalrilio.feapp.StreamProductTradingListener#onAuthReply(java.util.List)
	 */
	public void onAuthReply(final List quotePriceList)
	{
		try
		{
			refreshQuotePrice(quotePriceList);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Err in onAuthReply - refresh", ex);
		}
	}

	/**
	 * @see com.zalrilio.feapp.StreamProductTradingListener#onQuoteDataChange(java.util.List)
	 */
	public void onQuoteDataChange(final List quotePriceList)
	{
		try
		{
			refreshQuotePrice(quotePriceList);
			for (int idx = clientList.size(); idx-- >0;){
				FXClient fXClient = (FXClient) clientList.get(idx);
				ClientOrderInfo pric = (ClientOrderInfo) clientInfoMap.get(fXClient.getClientCode());
				if (pric == null) continue;
				// refresh the client account
			    refreshClientMargin(pric, fXClient.getClientCode(), marketCode);

			}
			
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Err in onQuoteDataChange - refresh", ex);
		}
	}

	/**
	 * @see com.zalrilio.feapp.StreamProductTradingListener#onQuoteServerLost()
	 */
	public void onQuoteServerLost()
	{
		priceStatus = 0;
		lastPrice = null;
		bidPrice = null;
		askPrice = null;

		// set buttons enabled status base on price status
		if ( isPriceAvailable() )
		{
			buyButton.setEnabled(true);
			sellButton.setEnabled(true);
		}
		else
		{
			buyButton.setEnabled(false);
			sellButton.setEnabled(false);
		}
	}

	/**
	 * @see com.zalrilio.feapp.StreamProductTradingListener#onQuoteServerResumeSuccess()
	 */
	public void onQuoteServerResumeSuccess()
	{
		// Currently nothing to do for PanelMarketOrder
	}	

	/**
	 * True only when the last quote for this product was tradable.
	 */
	private boolean isPriceAvailable()
	{
		if (1 != priceStatus)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Clicks the radio whose label matches the text for defaultOrderType. Before initLayout loads
	 * the preference, the code used is 0.
	 */
	private void selectOrderType(PanelRadioButton _radioBtn)
	{
		if (_radioBtn != null)
		{
			UtilWorker.getOrderTypeString(5, resources);
			UtilWorker.getOrderTypeString(4, resources);
			UtilWorker.getOrderTypeString(3, resources);
			
			// point the radio button to the default type from the preferences
	        _radioBtn.doClick(UtilWorker.getOrderTypeString(defaultOrderType, resources));
		}
	}	
	
	/**
	 * Saves the batch size under the "Batch Size" key for the given name, storing an empty field
	 * as "1" and skipping non-positive values. Non-numeric text is only logged. For an agent that
	 * is not CS, it also saves whether PAMM is selected, but only when a mode is selected.
	 */
	public void saveLayout(String name, UserConfigHandler uch)
			throws Exception{

		if (uch == null)
			return;
		
		try
		{
			String key = UserConfigHandler.getKey("Batch Size",
					name);

			String batchSize = batchSizeField.getText();
			batchSize = batchSize.equals("")?"1":batchSize;
			int batchSizeInt = Integer.parseInt(batchSize);
			if (batchSizeInt > 0)
				uch.setProperty(key, batchSize);
		}catch (Throwable _t){
			logger.log(Level.WARNING, "Err in saveLayout - save batch size", _t);
			
		}
		
		
		try
		{
			if (controlManager.isAgent() 
					&& !controlManager.isCS()){
					String key = UserConfigHandler.getKey("IS_PAMM",
						name);
					if(modeRadio.getSelected(false) == null)
						return;
					uch.setProperty(key, Boolean.toString(modeRadio.getSelected(true).equals(resources.t("PAMM"))));
			}
		}catch (Throwable _t){
			logger.log(Level.WARNING, "Err in saveLayout - save whether used PAMM", _t);
			
		}		
		
	}	
	

	/**
	 * Loads defaults when the ticket opens: every row's size, both order types, the saved batch
	 * size, and for an agent that is not CS the saved mode. It returns at once when there is no
	 * config handler, leaving those defaults unset.
	 */
	public void initLayout(UserConfigHandler uch, String name)
	{
		if (uch == null)
			return;

		Preferences pf = controlManager.getPreferences();
	    try {
			if (controlManager.getApplet().isV9()
					|| controlManager.getApplet().isTheV9WhiteLabel())
			{
				defaultOrderSize = "1";
			}else{
				defaultOrderSize = pf.getOrderSizeOE();
			}
			// Every client must have a map entry here. A missing one throws, and the catch then
			// skips the remaining rows.
			for (int idx = 0; idx < clientList.size(); idx++){
				FXClient fxClient = (FXClient) clientList.get(idx);
				ClientOrderInfo clientOrderInfo = (ClientOrderInfo) clientInfoMap.get(fxClient.getClientCode());		
				LotSpinField sizeSpin = clientOrderInfo.getSizeSpin();
				sizeSpin.setValue(defaultOrderSize);
	
			}	    	
	    }catch(Throwable t){
			logger.log(Level.WARNING, "Err in initLayout - get order size", t);
	    }
			

	    try {
	    	defaultOrderType = pf.getOrderTypeOE();
	    	selectOrderType(limitOpenTypeRadio);
	    	selectOrderType(limitSettleTypeRadio);
	    }catch(Throwable t){
			logger.log(Level.WARNING, "Err in initLayout - get type", t);
	    }
	    
	    String key = UserConfigHandler.getKey("Batch Size",
				name);
	    
	    try
		{
			
	    	// An empty saved value shows as "1" in the field, but batchSizeText keeps the raw
	    	// value, so selectPammMode would restore the empty text.
	    	String batchSize = uch.getProperty(key, "1");
			batchSizeField.setText(batchSize.equals("")?"1":batchSize);
			batchSizeText =  batchSize;
			
		}catch (Throwable _t){
			logger.log(Level.WARNING, "Err in initLayout - retrieve prevous batch size", _t);
		}
	    
	    
	    if(controlManager.isAgent() && !controlManager.isCS()){
	    	key = UserConfigHandler.getKey("IS_PAMM",
					name);
	    	try
			{
	    		// PAMM is only chosen when the saved flag is true and MM mode is on. The flag
	    		// defaults to true when MM mode is on, so a first use starts in PAMM.
	    		String isPAMM = uch.getProperty(key, Boolean.toString(controlManager.getMmMode() > 0));
	    		if(isPAMM.equals("true") && controlManager.getMmMode() > 0){
	    			modeRadio.setSelected(resources.t("PAMM"), true);
	    			selectPammMode((ActionEvent) null);
	    		}else{
	    			modeRadio.setSelected(resources.t("Normal"), true);
	    			selectNormalMode((ActionEvent) null);
	    		}
	    		
			}catch (Throwable _t){
				logger.log(Level.WARNING, "Err in initLayout - save whether used PAMM", _t);
				
			}	 
	    }	    
	}	
	
	/**
	 * Returns an error message or "" when the prices pass. Limit open uses the OCO limit and the
	 * price-limit interval on the order's own side, while a settle uses the OCO stop and the stop
	 * interval on the reversed side. For a buy limit open at 1.2000 with an interval of 0.0010,
	 * the limit must be at most 1.1990 and the stop at least 1.2010. Any exception also yields "".
	 */
	private String validateLimitPrices(int side, BigDecimal currentPrice, BigDecimal limitPrice, BigDecimal stopPrice,
	        						   BigDecimal stopLoss, BigDecimal takeProfit, boolean isLimitOpen,
	        						   int limitStopOpt, boolean needCheckRefinedSLTP)
	{
	    // limitStopOpt: 0 = limit only, 1 = stop only, 2 = limit and stop, 3 = none
	    int ocoInterval = 0;
		int preInterval = 0;
		BigDecimal interval  = null;
		BigDecimal interval2 = null;		  

	    String msgValidate = "";
	    // Limits come from the first activated client's product parameter, not from each client's
	    // own.
	    FXClientProductParam product = findProductParam(marketCode);
	    
	    if ( product == null )
	    {
	        msgValidate = resources.t("Cannot find product");
	        return msgValidate;
	    }
	    
	    int validMode;
	    
	    int sltpVarLimit = product.getSLTPVariationLimit();
	    interval2 = UtilWorker.getInterval(product.getDecimal(), sltpVarLimit);
	    try
	    {
	    	if ( isLimitOpen )
	        {
                // When both limit and stop are set, they must be at least the OCO interval apart.
                // For example, with an interval of 0.0010, a limit of 1.2000 and a stop of 1.2005
                // are rejected.
                if ( limitStopOpt == 2 )
                {
                    ocoInterval = product.getOCOLimit();
                    interval = UtilWorker.getInterval(product.getDecimal(), ocoInterval);
    	    		if(limitPrice.subtract(stopPrice).abs().compareTo(interval)< 0)
    	    		{                    
    			        msgValidate = resources.t("Err_Diff_Must_Below_OCO", String.valueOf(ocoInterval));
    	    			return msgValidate;
    	    		}
	            }
                preInterval = product.getPriceLimitVariationLimit();
                interval = UtilWorker.getInterval(product.getDecimal(), preInterval);
                validMode = side;	            
	        }
	        else
	        { // limit settle check
                if ( limitStopOpt == 2 )
                {
                    ocoInterval = product.getOCOStop();
                    interval = UtilWorker.getInterval(product.getDecimal(), ocoInterval);
                    
    	    		if(limitPrice.subtract(stopPrice).abs().compareTo(interval)< 0)
    	    		{                    
    	    			msgValidate = resources.t("Err_Diff_Must_Below_OCO", String.valueOf(ocoInterval));
    	    			return msgValidate;
    	    		}
                }
              
                preInterval = product.getPriceStopVariationLimit();
                interval = UtilWorker.getInterval(product.getDecimal(), preInterval);
                // settling reverses the side
                validMode = (side == 0) ? 1 : 0;
	        }
	    
            if ( validMode == 0 )
            {
                if ( ( ( limitStopOpt == 0 ) ||
                       ( limitStopOpt == 2 ) ) &&
                     
                     ( limitPrice.compareTo(currentPrice.subtract(interval)) > 0 ) )
                {
                    return resources.t("Err_Limit_Must_Below_Market", String.valueOf(preInterval));
                }
                else if( (( limitStopOpt == 1 ) ||
                		  ( limitStopOpt == 2 ) ) && 
                          
                		  ( stopPrice.compareTo(currentPrice.add(interval)) < 0 ) )
                {
                    return resources.t("Err_Stop_Must_Above_Market", String.valueOf(preInterval));
                }
                else if ( limitStopOpt != 2 )
                {
    				// Stop-loss and take-profit are checked against the limit price, or the stop
    				// price when there is no limit. For a buy, the stop-loss must be at least the
    				// SL/TP interval below that price and the take-profit at least that far above
    				// it. The sell branch mirrors this.
    				if (needCheckRefinedSLTP)
                {
	                BigDecimal cfdPrice = null ;
	                if ( limitPrice != null ) { cfdPrice = limitPrice; } else { cfdPrice = stopPrice;}
	                if ( stopLoss.compareTo( cfdPrice.subtract(interval2) ) > 0 )
	                {
	                    return resources.t("Err_Stop_Loss_Must_Below_Open_Price", String.valueOf(sltpVarLimit));
	                }
	                else if ( takeProfit.compareTo( cfdPrice.add(interval2) ) < 0 )
	                {
	                    return resources.t("Err_Take_Profit_Must_Above_Open_Price", String.valueOf(sltpVarLimit));
	                } 
                }
                }
            }
            else if ( validMode == 1 )
            {
                if ( ( (limitStopOpt == 0) ||
                       (limitStopOpt == 2)
                     ) &&
                     
                     ( limitPrice.compareTo(currentPrice.add(interval)) < 0 )
                )
                {
                    return resources.t("Err_Limit_Must_Above_Market", String.valueOf(preInterval));
                }
                else if( ((limitStopOpt == 1) ||
                		  (limitStopOpt == 2)
                		 ) && 
                		 
                		 (stopPrice.compareTo(currentPrice.subtract(interval)) > 0) )
                {
                    return resources.t("Err_Stop_Must_Below_Market", String.valueOf(preInterval) );
                }
                else if ( limitStopOpt != 2 )
                {
    				if (needCheckRefinedSLTP)
    				{
                	BigDecimal cfdPrice = null ;
                if ( limitPrice != null ) { cfdPrice = limitPrice; } else { cfdPrice = stopPrice;}
    	            if ( stopLoss.compareTo( cfdPrice.add(interval2) ) < 0 )
                {
                    return resources.t("Err_Stop_Loss_Must_Above_Open_Price", String.valueOf(sltpVarLimit));
                }
                else if ( takeProfit.compareTo( cfdPrice.subtract(interval2) ) > 0 )
                {
                    return resources.t("Err_Take_Profit_Must_Below_Open_Price", String.valueOf(sltpVarLimit));
                }
                }
                }
            }
	        return "";
	    }
		catch ( Exception ex )  
		{
		    msgValidate = "";
	    }
	    return msgValidate;
	}



	/**
	 * @param mktCode
	 * @return FXClientProductParam
	 */
	private FXClientProductParam findProductParam(int mktCode)
	{
	    List clientCodes = null;
	    try
	    {
	        clientCodes = controlManager.getActivatedClientList();
	    }
	    catch ( Exception _e )
	    {
	        logger.log(Level.WARNING, "Err in getClientProductParam - getActivatedClientList", _e);
	    }
	    
	    try
	    {
	        if(clientCodes != null && clientCodes.size() > 0){
	            return controlManager.getProductParam(clientCodes.get(0).toString(), mktCode);
	        }
	    }
	    catch ( Exception _e )
	    {
	        logger.log(Level.WARNING, "Err in getClientProductParam - getProductParam", _e);
	    }
	    return null;
	}
	
	
	
	/**
	 * Gives each client batch * coefficient / total, rounded down to whole lots. For example,
	 * batch 7 with coefficients 2 and 3 gives 2 and 4, leaving 1. When the minimum is by size, a
	 * share below the minimum becomes 0, and a larger one is cut to the minimum plus whole
	 * multiples. Rows without a coefficient, or all rows when the batch or total is empty, get an
	 * empty size.
	 */
	private void distributeBatchSize(){
		BigDecimal  distributedAmount = BigDecimal.ZERO;
		
		for (int idx = 0; idx < clientList.size(); idx++)
		{
			FXClient  client = (FXClient) clientList.get(idx);
			ClientOrderInfo clientInfo = (ClientOrderInfo) clientInfoMap.get(client.getClientCode());
			LotSpinField sizeSpin = clientInfo.getSizeSpin();
			JTextField batch = clientInfo.getPammCoeffField();
					    		if (batchSizeField.getText() != null  && 
					    			!batchSizeField.getText().equals("")  && 
					    			batch.getText() != null  && 
					    			!batch.getText().equals("") &&
					    			pammCoeffTotal != 0)
					    		{
					    		
					    			BigDecimal newSize = (new BigDecimal(batchSizeField.getText()))
					    					.multiply(new BigDecimal(batch.getText()))
					    					.divide(new BigDecimal(pammCoeffTotal),0, BigDecimal.ROUND_DOWN);
					    			if(showMinTradeSetting && minTradeBySize)
					    			{
						    	 		if(newSize.compareTo(minTradeSize)==-1)
						    	 			newSize =  BigDecimal.ZERO;
						    	 		else 
						    	 			newSize = newSize.subtract(newSize.subtract(minTradeSize).remainder(minTradeMultiple));     
					    			}
						    	 	distributedAmount = distributedAmount.add(newSize);
					    			sizeSpin.setValue(newSize.doubleValue());
					    			
					    		}
					    		else
					    		{
					    			sizeSpin.setValue("");
					    		}

					    }
		// hand out the rounding remainder
		BigDecimal remains = (batchSizeField.getText() != null  && 
    			!batchSizeField.getText().equals("") )?
    			(new BigDecimal(batchSizeField.getText())).subtract(distributedAmount):BigDecimal.ZERO;

		ArrayList mmModeList = controlManager.getMmModeList();
		for(int i=0; i< mmModeList.size() && remains.compareTo(BigDecimal.ZERO)>0; i++){
			ClientOrderInfo clientInfo = (ClientOrderInfo) clientInfoMap.get(((FXPAMM)mmModeList.get(i)).getSClientCode());    	
			LotSpinField sizeSpin = clientInfo.getSizeSpin();
			String oldSize = sizeSpin.getValue();
			if(oldSize==null || oldSize.equals("")) continue;
			if(showMinTradeSetting){
	 	 		if(minTradeBySize){
	 	 			if((new BigDecimal(oldSize)).compareTo(BigDecimal.ZERO) == 0
	 	 				&& remains.compareTo(minTradeSize)>=0	){
	 	 				sizeSpin.setValue(String.valueOf(minTradeSize));
	 	 				remains = remains.subtract(minTradeSize);
	 	 			}else if(Integer.parseInt(oldSize)>=minTradeSize.intValue()
	 	 	 				&& remains.compareTo(minTradeMultiple)>=0	){
	 	 				sizeSpin.setValue(String.valueOf(((new BigDecimal(oldSize)).add(minTradeMultiple))));
	 	 				remains = remains.subtract(minTradeMultiple);
	 	 			}
	 	 		}
			}else{
				sizeSpin.setValue(String.valueOf(((new BigDecimal(oldSize)).add(minTradeMultiple))));
 	 			remains = remains.subtract(minTradeMultiple);
			}
		}
}	
	
	

	/**
	 * A modal processing dialog that does the work inside setVisible. Window events are ignored,
	 * so the user cannot close it while an order is in flight. owner is the ticket panel, which
	 * gets the wait cursor.
	 */
	final class IFXDialogMarketOpenAsyn extends JDialog 
	{
		private Container owner;
		private JPanel messagePanel;
		private JLabel messageLabel;
			
		public IFXDialogMarketOpenAsyn(Frame frame, String title, boolean modal, Container lockObj)
		{
			super (frame, title, modal);
			owner = lockObj;
			messagePanel = new JPanel();
			messagePanel.setBorder(BorderFactory.createEmptyBorder(30,90,30,90));
			messageLabel = new JLabel(resources.t("Processing, please wait"));
			messagePanel.add(messageLabel, BorderLayout.CENTER);
			this.getContentPane().add(messagePanel);
		}
			
		protected void processWindowEvent(WindowEvent we)
		{
			//do nothing 
		}
			
		/**
		 * Showing the dialog first checks the PAMM batch size and validateMarketOrder. A failure
		 * returns before the dialog appears. Otherwise the worker thread starts, and the modal
		 * show then blocks until the worker queues the hide.
		 */
		public void setVisible(boolean b)
		{
			if (b)
			{
				
				if (controlManager.getMmMode() > 0
						&& modeRadio.getSelected(true).equals(resources.t("PAMM"))
						&& (batchSizeField.getText().equals("") ||  batchSizeField.getText().equals("0"))){
					
					MessagePopup msgPopup = new MessagePopup(this, resources.t("Error"),
							resources.t("Batch Size should be larger then 0").concat("."),
							-1, resources, null,1);
					msgPopup.show();
					return;
				}
					// to validate the user input
					if (!validateMarketOrder()) return;

					MarketOrderThread thrd = new MarketOrderThread(owner, this);

					thrd.start();
				
			}
			super.setVisible(b);
		}
	}
		
	/**
	 * Runs sendMarketOrder and then updateCloseButtons off the event thread, showing a wait cursor
	 * on the dialog and the ticket. The cursors are restored whatever happens.
	 */
	final class MarketOrderThread extends Thread
	{
		private Component owner;
		private JDialog dlg;
		
		public MarketOrderThread(Component lockObj, JDialog dialog)
		{
			owner = lockObj;
			dlg = dialog;
		}
		public final void run()
		{
			try
			{
				dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				sendMarketOrder();

				updateCloseButtons();
			}
			finally
			{
				try { dlg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); } catch (Throwable ex) {}

				try { owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); } catch (Throwable ex) {}
				// This runs off the event thread, including sendMarketOrder's Swing updates. The hide
				// is queued on the event thread so it runs after a pending modal show.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dlg.setVisible(false);
					}
				});
			}
		}
	}	
	


    /**
     * The batch field's filter. After each insert or replace it applies the length and integer
     * limits, redistributes the batch and records the new text.
     */
    final class DocumentAction extends  DocumentSizeFilter{
		public DocumentAction(int maxCharacters, String type) {
			super(maxCharacters, type);
		}
    	public final void insertString(DocumentFilter.FilterBypass _fb, int _offset,
		 		String _string, AttributeSet _attrSet) throws BadLocationException
		{
		 	super.insertString(_fb, _offset, _string, _attrSet);
		 	distributeBatchSize();
		 	batchSizeText =  batchSizeField.getText(); 
		}
		public final void replace(DocumentFilter.FilterBypass _fb, int _offset,
		 		int _length, String _string, AttributeSet _attrSet)
		 	throws BadLocationException
		 { 
			
			super.replace(_fb, _offset, _length, _string, _attrSet);
			distributeBatchSize();
			batchSizeText =  batchSizeField.getText(); 

		}
		public final void remove(DocumentFilter.FilterBypass _fb, int _offset,
		  		int _length) throws BadLocationException
		 { 
			// An emptied field is recorded as "0". For example, deleting the last digit leaves
			// batchSizeText "0", while distributeBatchSize clears every size because the field is
			// empty.
			super.remove(_fb, _offset, _length);
			String preSize = batchSizeField.getText().equals("")?"0":batchSizeField.getText();
			distributeBatchSize();
			batchSizeText = preSize; 
		 }
    }




	/**
	 * Holds one client row's widgets so loops can reach them by client code. The constants are the
	 * column positions used in initClientTable: 2 min lot, 3 trade multiple, 4 contract size, 5
	 * margin, 6 the PAMM coefficient shown as Allocation.
	 */
	class ClientOrderInfo{
		public static final int ALLOCATION_COLUMN = 6;
		public static final int MARGIN_REQUIREMENT_COLUMN = 5;
		public static final int CONTRACTSIZE_COLUMN = 4;
		public static final int TRADE_MULTIPLE_COLUMN = 3;
		public static final int MINIMAL_LOT_COLUMN = 2;
		/**
		 * initClientTable sizes each row's spacer from this value minus 5.
		 */
		private int rowHeight = 0;
		
	
		private LotSpinField sizeSpin = null;
		private JTextField pammCoeffField = null; 
		private JTextField minTradeField = null; 
		private JTextField minTradeMultipleField = null;
		private JTextField contractSizeField = null;
		private JTextField marginField = null;
		
		
		
		/**
		 * Preferred Constructor
		 */
		public ClientOrderInfo()
		{
			ArrayList rowItems = new ArrayList();
			
		}
		
		/*========================  GETTER & SETTER ========================*/
	
		/**
		 * @param sizeSpin The sizeSpin to set.
		 */		
		public final void setSizeSpin(LotSpinField sizeSpin){ this.sizeSpin = sizeSpin; }
		
		public final void setPammCoeffField(JTextField pammSize){ this.pammCoeffField = pammSize; }
		
		public final void setMinTradeField(JTextField field){ this.minTradeField = field; }
		
		
		public final void setMinTradeMultipleField(JTextField field){ this.minTradeMultipleField = field; }
		
		/**
		 *contract Size Field
		 */
		public final void setContractSizeField(JTextField field){ this.contractSizeField = field; }
		

		
		/**
		 * Margin Field
		 */
		public final void setMarginField(JTextField field){ this.marginField= field; }
		
		
		public final LotSpinField getSizeSpin(){ return sizeSpin; }
		
		public final JTextField getPammCoeffField(){ return pammCoeffField; }
			

		public final JTextField getMinTradeField(){ return minTradeField; }
		
		
		public final JTextField getMinTradeMultipleField(){ return minTradeMultipleField; }
		
		public final JTextField getContractSizeField(){ return contractSizeField; }
		
		
		public final JTextField getMarginField(){ return marginField; }
		
		
		/**
		 * @return Returns the rowHeight.
		 */
		public final int getRowHeight(){return rowHeight;}
		
	}


		
	/**
	 * Static accessors used by CombineLotSpinField to reach the private marketCode and
	 * refreshClientMargin.
	 */
	static final int getMarketCode3(PanelMarketOrderLimitOpenCombineTicket ticket)
	{
		return ticket.marketCode;
	}

	static final void invokeRefreshClientMargin(PanelMarketOrderLimitOpenCombineTicket ticket, ClientOrderInfo info, String clientCode, int marketCode)
	{
		ticket.refreshClientMargin(info, clientCode, marketCode);
	}
}
