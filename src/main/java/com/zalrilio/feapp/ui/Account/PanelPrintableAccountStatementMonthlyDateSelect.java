/*
 * Builds a small Swing form for choosing a client and a from/to date range, then opens an account
 * statement for that range in a new internal frame. The constructor stores its inputs and defaults
 * any missing date to the server trade date. It also reads a feature flag before jbInit lays out
 * the widgets. Each date button opens a calendar dialog and records in dateField which end it
 * edits. Picking a day calls onDayChange, which runs refresh to copy the choice into the matching
 * Calendar and relabel the buttons. Retrieve validates the range, opens the statement frame and
 * closes the enclosing dialog.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXPanelException;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.InternalFrameLayout;
import com.zalrilio.feapp.ui.util.InternalFrameWorker;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.JCalendarListener;
import com.zalrilio.feapp.util.jCalendar.calendar.JCalendar;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Acts as its own JCalendarListener, so a day picked in either chooser comes back through
 * onDayChange.
 */
public class PanelPrintableAccountStatementMonthlyDateSelect extends JPanel implements
		JCalendarListener {
	
	private Logger logger = Logger.getLogger("PanelPrintableAccountStatementMonthlyDateSelect");
	private ControlManager controlManager;
	private RS resourceStrings;
	private String clientCode = "";
	/**
	 * Holds "DateFrom" or "DateTo" so refresh knows which Calendar the open dialog edits; refresh
	 * treats any value other than "DateFrom" as the to date.
	 */
	private String dateField = "";
	private IFXJButton dateFromButton;
	private JCalendar dateFromChooser;
	private IFXJButton dateToButton;
	private JCalendar dateToChooser;
	private IFXJButton retrieveButton;
	private JLabel branchLabel;
	private JLabel clientCodeLabel;
	private JLabel branchNameLabel;
	private JLabel clientCodeValueLabel;
	private JLabel fromLabel;
	private JLabel toLabel;
	private JPanel mainPanel;
	private JPanel gridPanel;
	private JPanel buttonRowPanel;
	private JPanel retrievePanel;
	/**
	 * Only referenced in onDayChange, where this panel is removed from its day chooser's
	 * listeners.
	 */
	private JCalendar popupCalendar = new JCalendar();
	/**
	 * Start and end of the range. These are the objects handed to the statement panel on retrieve.
	 * Refresh and the statement-type listener mutate them in place, so a Calendar supplied by the
	 * caller changes too.
	 */
	private Calendar dateFromCalendar;
	private Calendar dateToCalendar;
	/**
	 * The calendar dialog currently open; both date buttons overwrite it, and refresh and
	 * onDayChange dispose it.
	 */
	private JDialog dateDialog;
	
	/**
	 * Set in the constructor from the accountSummaryDateRangeEnhancement function flag. When true,
	 * jbInit adds the statement-type selector and, for agents, the client combo box.
	 */
	private boolean accountSummaryDateRangeEnabled = false;
	private JComboBox clientComboBox;
	private JLabel dateRangeLabel;
	private JComboBox statementTypeComboBox;
	
	public PanelPrintableAccountStatementMonthlyDateSelect(ControlManager controlManager, RS resourceStrings, String clientCode, Calendar calDateFrom, Calendar calDateTo) {
		super();
		
		this.controlManager = controlManager;
		this.resourceStrings = resourceStrings;
		this.clientCode = clientCode;

		Calendar calendar = GregorianCalendar.getInstance();
		this.dateFromChooser = new JCalendar();
		this.dateToChooser = new JCalendar();
		
		// A supplied Calendar is kept as the same object, not copied; a null one falls back to a
		// new Calendar set to the server's current trade date.
		if(calDateFrom!=null){
			this.dateFromCalendar = calDateFrom;
		}
		else{
			this.dateFromCalendar = GregorianCalendar.getInstance();
			dateFromCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
		}

		if(calDateTo!=null){
			this.dateToCalendar = calDateTo;
		}
		else{
			this.dateToCalendar = GregorianCalendar.getInstance();
			dateToCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
		}
		if(controlManager.getFunctionCtrl().getBoolean("accountSummaryDateRangeEnhancement", false)){
			accountSummaryDateRangeEnabled = true;
		}
		// jbInit must run last: it labels the date buttons from both Calendars and reads
		// accountSummaryDateRangeEnabled, so all of these have to be set first.
		jbInit();
	}

	
	/**
	 * The listener is added on every open and removed again in refresh, so each pick on
	 * dateFromChooser triggers onDayChange once. dateField is set before the dialog is shown so
	 * that the refresh caused by a pick updates the from date.
	 */
	public void btnDateFrom_actionPerformed(ActionEvent e){
		JPanel calendarPanel = new JPanel();
		dateFromChooser.refreshLookAndFeel(UIManager.getLookAndFeel());
		calendarPanel.add(dateFromChooser);
		dateFromChooser.getDayChooser().addCalendarListener(this);
		dateField = "DateFrom";
		dateDialog = Helper.createDialog(resourceStrings.t("Calendar"), calendarPanel,Helper.findParentFrame(PanelPrintableAccountStatementMonthlyDateSelect.this));
		dateDialog.setVisible(true);
	}
	
	public void btnDateTo_actionPerformed(ActionEvent e){
		JPanel calendarPanel = new JPanel();
		dateToChooser.refreshLookAndFeel(UIManager.getLookAndFeel());
		calendarPanel.add(dateToChooser);
		dateToChooser.getDayChooser().addCalendarListener(this);
		dateField = "DateTo";
		dateDialog = Helper.createDialog(resourceStrings.t("Calendar"), calendarPanel,Helper.findParentFrame(PanelPrintableAccountStatementMonthlyDateSelect.this));
		dateDialog.setVisible(true);
	}
	
	/**
	 * Stops early on an invalid range or an unreachable app server, leaving the form open.
	 * Otherwise the parent dialog is closed after the frame attempt, whether or not it threw,
	 * because exceptions are only logged.
	 */
	public void btnRetrieve_actionPerformed(ActionEvent e){
		if (!validateDateRange())
			return;
		
		if(!controlManager.isAppServerAvailable()){
			Helper.popupLostAppServerMessage(this, resourceStrings);
			return;
		}		
		
		ArrayList paramsList = new ArrayList();

		// The statement panel receives the current clientCode, which for agents follows the client
		// combo box, and the same Calendar objects this form edits.
		PanelPrintableAccountStatementMonthly panelPrintableMonthly =new PanelPrintableAccountStatementMonthly(clientCode,dateFromCalendar,dateToCalendar, resourceStrings);

		
		try {
	    	Rectangle desktopBounds = controlManager.getApplet().getDesktop().getBounds(); 
	    	
	    	Dimension internalFrameSize = PanelConst.getPanelDefaultDimension("Account Statement");
	    	
	    	// Centres the frame on the desktop. With a 1200x800 desktop and a 600x400 default
	    	// size, x is (1200-600)/2 = 300 and y is (800-400)/2 = 200, using integer division
	    	// after the cast.
	    	InternalFrameLayout internalFrameLayout = new InternalFrameLayout("Account Statement", -1, 
	    			(int)(desktopBounds.width-internalFrameSize.getWidth())/2, (int)(desktopBounds.height-internalFrameSize.getHeight())/2,
	    			(int)internalFrameSize.getWidth(), (int)internalFrameSize.getHeight(), 0, true);

			InternalFrameWorker iFrameWorker = controlManager.getApplet().getInternalFrameManager().createInternalFrameWorker("Account Statement", panelPrintableMonthly, internalFrameLayout);

			iFrameWorker.init(controlManager, null, true, true);
		} catch (FXPanelException e1) {
			logger.log(Level.WARNING, "FXPanelException in btnRetrieve_actionPerformed - popup suitable panel",e1);
		} catch (Exception e1) {
			logger.log(Level.WARNING, "Exception in btnRetrieve_actionPerformed - popup suitable panel",e1);
		}	
		Helper.disposeParentDialog(this);
	}	
	
	/**
	 * Runs the checks in order, and the first failure shows its popup and returns false: end
	 * before start, then either date after the server trade date, then either year too old. An
	 * unexpected exception is logged and also yields false, without a popup.
	 */
	private boolean validateDateRange() {
		try {
			if (dateToCalendar.getTime().before(dateFromCalendar.getTime())) {
				MessagePopup errMsg = new MessagePopup(PanelPrintableAccountStatementMonthlyDateSelect.this, resourceStrings.t("Error"), resourceStrings.t("Val_Date_Range"), 0, resourceStrings);
				errMsg.show();
				return false;
			} 
			// The comparison uses full milliseconds, so a date on the trade-date day whose time of
			// day is later than the server value also fails.
			if ((dateFromCalendar.getTimeInMillis() > controlManager.getCurrentServerTradeDateMillis()) || (dateToCalendar.getTimeInMillis() > controlManager.getCurrentServerTradeDateMillis())) {
				MessagePopup errMsg = new MessagePopup(PanelPrintableAccountStatementMonthlyDateSelect.this, resourceStrings.t("Error"), resourceStrings.t("Err_Date_Exceeds_Today"), 0, resourceStrings, null, JOptionPane.INFORMATION_MESSAGE);
				errMsg.show();
				return false;
			}
			
			// Reject dates whose year is more than 30 years before the current year
			Calendar today = Calendar.getInstance();
			// The limit uses the local clock's year, while the test reads each chooser's year
			// rather than the stored Calendar. With current year Y, a chooser year of Y-31 fails
			// and Y-30 passes.
			int oldestDateAllowed = today.get(Calendar.YEAR) - 30; 
			if(dateFromChooser.getYearChooser().getYear() < oldestDateAllowed){
				MessagePopup errMsg = new MessagePopup(PanelPrintableAccountStatementMonthlyDateSelect.this, resourceStrings.t("Invalid Date"), resourceStrings.t("Selected date is too old, please select again."), 0, resourceStrings, null, JOptionPane.INFORMATION_MESSAGE);
				errMsg.show();
				return false;
			}
			if(dateToChooser.getYearChooser().getYear() < oldestDateAllowed){
				MessagePopup errMsg = new MessagePopup(PanelPrintableAccountStatementMonthlyDateSelect.this, resourceStrings.t("Invalid Date"), resourceStrings.t("Selected date is too old, please select again."), 0, resourceStrings, null, JOptionPane.INFORMATION_MESSAGE);
				errMsg.show();
				return false;
			}
			return true;

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Error on isDateValid" ,ex);
		}
		return false;
	}	
	
	/**
	 * Builds the widgets from the fields set in the constructor and nests gridPanel,
	 * buttonRowPanel and retrievePanel in a one-column mainPanel. It then wires the listeners.
	 */
	public void jbInit(){
		mainPanel = new JPanel();
		gridPanel = new JPanel();
		buttonRowPanel = new JPanel();
		retrievePanel = new JPanel();		

		branchLabel = new JLabel(resourceStrings.t("Branch")+": ",SwingConstants.LEFT);
		branchNameLabel = new JLabel(controlManager.getBranchCompanyName(),SwingConstants.LEFT);
		clientCodeLabel = new JLabel(resourceStrings.t("Client Code")+": ",SwingConstants.LEFT);
		clientCodeValueLabel = new JLabel(clientCode,SwingConstants.LEFT);
		fromLabel = new JLabel(resourceStrings.t("From"),SwingConstants.LEFT);
		toLabel = new JLabel(resourceStrings.t("To"),SwingConstants.LEFT);
		dateFromButton = new IFXJButton(Helper.getServerFormatDateSTZ(dateFromCalendar.getTime()));
    dateToButton = new IFXJButton(Helper.getServerFormatDateSTZ(dateToCalendar.getTime()));
		retrieveButton = new IFXJButton(resourceStrings.t("Retrieve"));
		
		clientComboBox = new JComboBox();
		clientComboBox.addItem(this.clientCode);
		dateRangeLabel = new JLabel(resourceStrings.t("Date Range") + ": ",SwingConstants.LEFT);
		statementTypeComboBox = new JComboBox();
		statementTypeComboBox.addItem(RS.T("Daily Statement"));
		statementTypeComboBox.addItem(RS.T("Weekly Statement"));
		statementTypeComboBox.addItem(RS.T("Monthly Statement"));
		statementTypeComboBox.addItem(RS.T("Yearly Statement"));
		
		// GridLayout(0,2) pairs each caption with its value, so components must be added caption
		// first, then value.
		mainPanel.setLayout(new GridLayout(0,1));
		gridPanel.setLayout(new GridLayout(0,2));
		buttonRowPanel.setLayout(new FlowLayout());
		retrievePanel.setLayout(new BoxLayout(retrievePanel,BoxLayout.LINE_AXIS));
		retrievePanel.add(Box.createHorizontalGlue());
		
		this.add(mainPanel);
		mainPanel.add(gridPanel);
		mainPanel.add(buttonRowPanel);
		mainPanel.add(retrievePanel);
		gridPanel.add(branchLabel);
		gridPanel.add(branchNameLabel);
		gridPanel.add(clientCodeLabel);
		// With the flag on, agents get the client combo box and other users a fixed label; the
		// statement-type row appears only when the flag is on.
		if(accountSummaryDateRangeEnabled){
			if(controlManager.isAgent()){
				gridPanel.add(clientComboBox);				
			}
			else{
				gridPanel.add(clientCodeValueLabel);
			}
			gridPanel.add(dateRangeLabel);
			gridPanel.add(statementTypeComboBox);
		}
		else{
			gridPanel.add(clientCodeValueLabel);
		}
		// For Japanese the date button comes before its caption; for other languages the caption
		// comes first.
		if (resourceStrings.getLangCode().equals("ja")) {
			buttonRowPanel.add(dateFromButton);
			buttonRowPanel.add(fromLabel);
			buttonRowPanel.add(dateToButton);
			buttonRowPanel.add(toLabel);
		}
		else {
			buttonRowPanel.add(fromLabel);
			buttonRowPanel.add(dateFromButton);
			buttonRowPanel.add(toLabel);
			buttonRowPanel.add(dateToButton);
		}
		retrievePanel.add(retrieveButton);
		
	
		dateFromButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnDateFrom_actionPerformed(e);
			}
		});
		dateToButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnDateTo_actionPerformed(e);
			}
		});
		
		retrieveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnRetrieve_actionPerformed(e);
			}
		});		
		
		// Each choice resets both Calendars to the trade date and moves only the from date back.
		// Weekly goes to Monday of the same week under the Calendar's week rules, monthly to day 1
		// and yearly to day 1 of the year. For a trade date on the 15th, Monthly gives a range
		// from the 1st to the 15th. Items are matched with equalsIgnoreCase against the translated
		// names.
		statementTypeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String item = (String)statementTypeComboBox.getSelectedItem();
				if(item.equalsIgnoreCase(resourceStrings.t("Daily Statement"))){
					dateFromCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateToCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateFromButton.setText(Helper.getServerFormatDateSTZ(dateFromCalendar.getTime()));
					dateToButton.setText(Helper.getServerFormatDateSTZ(dateToCalendar.getTime()));					
				}else if (item.equalsIgnoreCase(resourceStrings.t("Weekly Statement"))){
					dateFromCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateToCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateFromCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					dateFromButton.setText(Helper.getServerFormatDateSTZ(dateFromCalendar.getTime()));
					dateToButton.setText(Helper.getServerFormatDateSTZ(dateToCalendar.getTime()));					
				}else if (item.equalsIgnoreCase(resourceStrings.t("Monthly Statement"))){
					dateFromCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateToCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateFromCalendar.set(Calendar.DAY_OF_MONTH, 1);
					dateFromButton.setText(Helper.getServerFormatDateSTZ(dateFromCalendar.getTime()));
					dateToButton.setText(Helper.getServerFormatDateSTZ(dateToCalendar.getTime()));
				}else if (item.equalsIgnoreCase(resourceStrings.t("Yearly Statement"))){					
					dateFromCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateToCalendar.setTimeInMillis(controlManager.getCurrentServerTradeDateMillis());
					dateFromCalendar.set(Calendar.DAY_OF_YEAR, 1);
					dateFromButton.setText(Helper.getServerFormatDateSTZ(dateFromCalendar.getTime()));
					dateToButton.setText(Helper.getServerFormatDateSTZ(dateToCalendar.getTime()));
				}
			}
		});
		
		// For agents, the placeholder model holding clientCode is replaced by the real client list
		// and the earlier clientCode is reselected. JComboBox keeps the current selection when the
		// item is not in a non-editable list. The selection then stays on the model's first entry,
		// which in the non-CS list is the Select prompt.
		if(controlManager.isAgent()){
			Object lastSelectedClientCode = clientComboBox.getSelectedItem();
			
			if(controlManager.isCS()){
				DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel(controlManager.getActivatedClientList().toArray());
				clientComboBox.setModel(defaultComboBoxModel);
			}
			else{				
				ArrayList clients = new ArrayList(controlManager.getAEClientList());
				clients.add(0, resourceStrings.t("Select"));
				DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel(clients.toArray());
				clientComboBox.setModel(defaultComboBoxModel);				
			}
			
			try{
				if(lastSelectedClientCode != null){
					clientComboBox.setSelectedItem(lastSelectedClientCode);
				}else{					
					clientComboBox.setSelectedIndex(0);
				}
			}catch (Throwable ex) {
				logger.log(Level.WARNING, "Err in cbbClientSelection_popupMenuWillBecomeVisible" ,ex);
			}
		}
		
		// Added after the model swap and reselection, so those programmatic changes do not
		// overwrite clientCode; later picks by the user do.
		clientComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clientCode = (String) clientComboBox.getSelectedItem();
			}
		});
		
	}

	/**
	 * Copies year, month and day from the chooser named by dateField into its Calendar and keeps
	 * the time of day. Calendar.set defers normalising until the next read, so setting the three
	 * fields in a row does not roll over on an in-between combination. The listener is removed so
	 * the next open re-adds it once, and both buttons are relabelled before the dialog closes.
	 */
	public void refresh() throws Exception {
        if (dateField.equals("DateFrom")){
        	dateFromCalendar.set(Calendar.YEAR, dateFromChooser.getYearChooser().getYear());
        	dateFromCalendar.set(Calendar.MONTH, dateFromChooser.getMonthChooser().getMonth());
        	dateFromCalendar.set(Calendar.DAY_OF_MONTH, dateFromChooser.getDayChooser().getDay());
          dateFromChooser.getDayChooser().removeCalendarListener(this);
        }
        else {
        	dateToCalendar.set(Calendar.YEAR, dateToChooser.getYearChooser().getYear());
        	dateToCalendar.set(Calendar.MONTH, dateToChooser.getMonthChooser().getMonth());
        	dateToCalendar.set(Calendar.DAY_OF_MONTH, dateToChooser.getDayChooser().getDay());
          dateToChooser.getDayChooser().removeCalendarListener(this);
        }
        dateFromButton.setText(Helper.getServerFormatDateSTZ(dateFromCalendar.getTime()));
        dateToButton.setText(Helper.getServerFormatDateSTZ(dateToCalendar.getTime()));
        dateDialog.dispose();
        
    }	
    /**
     * Called by a chooser's day picker. Any exception from refresh is logged rather than passed
     * back to the chooser, and the finally block closes the dialog even when refresh failed.
     */
    public void onDayChange(ActionEvent evt) {
    	try {
			refresh();
		} catch (Exception e2) {
			logger.log(Level.WARNING, "Err in onDayChange - refresh" ,e2);
		}
    	finally{
    		popupCalendar.getDayChooser().removeCalendarListener(this);
    		dateDialog.dispose();
    	}
	}		
}
