/*
 * Shows live quote tables in a scroll pane, as one PanelQuote or as a PanelQuoteTabControl holding
 * one PanelQuote per quote type, depending on controlManager.getIsSupportQuoteTab(). The
 * constructor builds only the popup menu and the scroll pane. init(ControlManager) must run next:
 * it stores the manager that nearly every other method uses and creates the view. initLayout then
 * rebuilds the shown product, column and font lists from preferences, saved properties and the
 * current product parameters. saveLayout writes those lists back as comma- and pipe-joined
 * strings. inputHandler maps the selected row to a StreamProductTrading and opens a payout option
 * dialog or a modal market order ticket.
 */
package com.zalrilio.feapp.ui.Quote;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.IFXPanelEx;
import com.zalrilio.feapp.ui.AdvancedQuote.PanelQuoteAdvancedConfig;
import com.zalrilio.feapp.ui.ColorConfig;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderLimitOpenCombineTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelMarketOrderTicket;
import com.zalrilio.feapp.ui.MarketOrder.PanelPayoutOption;
import com.zalrilio.feapp.ui.PanelGeneral;
import com.zalrilio.feapp.ui.Preferences.Preferences;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InputListener;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.QuoteTabDetail;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.quote.StreamProductTrading;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Implements InputListener so quote tables can hand selection actions to inputHandler, and
 * IFXPanelEx for the layout, menu and product-parameter callbacks further down.
 */
public class PanelQuoteControl 
	extends JPanel 
	implements InputListener, IFXPanelEx {
	private static Logger logger = Logger.getLogger("PanelQuoteControl");

	/**
	 * Set only in tabbed mode, by init; it stays null when the single-table view is used.
	 */
	private PanelQuoteTabControl tabControl;
	/**
	 * In single mode this is the only table. In tabbed mode it points at the selected tab's table,
	 * set at the end of initQuoteTabLayout and again by resetPanelQuote.
	 */
	private PanelQuote quotePanel;
	private JScrollPane scrollPane;

	private String panelKey;
	private AppletMain applet;
	private ControlManager controlManager;
	/**
	 * The shown products and shown columns; initLayout, onClientProductParamList and
	 * updateSwitchedAccountCurrAndCol rebuild them.
	 */
	private ArrayList currList;
	private ArrayList colList;
	/**
	 * Copied from controlManager in initQuoteTabLayout; maps a quote type name to its
	 * QuoteTabDetail.
	 */
	private HashMap productQuoteTabMap;
	private ArrayList productQuoteTypeList;
	/**
	 * Filled in init with the translated bid and ask labels, then passed to every PanelQuote.
	 */
	private ArrayList quoteTypeList = new ArrayList(); 
	//
	private RS resources;

	private JPopupMenu popupMenu;
	private JMenuItem productConfigMenuItem;
	private JMenuItem configMenuItem;
	private JMenuItem fontMenuItem;
	private JCheckBoxMenuItem floatWindowMenuItem;
	/**
	 * One listener instance is attached to the scroll pane and later to every quote table, so they
	 * all share popupMenu.
	 */
	private MouseAdapter popupMouseListener;

	private String description;
	// flags passed on to PanelQuote
	private boolean flagU, flagV, showFlag;
	
	/**
	 * Any exception from initComponents is logged and swallowed, so the caller always gets an
	 * object, possibly only partly built.
	 */
	public PanelQuoteControl(
		RS resources,
		boolean flagU, boolean flagV, String panelKey, 
		boolean showFlag, AppletMain applet) {
		try {
			this.resources = resources;
			this.panelKey = panelKey;
			this.showFlag = showFlag;
			this.applet = applet;
			this.flagU = flagU;
			this.flagV = flagV;					
			initComponents();
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Err in constructor", e);
			return;
		}
	}

	/**
	 * Builds the popup menu and the scroll pane only; the quote view is added to the viewport
	 * later, in init.
	 */
	private void initComponents() throws Exception {
		this.scrollPane = new JScrollPane();
		this.popupMenu = new JPopupMenu(resources.t("Quote"));	
		//
		productConfigMenuItem = new JMenuItem(resources.t("Product Config"));
		productConfigMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showProductConfig(evt);
			}
		});
		//
		configMenuItem = new JMenuItem(resources.t("Config"));
		configMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showConfig(evt);
			}
		});
		fontMenuItem = new JMenuItem(resources.t("Font"));
		fontMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showFontDialog(evt);
			}
		});
		floatWindowMenuItem = new JCheckBoxMenuItem(resources.t("Float Window"));
		floatWindowMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				mnuItemFloating_itemStateChanged(evt);
			}
		});
		popupMenu.add(productConfigMenuItem);
		popupMenu.add(configMenuItem);
		popupMenu.add(fontMenuItem);
		popupMenu.add(floatWindowMenuItem);		
		//
		popupMouseListener = new MouseAdapter() {
			// The popup is checked on both press and release because Swing reports isPopupTrigger
			// on different events on different platforms.
			public void mousePressed(MouseEvent evt) {
				if (evt.isPopupTrigger()) 
					Helper.showPopupMenu(evt.getComponent(), popupMenu, evt.getX(), evt.getY());
			}

			public void mouseReleased(MouseEvent evt) {
				if (evt.isPopupTrigger()) 
					Helper.showPopupMenu(evt.getComponent(), popupMenu, evt.getX(), evt.getY());
			}
		};
		//
		this.setLayout(new BorderLayout());		
		// Lets the popup open on empty space around the table; the tables get the same listener in
		// initLayout or initQuoteTabLayout.
		scrollPane.addMouseListener(popupMouseListener);
		add(scrollPane, BorderLayout.CENTER);	
	}

	/**
	 * Reads the product and column lists from whichever PanelQuote is showing, so in tabbed mode
	 * it edits the selected tab only.
	 */
	private void showProductConfig(ActionEvent evt) {
		PanelQuotePopupCurrAndColumnSelection pFS = 
			new PanelQuotePopupCurrAndColumnSelection(this, resources, controlManager);
		// The selection panel's init also receives an empty list and a list holding only the
		// "Quote-Curr." entry.
		ArrayList currList_selected = new ArrayList();
		ArrayList colList_all       = new ArrayList();
		// 
		ArrayList allCurrList = quotePanel.getAllCurrList();
		//
		colList_all.add("Quote-Curr.");
		pFS.init(allCurrList, quotePanel.getCurrList(),
			     currList_selected, quotePanel.getAllColList(),
		         quotePanel.getColList(), colList_all);
		//
		JDialog jd;
		// For the applet variants in this condition the dialog is titled Config, matching the menu
		// relabelling done in init; otherwise it is titled Product Config. Both branches create,
		// place, pack and show the dialog the same way.
		if (controlManager!=null && 
		   (controlManager.getApplet().isHorizon() || 
			controlManager.getApplet().isTradeSquare() ||
			controlManager.getApplet().isLEOSET()) ||
			controlManager.getApplet().isTKPB() ||
			controlManager.getApplet().isTXSpeed()
		) {		
			jd = Helper.createDialog(resources.t("Config"), pFS,
					Helper.findParentFrame(this));
			Helper.setLocation(jd);
			jd.pack();						
			jd.setVisible(true);
		} else {
			jd = Helper.createDialog(resources.t("Product Config"), pFS,
					Helper.findParentFrame(this));
			Helper.setLocation(jd);
			jd.pack();						
			jd.setVisible(true);
		}
	}

	/**
	 * Opens PanelQuoteAdvancedConfig in a dialog titled Quote, built each time the item is chosen.
	 */
	private void showConfig(ActionEvent evt) {		
		JDialog jd = Helper.createDialog(resources.t("Quote"),	
				new PanelQuoteAdvancedConfig(resources, controlManager), 
				Helper.findParentFrame(this));
		Helper.setLocation(jd);
		jd.pack();
		jd.setVisible(true);		
	}

	/**
	 * Checked detaches this panel from the desktop into its own window; unchecked attaches it
	 * back.
	 */
	public void mnuItemFloating_itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			controlManager.getApplet().getInternalFrameManager().detachFrame(this);				
		} else {
			controlManager.getApplet().getInternalFrameManager().attachFrame(this);				
		}
		setDescription(null); // recalculate
	}

	/**
	 * Fixes the font dialog at 440x440 and then clamps its corner so the dialog stays on screen.
	 */
	private void showFontDialog(ActionEvent e) {
		JDialog jd = Helper.createDialog(resources.t("Quote"), new PanelQuotePopupFontSelection(controlManager, resources, this),
				Helper.findParentFrame(this));
		jd.setSize(440, 440);
		// keep the popup dialog within the screen
		Dimension winSize = Toolkit.getDefaultToolkit().getScreenSize();
		int x = jd.getX();
		int y = jd.getY();
		// Example: on a 1280-pixel-wide screen, a dialog at x=1000 and 440 wide ends at 1440,
		// which is past 1280, so x becomes 1280-440=840. A negative x is set to 0.
		if(x < 0) {
			x = 0;
		} else if(x + jd.getWidth() > winSize.getWidth()) {
			x = (int)Math.round(winSize.getWidth()) - jd.getWidth();
		}

		if(y < 0) {
			y = 0;
		} else if(y + jd.getHeight() > winSize.getHeight()) {
			y = (int)Math.round(winSize.getHeight()) - jd.getHeight();
		}
		jd.setLocation(x, y);
		jd.setVisible(true);
	}

	/**
	 * popupMenu is not in this panel's component tree, so look-and-feel changes must be pushed to
	 * it by hand. The null check matters because the JPanel constructor calls updateUI before the
	 * fields are set.
	 */
	public void updateUI() {
		super.updateUI();
		if (popupMenu != null)
			SwingUtilities.updateComponentTreeUI(popupMenu);
	}

	/**
	 * Returns with no dialog when no client is activated, when no stream product list exists yet,
	 * or when the action command equals the translated "N/A" text.
	 */
	public void inputHandler(ActionEvent evt) {		
		if (controlManager.getActivatedClientList().size() <= 0) {
			return;
		}
		
		if (controlManager.getQSManager().getStreamProductTradingList() == null) {
			return;
		}
		
		if (evt.getActionCommand().equals(resources.t("N/A"))) {
			return;
		}
		
		int marketCode;
		int optionId = -1, optionType = -1;
		try {
			// Any exception while reading the selected row's market code, for example with no row
			// selected, ends the call after logging.
			marketCode = quotePanel.getMarketCode(quotePanel.getSelectedRow());			
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Err in inputHandler - getMarketCode from pnlQuote", e);			
			return;
		}		
		
		// check tradability
		try {
			// Finds the first product parameter with this market code whose row set has a non-null
			// nOptionID, takes that ID and, when present, the option type, then stops. optionId
			// stays -1 when no such parameter exists, which marks a non-option product.
			List productParamList = controlManager.getProductParamList();
			for (int i=0; i<productParamList.size(); i++) {
				if (((FXClientProductParamEx)productParamList.get(i)).getMarketCode() == marketCode) {
					if (((FXClientProductParamEx)productParamList.get(i)).getFXRowSet().containsColumn("nOptionID") &&
						!((FXClientProductParamEx)productParamList.get(i)).getFXRowSet().isNull("nOptionID")){
						// obtain optionCode
						optionId = ((FXClientProductParamEx)productParamList.get(i)).getFXRowSet().getInt("nOptionID");
						if (((FXClientProductParamEx)productParamList.get(i)).getFXRowSet().containsColumn("nOptiontype") &&
						    !((FXClientProductParamEx)productParamList.get(i)).getFXRowSet().isNull("nOptionType")){
							// obtain optionType
							optionType = ((FXClientProductParamEx)productParamList.get(i)).getFXRowSet().getInt("nOptionType");
						}
					    break;
					}
				}
			}
		}
		catch (Throwable e) {
			logger.log(Level.SEVERE, "Err in inputHandler - chekc tradability", e);			
			return;
		}
		
		// get streamProductTrading
		StreamProductTrading streamProductTrading = null;
		List streamProductTradingList = controlManager.getQSManager().getStreamProductTradingList();
		// Scans from the end of the list, so when several entries share the market code the last
		// one is used.
		for (int i=streamProductTradingList.size(); i-->0; ) {
			StreamProductTrading candidate = (StreamProductTrading)streamProductTradingList.get(i);
			if (candidate.getMarketCode() == marketCode) {
				streamProductTrading = candidate;
				break;	// found
			}
		}
		// if can't get streamProductTrading, return
		if (streamProductTrading == null) 
			return;
		
		// option products open the payout option ticket
		if(optionId != -1){
			// Option products open the payout dialog, with the side taken from the selected
			// column, even for read-only managers. Other products open a market order ticket only
			// when the manager is not read-only.
			showPayoutOption(streamProductTrading, optionId, optionType, quotePanel.isBuy(quotePanel.getSelectedCol()));
			return;
		} else if(!controlManager.isReadOnly()) { // if not readOnly
			//show market order ticket
			showMarketOrderTicket(streamProductTrading); 
		}

	}
		
	/**
	 * In COMBINE_ORDER_MODE the combined ticket gets both bid and ask. Otherwise the plain ticket
	 * gets one side and rate, chosen from the selected column.
	 */
	private void showMarketOrderTicket(StreamProductTrading streamProductTrading){
		
		JDialog jd;
		if (controlManager.getApplet().getMarketOrderMode().equals("COMBINE_ORDER_MODE")) {
			//
			PanelMarketOrderLimitOpenCombineTicket pMoLOCT =
				new PanelMarketOrderLimitOpenCombineTicket(controlManager,
						streamProductTrading.getMarketCode(),
						streamProductTrading.getCurrPrice().getBid(),
						streamProductTrading.getCurrPrice().getAsk(),
					    controlManager.isSLTP(), resources);
			// modal, so the desktop cannot be modified while the dialog is showing
			jd = new JDialog(Helper.findParentFrame(this), resources.t("Order Entry"), true); 
			jd.getContentPane().add(pMoLOCT);
			jd.setResizable(false);
			jd.pack();
			// Limits the combined ticket's height to PanelGeneral.maxHeight after pack; the width
			// is kept.
			if (jd.getHeight() > PanelGeneral.maxHeight) {
				jd.setSize(jd.getWidth(), PanelGeneral.maxHeight);
			}
			// Centres on the parent frame first, then lets Helper.setLocation place the dialog.
			Helper.setComponentToCenter(jd, Helper.findParentFrame(this));
			pMoLOCT.setMarketOrderLimitSettleVisible(false);
			Helper.setLocation(jd);
			// Both windowClosed and windowClosing call the ticket panel's finalize, so its cleanup
			// runs whichever event is delivered. The instanceof check skips a dialog whose first
			// content component is another type.
			jd.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
					try {
						JDialog jdThis = (JDialog)evt.getSource();
						if (!(jdThis.getContentPane().getComponent(0) instanceof
								PanelMarketOrderLimitOpenCombineTicket))
							return;
						((PanelMarketOrderLimitOpenCombineTicket)jdThis.getContentPane().getComponent(0)).
							finalize();
					}
					catch (Exception e) {
						logger.log(Level.WARNING, "Err in inputHandler - closing PanelMarketOrderLimitOpenCombineTicket", e);
						return;
					}
				}
				public void windowClosing(WindowEvent evt) {
					try {
						JDialog jdThis = (JDialog)evt.getSource();
						if (!(jdThis.getContentPane().getComponent(0) instanceof
								PanelMarketOrderLimitOpenCombineTicket))
							return;
						((PanelMarketOrderLimitOpenCombineTicket)jdThis.getContentPane().getComponent(0)).
							finalize();
					}
					catch (Exception e) {
						logger.log(Level.WARNING, "Err in inputHandler - closing PanelMarketOrderLimitOpenCombineTicket", e);
						return;
					}
				}
			});			
			// The dialog is modal, so this call blocks until the ticket is closed.
			jd.setVisible(true);
		} 
		else { 
			// Side and rate come from the selected column. Example: if it equals the translated
			// BID label, buySell is 1 and the rate is the current bid; any other column gives 0
			// and the ask.
			PanelMarketOrderTicket pMoT = new PanelMarketOrderTicket(
					// marketCode, buySell, clientRate
					streamProductTrading.getMarketCode(),
					quotePanel.getSelectedColumn().equals(resources.t(PanelQuote.BID))
					? 1: 0, 
					quotePanel.getSelectedColumn().equals(resources.t(PanelQuote.BID))
					? streamProductTrading.getCurrPrice().getBid()
					: streamProductTrading.getCurrPrice().getAsk(),
					// controlManager
					controlManager,
					controlManager.canCustomeReduceLimitSettleSize(),
					null, null, null, resources);
			// modal, so the desktop cannot be modified while the dialog is showing
			jd = new JDialog(Helper.findParentFrame(this), resources.t("Market Order"), true);
			jd.getContentPane().add(pMoT);
			jd.pack();
			if (jd.getHeight() > PanelGeneral.maxHeight) {
				// A ticket taller than maxHeight is cut to 50 pixels below it. The next line then
				// widens every plain ticket by 85 pixels.
				jd.setSize(jd.getWidth(), PanelGeneral.maxHeight-50);
			}
			jd.setSize(jd.getWidth() + 85, jd.getHeight());
			Helper.setComponentToCenter(jd, Helper.findParentFrame(this));
			pMoT.setLimitStopVisible(false);
			Helper.setLocation(jd);
			jd.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
					try {
						JDialog jdThis = (JDialog)evt.getSource();
						if (!(jdThis.getContentPane().getComponent(0) instanceof
								PanelMarketOrderTicket))
							return;
						((PanelMarketOrderTicket)jdThis.getContentPane().getComponent(0)).
							finalize();
					}
					catch (Exception e) {
						logger.log(Level.WARNING, "Err in inputHandler - closing PanelMarketOrderTicket", e);
						return;
					}
				}
				public void windowClosing(WindowEvent evt) {
					try {
						JDialog jdThis = (JDialog)evt.getSource();
						if (!(jdThis.getContentPane().getComponent(0) instanceof
								PanelMarketOrderTicket))
							return;
						((PanelMarketOrderTicket)jdThis.getContentPane().getComponent(0)).
							finalize();
					}
					catch (Exception e) {
						logger.log(Level.WARNING, "Err in inputHandler - closing PanelMarketOrderTicket", e);
						return;
					}
				}
			});			
			jd.setVisible(true);
		}
	}
	
	/**
	 * Must run before any method that uses controlManager; it decides single or tabbed mode and
	 * creates the matching view.
	 */
	public void init(ControlManager controlManager) {
		this.controlManager = controlManager;
		// Appended on each call, so the list holds one bid label and one ask label per init call.
		quoteTypeList.add(resources.t("Quote-Bid"));
		quoteTypeList.add(resources.t("Quote-Ask"));
		if (!controlManager.getIsSupportQuoteTab()) {
			quotePanel = new PanelQuote(
				resources.getLangCode(), FEConst.clientTimeFormat, ColorConfig.getColor("ColorTblBgAlternateEven"),
				ColorConfig.getColor("ColorTblFgAlternateEven"), ColorConfig.getColor("ColorTblBgAlternateOdd"),
				ColorConfig.getColor("ColorTblFgAlternateOdd"), flagU, flagV, panelKey, showFlag, applet);
			scrollPane.getViewport().add(quotePanel);
		}
		else {
			tabControl = new PanelQuoteTabControl();
			tabControl.init(controlManager, this, resources);
			scrollPane.getViewport().add(tabControl);
			//
		}
		// Only in single mode, since quotePanel is still null here in tabbed mode, and only for
		// the applet variant named in the condition.
		if (controlManager.getApplet().isCityTrader() && quotePanel != null)	{
			// Runs after quotePanel is created above; the tabbed view has none yet.
			add(quotePanel.getTipMsg(), BorderLayout.SOUTH);
			this.revalidate();
			this.repaint();
		}	
		// Registers this panel with the internal frame manager for layout saving; close removes it
		// again.
		controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
		// For these applet variants "Product Config" is shown as "Config" and the separate Config
		// item is hidden; getSettingConfigList does the same to its copies.
		if (controlManager.getApplet().isHorizon() || 
			controlManager.getApplet().isTradeSquare() ||
			controlManager.getApplet().isLEOSET() ||
			controlManager.getApplet().isTKPB() ||
			controlManager.getApplet().isTXSpeed()) {
			productConfigMenuItem.setText(resources.t("Config"));
			configMenuItem.setVisible(false);
		}
		// Sets the float check box from whether the frame manager reports this panel as an
		// internal frame.
		if (controlManager.getApplet().getInternalFrameManager().getInternalFrameWorker(this).isInternalFrame()) {
			floatWindowMenuItem.setSelected(false);
		} else {
			floatWindowMenuItem.setSelected(true);
		}
	}

	/**
	 * Closes whichever view the mode created, unregisters from layout saving, then calls finalize.
	 */
	public void close() throws Throwable {		
		if (!controlManager.getIsSupportQuoteTab())
			quotePanel.close();
		else
			tabControl.close();		
		controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
		finalize();
	}

	public void onOrderListChange() {
		// do nothing
	}	

	public String getPanelName() {
		return "Quote";
	}

	/**
	 * A null handler means nothing is saved, not even the window position.
	 */
	public void saveLayout(String branchLayoutKey, UserConfigHandler ch) throws Exception {
		if (ch == null)
			return;
		if (controlManager.getIsSupportQuoteTab()) {
			saveQuoteTabLayout(branchLayoutKey, ch);
			return;
		}
		//
		saveSingleQuoteLayout(branchLayoutKey, ch);
	}

	/**
	 * Position and size are saved first, so they are kept even when the list saving below throws.
	 */
	public void saveSingleQuoteLayout(String branchLayoutKey, UserConfigHandler ch) throws Exception {
		controlManager.getApplet().getInternalFrameManager().
			savePositionAndSize(branchLayoutKey, this, ch);
		try {
			// The currency keys include the branch code, while the column and font keys below use
			// only the layout key, so columns and font are shared by every branch.
			String KEY = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CURRENCY", controlManager.getBranchCode(), branchLayoutKey);
			String VALUE = "";

			for (int i = 0; i < quotePanel.getCurrList().size(); i++) {
				VALUE += (quotePanel.getCurrList().get(i)).toString() + ",";
			}

			// Drops the trailing comma. Example: [A, B] builds "A,B," and stores "A,B"; an empty
			// list stores "".
			if (VALUE.length() > 0) {
				VALUE = VALUE.substring(0, VALUE.length() - 1);
			}
			ch.setProperty(KEY, VALUE);
			//All Currency
			KEY = UserConfigHandler.getKey("PANEL_SETTING", "ALL_CURRENCY", controlManager.getBranchCode(), branchLayoutKey);
			VALUE = "";
			ArrayList allCurrList = quotePanel.getAllCurrList();
			for (int j = 0; j < allCurrList.size(); j++) {
				VALUE += (allCurrList.get(j)).toString() + ",";
			}
			if (VALUE.length() > 0) {
				VALUE = VALUE.substring(0, VALUE.length() - 1);
			}
			ch.setProperty(KEY, VALUE);
			//Column 
			KEY = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_COLUMN", 
					branchLayoutKey);
			VALUE = "";
			for (int i = 0; i < quotePanel.getColList().size(); i++) {
				VALUE += (quotePanel.getColList().get(i)).toString() + ",";
			}
			if (VALUE.length() > 0) {
				VALUE = VALUE.substring(0, VALUE.length() - 1);
			}
			ch.setProperty(KEY, VALUE);

			//Quote Font
			KEY = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_FONT", 
					branchLayoutKey);
			Font font = quotePanel.getCellFont();
			VALUE = "";
			// Stored as name, style, size, for example "Dialog,1,12"; initLayout splits it on
			// commas in the same order.
			VALUE = font.getName() + "," + font.getStyle() + ","
					+ font.getSize();
			ch.setProperty(KEY, VALUE);
		}
		catch (Exception e) {
			// Properties set before the failure stay set; the error is logged and not passed on.
			logger.log(Level.WARNING, "Err in saveLayout", e);
			return;
		}
	}

	public void saveQuoteTabLayout(String branchLayoutKey, UserConfigHandler ch) throws Exception {
		controlManager.getApplet().getInternalFrameManager().
			savePositionAndSize(branchLayoutKey, this, ch);
		//
		try {
			String KEY = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_CURRENCY", 
				controlManager.getBranchCode(), branchLayoutKey);
			String VALUE = "";

			String KEY_1 = UserConfigHandler.getKey("PANEL_SETTING", "ALL_CURRENCY",
				controlManager.getBranchCode(), branchLayoutKey);
			String VALUE_1 = "";
			ArrayList quotePreferenceProductList;
			ArrayList QuoteAllProductList;
			
			// Each tab is written as name^items and tabs are joined with "|". Example: tab T1 with
			// preferences [A, B] and tab T2 with none give "T1^A,B|T2^" after the final trim. The
			// ALL_CURRENCY string gets an entry only for tabs that have preference products.
			ArrayList productQuoteTypeList = controlManager.getProductQuoteTypeList();
			
			// each tab is saved as "tabName^item,item,...", tabs separated by "|"
			for (int i = 0; i < productQuoteTypeList.size(); i++) { 
				QuoteTabDetail quoteTabDetail = 
					(QuoteTabDetail)controlManager.getProductQuoteTabMap().get(productQuoteTypeList.get(i));
				VALUE += quoteTabDetail.getQuoteTypeName() + "^";
				quotePreferenceProductList = quoteTabDetail.getPreferenceProductList();
				if (quotePreferenceProductList.size() != 0) {
					for (int k = 0; k < quotePreferenceProductList.size(); k++) {
						VALUE += ((quotePreferenceProductList.get(k)).toString() + ",");
					}
					// Safe to trim here because the non-empty loop above always ends VALUE with a
					// comma.
					if (VALUE.length() > 0) {
						VALUE = VALUE.substring(0, VALUE.length() - 1);
					}
					VALUE = VALUE + "|"; 
	
					VALUE_1 += quoteTabDetail.getQuoteTypeName() + "^";
					QuoteAllProductList = quoteTabDetail.getAllProductList();
					
					if (QuoteAllProductList.size() == 0)
						VALUE_1 = VALUE_1 + "|";
					else {
						for (int k = 0; k < QuoteAllProductList.size(); k++) {
							VALUE_1 += (QuoteAllProductList.get(k)).toString() + ",";
						}
						if (VALUE_1.length() > 0) {
							VALUE_1 = VALUE_1.substring(0, VALUE_1.length() - 1);
						}
						VALUE_1 = VALUE_1 + "|";
					}
				}
				else
					// while preference list has no item
					VALUE = VALUE + "|";
			}			
			// Removes the "|" after the last tab. An empty quote type list stores "".
			if (VALUE.length() > 0) {
				VALUE = VALUE.substring(0, VALUE.length() - 1);
			}
			ch.setProperty(KEY, VALUE);
			//
			if (VALUE_1.length() > 0) {
				VALUE_1 = VALUE_1.substring(0, VALUE_1.length() - 1);
			}
			ch.setProperty(KEY_1, VALUE_1);
			
			//save lastShowTab
			KEY = UserConfigHandler.getKey("PANEL_SETTING", "LAST_SHOWING_TAB",
					controlManager.getBranchCode(), branchLayoutKey);		
			// The last tab saved is the tab of the PanelQuote currently in quotePanel.
			ch.setProperty(KEY, quotePanel.getTabName());
			
			//Column 
			KEY = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_COLUMN", 
					branchLayoutKey);
			VALUE = "";
			for (int i = 0; i < quotePanel.getColList().size(); i++) {
				VALUE += (quotePanel.getColList().get(i)).toString() + ",";
			}
			if (VALUE.length() > 0) {
				VALUE = VALUE.substring(0, VALUE.length() - 1);
			}
			ch.setProperty(KEY, VALUE);

			//Quote Font
			KEY = UserConfigHandler.getKey("PANEL_SETTING", "SHOWING_FONT", 
					branchLayoutKey);
			Font font = quotePanel.getCellFont();
			VALUE = "";
			VALUE = font.getName() + "," + font.getStyle() + ","
					+ font.getSize();
			ch.setProperty(KEY, VALUE);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Err in saveLayout", e);
			return;
		}
	}

	/**
	 * Defaults to translating each loaded token through resources.t.
	 */
	private ArrayList loadCustomList(UserConfigHandler ch, 
		ArrayList defaultList, String KEY) {
		return loadCustomList(ch, defaultList, KEY, true);
	}
	
	/**
	 * Returns defaultList, which may be null, when the handler is null, the property is missing or
	 * empty, or parsing throws.
	 */
	private ArrayList loadCustomList(UserConfigHandler ch,
			ArrayList defaultList, String KEY, boolean isTranslate) {
		if (ch == null) {
			logger.log(Level.WARNING,
					"Err in getCustomList from file - ch is null");
			return defaultList;
		}
		String sColList = ch.getProperty(KEY, "");
		if (sColList.length() <= 0) {
			logger.log(Level.WARNING,
					"Err in getCustomList from file - sColList.length()<=0");
			return defaultList;
		}
		try {
			ArrayList colList = new ArrayList();
			// StringTokenizer skips empty tokens, so "A,,B" yields [A, B]. Tokens keep their
			// order.
			StringTokenizer stringtokenizer = new StringTokenizer(sColList, ",");
			String column = "";
			while (stringtokenizer.hasMoreTokens()) {
				column = stringtokenizer.nextToken();
				colList.add(isTranslate? resources.t(column):column);
			}
			logger.log(Level.INFO, "getCustomList from file - " + sColList);
			return colList;
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Err in getCustomList from file", e);
			return defaultList;
		}
	}

	// load this type with HashMap<treeMapKey,arrayList>
	private HashMap loadTabCustomList(UserConfigHandler ch, String KEY, 
		boolean isTranslate) {
		// Parses the pipe-and-caret format written by saveQuoteTabLayout into a map from tab name
		// to item list. Example: "T1^A,B|T2^" gives {T1=[A, B], T2=[]}. A missing handler or empty
		// property gives null.
		if (ch == null) {
			logger.log(Level.WARNING,
					"Err in getCustomList from file - ch is null");
			return null;
		}
		String sCurrList = ch.getProperty(KEY, "");
		if (sCurrList.length() <= 0) {
			logger.log(Level.WARNING,
					"Err in getCustomList from file - sCurrList.length()<=0");
			return null;
		}
		try {
			HashMap savedQuoteTabMap  = new HashMap();
			ArrayList allCurrencyList = new ArrayList();
			// When isTranslate is set, each whole name^items segment is translated before the
			// caret is searched.
			StringTokenizer stringtokenizer = new StringTokenizer(sCurrList, "|");
			String column = "";
			while (stringtokenizer.hasMoreTokens()) {
				column = stringtokenizer.nextToken();
				allCurrencyList.add(isTranslate? resources.t(column):column);
			}
			//
			for (int i = 0; i < allCurrencyList.size(); i++) {
				String tabSet = (String)allCurrencyList.get(i);
				// get the details of every treeMapKey, treeMapKey^currency
				int position = tabSet.indexOf('^');
				// One segment without a caret makes the whole map null, and any tabs already
				// parsed are discarded. A repeated tab name keeps its last list.
				if (position == -1)
					return null;
				// attention shouldn't contain ^ and | in the currency list
				String treeMapKey = tabSet.substring(0, position);
				String currencyDetail = tabSet.substring(position+1, tabSet.length());
				//
				ArrayList tempArrayList = new ArrayList();
				stringtokenizer = new StringTokenizer(currencyDetail, ",");
				while (stringtokenizer.hasMoreTokens()) {
					column = stringtokenizer.nextToken();
					tempArrayList.add(isTranslate? resources.t(column):column);
				}
				savedQuoteTabMap.put(treeMapKey, tempArrayList);
				logger.log(Level.INFO, "get " + KEY + " from file - " + treeMapKey + ": " + currencyDetail);
			}			
			return savedQuoteTabMap;
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Err in getTabCustomList from file", e);
			return null;
		}		
	}

	/**
	 * Returns the saved tab name, or defaultValue when there is no handler or the property is
	 * empty.
	 */
	public String getLastShowingTab(UserConfigHandler ch,
			String defaultValue, String KEY) {
		if (ch == null) {
			logger.log(Level.WARNING,
					"Err in getLastShowingTab from file - ch is null");
			return defaultValue;
		}
		String sLastShowing = ch.getProperty(KEY, "");
		if (sLastShowing.length() <= 0) {
			logger.log(Level.WARNING,
					"Err in getLastShowingTab from file - sLastShowing.length()<=0");
			return defaultValue;
		}
		logger.log(Level.INFO, "getLastShowingTab from file - " + sLastShowing);
		return sLastShowing;
	}

	/**
	 * Builds the product list to show. defaultList holds the products available now,
	 * allCurrListSaved the products known when the layout was saved, and currListSaved the saved
	 * selection.
	 */
	public ArrayList reconcileCurrList(ArrayList defaultList, ArrayList allCurrListSaved, ArrayList currListSaved) {
		ArrayList resultList = new ArrayList();
		if (currListSaved != null) {
			resultList = new ArrayList(currListSaved);
		} else if (currListSaved == null || currListSaved.isEmpty()) {
			if (defaultList == null && defaultList.isEmpty()) {
				if (allCurrListSaved != null || !allCurrListSaved.isEmpty()) {
					resultList = new ArrayList(allCurrListSaved);
				}
			}
			else
				resultList = new ArrayList(defaultList);
		} 
		
		//
		if (allCurrListSaved != null && currListSaved != null) {
			// Runs only when both saved lists are non-null. Products available now but in neither
			// saved list are appended, walking defaultList backwards. Example: default [A, B, C,
			// D, E], saved-all [A, B, C], saved [A] gives [A, E, D].
			for (int i=defaultList.size(); i-->0; ) {
				String defaultCurr = defaultList.get(i).toString();
				if (!allCurrListSaved.contains(defaultCurr) && !currListSaved.contains(defaultCurr)){
					// products not known when the lists were saved are added
					resultList.add(defaultCurr);
				}
			}			
			// drop any product which is no longer available
			ArrayList removedOrderList = new ArrayList();
			// Then drops every entry no longer available. Example: saved [B, X] with default [A,
			// B] removes X.
			for (int j=resultList.size(); j-->0; ) {
				String resultCurr = resultList.get(j).toString();
				if (!defaultList.contains(resultCurr))
					removedOrderList.add(resultCurr);
			}
			resultList.removeAll(removedOrderList);
		}
		return resultList;
	}
	
	/**
	 * Chooses tabbed or single restore to match the view that init created.
	 */
	public void initLayout(UserConfigHandler ch, String branchLayoutKey) {
		if (controlManager.getIsSupportQuoteTab())
			initQuoteTabLayout(ch, branchLayoutKey);
		else
			initLayout(ch, branchLayoutKey, false);
	}

	/**
	 * Returns at once when the single view does not exist or there is no handler. isChangeClient
	 * is not read here.
	 */
	public void initLayout(UserConfigHandler ch, String branchLayoutKey, boolean isChangeClient) {
		//
		if (quotePanel == null || ch == null)
			return;
		//
		ArrayList newCurr_Col;	
		Preferences preferences = controlManager.getPreferences();
		// Column
		String sColStr  = UserConfigHandler.getKey("PANEL_SETTING", 
			"SHOWING_COLUMN", branchLayoutKey);
		// Preference lists take priority; a saved property is read only when the preference list
		// is null.
		if (preferences.getQuoteColList() != null)
			colList = preferences.getQuoteColList();
		else
			colList = loadCustomList(ch, preferences.getQuoteColList(), sColStr, false); //setting as default value

		// productCurrencyList
		String sCurrStr = UserConfigHandler.getKey("PANEL_SETTING", 
			"SHOWING_CURRENCY", controlManager.getBranchCode(), branchLayoutKey);
		if (preferences.getQuoteCurrList() != null)
			newCurr_Col = preferences.getQuoteCurrList();
		else
			newCurr_Col = loadCustomList(ch,
				preferences.getQuoteCurrList(), sCurrStr, false);

		String sAllCurrStr = UserConfigHandler.getKey("PANEL_SETTING",
			"ALL_CURRENCY", controlManager.getBranchCode(), branchLayoutKey);
		// Unlike the two lists above, the saved all-products list goes through the translating
		// overload.
		ArrayList savedAllCurrList = loadCustomList(ch, null, sAllCurrStr);

		ArrayList allCurrList = new ArrayList();
		currList = new ArrayList();
		List productParamList = controlManager.getProductParamList();
		try {
			// Collects one entry per product description with nVisibility 1 or 3. For agents it
			// keeps only parameters with an empty sClientCode. currList keeps the products also
			// found in the loaded selection, in product parameter order.
			for (int i=0; i<productParamList.size(); i++) {
				FXClientProductParamEx  productParamEx = (FXClientProductParamEx)productParamList.get(i);
				int nVisibility = productParamEx.getFXRowSet().getInt("nVisibility"); 
				if (allCurrList.contains(productParamEx.getDescription()) ||
					nVisibility!=3 && nVisibility!=1){
					continue;
				}
				// this product is agent setup level && controlManager is agent
				if (controlManager.isAgent()) {
					if ("".equals(productParamEx.getFXRowSet().getString("sClientCode"))) {
						allCurrList.add(productParamEx.getDescription());
						// re-assign the currency option which is agent setup for changing agent login
						if (newCurr_Col.contains(productParamEx.getDescription())) 
							currList.add(productParamEx.getDescription());
					}
					continue;
				}
				allCurrList.add(productParamEx.getDescription());
				// re-assign the currency option which is agent setup for changing agent login
				if (newCurr_Col.contains(productParamEx.getDescription())) 
					currList.add(productParamEx.getDescription());
			}
		}
		catch (Throwable t) {
			logger.log(Level.SEVERE, "Err in initLayout - init allCurrList with checking visibility", t);
		}
		// With nothing available the saved list is set to null, so reconcileCurrList skips its
		// add-and-remove step and keeps currList.
		if (allCurrList.size() == 0) // nothing available, ignore the saved list
			savedAllCurrList = null;
		//		
		currList = reconcileCurrList(allCurrList, savedAllCurrList, currList);
		// Font
		String sFontStr = UserConfigHandler.getKey("PANEL_SETTING", 
				"SHOWING_FONT", branchLayoutKey);
		// An empty font property falls back to the preference font. A malformed one is logged and
		// leaves font null.
		String sFont = ch.getProperty(sFontStr, "");
		Font font = null;
		if (sFont.length() > 0) {
			try {
				String[] temp = null;
				temp = sFont.split(",");
				Font loadedFont = new Font(temp[0], Integer.parseInt(temp[1]), Integer
						.parseInt(temp[2]));
				//check if font can display language text
				if(controlManager.getFunctionCtrl().getBoolean("isProductNameDisplay")) {
					// canDisplayUpTo returns -1 when the font can show the whole translated
					// sample, or the index of the first character it cannot show. Any other result
					// switches to PanelConst's plain font for the language at the saved size.
					String testText = "The quick brown fox jumps over the lazy dog. 1234567890";
					int index = -1;
					try {
						String langCode = resources.getLangCode();
						testText = resources.tLang(langCode, testText);
						index = loadedFont.canDisplayUpTo(testText);
					}
					catch (Exception ignore) {}
					if(index != -1 && index != testText.length()) {
						loadedFont = PanelConst.getFont(resources.getLangCode(), 
							Font.PLAIN, Integer.parseInt(temp[2]));
					}
				}
				font = loadedFont;
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Err in initLayout - get font", e);
			}
		}
		else
			font = preferences.getQuoteFont();
		//
		quotePanel.init(controlManager, controlManager.getQSManager(), this,
			controlManager.getClientGMT(), controlManager.getServerGMT(), 
			controlManager.getProductParamList(), currList, colList, 
			quoteTypeList, null, allCurrList);
		// quotePanel.init must run before its table exists to take the popup listener. The error
		// label is added north, then the lists are saved, the table rebuilt and the font set.
		quotePanel.getQuoteTable().addMouseListener(popupMouseListener);
		add(quotePanel.getErrorMsg(), BorderLayout.NORTH);
		quotePanel.saveColAndCurr(allCurrList, currList, null, colList, false);
		quotePanel.rebuildQuoteTable();
		quotePanel.setQuoteTableFont(font);
	}

	/**
	 * Rebuilds every tab from scratch, so it expects tabControl to hold no tabs yet. It returns at
	 * once when there is no tab control or no handler.
	 */
	public void initQuoteTabLayout(UserConfigHandler ch, String branchLayoutKey) {
		if (tabControl == null || ch == null)
			return;
		//
		Preferences preferences = controlManager.getPreferences();
		productQuoteTabMap = controlManager.getProductQuoteTabMap();
		productQuoteTypeList = controlManager.getProductQuoteTypeList();
		// Column
		String sColStr  = UserConfigHandler.getKey("PANEL_SETTING", 
				"SHOWING_COLUMN", branchLayoutKey);
		// The copy of the preference column list is the fallback when SHOWING_COLUMN is not saved;
		// one column list serves every tab.
		ArrayList columnList = loadCustomList(ch, new ArrayList(preferences.getQuoteColList()), sColStr, false); //setting as default value
		// the related parameter which would be used over and over
		PanelQuote tmpPanelQuote;
		//currency
		ArrayList allCurrencyList = null;
		ArrayList currList = null;
		//Font
		Font font;
		// get setting current tab 
		String quoteLastShowTab = null;
		// The starting tab is the preference value, then the saved LAST_SHOWING_TAB, then the
		// first quote type.
		quoteLastShowTab = preferences.getQuoteLastShowTab();
		if (quoteLastShowTab == null || quoteLastShowTab == "")
			quoteLastShowTab = getLastShowingTab(ch, preferences.getQuoteLastShowTab(),
					UserConfigHandler.getKey("PANEL_SETTING", "LAST_SHOWING_TAB",
							controlManager.getBranchCode(), branchLayoutKey));
		//
		if (quoteLastShowTab == null || quoteLastShowTab.equals(""))
			quoteLastShowTab = (String) productQuoteTypeList.get(0);
		//
		// obtain the currency custom list of every tab
		String sAllCurrStr = UserConfigHandler.getKey("PANEL_SETTING",
				"ALL_CURRENCY", controlManager.getBranchCode(), branchLayoutKey);
		HashMap allCurrencyListMap = loadTabCustomList(ch, sAllCurrStr , false);
		// get preference valid options of current currencyList
		String sCurrStr = UserConfigHandler.getKey("PANEL_SETTING",
				"SHOWING_CURRENCY", controlManager.getBranchCode(), branchLayoutKey);
		HashMap currencyListMap = loadTabCustomList(ch, sCurrStr, false);

		// Each quote type gets a PanelQuote inside a JScrollPane inside a JPanel. resetPanelQuote,
		// setQuoteTableFont and the end of this method depend on that nesting.
		for (int i = 0; i < productQuoteTypeList.size(); i++) {
			String quoteTypeName = (String)productQuoteTypeList.get(i);

			JScrollPane jScrollPane = new JScrollPane();
			JPanel jPanel = new JPanel(new BorderLayout()); 
			tmpPanelQuote = new PanelQuote(
				resources.getLangCode(), FEConst.clientTimeFormat, ColorConfig.getColor("ColorTblBgAlternateEven"),
				ColorConfig.getColor("ColorTblFgAlternateEven"), ColorConfig.getColor("ColorTblBgAlternateOdd"),
				ColorConfig.getColor("ColorTblFgAlternateOdd"), flagU, flagV, panelKey, showFlag, applet);
			tmpPanelQuote.setTabName(quoteTypeName);

			// When the saved map has no entry for this tab, or the entry is empty, all of the
			// tab's current products are treated as the saved universe.
			allCurrencyList = new ArrayList(((QuoteTabDetail)productQuoteTabMap.get(quoteTypeName)).getAllProductList());
			ArrayList savedCurrencyList = null;
			if (allCurrencyListMap != null && (ArrayList)allCurrencyListMap.get(quoteTypeName) != null)
				savedCurrencyList = new ArrayList((ArrayList)allCurrencyListMap.get(quoteTypeName));
			else 
				savedCurrencyList = new ArrayList(allCurrencyList);
			
			if (savedCurrencyList.size() == 0) {
				savedCurrencyList = new ArrayList(allCurrencyList);
			}

			currList = new ArrayList();
			// Three sources, each kept in allCurrencyList order: the tab's preference products if
			// it has any; else the saved SHOWING_CURRENCY list for the tab if it is non-empty;
			// else every product in savedCurrencyList.
			if (((QuoteTabDetail)productQuoteTabMap.get(quoteTypeName)).getPreferenceProductList().size() == 0) {
				if (currencyListMap == null || (ArrayList)currencyListMap.get(quoteTypeName) == null || ((ArrayList)currencyListMap.get(quoteTypeName)).size() == 0) {
					// switch agent while there's nothing available
					for (int j = 0; j < allCurrencyList.size(); j++) {
						if (savedCurrencyList.contains(allCurrencyList.get(j)))
							currList.add(allCurrencyList.get(j));
					}
				} else {
					// setting saved curr list into default list
					for (int j = 0; j < allCurrencyList.size(); j++) {
						if (((ArrayList)currencyListMap.get(quoteTypeName)).contains(allCurrencyList.get(j)))
							currList.add(allCurrencyList.get(j));
					}
				}
			} else {
				// setting static curr list into default list
				for (int j = 0; j < allCurrencyList.size(); j++) {
					if (((QuoteTabDetail)productQuoteTabMap.get(quoteTypeName)).getPreferenceProductList().contains(allCurrencyList.get(j)))
						currList.add(allCurrencyList.get(j));
				}
			}
			
			// Only Custom tab has current size limit with 20 items
			if (quoteTypeName.equals("Custom")) {
				// Only the Custom tab is capped: the first 20 entries are kept and the rest
				// dropped before reconciling.
				if (currList.size() > 20) {
					ArrayList MAX_ITEM_COUNT_LIST = new ArrayList(currList.subList(0, 20));
					currList = null;
					currList = MAX_ITEM_COUNT_LIST; 
				}
			}
			//
			currList = reconcileCurrList(allCurrencyList, savedCurrencyList, currList);
			// currList is a new list from reconcileCurrList, so trimming it affects only this tab.
			currList.trimToSize();
			// Each tab shows savedCurrencyList, not allCurrencyList, as its full product list, and
			// it is also passed to saveColAndCurr.
			tmpPanelQuote.init(controlManager, controlManager.getQSManager(),
					this, controlManager.getClientGMT(), controlManager
							.getServerGMT(), controlManager.getProductParamList(), 
							currList, columnList, quoteTypeList, 
							null, savedCurrencyList);
			tmpPanelQuote.saveColAndCurr(savedCurrencyList, currList, null, columnList, false);
			tmpPanelQuote.rebuildQuoteTable();

			String sFontStr = UserConfigHandler.getKey("PANEL_SETTING",
					"SHOWING_FONT", branchLayoutKey);
			String sFont = ch.getProperty(sFontStr, "");
			if (sFont.length() > 0) {
				try {
					String[] temp = null;
					temp = sFont.split(",");
					font = new Font(temp[0], Integer.parseInt(temp[1]),
							Integer.parseInt(temp[2]));
	
					if (controlManager.getFunctionCtrl().getBoolean("isProductNameDisplay")) {
						String testText = "The quick brown fox jumps over the lazy dog. 1234567890";
						int index = -1;
						try {
							String langCode = resources.getLangCode();
							testText = resources.tLang(langCode, testText);
							index = font.canDisplayUpTo(testText);
						} catch (Exception ignore) {
						}
						if (index != -1 && index != testText.length()) {
							font = PanelConst.getFont(resources.getLangCode(),
									Font.PLAIN, Integer.parseInt(temp[2]));
						}
					} 
					tmpPanelQuote.setQuoteTableFont(font);
				} catch (Exception e) {
					logger
							.log(Level.WARNING, "Err in initLayout - get font", e);
				}
				//
			} else {
				tmpPanelQuote.setQuoteTableFont(preferences.getQuoteFont());
			}
			// Every tab's table shares the popup listener; then the table is wrapped and the tab
			// is added under its quote type name.
			tmpPanelQuote.getQuoteTable().addMouseListener(popupMouseListener);
			jScrollPane.getViewport().add(tmpPanelQuote);
			jPanel.add(jScrollPane, BorderLayout.CENTER);
			jScrollPane.setPreferredSize(new Dimension(20, 30));

			tabControl.addTabPanel((String)productQuoteTypeList.get(i), jPanel);
		}

		tabControl.setQuoteBuildingFinished(false);
		// Reaches the selected tab's PanelQuote through JPanel, JScrollPane and viewport, index 0
		// each time, as built in the loop.
		quotePanel = (PanelQuote) ((JScrollPane) ((JPanel) tabControl.getSelectedComponent()).getComponent(0)).getViewport().getComponent(0);
		
		this.currList = quotePanel.getCurrList();
		colList = quotePanel.getColList();
		
		// Both the tab control and the selected panel are registered as QSManager listeners.
		controlManager.getQSManager().addListener(tabControl);
		controlManager.getQSManager().addListener(quotePanel);
		
		// For the Custom tab the shown products are passed to setQuoteExtraProduct with 0 before
		// the settings are applied.
		if (quoteLastShowTab.equals("Custom"))
			controlManager.getQSManager().setQuoteExtraProduct(quotePanel.getCurrList(), 0);
			
		tabControl.setShowingTab(quoteLastShowTab);
		// The request quote type is looked up from the tab name of the panel chosen just above,
		// then changeSetting applies it.
		controlManager.getQSManager().setRequestQuoteType(((QuoteTabDetail)controlManager.getProductQuoteTabMap().get(quotePanel.getTabName())).getQuoteTypeCode());
		controlManager.getQSManager().changeSetting();
		add(tabControl.getErrorMsg(), BorderLayout.NORTH);
		
	}

	 public void setDescription(String description)
	 {
	        this.description = description;
	 } 
	 
	 public String getDescription()
	 { 
	        return description;
	 } 

	/**
	 * Builds new menu items on each call with the same actions as the popup, but without the float
	 * check box.
	 */
	public ArrayList getSettingConfigList() {
		ArrayList mnuItemList = new ArrayList();
		//		
		final JMenuItem productConfig_inUsed = new JMenuItem(resources.t("Product Config"));
		productConfig_inUsed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showProductConfig(e);
			}
		});
	
		//
		final JMenuItem configMenuItem_inUsed = new JMenuItem(resources.t("Config"));
		configMenuItem_inUsed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showConfig(evt);
			}
		});
		final JMenuItem fontMenuItem_inUsed = new JMenuItem(resources.t("Font"));
		fontMenuItem_inUsed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showFontDialog(evt);
			}
		});
		//
		mnuItemList.add(productConfig_inUsed);
		mnuItemList.add(configMenuItem_inUsed);
		mnuItemList.add(fontMenuItem_inUsed);
		
		// Applies the same relabelling as init to these copies for the listed applet variants.
		if (controlManager!=null && 
		  (controlManager.getApplet().isHorizon() || 
		   controlManager.getApplet().isTradeSquare() ||
		   controlManager.getApplet().isLEOSET()) ||
		   controlManager.getApplet().isTKPB() ||
			controlManager.getApplet().isTXSpeed()
		) {
			productConfig_inUsed.setText(resources.t("Config"));
			configMenuItem_inUsed.setVisible(false);
		}		
		//

		return mnuItemList;
	}

	public void onDesktopFront(Object desktopFrameWorker) {
		// do nothing
	}
	
	/**
	 * In single mode this treats the change as not switching agent and unfreezes the table
	 * afterwards.
	 */
	public void onClientProductParamList() {
		if (!controlManager.getIsSupportQuoteTab())
			onClientProductParamList(false);
		else
			tabControl.onClientProductParamList();
	}
	
	public void onClientProductParamList(boolean switchingAgent) {
		onClientProductParamList(switchingAgent, true);
	}
	
	/**
	 * When switching agent, the saved layout is reloaded instead and unfreeze is not used.
	 */
	public void onClientProductParamList(boolean switchingAgent, boolean unfreeze) {		
		if (switchingAgent) {
			updateSwitchedAccountCurrAndCol();
			return;
		}
		//
		if (controlManager.getIsSupportQuoteTab())
			tabControl.onClientProductParamList();
		else {
			try {
				ArrayList allCurrList = new ArrayList();
				// The panel's current full product list acts as the saved universe. Products that
				// became visible are appended, and vanished ones removed, from the current
				// selection.
				ArrayList savedAllCurrList = quotePanel.getAllCurrList();
				//						
				List productParamList = controlManager.getProductParamList();
				// Uses the same visibility and agent rules as initLayout, without the selection
				// step.
				for (int i = 0; i < productParamList.size(); i++) {
					FXClientProductParamEx productParamEx = (FXClientProductParamEx) productParamList
							.get(i);
					int nVisibility = productParamEx.getFXRowSet().getInt(
							"nVisibility");
					if (allCurrList.contains(productParamEx.getDescription())
							|| nVisibility != 1
							&& nVisibility != 3) {
						continue;
					}
					// if this product is agent setup level && controlManager is agent					
					if (controlManager.isAgent()) {
						if ("".equals(productParamEx.getFXRowSet().getString("sClientCode")))
							allCurrList.add(productParamEx.getDescription());
						//
						continue;
					}
					allCurrList.add(productParamEx.getDescription());
				}
			
				// With nothing available the saved list becomes null, so reconcileCurrList returns
				// the selection unchanged.
				if (allCurrList.size() == 0) {
					// nothing available, ignore the saved list
					savedAllCurrList = null;
				}
				currList = quotePanel.getCurrList() != null ? quotePanel
						.getCurrList() : currList;
				colList = quotePanel.getColList() != null ? quotePanel
						.getColList() : colList;
				// The result is always based on quotePanel.getCurrList(); the fallback assignment
				// on the line above only affects currList if this call throws.
				currList = reconcileCurrList(allCurrList, savedAllCurrList, quotePanel.getCurrList());
				quotePanel.rebuildProductParamMap(controlManager
					.getProductParamList());
				quotePanel.saveColAndCurr(allCurrList, currList, null, colList, true);
				quotePanel.rebuildQuoteTable(unfreeze);
			}
			catch (Throwable t) {
				logger.log(Level.WARNING, "Err in onClientProductParamList", t);
				return;
			}
		}
	}
	
	// reload the saved currency and column lists while switching clients
	private void updateSwitchedAccountCurrAndCol() {
		// The layout key comes from the frame manager for quotePanel with an empty branch layout
		// key, so the properties read are the ones saveLayout wrote under that key.
		try {
			String key = controlManager.getApplet().getInternalFrameManager().
				getKey(quotePanel, "");
			UserConfigHandler ch = controlManager.getApplet().getUserConfigHandler();
			// Columns and shown currencies load untranslated with a null default, while the
			// all-currency list goes through the translating overload.
			colList = loadCustomList(ch, null, UserConfigHandler.getKey(
				"PANEL_SETTING", "SHOWING_COLUMN", key), false);
			currList = loadCustomList(ch, null, UserConfigHandler.getKey(
				"PANEL_SETTING", "SHOWING_CURRENCY", controlManager.getBranchCode(), key), false);
			ArrayList currListSaved = loadCustomList(ch, null, UserConfigHandler.getKey(
				"PANEL_SETTING", "ALL_CURRENCY", controlManager.getBranchCode(), key));
			ArrayList allCurrList = new ArrayList();
			List productParamList = controlManager.getProductParamList();
			try {
				for (int i = 0; i < productParamList.size(); i++) {
					FXClientProductParamEx productParamEx = 
						(FXClientProductParamEx) productParamList.get(i);
					int nVisibility = productParamEx.getFXRowSet().getInt(
						"nVisibility");
					if (allCurrList.contains(productParamEx.getDescription())
						|| nVisibility != 3
						&& nVisibility != 1) {
						continue;
					}
					// if this product is agent setup level && controlManager is agent					
					if (controlManager.isAgent()) {
						if ("".equals(productParamEx.getFXRowSet().getString("sClientCode")))
							allCurrList.add(productParamEx.getDescription());
						//
						continue;
					}
					allCurrList.add(productParamEx.getDescription());
				}
			}
			catch (Throwable t) {
				logger.log(Level.SEVERE, "Err in updateSwitchedAccountCurrAndCol - init allCurrList with checking visibility", t);
			}
			if (allCurrList.size() == 0) {
				// nothing available, ignore the saved list
				currListSaved = null;
			}
			// nothing saved to be displayed: show every available product
			if (currList == null || currList.size() == 0)
				currList = new ArrayList(allCurrList);
			// An empty or missing saved selection has already become every available product
			// before reconciling.
			currList = reconcileCurrList(allCurrList, currListSaved, currList);
			quotePanel.saveColAndCurr(allCurrList, currList, null, colList, false);
			quotePanel.rebuildQuoteTable();
		}
		catch (Throwable t) {
			logger.log(Level.SEVERE, "Err in updateSwitchedAccountCurrAndCol - Save/Load custom list", t);
		}
	}
		
	/**
	 * In tabbed mode each child of tabControl is assumed to use the JPanel, JScrollPane and
	 * PanelQuote nesting built in initQuoteTabLayout.
	 */
	public void setQuoteTableFont(Font font) {
		if (!controlManager.getIsSupportQuoteTab())
			quotePanel.setQuoteTableFont(font);
		else {
			for (int i = 0; i < tabControl.getComponentCount(); i++) {
				((PanelQuote)((JScrollPane)((JPanel)tabControl.getComponentAt(i)).getComponent(0)).
						getViewport().getComponent(0)).setQuoteTableFont(font);			
			}
		}
		//
	}

	/**
	 * Only valid in tabbed mode, since tabControl is null otherwise.
	 */
	public void setShowingTab(String showingTap) {
		tabControl.setShowingTab(showingTap);
	}
	// take the panel of the currently selected tab as the showing panel
	public void resetPanelQuote(){
		// Re-points quotePanel at the selected tab, so later saves, inputs and product config
		// dialogs act on that tab.
		quotePanel = (PanelQuote) ((JScrollPane) ((JPanel) tabControl.getSelectedComponent()).getComponent(0)).getViewport().getComponent(0);
		//
	}
	
	/**
	 * Forwards to the showing PanelQuote, which must already exist.
	 */
	public Font getFont(int style, int size) {
		return quotePanel.getFont(style,size);
	}

	// get the tab tapped by user
	public String getShowingTabName(){
		return quotePanel.getTabName();
	}
	//
	
	public void resetQuoteTabPreference(ArrayList preferenceQuoteTabList){
		tabControl.resetQuoteTabPreference(preferenceQuoteTabList);
	}
	
	/**
	 * In tabbed mode this is the selected tab's panel as of the last resetPanelQuote or
	 * initQuoteTabLayout.
	 */
	public PanelQuote getShowingPanelQuote(){
		return quotePanel;
	}

	/**
	 * Sends the given products as the extra product list with 0 and applies the settings at once.
	 */
	public void changeCustomTabSetting(ArrayList extendedPriority){
		controlManager.getQSManager().setQuoteExtraProduct(extendedPriority, 0);
		controlManager.getQSManager().changeSetting();
	}

	// shows the payout option ticket of an option product
	public void showPayoutOption(StreamProductTrading streamProductTrading, int optionCode, int optionType, boolean blnBid){
		// declare the target panel
		PanelPayoutOption payoutOption;
		payoutOption = new PanelPayoutOption(controlManager, resources);
		// The side is 0 for the bid column and 1 otherwise, the reverse of the plain market order
		// ticket, where bid gives 1.
		payoutOption.init(streamProductTrading.getMarketCode(), optionCode, blnBid? 0:1, optionType);
		// create the new dialog
		String paramTitle="";
		// optionType 0 and 1 pick the two touch titles; any other value, including -1 when no type
		// was found, gives the binary title.
		if (optionType == 0) 
			paramTitle = resources.t("No-Touch Option");
		else if (optionType == 1) 
			paramTitle = resources.t("One-Touch Option");
		else	
			paramTitle = resources.t("Binary Option");
		// The parent frame is found from quotePanel, while centring below uses this panel's frame.
		JDialog jd = new JDialog(Helper.findParentFrame(quotePanel), 
				paramTitle, true);
		// The option panel gets the dialog before packing, and resetParentSize runs after pack so
		// it works from the packed size.
		payoutOption.setParent(jd);
		jd.getContentPane().add(payoutOption);
		jd.setResizable(true);
		jd.pack();
		payoutOption.resetParentSize();
		Helper.setComponentToCenter(jd, Helper.findParentFrame(this));
		Helper.setLocation(jd);
		// Like the market order tickets, both close events call the panel's finalize whenever the
		// dialog's first content component is a PanelPayoutOption.
		jd.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent evt) {
				try {
					JDialog jdThis = (JDialog)evt.getSource();
					if (!(jdThis.getContentPane().getComponent(0) instanceof
							PanelPayoutOption))
						return;
					((PanelPayoutOption)jdThis.getContentPane().getComponent(0)).
						finalize();
				}
				catch (Exception e) {
					logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", e);
					return;
				}
			}

			public void windowClosing(WindowEvent evt) {
				try {
					JDialog jdThis = (JDialog)evt.getSource();
					if (!(jdThis.getContentPane().getComponent(0) instanceof
							PanelPayoutOption))
						return;
					((PanelPayoutOption)jdThis.getContentPane().getComponent(0)).
						finalize();
				}
				catch (Exception e) {
					logger.log(Level.WARNING, "Err in inputHandler - closing PanelPayoutOption", e);
					return;
				}
			}
		});			
		jd.setVisible(true);		   		
	}
	//
}
