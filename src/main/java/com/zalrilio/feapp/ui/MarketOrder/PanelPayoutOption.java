/*
 * Shows a grid of payout rates for one market and lets the user open an option order from a chosen
 * cell. Each row is a strike level, and the columns are Level, Strike Price and one column per
 * expiry type. refreshOptionTable loads the rates, either in full or from the result set that
 * PayoutRateUpdateThread polls every 15 seconds. updateQuotes reprices the strike price column
 * from each bid/ask update. setSelectedCell fills the order details from a cell, and onSubmit
 * sends the order and shows the reply. Both refreshOptionTable and updateQuotes work on rowData
 * under rowsLock. The constructor must be followed by init, and finalize (run on cancel or after
 * the dialog closes) unregisters the quote listener and stops the thread.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.FXException;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.RequestWorker.MarketOrderWorker;
import com.zalrilio.feapp.RequestWorker.MiscellaneousWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.ConfrmObject;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.IFXJTable;
import com.zalrilio.feapp.ui.PanelConfirmation;
import com.zalrilio.feapp.ui.Quote.QuoteHelper;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.TableCell.AlignmentRenderer;
import com.zalrilio.feapp.ui.TableCell.ButtonEditor;
import com.zalrilio.feapp.ui.TableCell.ButtonRenderer;
import com.zalrilio.feapp.ui.TableCell.CellAlignmentProvider;
import com.zalrilio.feapp.ui.TableCell.CellButtonProvider;
import com.zalrilio.feapp.ui.TableCell.CellColorProvider;
import com.zalrilio.feapp.ui.TableCell.CellFontProvider;
import com.zalrilio.feapp.ui.TableCell.CellIconProvider;
import com.zalrilio.feapp.ui.TableCell.ColorRenderer;
import com.zalrilio.feapp.ui.TableCell.FontRenderer;
import com.zalrilio.feapp.ui.TableCell.IconRenderer;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.DocumentSizeFilter;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXResultSet;
import com.zalrilio.model.RequestCmd;
import com.zalrilio.model.exception.FXFieldNotFoundException;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.QuotePriceUpdate;
import com.zalrilio.quote.StreamListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PanelPayoutOption extends JPanel implements StreamListener, CellIconProvider, CellColorProvider, CellFontProvider, CellButtonProvider, CellAlignmentProvider, InputListener{
	/**
	 * Loggers are shared by name, so this one also receives records from any other class that asks
	 * for "Market Open".
	 */
	private static Logger logger = Logger.getLogger("Market Open");
	private ControlManager controlManager;
	private RS languageStrings;
	/**
	 * Picks the product parameters in loadProductParams and filters quote updates down to this
	 * market.
	 */
	private int marketCode;
	private int accountCode;
	private int optionType;
	/**
	 * 0 shows the ask in the bid/ask label and the buy colour; any other value shows the bid and
	 * the sell colour. It is also sent with the order.
	 */
	private int direction;
	private TableModel2DArray tableModel;
	private IFXJTable optionTable;
	/**
	 * Returned by isEnable for every cell; it is cleared when the quote server is lost and set
	 * again on resume.
	 */
	private boolean quoteEnabled = true;
	
	/**
	 * Read and written only while holding rowsLock, which Java monitors let the holding thread
	 * re-enter. So only a nested call on the same thread can find it set and return at once.
	 */
	private boolean updateInProgress = false;
	
	private JLabel marketBidAskLabel;
	private JLabel currencyLabel;
	private String payoutName;
		
	/**
	 * Holds "Level", then "Strike Price", then one translated expiry description per expiry type
	 * in ascending type order. expiryNames holds the same list without the first two.
	 */
	private String[] columnNames;
	private String[] expiryNames;
	private TableConfig tableConfig;
	/**
	 * Has one row per strike level. Column 0 is the level string, column 1 the strike price
	 * string, and the remaining columns the payout rate string, or "" where the result set had no
	 * rate.
	 */
	private	Object[][] rowData;
	/**
	 * Has the same shape as rowData; it stays null in columns 0 and 1 and in cells without a rate.
	 */
	private	Object[][] expiryDates; //2D array storing the expiry date of each cell
	private	int priceDecimal = 0;
	private int tradeDecimal = 0;	
	private ArrayList expiryTypes; //ArrayList contains all the expiry types found in the DB
	/**
	 * Levels are stored with scale priceDecimal because BigDecimal equals, contains and indexOf
	 * also compare scale. For example, 0.05 and 0.050 would not match.
	 */
	private ArrayList strikeLevels; //ArrayList contains all the strike levels found in DB
	private ArrayList expiryDescs;; //ArrayList contains all the expiry desc found in the DB
	/**
	 * Row and column of the last chosen cell; getForeground and getFont highlight it once
	 * cellSelected is true.
	 */
	private int selectedCol = 0;
	private int selectedRow = 0;
	private PayoutRateUpdateThread rateUpdateThread;
	/**
	 * -1 leaves the size field empty; any other value is shown as its initial text.
	 */
	private int initialSize;
	
	/**
	 * Set to 1 or 0 on each updateQuotes call from the quote server availability; it is one of the
	 * conditions for enabling Submit.
	 */
	private int quoteServerStatus = 0;
	/**
	 * Strike price string of the selected row, refreshed on every quote update. onSubmit refuses
	 * to send while it is null or empty.
	 */
	private String currentPrice;
	/**
	 * Previous strike price shown in the indicator, used to choose the tick direction. When null,
	 * the next update is shown with a neutral tick.
	 */
	private String lastPrice = null;
	
	private int expiryType; //variable for storing which expiry type (e.g. 1D, 1W) has been selected
	private PanelPriceIndicator priceIndicator;
	private Date expiryTime;	//variable for storing how what the expiry date will be
	
	//Components for submit new option order
	private JPanel sizePanel;
	private JLabel sizeLabel;
	private JTextField sizeField;
	private JPanel buttonPanel;
	private IFXJButton submitButton;
	private IFXJButton cancelButton;
	/**
	 * Set just before the order request is sent and cleared in onSubmit's finally block.
	 */
	private boolean orderPending;
	
	/**
	 * Becomes true only once setSelectedCell has found an expiry column. Before that, no cell is
	 * highlighted and Submit stays disabled.
	 */
	private boolean cellSelected = false;
	
	private JLabel tenorLabel;
	private JLabel expiryTimeLabel;
	private JLabel payoutRateLabel;
	private JLabel directionLabel;
	private JLabel premiumLabel;
	private JLabel totalPremiumLabel;
	private JLabel totalPremiumValueLabel;
	private JLabel lastUpdateLabel;
	
	private BigDecimal strikeLevel;
	private String expiryDesc;
	private BigDecimal payoutRate;
	private BigDecimal strikePrice;
	
	/**
	 * Premium per lot, taken from the matching product parameter. It is zero when no parameter
	 * matches the market.
	 */
	private BigDecimal dayMargin;  
	/**
	 * Rate sent with the order. setSelectedCell sets it to strike price minus level; every later
	 * quote update replaces it with the bid or ask used for the selected row.
	 */
	private BigDecimal marketRate;
	private final Object rowsLock = new Object();
	private JDialog parentDialog;
	
	/**
	 * True only when the product's nTradability is nonzero and the session is not read-only. It
	 * controls whether the size row and the buttons are shown.
	 */
	private boolean tradable  = false;
	
	//currency info
	private String currencySymbol;
	/**
	 * Number of decimals used for premium amounts; it defaults to the branch currency's setting.
	 */
	private int calcDecimal;
	
	private JComboBox clientCombo;
	private ComboBoxModelList clientModel;
	
	/**
	 * Only stores its collaborators. Components, data and the update thread are all created in
	 * init, which must run before the panel is shown.
	 */
	public PanelPayoutOption(ControlManager controlManager, RS languageStrings){
		this.controlManager = controlManager;
		this.languageStrings = languageStrings;		
	}
	
	/**
	 * Passes -1 as the size, which leaves the size field blank.
	 */
	public void init(int marketCode, int accountCode, int direction, int optionType){
		init(marketCode, accountCode, direction,-1, optionType);
	}
	/**
	 * The steps must run in this order. loadProductParams comes before buildTable because the
	 * order panel reads dayMargin, tradable and payoutName. The renderers and editors need
	 * optionTable to exist. The listener and thread are started last, once rowData is filled.
	 */
	public void init(int marketCode, int accountCode, int direction, int size, int optionType){
		this.marketCode = marketCode;
		this.accountCode = accountCode;
		this.optionType = optionType;
		new MiscellaneousWorker(controlManager);
		Map dailyCurrencyMap = null;
		// Start from the branch currency; nothing later in init changes these values.
		calcDecimal = controlManager.getBranchCurrency().getCalcDecimal(); //default calc decimal
		currencySymbol = controlManager.getBranchCurrency().getSymbol(); //default currency symbol
				
		this.direction = direction;
		this.initialSize = size;
		this.tableConfig = new TableConfig("Payout Option");
		loadProductParams();
				
		try{
			// A failure while building the components is logged, and init carries on with whatever
			// was created.
			buildTable();			
		}catch(Exception e){
			logger.log(Level.WARNING, "Err in PanelPayoutOption construstor", e);
		}
		setupRenderers(optionTable, String.class);
		setupRenderers(optionTable, Number.class);
		setupEditor(optionTable, String.class);
		setupEditor(optionTable, Number.class);
		
		//Initialize the rowData (to create a 2D array, the layout is like a table)
		refreshOptionTable(null);		
		
		// From here on, onQuoteDataChange can call updateQuotes from the quote stream thread,
		// while the event thread is also using the panel.
		controlManager.getQSManager().addListener(this);
		
		// The interval is 15000 ms. resumeUpdates clears the stop flag before the thread runs, so
		// its loop is entered.
		rateUpdateThread = new PayoutRateUpdateThread(this, 15000, accountCode, new AccountWorker(controlManager), direction);
		rateUpdateThread.resumeUpdates();
		rateUpdateThread.start();
	}
	
	/**
	 * resetParentSize resizes this dialog; if it is never set, resizing is skipped.
	 */
	public void setParent(JDialog parentDialog){
		this.parentDialog = parentDialog;
	}
	
	/**
	 * Takes the first product parameter whose market code equals marketCode, then stops looking.
	 * dayMargin is zeroed first, so with no match the premium label stays blank and the total
	 * premium is zero. An exception is logged, and any values already read are kept.
	 */
	private void loadProductParams(){
		if(controlManager == null)
			return;
		
		FXClientProductParamEx targetParam;
		try{
			dayMargin = BigDecimal.ZERO;
			for(int i = 0; i < controlManager.getProductParamList().size(); i++){
				targetParam = (FXClientProductParamEx)controlManager.getProductParamList().get(i);
				if(targetParam.getMarketCode() == marketCode){					
					dayMargin = targetParam.getDayMargin();
					tradeDecimal = targetParam.getFXRowSet().getInt("nDecimalTrade");
					priceDecimal = targetParam.getDecimal();
					payoutName = targetParam.getFXRowSet().getString("sPayoutName");					
					tradable = (targetParam.getFXRowSet().getInt("nTradability") != 0 && !controlManager.isReadOnly());
					break;
				}
			}			
		}catch(Exception e){
			logger.log(Level.WARNING, "Cannot get payout option detail", e);
		}				
	}

	/**
	 * Wraps the table's default renderer in a chain; each wrapper takes the previous one.
	 */
	private void setupRenderers(JTable targetTable, Class renderObject) {
	    TableCellRenderer stockRenderer;
	    stockRenderer = targetTable.getDefaultRenderer(renderObject);
	    // Each wrapper receives the previous renderer, so ButtonRenderer ends up outermost. It
	    // wraps IconRenderer, which wraps AlignmentRenderer, then FontRenderer, then
	    // ColorRenderer, then the stock renderer.
	    stockRenderer = new ColorRenderer(stockRenderer, this);
	    stockRenderer = new FontRenderer(stockRenderer, this);
	    stockRenderer = new AlignmentRenderer(stockRenderer, this);
	    stockRenderer = new IconRenderer(stockRenderer, this);
	    stockRenderer = new ButtonRenderer(stockRenderer, this, languageStrings);
	    targetTable.setDefaultRenderer(renderObject, stockRenderer);    
	}

	   	    
    /**
     * Installs the button editor as the default editor for the given column class.
     */
    private void setupEditor(JTable targetTable, Class renderObject)
    {
        // One editor is installed per column class. The panel is passed as every provider and as
        // the input listener, so cell state comes from this panel's get and is methods.
        ButtonEditor btnEditor = new ButtonEditor(new JCheckBox(), this, this, this, this, this, this, languageStrings);
		targetTable.setDefaultEditor(renderObject, btnEditor);
    }
	
	
	private void buildTable() throws Exception{
		tableModel = new TableModel2DArray();
		// When the model fires a change while a cell is being edited, each column's editor that is
		// a ButtonEditor receives the new model through updateEditorButtonValue. The active button
		// then follows data replaced by updateQuotes or refreshOptionTable.
		optionTable = new IFXJTable(tableModel){			
			@Override
	        public final void tableChanged(TableModelEvent e)
	        {
	            super.tableChanged(e);
	        	
	            if ( isEditing() )
				{
					for (int i = 0; i < getColumnCount(); i++) {
						TableCellEditor itemEditor = getCellEditor(0, i);
						if ((itemEditor instanceof ButtonEditor) && (getModel() instanceof TableModel2DArray))
							((ButtonEditor) itemEditor).updateEditorButtonValue((TableModel2DArray) getModel());
					}
					
				}

	        }		    
		}; 
		optionTable.getTableHeader().setToolTipText(languageStrings.t("Quote-Bid for Sell, Ask for Buy"));
		
		JLabel lbl = new JLabel();
		Font font = PanelConst.getFont(languageStrings.getLangCode() , Font.PLAIN, optionTable.getFont().getSize());
		lbl.setFont(font);
		int fontHeight = QuoteHelper.getComponentTextHeight(lbl, "Test", optionTable.getRowHeight());
		// Rows are 1.5 times the measured text height; for example, a 14 px text height gives 21
		// px rows.
		optionTable.setRowHeight((int) (fontHeight * 1.5));
		
		QuoteHelper.setTableReorderingAllowed(optionTable, false);
		optionTable.setBorder(null);
		optionTable.setShowHorizontalLines(false);
		optionTable.setShowVerticalLines(false);
		// The background is copied from a fresh JLabel so the table area matches the surrounding
		// panel.
		optionTable.setBackground(new JLabel().getBackground());
		this.setLayout(new BorderLayout());
		
		JPanel currencyPanel = new JPanel();
		currencyPanel.setLayout(new BoxLayout(currencyPanel, BoxLayout.Y_AXIS));
				
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING,0,0));
		JLabel label = new JLabel(languageStrings.t("Curr.") );
		label.setPreferredSize(new Dimension(100, 20));
		currencyLabel = new JLabel();
		currencyLabel.setPreferredSize(new Dimension(100,20));
		// Shows the payout name read in loadProductParams, which is why that method runs before
		// buildTable.
		currencyLabel.setText(payoutName);
		panel.add(label);
		panel.add(currencyLabel);
				
		// Filled in by PayoutRateUpdateThread with the time of the latest rate update.
		lastUpdateLabel = new JLabel();
		panel.add(lastUpdateLabel);
				
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.LEADING,0,0));
		JLabel label1 = new JLabel(languageStrings.t("Market Bid/Ask"));
		label1.setPreferredSize(new Dimension(100,20));
		marketBidAskLabel = new JLabel();
		marketBidAskLabel.setPreferredSize(new Dimension(100,20));
		panel1.add(label1);
		panel1.add(marketBidAskLabel);
		currencyPanel.add(panel);
		currencyPanel.add(panel1);
				
		JScrollPane optionTableScroll = new JScrollPane();
		optionTableScroll.getViewport().add(optionTable);

		JPanel optionTablePanel = new JPanel(new BorderLayout());
		optionTablePanel.add(optionTableScroll, BorderLayout.CENTER);
		this.add(currencyPanel, BorderLayout.NORTH);
		this.add(optionTablePanel, BorderLayout.CENTER);
		// Currency and bid/ask rows go at the top, the scrolling grid in the centre, and the order
		// form at the bottom.
		this.add(buildOrderPanel(), BorderLayout.SOUTH);
	}
	
	/**
	 * Stacks the order form rows vertically: direction, payout rate, premium, tenor, expiry,
	 * strike, size, client and buttons. The size row and buttons are shown only when tradable, and
	 * the client row only for agents.
	 */
	private JPanel buildOrderPanel() throws Exception{
		JPanel jPanel = new JPanel();
		
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
		    	
		JPanel directionPanel = new JPanel();
		directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.X_AXIS));
		JLabel jLabel1 = new JLabel(languageStrings.t("Direction") + ": ");
		directionLabel = new JLabel();
		directionLabel.setFont(controlManager.getApplet().getCurrentFont().deriveFont(Font.BOLD));
		directionLabel.setText(languageStrings.t(UtilWorker.getOptionBuySellName(direction, optionType)));
		directionPanel.add(jLabel1);
		directionPanel.add(Box.createRigidArea(new Dimension(5,0)));
		directionPanel.add(directionLabel);
		directionPanel.add(Box.createHorizontalGlue());
		directionPanel.setPreferredSize(new Dimension(300,22));
				
		JPanel payoutRatePanel = new JPanel();
		payoutRatePanel.setLayout(new BoxLayout(payoutRatePanel, BoxLayout.X_AXIS));
		JLabel jLabel2 = new JLabel(languageStrings.t("Payout Rate") + ": ");
		payoutRateLabel = new JLabel();
		payoutRateLabel.setFont(controlManager.getApplet().getCurrentFont().deriveFont(Font.BOLD));
		payoutRatePanel.add(jLabel2);
		payoutRatePanel.add(Box.createRigidArea(new Dimension(5,0)));
		payoutRatePanel.add(payoutRateLabel);
		payoutRatePanel.add(Box.createHorizontalGlue());
		payoutRatePanel.setPreferredSize(new Dimension(300,22));
				
		JPanel premiumPanel = new JPanel();
		premiumPanel.setLayout(new BoxLayout(premiumPanel, BoxLayout.X_AXIS));
		JLabel jLable4 = new JLabel(languageStrings.t("Premium Unit/Lot") + ": ");
		premiumLabel = new JLabel();
		premiumLabel.setFont(controlManager.getApplet().getCurrentFont().deriveFont(Font.BOLD));
		// The label stays blank only when dayMargin equals BigDecimal.ZERO, scale included.
		// Otherwise the margin is truncated to calcDecimal places; for example, 12.3456 with 2
		// decimals shows as 12.34.
		premiumLabel.setText(dayMargin.equals(BigDecimal.ZERO)?"":currencySymbol + Helper.formatPrice(dayMargin.setScale(calcDecimal, BigDecimal.ROUND_DOWN), calcDecimal, true));
		premiumPanel.add(jLable4);
		premiumPanel.add(Box.createRigidArea(new Dimension(5,0)));
		premiumPanel.add(premiumLabel);
		premiumPanel.add(Box.createHorizontalGlue());
		premiumPanel.setPreferredSize(new Dimension(300,22));
		
		JPanel tenorPanel = new JPanel();
		tenorPanel.setLayout(new BoxLayout(tenorPanel, BoxLayout.X_AXIS));
		JLabel jLabel5 = new JLabel(languageStrings.t("Tenor") + ":");
		tenorLabel = new JLabel();
		tenorLabel.setFont(controlManager.getApplet().getCurrentFont().deriveFont(Font.BOLD));
		tenorPanel.add(jLabel5);
		tenorPanel.add(Box.createRigidArea(new Dimension(5,0)));
		tenorPanel.add(tenorLabel);
		tenorPanel.add(Box.createHorizontalGlue());
		tenorPanel.setPreferredSize(new Dimension(300,22));
		
		JPanel expiryPanel = new JPanel();
		expiryPanel.setLayout(new BoxLayout(expiryPanel, BoxLayout.X_AXIS));
		JLabel jLable6 = new JLabel(languageStrings.t("Expiry Time") + ":");
		// expiryTime is still unset while the form is built; setSelectedCell writes the real value
		// into this label.
		expiryTimeLabel = new JLabel(Helper.getFormatDateAndTime(this.expiryTime));
		expiryTimeLabel.setFont(controlManager.getApplet().getCurrentFont().deriveFont(Font.BOLD));
		expiryPanel.add(jLable6);
		expiryPanel.add(Box.createRigidArea(new Dimension(5,0)));
		expiryPanel.add(expiryTimeLabel);
		expiryPanel.add(Box.createHorizontalGlue());
		expiryPanel.setPreferredSize(new Dimension(300,22));
		
		//Create strikePanel to show the strike price
		JPanel strikePanel = new JPanel();
		strikePanel.setLayout(new BoxLayout(strikePanel, BoxLayout.X_AXIS));
		JLabel jLabel10 = new JLabel(languageStrings.t("Strike Price") + ":");
		// Shows the selected row's strike price with an up, down or neutral tick, driven by
		// setSelectedCell and updateQuotes.
		priceIndicator = new PanelPriceIndicator(controlManager, null);
		strikePanel.add(jLabel10);
		strikePanel.add(Box.createRigidArea(new Dimension(5,0)));
		strikePanel.add(priceIndicator);
		strikePanel.add(Box.createHorizontalGlue());
		strikePanel.setPreferredSize(new Dimension(300,22));
				
		//Add size panel to enter order size
		sizePanel = new JPanel();
		sizeLabel = new JLabel(languageStrings.t("Size") + ":");
		sizeField = new JTextField();
		sizeField.setText(initialSize == -1? "":String.valueOf(initialSize));
		sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.X_AXIS));
		sizePanel.add(sizeLabel);
		sizePanel.add(Box.createRigidArea(new Dimension(5,0)));
		sizePanel.add(sizeField);
		sizePanel.add(Box.createRigidArea(new Dimension(10,0)));
		// The digit limit comes from the function control and is applied through a
		// DocumentSizeFilter of type "INT" on every key press.
		int allowedLogSize = controlManager.getFunctionCtrl().getInt("allowedLogSize");
		sizeField.addKeyListener(new KeyListener(){
			
			public void keyPressed(KeyEvent e)
			{
				Helper.textFieldKeyPressedSizeRetristion(e, new DocumentSizeFilter(allowedLogSize,"INT"){});
			}

			// Runs after the key has changed the text, so the submit check and the total premium
			// both see the new size.
			public void keyReleased(KeyEvent e)
			{
				resetBtnSubmitEnablity();
				updateTotalPremium(e);
			}

			
			public void keyTyped(KeyEvent e)
			{
				
			}
			
		});		
		sizeField.setPreferredSize(new Dimension(30,20));
		sizeField.setMaximumSize(new Dimension(30, 20));
		sizePanel.setPreferredSize(new Dimension(300,22));
		
		totalPremiumLabel = new JLabel(languageStrings.t("Total Premium") + ":");
		sizePanel.add(totalPremiumLabel);
		sizePanel.add(Box.createRigidArea(new Dimension(5,0)));
		
		// Starts at zero with calcDecimal places; with 2 decimals this shows the symbol followed
		// by 0.00.
		totalPremiumValueLabel = new JLabel(currencySymbol + BigDecimal.ZERO.setScale(calcDecimal));
		totalPremiumValueLabel.setFont(controlManager.getApplet().getCurrentFont().deriveFont(Font.BOLD));
		sizePanel.add(totalPremiumValueLabel);
		sizePanel.add(Box.createHorizontalGlue());
		sizePanel.setVisible(tradable);		
		//Create clientPanel to select client to trade
		JLabel clientLabel = null;
		JPanel clientPanel = new JPanel();
		clientPanel.setLayout(new BoxLayout(clientPanel, BoxLayout.X_AXIS));
		clientLabel = new JLabel(languageStrings.t("Client") + ": ");
		clientModel = new ComboBoxModelList();
		clientCombo = new JComboBox(clientModel);
		clientCombo.setPreferredSize(new Dimension(100,22));
		clientCombo.setMaximumSize(new Dimension(100,22));
		clientCombo.setMinimumSize(new Dimension(100, 22));
		
		//add client account
		ArrayList activatedClientList = controlManager.getActivatedClientList();
		// Index 0 is the "Select" placeholder, followed by the activated client codes. onSubmit
		// treats index 0 or below as no client chosen.
		ArrayList activatedList = new ArrayList(activatedClientList.size() + 1);
		activatedList.add("Select");
		
		for(int i=0; i<activatedClientList.size(); i++)
			activatedList.add(((FXClient)activatedClientList.get(i)).getClientCode());
		
		clientModel.setData(activatedList);
		clientModel.setSelectedItem("Select");
		clientCombo.setSelectedItem("Select");
		boolean isAgent = controlManager.isAgent();
		// Non-agents never see the client row and always trade under their own user code.
		clientPanel.setVisible(isAgent);
		
		
		clientPanel.add(clientLabel);
		clientPanel.add(Box.createHorizontalStrut(10));
		clientPanel.add(clientCombo);
		clientPanel.add(Box.createHorizontalGlue());

		//add buttons for submit and cancel
		buttonPanel = new JPanel();
		submitButton = new IFXJButton(languageStrings.t("Submit"));
		cancelButton = new IFXJButton(languageStrings.t("Cancel"));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(submitButton);
		submitButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				onSubmit(e);
			}
		});
		buttonPanel.add(Box.createRigidArea(new Dimension(5,0)));

		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				onCancel(e);
			}
		});
		buttonPanel.add(Box.createRigidArea(new Dimension(5,0)));
		buttonPanel.setVisible(tradable);
		jPanel.add(directionPanel);
		jPanel.add(payoutRatePanel);
		jPanel.add(premiumPanel);
		jPanel.add(tenorPanel);
		jPanel.add(expiryPanel);
		jPanel.add(strikePanel);
		jPanel.add(sizePanel);
		jPanel.add(clientPanel);
		jPanel.add(buttonPanel);
		jPanel.setBounds(20, 20, 20, 20);
		
		return jPanel;
	}
	
	/**
	 * Checks run in this order: an agent's client, quote availability, then a size of at least 1,
	 * then an optional confirmation. Each failure shows a popup and returns with the dialog still
	 * open. A non-numeric size makes parseInt throw; the general catch then closes the dialog and
	 * shows the lost-server popup.
	 */
	private void onSubmit(ActionEvent e){
		try{
			// Index 0 is "Select" and -1 means nothing is selected; both count as missing.
			if(controlManager.isAgent() && clientCombo.getSelectedIndex() <= 0 ){
				MessagePopup popWindow = new MessagePopup(this, languageStrings.t("Error"), languageStrings.t("Val_Select_Client"), 
						-1, languageStrings, null, 1);
				popWindow.show();
				return;
			}
			
			if (!controlManager.isQuoteServerAvailable() || currentPrice==null || currentPrice.length()<=0)
			{
			
				MessagePopup popWindow = new MessagePopup(this, languageStrings.t("Error"), languageStrings.t("Quote Data is not available now"), 
						-1, languageStrings, null, 1);
				popWindow.show();
				return;
			}

			
			if(sizeField.getText() == null || sizeField.getText().equals("") || Integer.parseInt(sizeField.getText()) < 1){
				MessagePopup popWindow = new MessagePopup(this.getParent(), languageStrings.t("Error"), languageStrings.t("Val_Enter_Size_For_1_Client"), 
						0, languageStrings, null, 1);
				popWindow.show();
				return;
			}
			// A confirm setting of 1 asks the user first. Declining returns without sending, and
			// the dialog stays open.
			if(controlManager.getApplet().getConfirmButtonShowing() == 1){
				MessagePopup messagePopup = new MessagePopup(this, languageStrings.t("Option Order"), languageStrings.t("Val_Confirm_Order"), 
						2, languageStrings);
			    
		    	// Display confirmation popup
		    	messagePopup.show();
		    	if(!messagePopup.isOK())
		    		return;	    	    	
			}			
			// If an order is still marked pending, a second submit only closes the dialog.
			if(!orderPending){
				if (controlManager!=null && controlManager.getQSManager()!=null && controlManager.getQSManager().getStreamProductTradingList()!=null)
				{		
					// Reprices currentPrice and marketRate from the latest full quote map just
					// before sending. If an update is already running on this thread, the call
					// returns without repricing.
					updateQuotes(null, null, null);
				}
				else
				{
					MessagePopup popWindow = new MessagePopup(this, languageStrings.t("Error"), languageStrings.t("Quote Data is not available now"), 
							-1, languageStrings, null, 1);
					popWindow.show();
					return;
				}

				// re-check after refreshing the quotes
				if (!controlManager.isQuoteServerAvailable() || currentPrice==null || currentPrice.length()<=0)
				{
					MessagePopup popWindow = new MessagePopup(this, languageStrings.t("Error"), languageStrings.t("Quote Data is not available now"), 
							-1, languageStrings, null, 1);
					popWindow.show();
					return;
				}
				
				orderPending = true;	
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				MarketOrderWorker marketOrderWorker = new MarketOrderWorker(controlManager); 		
				// Agents trade for the client chosen in the combo, others for their own user code.
				// Size is parsed again from the field, and expiryTime is formatted in the server
				// date format.
				RequestCmd request = marketOrderWorker.createCommandOpenOptionOrder(controlManager.getSessionID(), 
									controlManager.isAgent(), controlManager.isAgent()?(String)clientCombo.getSelectedItem(): controlManager.getUserCode(),  
									controlManager.getBranchCode(), this.accountCode, direction, Integer.parseInt(sizeField.getText()), marketRate, 
									expiryType, strikeLevel, payoutRate, FEConst.serverDateTimeFormat.format(expiryTime));
				Object reply=null;
				
				reply = controlManager.sendRequestReply(request);
				
				// A null reply is treated as a lost connection; the matching catch closes the
				// dialog and reports the lost server.
				if(reply==null){
					logger.severe("option order return null");
					throw new FXConnectionException(); //raise the exception due to connection to the application server is lost 
				}			
				// the reply is a result set
				FXResultSet resultSet = (FXResultSet)reply;		                             
				// Only the first row of the reply is read.
				resultSet.next();
				int  nResult = resultSet.getInt("nResult"); 
		        int  nReply = resultSet.getInt("nReply");
		        String sMessage = resultSet.getString("sMessage");
		        boolean isManualRequote = resultSet.getBoolean("bManual");
		        // A ticket number of 0 is shown as the translated "N/A".
		        String nTicketString = String.valueOf(resultSet.getInt("nTicket")== 0?languageStrings.t("N/A"):resultSet.getInt("nTicket"));
		        String nOrderString = String.valueOf(resultSet.getInt("nOrder"));
		        String strikePriceString = String.valueOf(resultSet.getBigDecimal("numStrikePrice"));
		        String strikeLevelString = String.valueOf(resultSet.getBigDecimal("numStrikeLevel"));
		        String cutTimeString = Helper.getFormatDateAndTime(resultSet.getDate("dtCutDate"));
		        
		        
				// The order counts as successful only when this message equals the translated
				// "Success_Order" text.
				String returnMsg = StatusMessageConst.getOrderReturnMessage(languageStrings, nResult, sMessage, "", controlManager, nReply, 0);
				System.out.println("######### nResult > "+ nResult);
		        
	        	boolean options;  
	        	int index = 0;
	        	FXCurrencyPair targetPair = controlManager.getFXCurrencyPair(this.marketCode);
	        	// rowTab holds a header row and a value row. Reply and Order No are dropped from
	        	// both rows for a manual requote, so the columns stay aligned.
	        	ArrayList rowTab = new ArrayList();
	        	ArrayList rowContent;
	        	rowContent = new ArrayList();
	        	// reply and order columns are omitted for manual requotes
	        	if(!isManualRequote){
	        		rowContent.add(languageStrings.t("Reply"));		        		
	        	}
	        	rowContent.add(languageStrings.t("Status"));
	        	rowContent.add(languageStrings.t("Ticket No."));
	        	if (!isManualRequote){
	        		rowContent.add(languageStrings.t("Order No"));
	        	}
	        	rowContent.add(languageStrings.t("Strike Price"));
	        	rowContent.add(languageStrings.t("+/- Level"));
	        	rowContent.add(languageStrings.t("Expiry Time"));
	        	rowContent.add(languageStrings.t("Size"));
	        	rowTab.add(rowContent);
	        	// row 2 info
				
	        	rowContent = new ArrayList();
	        	// On success, a manual requote is shown as Pending and otherwise as Success.
	        	// options follows isManualRequote, so only pending orders trigger the automatic
	        	// popup under setting 2.
	        	if(returnMsg.equals(languageStrings.t("Success_Order"))){
	        		// add reply column
	        		if(!isManualRequote){
	        			rowContent.add(isManualRequote?"":returnMsg);
	        		}
	        		// add status column
	        		rowContent.add(isManualRequote?languageStrings.t("Pending"):languageStrings.t("Success"));
	        		// add ticket column
	        		if(nTicketString ==null){
	        			rowContent.add(languageStrings.t("N/A"));
	        		}else{
	        			rowContent.add(nTicketString);
	        		}
	        		// add order column
	        		if(!isManualRequote){
	        			rowContent.add(nOrderString);
	        		}
	        		rowContent.add(Helper.formatDecimal(strikePriceString, targetPair).toString());
	        		options = isManualRequote;
	       			    
	        	}else{ //order is fail
	        		options = true;
	        		//add reply column
	        		if(!isManualRequote){
	        			rowContent.add(new ConfrmObject(isManualRequote?"":returnMsg, Color.RED, null));
	        		}
	        		//add status column
	        		
	        		rowContent.add(new ConfrmObject(languageStrings.t("Error"), Color.RED, null));
	        		//add ticket column
	        		rowContent.add(languageStrings.t("N/A"));
	        		//add order column
	        		if(!isManualRequote){
	        			rowContent.add(languageStrings.t("N/A"));
	        		}
	        		rowContent.add(Helper.formatDecimal(strikePriceString, targetPair));
	       		    
	        	}
	        	// Level, cut time and size are added in both branches and close the value row.
	        	rowContent.add(strikeLevelString);
	        	rowContent.add(cutTimeString);
	        	rowContent.add(this.sizeField.getText());
	        	rowTab.add(rowContent);
	    		
	        	Object[][] confirmInfo = new Object[][]{
	        		{languageStrings.t("Curr."),controlManager.getFXCurrencyPair(this.marketCode)},
	        		{languageStrings.t("Direction"), languageStrings.t(UtilWorker.getOptionBuySellName(direction, optionType))}
				};
	        	ArrayList[] rowsArray = new ArrayList[rowTab.size()];
	        	for(index=0; index< rowTab.size(); index++)
	        		rowsArray[index] = (ArrayList)rowTab.get(index);
	        	PanelConfirmation panelConfirmation = new PanelConfirmation(languageStrings);
	        	// The dialog is closed before the reply is shown; it is closed again at the end,
	        	// after the order list refresh.
	        	Helper.disposeParentDialog(this);
	        	
	        	
	        	panelConfirmation.init(confirmInfo, new int[]{2}, rowsArray, languageStrings.t("Market Order Reply"), null);
				
	        	// Setting 3 always shows the reply. Setting 2 shows it only when options is true.
	        	// Any other setting shows nothing.
	        	if (controlManager.getApplet().getReplyDepressStatus()== 3){
	        		Helper.dialogPopup(languageStrings.t("Market Order Reply"), panelConfirmation, Helper.findParentFrame(this));
	        	}else
	        	if (controlManager.getApplet().getReplyDepressStatus()== 2 && options){ //open an Order Reply Dialog automatically for pending or failed orders
	        		Helper.dialogPopup(languageStrings.t("Market Order Reply"), panelConfirmation, Helper.findParentFrame(this));
	        	}
	        	controlManager.refreshOrderList();
	        	// A manual requote also opens the window listing requote and pending tickets.
	        	if(isManualRequote){
	        		controlManager.getApplet().popupRequoteAndPendingTickets();
	        	}
				
				
				Helper.disposeParentDialog(this);
				return;
				
				
			}
			
			else{
				Helper.disposeParentDialog(this);
			}	
		}catch(FXConnectionException fxConnectionEx){
			logger.log(Level.WARNING, "FXConnectionException in createCommandOpenOptionOrder", fxConnectionEx);
			Helper.disposeParentDialog(this);
			// Show the error message to user
			Helper.popupLostAppServerMessage(this, languageStrings);
			return;
		
		}catch(FXFieldNotFoundException fxFieldNotEx){
			logger.log(Level.WARNING, "FXFieldNotFoundException in createCommandOpenOptionOrder", fxFieldNotEx);
			Helper.disposeParentDialog(this);
			// Show the error message to user
			Helper.popupLostAppServerMessage(this, languageStrings);
			return;
		
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception in createCommandOpenOptionOrder", ex);
			Helper.disposeParentDialog(this);
			// Show the error message to user
			Helper.popupLostAppServerMessage(this, languageStrings);
			return;
		}finally{
			orderPending = false;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Only once the dialog is disposed does the panel stop receiving quotes and rate
			// refreshes; an early return (refused input, an order not confirmed) keeps the dialog
			// open and its prices live.
			if(!isDisplayable())
				this.finalize();
		}
	}
			
	/**
	 * Closes the dialog, then unregisters the quote listener and stops the rate thread. After this
	 * the panel receives no more updates.
	 */
	private void onCancel(ActionEvent e){
		Helper.disposeParentDialog(this);
		this.finalize();
	}
	
	/**
	 * Width is 80 px per column (expiry types plus 2), and height is row height times the number
	 * of strike levels plus 300. For example, 3 expiries and 5 levels with 21 px rows give 400 x
	 * 405.
	 */
	public void resetParentSize(){
		if(parentDialog != null){
			parentDialog.setPreferredSize(new Dimension(80*(expiryTypes.size()+2), 
					optionTable.getRowHeight()*strikeLevels.size() + 300));
			parentDialog.pack();
		}
	}
	
	/**
	 * With a null map, it pulls the full quote map from the quote server manager and keeps only
	 * this market's quotes; otherwise it uses the changed list it was given. Only the first quote
	 * for marketCode is applied before the loop breaks.
	 */
	private void updateQuotes(Map fullQuotePriceUpdateMap, ArrayList quoteList, ArrayList exceedBandList){
		synchronized(rowsLock){
    	if(updateInProgress){
    		return;
    	}else{
    		updateInProgress = true;
    	}
    	
    	try{
	        Object quotePriceUpdateObj  = null;
	        if (controlManager.isQuoteServerAvailable()){
	        	quoteServerStatus = 1;
	        }else{
	        	quoteServerStatus = 0;
	        }
	            
	        if(fullQuotePriceUpdateMap == null)
	        {            
	            fullQuotePriceUpdateMap = controlManager.getQSManager().getFullQuotePriceUpdateMap();
	            
	            // An empty map returns early; the finally block still clears the flag and rechecks
	            // Submit.
	            if(fullQuotePriceUpdateMap == null || fullQuotePriceUpdateMap.size() == 0)
	            	return;
	            
	            quoteList = new ArrayList();	            
	            	            
	            for (Object quote : fullQuotePriceUpdateMap.values()) {
	            	if(((QuotePriceUpdate)quote).getMarketCode() == marketCode){
	            		quoteList.add(quote);
	            	}
	            }
	        }
	            
	        
	        // Columns are found by their translated headers, which refreshOptionTable puts at
	        // index 1 (Strike Price) and index 0 (Level).
	        int strPrice = QuoteHelper.getColumnIndex(tableModel, languageStrings.t("Strike Price"));
			int levelColumn = QuoteHelper.getColumnIndex(tableModel, languageStrings.t("Level"));			
	        	        
		    tableConfig.resetPointer();
	        
	        for (int i = 0; i < quoteList.size(); i++) {
	        	
				quotePriceUpdateObj = quoteList.get(i);
				if(((QuotePriceUpdate)quotePriceUpdateObj).getMarketCode() != this.marketCode)
					continue;
				marketBidAskLabel.setText(new StringBuffer().append( direction == 0 ?((QuotePriceUpdate)quotePriceUpdateObj).getAsk().toString() : ((QuotePriceUpdate)quotePriceUpdateObj).getBid().toString()).toString());
				// Returns here until refreshOptionTable has built the level and expiry lists.
				if(strikeLevels == null || expiryTypes == null)
					return;
				BigDecimal quoteBid = new BigDecimal(((QuotePriceUpdate)quotePriceUpdateObj).getBid());
				quoteBid.setScale(priceDecimal, BigDecimal.ROUND_FLOOR);
				
				BigDecimal quoteAsk = new BigDecimal(((QuotePriceUpdate)quotePriceUpdateObj).getAsk());
				quoteAsk.setScale(priceDecimal, BigDecimal.ROUND_FLOOR);
				
				resetParentSize();
				
				// Each row placed here is the same array held in rowData, so the strike price
				// column of rowData is updated in place. setSelectedCell later reads those values.
				Object[][] tempRowData = new Object[strikeLevels.size()][expiryTypes.size()+2];
				for (int j = 0; j < strikeLevels.size(); j++) {
						Object[] rowTemp = rowData[j]; 
						BigDecimal rowRate;
						// negative levels are priced from the bid, the others from the ask
						if(rowTemp[levelColumn].toString().startsWith("-")){
							rowTemp[strPrice] = (quoteBid.add(new BigDecimal(rowTemp[levelColumn].toString()))).toString();
							rowRate = quoteBid;
						}
						else{
							rowTemp[strPrice] = (quoteAsk.add(new BigDecimal(rowTemp[levelColumn].toString()))).toString();
							rowRate = quoteAsk;
						}
						
						tempRowData[j] = rowTemp;
						
						// Only the selected strike's row gives the order its price and market rate
						// and drives the price indicator; the compareTo sign (-1, 0, 1) gives the up
						// or down tick against the previous price.
						if(cellSelected && ((BigDecimal)strikeLevels.get(j)).equals(strikeLevel)){
							// strikeLevel was parsed from the same level string as
							// strikeLevels.get(j), so the scale-sensitive equals above matches the
							// selected row.
							currentPrice = (String) rowTemp[strPrice];
							marketRate = rowRate;
							// The first update after a selection shows a neutral tick.
							if(lastPrice == null){
								priceIndicator.updatePrice(currentPrice, 0);
								lastPrice = currentPrice;
							}else if(!currentPrice.equals(lastPrice)){
								BigDecimal current = new BigDecimal(currentPrice);
								BigDecimal last = new BigDecimal(lastPrice);								
																
								priceIndicator.updatePrice(currentPrice, current.compareTo(last));
								lastPrice = currentPrice;
							}
						}
						
					}
			
					// Replacing the data fires a model change, which reaches the tableChanged
					// override set up in buildTable.
					tableModel.setData(tempRowData, null);
			
				break;
		      
			}
			
		}catch (Exception e){
			logger.log(Level.WARNING, "Cannot update payout option table", e);
		}finally{
			// Runs on every exit path, so a failed or skipped update never leaves the flag set and
			// Submit is always rechecked.
			updateInProgress = false;
			resetBtnSubmitEnablity();
		}
		}
	}
	
	// The rate thread rebuilds the rows here while the quote thread reprices them in
	// updateQuotes, so both hold rowsLock. It is not the panel's own lock, which the event
	// thread takes in getForeground while it paints and the pack in updateQuotes waits for.
	public void refreshOptionTable(FXResultSet optionRateTable){
		synchronized(rowsLock){
		try {
			// A null argument means a full load, requested with no since-time. The update thread
			// passes in the rows it polled.
			if(optionRateTable == null){
				AccountWorker  accountWorker = new AccountWorker(controlManager);			
				optionRateTable = accountWorker.getOptionRate(this.accountCode, null, this.direction);					
			}
			
			expiryTypes = new ArrayList();
			strikeLevels = new ArrayList();
			expiryDescs = new ArrayList();
			String tempString;
			ExpiryTypePair newPair;
			optionRateTable.beforeFirst();
			while(optionRateTable.next()){
				tempString = languageStrings.t(optionRateTable.getString("sExpiryDesc"));
				newPair = new ExpiryTypePair(optionRateTable.getInt("nOptionExpiryType"), tempString);
				if(!expiryDescs.contains(tempString)){
					expiryTypes.add(newPair);
					expiryDescs.add(tempString);
				}
				// setScale without a rounding mode throws if a level has more nonzero decimals
				// than priceDecimal; that ends the refresh in the catch below.
				if(!strikeLevels.contains(optionRateTable.getBigDecimal("numStrikeLevel").setScale(priceDecimal))){
					strikeLevels.add(optionRateTable.getBigDecimal("numStrikeLevel").setScale(priceDecimal));
				}				
			}	
			
			sortExpiryTypes();
			
			columnNames = new String[expiryTypes.size()+2];
			columnNames[0] = languageStrings.t("Level");
			columnNames[1] = languageStrings.t("Strike Price");
			expiryNames = new String[expiryTypes.size()];
			for(int i=0; i<expiryTypes.size(); i++){
				columnNames[i+2] = ((ExpiryTypePair)expiryTypes.get(i)).getExpiryDesc();
				expiryNames[i] = ((ExpiryTypePair)expiryTypes.get(i)).getExpiryDesc();
			}
			tableConfig.init(this.columnNames, this.expiryNames, this.tableModel);
			optionRateTable.beforeFirst();
			
			// Every cell starts empty and every date starts null, so levels with no rate for an
			// expiry keep "" and are not shown as buttons.
			rowData = new Object[strikeLevels.size()][columnNames.length];
			expiryDates = new Object[strikeLevels.size()][columnNames.length];
			for(int i=0; i<strikeLevels.size(); i++){					
				rowData[i][0] = strikeLevels.get(i).toString();
				for(int j=1; j<columnNames.length; j++){
					rowData[i][j] = "";
					expiryDates[i][j] = null;
				}
			}
			
			int row;
			int col;
			BigInteger[] results;
			Date tempExpiryTime;
			while(optionRateTable.next()){
				// The column is the description's position in the sorted expiryDescs plus 2 for
				// the Level and Strike Price columns.
				row = strikeLevels.indexOf(optionRateTable.getBigDecimal("numStrikeLevel").setScale(priceDecimal));
				col = expiryDescs.indexOf(languageStrings.t(optionRateTable.getString("sExpiryDesc"))) + 2;
				// Rates are floored to tradeDecimal places; for example, 1.857 with 2 decimals
				// becomes "1.85".
				rowData[row][col] = optionRateTable.getBigDecimal("numPayoutRate").setScale(tradeDecimal, BigDecimal.ROUND_FLOOR).toString();
				// nCutTime is split by 100 into hours and minutes and added to dtCut. For example,
				// 1530 adds 15 h 30 min.
				results = BigInteger.valueOf(optionRateTable.getInt("nCutTime")).divideAndRemainder(new BigInteger("100"));
				tempExpiryTime = optionRateTable.getDate("dtCut");
				tempExpiryTime = new Date(tempExpiryTime.getTime() + results[0].longValue()*1000*60*60 + results[1].longValue()*1000*60);
				expiryDates[row][col] = tempExpiryTime;
			}
				
			tableModel.setData(rowData, null);
			
			
			// The strike price column is still "" at this point; this call fills it from the
			// current quotes.
			updateQuotes(null, null, null);			
					
        } catch (Exception e) {
			// Any failure is logged without its exception, and the lists and arrays are left as
			// far as they got.
			logger.log(Level.WARNING, "Cannot get target field from DB");
		}

		}
	}	
	
	/**
	 * Repeats adjacent swaps until a pass makes no swap, which sorts the list by ascending expiry
	 * type; for example, types 7, 1, 30 become 1, 7, 30. expiryDescs is then rewritten in the same
	 * order, so its indexOf gives the column minus 2.
	 */
	private void sortExpiryTypes(){
		if(expiryTypes.size() <= 1){
			return;
		}
		
		boolean run = true;
		ExpiryTypePair temp;		
		while(run){
			run = false;
			for(int i=0; i<expiryTypes.size()-1; i++){
				if(((ExpiryTypePair)expiryTypes.get(i)).getExpiryType() > ((ExpiryTypePair)expiryTypes.get(i+1)).getExpiryType()){
					run = true;
					temp = (ExpiryTypePair)expiryTypes.get(i+1);
					expiryTypes.set(i+1, (ExpiryTypePair)expiryTypes.get(i));
					expiryTypes.set(i,temp);					
				}
			}
		}
		
		for(int i=0; i<expiryTypes.size(); i++){
			expiryDescs.set(i, ((ExpiryTypePair)expiryTypes.get(i)).getExpiryDesc());
		}
	}

	/**
	 * Unregisters the quote listener and interrupts the rate thread so a sleeping poll exits at
	 * once. Because this overrides Object.finalize, the garbage collector may also call it. Any
	 * Throwable is logged.
	 */
	@Override
	public void finalize(){
		try {
			controlManager.getQSManager().removeListener(this);
			rateUpdateThread.requestStop();
			super.finalize();
		} catch (Throwable e) {
			logger.log(Level.WARNING, "Err in finalize", e);
		}
	}
	
	
	/********Quote Server Manager related************************/
	public void onQuoteServerLost() {
		currentPrice = null;
		lastPrice = null;
		quoteEnabled = false;
		
	}

	public void onQuoteServerResumeSuccess() {
		quoteEnabled = true;		
	}

	/**
	 * Marks the quote server available whenever it is not, for either value of success.
	 */
	public void onStreamStartReply(boolean success) {
		if (controlManager == null){
			return;                	
		}  

		if (!controlManager.isQuoteServerAvailable()){
			controlManager.setQuoteServerAvailable(true);
		}
	}
	
	/**
	 * Passes the changed quotes straight on; updateQuotes itself filters them down to this market.
	 */
	public void onQuoteDataChange(Map fullPriceUpdateMap, ArrayList changedPriceUpdateList, ArrayList invalidPriceUpdateList) {
		updateQuotes(fullPriceUpdateMap, changedPriceUpdateList, invalidPriceUpdateList);
	}

	public void onInvalidChange(String currencyPair) {
		//do nothing
	}

	public void onHeartBeat() {
		//do nothing
	}
			
	/*******CellRenderer Related***************/
	public int getCellHortizontalAlignment(int row, int col) {
		
		return SwingConstants.CENTER;
	}

	public int getCellVerticalAlignment(int row, int col) {
		
		return SwingConstants.CENTER;
	}

	/**
	 * Only rate columns (index 2 and up) holding a rate are buttons; Level, Strike Price and empty
	 * cells are plain text.
	 */
	public boolean isButton(int row, int col) {
		if(col >= 2 && !tableModel.getValueAt(row, col).equals("")){
			return true;
		}else{
			return false;
		}
	}

	public ImageIcon getImageIcon(int row, int col) {
		
		return null;
	}

	/**
	 * Only the chosen cell turns blue, and only after setSelectedCell has found an expiry column.
	 */
	public synchronized  Color getForeground(int row, int col) {
		if(cellSelected && row == selectedRow && col == selectedCol){
			return Color.BLUE;
		}else{
			return Color.BLACK;
		}
	}

	public String getToolTips(int row, int col) {
		
		return null;
	}

	/**
	 * Every cell gets the same buy or sell colour, chosen by direction.
	 */
	public Color getBackground(int row, int col) {
		if(direction == 0){
			return ColorConfig.getColor("ColorBuy");
		}else{
			return ColorConfig.getColor("ColorSell");
		}
	}
	
	/**
	 * The level comes from column 0, and the expiry type from the expiry whose description equals
	 * the column header. For column 0 or 1 no description matches, so it returns with expiryType
	 * -1 after already moving the selection and strikeLevel. The selection state stays as before.
	 */
	public void setSelectedCell(int row, int col){
		selectedCol = col;
		selectedRow = row;
		strikeLevel = new BigDecimal(rowData[selectedRow][0].toString());
		expiryType  = -1;
		expiryDesc = "";
		for(int i=0; i<expiryTypes.size(); i++){
			if(columnNames[selectedCol].equals(((ExpiryTypePair)expiryTypes.get(i)).getExpiryDesc())){
				expiryType = ((ExpiryTypePair)expiryTypes.get(i)).getExpiryType();
				expiryDesc = ((ExpiryTypePair)expiryTypes.get(i)).getExpiryDesc();
			}				
		}
		if(expiryType == -1){
			return;
		}
		
		expiryTime = (Date)expiryDates[selectedRow][selectedCol];
		payoutRate = new BigDecimal((String)rowData[selectedRow][selectedCol]);
		int strPrice = QuoteHelper.getColumnIndex(tableModel, languageStrings.t("Strike Price"));
		// Parsing throws when no quote has filled the strike price column yet.
		strikePrice = new BigDecimal((String)rowData[selectedRow][strPrice]);
		// Recovers the quote the strike was built from; for example, strike 1.2850 minus level
		// 0.050 gives 1.2800.
		marketRate = strikePrice.subtract(strikeLevel);
		
		
		tenorLabel.setText(expiryDesc);
		expiryTimeLabel.setText(Helper.getFormatDateAndTime(expiryTime));
		payoutRateLabel.setText(payoutRate.toString());
		optionTable.repaint();
		cellSelected = true;
		strikePrice.setScale(priceDecimal, BigDecimal.ROUND_FLOOR);
		priceIndicator.updatePrice(strikePrice.toString(), 0);
		currentPrice = strikePrice.toString();
		// The next quote update then redraws the indicator with a neutral tick and compares later
		// prices against that one.
		lastPrice = null;
		resetBtnSubmitEnablity();
	}
	
	public int getSelectedRow(){
		return selectedRow;
	}
	
	public int getSelectedCol(){
		return selectedCol;
	}

	/**
	 * The chosen cell is drawn bold and 4 points larger than the table font.
	 */
	public Font getFont(int row, int col) {
		if(cellSelected && row == selectedRow && col == selectedCol){
			return optionTable.getFont().deriveFont(Font.BOLD, optionTable.getFont().getSize()+4);
		}else{
			return optionTable.getFont();
		}
	}

	/**
	 * All cells share one enabled state, which follows the quote server connection.
	 */
	public boolean isEnable(int row, int col) {		
		return quoteEnabled;
	}

	public void inputHandler(ActionEvent actionEvent) {
		//Do nothing now
	}
	
	/**
	 * Submit needs a live quote status, a chosen cell and a positive integer size. Non-numeric
	 * text makes parseInt throw out of this method.
	 */
	public void resetBtnSubmitEnablity()
	{
		boolean strResult = false;
		strResult = quoteServerStatus == 1 &&
					cellSelected && sizeField.getText() != null &&
					(!sizeField.getText().equals("")) && Integer.parseInt(sizeField.getText()) > 0;
		submitButton.setEnabled(strResult);			
	}
	
	/**
	 * Reports active only while the last updateQuotes found the quote server available.
	 */
	public boolean isProductActive()
	{
		boolean isActive = false;
		
			
			if (1 == quoteServerStatus){
				isActive = true;
			}
				
		return isActive;
	}
	/**
	 * Total premium is dayMargin times lots, truncated to calcDecimal places. For example, 12.5
	 * times 3 shows as 37.50. An empty or non-numeric size shows zero.
	 */
	private void updateTotalPremium(KeyEvent e){
		int lots = 0;
		try{
			lots = Integer.valueOf(sizeField.getText()).intValue();			
		}catch(NumberFormatException ex){
			totalPremiumValueLabel.setText(currencySymbol + Helper.formatPrice(BigDecimal.ZERO.setScale(calcDecimal,BigDecimal.ROUND_DOWN), calcDecimal, true));
			return;
		}
		
		BigDecimal totalPremium = dayMargin.multiply(new BigDecimal(lots));
		totalPremiumValueLabel.setText(currencySymbol + Helper.formatPrice(totalPremium.setScale(calcDecimal, BigDecimal.ROUND_DOWN), calcDecimal, true));
	}
		
	/**
	 * Polls the option rates changed since lastUpdateTime, which is null on the first call and so
	 * fetches everything. An empty result only sleeps and polls again. IOException and FXException
	 * are logged and the loop goes on; any other exception ends the thread.
	 */
	private final class PayoutRateUpdateThread extends Thread{
		private long refreshInterval;
		private int accountCode;
		private int direction;
		private Timestamp lastUpdateTime;
		/**
		 * Checked once per loop. requestStop also interrupts, so a thread that is sleeping returns
		 * through the InterruptedException branch.
		 */
		private boolean stopped;
		private PanelPayoutOption owner;
		private AccountWorker accountWorker;
		
		public PayoutRateUpdateThread(PanelPayoutOption owner, long interval, int accountCode, AccountWorker accountWorker, int direction){
			this.refreshInterval = interval;
			this.accountCode = accountCode;
			this.owner = owner;
			this.accountWorker = accountWorker;
			this.direction = direction;
		}		
		
		public void run(){
			FXResultSet rateTable = null;
			while(!stopped){
				try {
					rateTable = accountWorker.getOptionRate(accountCode, lastUpdateTime, direction);
					if(rateTable.size() == 0){
						try {
							Thread.sleep(refreshInterval);
						} catch (InterruptedException e1) {
							stopped = true;
							return;
						}
						continue;
					}
					
					// When the result carries dtMaxUpdate, only the since-time advances and the
					// table is not refreshed.
					if(rateTable.containsColumn("dtMaxUpdate")){
						try {
							rateTable.first();
							lastUpdateTime  = rateTable.getTimestamp("dtMaxUpdate");
						} catch (FXFieldNotFoundException ex) {
							logger.log(Level.WARNING, "Refresh Payout Option Failed - Cannot find dtMaxUpdate", ex);						
						}
					}else{
						try {
							rateTable.first();
							// Otherwise the first row's dtLastUpdate becomes the since-time for
							// the next poll, and the grid is rebuilt from this result set.
							lastUpdateTime = rateTable.getTimestamp("dtLastUpdate");

							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(lastUpdateTime.getTime());
							// Drops the first 11 characters of the formatted date and time before
							// showing it.
							lastUpdateLabel.setText(languageStrings.t("Last Update") + ":" + Helper.getFormatDateAndTime(cal.getTime()).substring(11));
							owner.refreshOptionTable(rateTable);
						} catch (FXFieldNotFoundException ex) {
							logger.log(Level.WARNING, "Refresh Payout Option Failed - Cannot find dtLastUpdate", ex);
						}
					}
					
				} catch (IOException e) {
					logger.log(Level.WARNING, "Refresh Payout Option Failed - IOException", e);		
				} catch (FXException e) {
					logger.log(Level.WARNING, "Refresh Payout Option Failed - FXException", e);		
				}
				
				try {
					Thread.sleep(refreshInterval);
				} catch (InterruptedException e1) {
					stopped = true;
					return;
				}
			}			
		}	
		
		public void requestStop(){
			stopped = true;
			this.interrupt();
		}
		
		/**
		 * Only clears the stop flag; init calls it before start.
		 */
		public void resumeUpdates(){
			stopped = false;
		}
	}

	/**
	 * Pairs an expiry type code, used as the sort key, with its translated description, which
	 * becomes the column header and the lookup key for cells.
	 */
	private final class ExpiryTypePair{
		int expiryType;
		String expiryDesc;		
		
		public ExpiryTypePair(int expiryType, String expiryDesc){
		
			this.expiryType = expiryType;
			this.expiryDesc = expiryDesc;
		}
	
		public final String getExpiryDesc() {
			return expiryDesc;
		}	
		
		public final int getExpiryType() {
			return expiryType;
		}
	}
}
