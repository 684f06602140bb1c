/*
 * Builds and drives a toolbar status bar. Its left side shows balance and margin labels, and its
 * right side shows server time, login time, branch name and three connection lamps. The
 * constructor lays out the components, and init(ControlManager) must follow: it applies fonts and
 * feature flags, builds the world-clock popup and starts the worker threads that read
 * controlManager. Connection levels are stored as ints by setConnectionIndicator and copied onto
 * the lamps once per second by RefreshConnectionIndicatorWorker, while RefreshServerTimeWorker
 * rewrites the time labels and LabelFlasherThread flashes the margin label by alert level. close()
 * sets each thread's stop flag and closes the clock panel and popup.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.ui.util.FloatingPopup;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class PanelStatusBar extends JToolBar{
	/**
	 * Written to only by RefreshServerTimeWorker, to report failures inside its loop.
	 */
	private Logger logger = Logger.getLogger("Panel Status Bar");

	// connection levels: 0 = offline, 1 = n/a, 2 = connected
	private int asLevel = 0;
	/**
	 * These level fields are written by setConnectionIndicator on the caller's thread and read
	 * every second by RefreshConnectionIndicatorWorker, so a lamp can lag a change by up to about
	 * a second.
	 */
	private int qsLevel = 0;
	private int msLevel = 0;

	/**
	 * Selects which level field setConnectionIndicator writes; a code outside these three matches
	 * no case and changes nothing.
	 */
	public static final int CONNECTION_AS = 1;
	public static final int CONNECTION_QS = 2;
	public static final int CONNECTION_MS = 3;
	
	private ControlManager controlManager;
	/**
	 * Pads each login-time part to two digits, so 7 minutes prints as "07".
	 */
	private DecimalFormat timeFormat = new DecimalFormat("00");
	private RefreshServerTimeWorker serverTimeWorker;
	private RefreshConnectionIndicatorWorker connectionIndicatorWorker;
	private RS translator;
	private AppletMain applet;
		
	private JLabel
		serverTimeLabel,
		loginTimeTitleLabel,
		loginTimeLabel,

		branchLabel
	;
	
	private ConnIndicatorLabel
		appServerIndicator,
		quoteServerIndicator,
		marketServerIndicator
	;

	private JPanel
		westPanel,
		centerPanel,
		eastPanel
	;
	
	private JLabel	balanceLabel;
	private Component accountSpacer;
	private JLabel marginPercentageLabel;
	private JLabel projectedMarginPercentageLabel;
	
	private PanelClocks worldClocksPanel;
	private FloatingPopup clocksPopup;
	
	private LabelFlasherThread labelFlasher;
	/**
	 * Read once in init; when true, both margin labels are hidden whatever the projected-margin
	 * flag says.
	 */
	private boolean creditBranch = false;
	
	public PanelStatusBar(AppletMain applet, RS translator){
		super("Status Bar", JToolBar.HORIZONTAL);
		
		this.translator = translator;
		this.applet = applet;
						
		initLayout();
		this.setFloatable(false);
		this.setBorderPainted(true);
		
		// The two-argument form targets the app server, so it starts offline and the market server
		// starts n/a, while the quote server keeps its field default of offline; none of these
		// values touch applet's control manager.
		this.setConnectionIndicator("", 0);
		this.setConnectionIndicator(
				PanelStatusBar.CONNECTION_MS, "", 
				1);	
		
	}
			
	/**
	 * removeAll comes first so a repeated call rebuilds the bar rather than stacking a second set
	 * of panels.
	 */
	final void initLayout(){
				
		westPanel = new JPanel();
		centerPanel = new JPanel();
		eastPanel = new JPanel();
		
		westPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		eastPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		
		removeAll();

		// validateTree expects the caller to hold the AWT tree lock.
		synchronized (this.getTreeLock()){
			this.validateTree();
		}
		
		// Under BorderLayout the west and east panels get their preferred widths and the center
		// panel takes whatever width is left.
		setLayout(new BorderLayout());
					
		add(westPanel, BorderLayout.WEST);
		add(centerPanel, BorderLayout.CENTER);
		add(eastPanel, BorderLayout.EAST);
			
		// A 15-pixel gap keeps the balance away from the left edge.
		westPanel.add(Box.createRigidArea(new Dimension(15,0)));
			
		balanceLabel = new JLabel();
		balanceLabel.setFont(balanceLabel.getFont().deriveFont(Font.BOLD));
		balanceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		westPanel.add(balanceLabel);
		
		accountSpacer = Box.createRigidArea(new Dimension(15,0));
		westPanel.add(accountSpacer);

		marginPercentageLabel = new JLabel();
		marginPercentageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		westPanel.add(marginPercentageLabel);
		
		westPanel.add(accountSpacer);
		projectedMarginPercentageLabel = new JLabel();
		projectedMarginPercentageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		westPanel.add(projectedMarginPercentageLabel);
		
		/**
		 * mouse listener for right click to hide infobar
		 */
        westPanel.addMouseListener(new MouseAdapter() {
					@Override
					public final void mouseClicked(final MouseEvent event) {

						// if right-click
						if (event.getButton() == MouseEvent.BUTTON3) {

							// create a popup menu, pop up the menu on where user clicks
							// show 'hide the info bar' only
							JPopupMenu popup = new JPopupMenu();
							// A fresh popup is built on every right click; its item reaches the
							// info bar through controlManager, so it works only after init has set
							// that field.
							String hide = translator.t("Hide");
							JMenuItem menuItem = new JMenuItem(hide);
							popup.add(menuItem);

							// add action listener to handle what action user performs
							menuItem.addActionListener(new ActionListener() {
										public final void actionPerformed(final ActionEvent e) {
											controlManager.getApplet().getInfobar().setVisible(false);
										}
									});

							// show up the popup menu on the button
							popup.show(PanelStatusBar.this, event.getX(),
									event.getY());
						}
					}
				});
		
		serverTimeLabel = new JLabel();
		loginTimeTitleLabel = new JLabel();
		loginTimeLabel = new JLabel();

		branchLabel = new JLabel();
					
		// Right side reads, left to right: gap, server time, gap, login time, gap, branch, gap,
		// then the lamp panel.
		eastPanel.add(Box.createRigidArea(new Dimension(5,0)));
		eastPanel.add(serverTimeLabel);
		eastPanel.add(Box.createRigidArea(new Dimension(5,0)));
		eastPanel.add(loginTimeLabel);		
        eastPanel.add(Box.createRigidArea(new Dimension(15,0)));		
		eastPanel.add(branchLabel);
        eastPanel.add(Box.createRigidArea(new Dimension(15,0)));
		
		         		
		// Connection Indicator
		appServerIndicator = 
				new ConnIndicatorLabel(translator.t("AppServer Connectivity"));
		quoteServerIndicator = 
			new ConnIndicatorLabel(translator.t("QuoteServer Connectivity"));
		marketServerIndicator = 
			new ConnIndicatorLabel(translator.t("MarketServer Connectivity"));
				
		// Holds the app, quote and market server lamps left to right.
		JPanel connectionIndicatorPanel = new JPanel();
		connectionIndicatorPanel.setLayout(new BorderLayout());
		connectionIndicatorPanel.add(appServerIndicator, BorderLayout.WEST);
		connectionIndicatorPanel.add(quoteServerIndicator, BorderLayout.CENTER);
		connectionIndicatorPanel.add(marketServerIndicator, BorderLayout.EAST);
		
		eastPanel.add(connectionIndicatorPanel);
				
		// Set default border to etched border
		this.setMargin(new Insets(0,0,0,0));
		this.setBorder(new EtchedBorder());
		
		setVisible(true);
		repaint();
		validate();
				
	}
	
	/**
	 * init() method to initialize UI attributes 
	 * such significant translated words 
	 * 
	 * @param controlManager
	 *          : ControlManager instance
	 */
	public void init(ControlManager controlManager){
		// With a null manager nothing below runs, so no worker starts, the time labels stay empty
		// and the lamps stay at their offline default.
		if (controlManager == null){
			return;
		}
		
		this.controlManager = controlManager;
		this.creditBranch = controlManager.isCreditBranch();
		
		balanceLabel.setFont(
				controlManager.getApplet().getCurrentFont().deriveFont(Font.BOLD));
		marginPercentageLabel.setFont(controlManager.getApplet().getCurrentFont());
		projectedMarginPercentageLabel.setFont(controlManager.getApplet().getCurrentFont());	
		
		if (controlManager.getFunctionCtrl().getBoolean("showProjectedMargin")){
			this.projectedMarginPercentageLabel.setVisible(true);
		}else{
			this.projectedMarginPercentageLabel.setVisible(false);
		}	
		
		// Runs after the projected-margin flag check so a credit branch hides that label even when
		// the flag is on.
		if (this.creditBranch){
			marginPercentageLabel.setVisible(false);
			projectedMarginPercentageLabel.setVisible(false);
		}

		loginTimeTitleLabel.setText(translator.t("Login Time") + ": ");	
		loginTimeTitleLabel.setFont(controlManager.getApplet().getCurrentFont()
				.deriveFont(Font.BOLD));
		loginTimeLabel.setToolTipText(translator.t("Login Time"));
		serverTimeLabel.setToolTipText(translator.t("Server Time"));
		
		// Popup World Clock when mouse over the server time
		worldClocksPanel = new	PanelClocks(this.controlManager, translator);
		worldClocksPanel.setPreferredSize(new Dimension(580,210));

		// The last argument is true unless the hideWorldClocksButton flag is set.
		clocksPopup = 
			new FloatingPopup (
					controlManager.getApplet().getMainFrame(), 
					worldClocksPanel, 
					translator,
					"Clocks",
					!controlManager.getFunctionCtrl().getBoolean("hideWorldClocksButton"));
		clocksPopup.setRef(4, 42);
		clocksPopup.addPopupComponent(worldClocksPanel);
		clocksPopup.setTitleBackground(worldClocksPanel.getBackground());
		clocksPopup.setTitle(translator.t("World Clocks"));
		
		// server time popup world latest clock time
		final ControlManager appManager = controlManager;
		if (controlManager.getFunctionCtrl().getBoolean("isServerTimePopup")){
			clocksPopup.addPopupComponent(serverTimeLabel);
			serverTimeLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			// Colours are captured before any hover so mouseExited can put them back exactly.
			final Color fgColor = serverTimeLabel.getForeground(),
				bgColor = serverTimeLabel.getBackground();

			serverTimeLabel.addMouseListener(new MouseAdapter(){
				@Override
				public final void mouseEntered(MouseEvent me){
					// A JLabel paints no background while it is not opaque, so opacity is turned
					// on for the grey hover fill and off again on exit.
					serverTimeLabel.setOpaque(true);
					serverTimeLabel.setBackground(Color.GRAY);
					serverTimeLabel.setForeground(Color.WHITE);
				}
				@Override
				public final void mouseExited(MouseEvent me){
					serverTimeLabel.setFont(appManager.getApplet().getCurrentFont());
					serverTimeLabel.setOpaque(false);
					serverTimeLabel.setBackground(bgColor);
					serverTimeLabel.setForeground(fgColor);
				}
			});			
		}			
		
		// The branch label shows only when branch info is on and the company name is not already
		// in the menu bar.
		if (controlManager.getFunctionCtrl().getBoolean("isBranchInfoDisplay") &&
				!controlManager.getFunctionCtrl().getBoolean("companyNameInMenuBar")){
			branchLabel.setText(controlManager.getBranchCompanyName());
			branchLabel.setFont(appManager.getApplet().getCurrentFont());

			String branchPhone = controlManager.getBranchSetting().getBranchPhone();
			// A missing phone prints as the literal "N/A" in the tooltip.
			if (branchPhone == null){
				branchPhone = "N/A";
			}
			// HTML tooltip with two lines, branch then hotline, each padded by a non-breaking
			// space on both sides.
			final String phone = 
				"<html>"
					+ "&nbsp;" + translator.t("Branch") + ": " 
					+ controlManager.getBranchCompanyName() + "&nbsp;"
					+ "<br>"
					+ "&nbsp;" + translator.t("Hotline") + ": " 
					+ branchPhone + "&nbsp;"
				+ "</html>";
			branchLabel.setToolTipText(phone);		
			branchLabel.setVisible(true);
		}else{
			branchLabel.setVisible(false);
		}
				
		// Workers start here rather than in the constructor because each of them reads
		// controlManager.
		serverTimeWorker = new RefreshServerTimeWorker();
		serverTimeWorker.start();
		
		connectionIndicatorWorker = new RefreshConnectionIndicatorWorker();
		connectionIndicatorWorker.start();

		labelFlasher = new LabelFlasherThread(marginPercentageLabel);
		// With no alert levels configured the flasher is built but never started; close can still
		// set its stop flag.
		if (controlManager.getMarginCallAlertLevelList().size() > 0){
			labelFlasher.start();
		}		
				
	}
	
	public FloatingPopup getFloatingPopup(){
		return this.clocksPopup;
	}
	
	/**
	 * Stop flags are only checked between sleeps and no thread is joined, so a worker can still
	 * run for about a second after this returns, or two for the flasher mid-flash.
	 */
	public void close(){
		if (labelFlasher != null){
			labelFlasher.setStop(true);
		}
		
		if (serverTimeWorker != null){
			serverTimeWorker.setStop(true);
		}
		
		if (this.connectionIndicatorWorker != null){
			this.connectionIndicatorWorker.setStop(true);
		}
		
		if (this.worldClocksPanel != null){
			this.worldClocksPanel.close();
		}
		
		this.setVisible(false);
		if (clocksPopup != null){
			clocksPopup.close();
		}
		this.validate();
	}
	
	public void setUserCode(String userCode){
	}

	public void setBranch(String branch){
		this.branchLabel.setText(branch);
	}	
	
	/**
	 * Builds the same two-line tooltip as init, but with the given hotline; the label text is
	 * unchanged, and controlManager must already be set by init.
	 */
	public void setHotline(String hotline){
		final String hotline2 = 
				"<html>" +
						"&nbsp;" + translator.t("Branch") + ": " + 
						controlManager.getBranchCompanyName() + "&nbsp;" +
						"<br>" +
						"&nbsp;" + translator.t("Hotline") + ": " + 
						hotline + "&nbsp;" +					
					"</html>";
			branchLabel.setToolTipText(hotline2);	
	}

	
	// set all background of infobar to infobar background
	@Override
	public void setBackground(Color bg){
		// The toolbar UI can call this from the superclass constructor before initLayout has made
		// the panels; the null check skips the children then. The lamps keep their own
		// backgrounds.
		super.setBackground(bg);
		if (westPanel != null){
			westPanel.setBackground(bg);
			centerPanel.setBackground(bg);
			eastPanel.setBackground(bg);
			balanceLabel.setBackground(bg);
			marginPercentageLabel.setBackground(bg);
			projectedMarginPercentageLabel.setBackground(bg);
			serverTimeLabel.setBackground(bg);
			loginTimeTitleLabel.setBackground(bg);
			loginTimeLabel.setBackground(bg);
			branchLabel.setBackground(bg);
		}
	}
	
	public void setConnectionIndicator(String hint, int connectionLevel){
		this.setConnectionIndicator(CONNECTION_AS, hint, connectionLevel);
	}
	
	/**
	 * Level 2 is stored only if the matching manager objects exist; otherwise, and for any level
	 * outside 0 to 2, the stored value stays as it was. For example, (CONNECTION_QS, "", 2) while
	 * getQSManager() returns null leaves qsLevel unchanged.
	 */
	public void setConnectionIndicator(int connectionIndCode, String hint, int connectionLevel){
		switch (connectionIndCode){
			case CONNECTION_AS:{
				if (connectionLevel == 0){
					asLevel = 0;
				}else if(connectionLevel == 2 &&
				   this.applet.getControlManager() != null && 
				   this.applet.getControlManager().getCurrentConnection() != null){
					asLevel = 2;
				}else if(connectionLevel == 1){
					asLevel = 1;
				}
				break;
			}
			case CONNECTION_QS:{
				if (connectionLevel == 0){
					qsLevel = 0;
				}else if(connectionLevel == 2 &&
				   this.applet.getControlManager() != null && 
				   this.applet.getControlManager().getQSManager() != null &&
				   this.applet.getControlManager().getQSManager().getStreamProductTradingList() != null){
					qsLevel = 2;
				}else if (connectionLevel == 1){
					qsLevel = 1;
				}
				break;
			}
			case CONNECTION_MS:{
				if (connectionLevel == 0){
					msLevel = 0;
				}else if(connectionLevel == 2 &&
				   this.applet.getControlManager() != null){
					msLevel = 2;
				}else if(connectionLevel == 1){
					msLevel = 1;
				}
				break;				
			}
		}
	}
	
	// any level other than offline or connected is shown as n/a
	private int normalizeLevel(int level){
		if (level == 0){
			return 0;
		}else if (level == 2){
			return 2;
		}else {
			return 1;
		}
	}

	public JLabel getLblBalance(){
		return this.balanceLabel;
	}
	
	public JLabel getLblMarginPercentage(){
		return this.marginPercentageLabel;
	}
	
	public JLabel getLblProjectedMarginPercentage(){
		return this.projectedMarginPercentageLabel;
	}
	
	/**
	 * Removing a component that is not in the panel does nothing, and any exception is ignored, so
	 * a second call leaves the panel as it is.
	 */
	public void delAccountInfo(){
		try{
			westPanel.remove(balanceLabel);
			westPanel.remove(accountSpacer);
			westPanel.remove(marginPercentageLabel);
			westPanel.remove(accountSpacer);
			westPanel.remove(projectedMarginPercentageLabel);
			
			westPanel.validate();
			westPanel.repaint();
		}catch (Exception e){
			
		}		
	}
	
	/**
	 * Labels are appended after whatever westPanel holds, and their visibility is not touched, so
	 * labels hidden by init stay hidden. Needs init to have set controlManager.
	 */
	public void addAccountInfo(){
		westPanel.add(balanceLabel);
		westPanel.add(accountSpacer);
		westPanel.add(marginPercentageLabel);
		westPanel.add(accountSpacer);
		
		if (controlManager.getFunctionCtrl().getBoolean("showProjectedMargin")){
			westPanel.add(projectedMarginPercentageLabel);
		}			
		westPanel.validate();
		westPanel.repaint();
	}
	
	@Override
	public void updateUI(){
		super.updateUI();
		// The clock panel is not in this bar's component tree, so a look-and-feel change reaches
		// it only through this call; the null check covers the call from the superclass
		// constructor.
		if (this.worldClocksPanel != null){
			SwingUtilities.updateComponentTreeUI(this.worldClocksPanel);
		}	
	}
	
	public void setDisplayWorldClk(boolean display){
		
	}
	
	/**
	 * Plain shape holding a centre point, a radius and a colour.
	 */
	public class Circle {
		private int x;
		private int y;
		private int radius;
		private Color color;
		
		 
		public Circle(int x, int y, int radius, Color color) {
			this.x = x;
			this.y = y;
			this.radius = radius;
			this.color = color;
		}
		
		public void draw(Graphics g) {
			g.setColor(this.color);
			// fillOval takes the top-left corner of the bounding box, so centre (10,10) with
			// radius 4 fills the box at (6,6), 8 wide and 8 high.
			g.fillOval(this.x - this.radius, this.y - this.radius, 2 * this.radius,
					2 * this.radius);
		}
		
		
		public void move(int dx, int dy) {
			this.x = this.x + dx;
			this.y = this.y + dy;
		}
		
		
		public void scale(double factor) {
			// The cast truncates, so radius 5 scaled by 1.5 becomes 7.
			this.radius = (int)(factor * radius);
		}
		
		
		public double areaOf() {
			return Math.PI * this.radius * this.radius;
		}
		
	}
	
	
	/**
	 * Lamp whose colour follows its stored level: 1 yellow, 2 green, anything else red.
	 */
	public class ConnIndicatorLabel extends JLabel {
		private int connectionLevel = 0;
		private String indicatorName;
		
		public ConnIndicatorLabel(String indicatorName){
			this.indicatorName = indicatorName;
			this.setOpaque(true);
			this.setPreferredSize(new Dimension(16,14));
		}
		
		public void setConnectionLevel(int connectionLevel){
			
			// Called every second by the connection worker; returning on an unchanged level means
			// the tooltip and repaint happen only when the state changes.
			if (this.connectionLevel == connectionLevel){
				return;
			}
			
			switch (connectionLevel){
				case 1:{
					setToolTipText(this.indicatorName + ": " + translator.t("N/A"));
					this.connectionLevel = 1;
					break;
				}
				case 2:{
					setToolTipText(this.indicatorName + ": " + translator.t("CONNECTED"));
					this.connectionLevel = 2;
					break;
				}
				// Covers 0 and any unexpected value, both shown as offline.
				default:{
					setToolTipText(this.indicatorName + ": " + translator.t("OFFLINE"));
					this.connectionLevel = 0;
					break;
				}
			}
			this.validate();
			this.repaint();
		}
		
		public int getConnectionLevel(){
			return this.connectionLevel;
		}
				
		@Override
		public void paintComponent(Graphics g){
			g.setColor(this.getBackground());
			// Paints a fixed 16 by 14 area matching the preferred size, then draws the 12 by 12
			// bulb at (2,2), leaving a 2-pixel margin.
			g.fillRect(0, 0, 16, 14);
			
			int level = this.getConnectionLevel();
			Image image;
			if( level == 1 ){
				ImageIcon icon = Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/LightBlubYellow.png");
				image = icon.getImage();
			}else if( level == 2 ){
				ImageIcon icon = Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/LightBlubGreen.png");
				image = icon.getImage();
			}else{// offline
				ImageIcon icon = Helper.getImageIcon(this.getClass(),"com/zalrilio/feapp/images/general/LightBlubRed.png");
				image = icon.getImage();
			}
			
			g.drawImage(image, 2, 2, 12,12, null);
		}
		
		
	}
	
	
	/**
	 * Remembers the label's colours at construction so they can be restored once the alert ends.
	 */
	final class LabelFlasherThread extends Thread {
		JLabel label;
		
		Color normalForeground;
		Color normalBackground;
		
		Color magentaColor = new Color(220, 90, 220);
		Color orangeColor = new Color(255, 120, 0);
		Color redColor = Color.RED;
		
		private boolean stopRequested = false;

		public LabelFlasherThread(JLabel l) {
			label = l;
			normalForeground = label.getForeground();
			normalBackground = label.getBackground();
		}
		
		public final void setStop(boolean stop){
			this.stopRequested = stop;
		}
		
		/**
		 * One flash cycle: coloured text on the normal background for one second, then white text
		 * on the alert colour, which stays until the next call. Together with run's one-second
		 * sleep, this alternates the two looks every second.
		 */
		public final void flash( Color flashColor ) throws Exception {
			
			this.label.setOpaque(false);

			label.setForeground(flashColor);
			label.setBackground(normalBackground);

			sleep(1000);
			
			this.label.setOpaque(true);
			
			label.setForeground(Color.WHITE);
			label.setBackground(flashColor);
		}
		
		@Override
		public final void run() {
			boolean flashing = false;
			// Exceptions are swallowed so the loop keeps polling; controlManager is set in init
			// before this thread can start.
			while (!stopRequested) {
				try {
					sleep(1000);
					// margin alert level 1
					if (controlManager.getCurrentMarginAlertLevel() == 1 && 
						controlManager.getApplet().getInfobar().getVisible()){
						flash( magentaColor );
						flashing = true;
					}
					// margin alert level 2
					else if (controlManager
							.getCurrentMarginAlertLevel() == 2 && 
							controlManager.getApplet().getInfobar().getVisible()) {
						flash( orangeColor );
						flashing = true;
					}
					// margin alert level 3
					else if (controlManager
							.getCurrentMarginAlertLevel() == 3 && 
							controlManager.getApplet().getInfobar().getVisible()) {
						flash( redColor );
						flashing = true;
					} else if( flashing ){
						this.label.setOpaque(false);
						label.setForeground(normalForeground);
						label.setBackground(normalBackground);
						flashing = false;
					}
				} catch (Exception ex) {

				}
			}
		}
	}
	

	/**
	 * Sleeps before each update, so the lamps first reflect the stored levels one second after
	 * start.
	 */
	public class RefreshConnectionIndicatorWorker extends Thread {
		private boolean stopRequested = false;
		
		public void setStop(boolean stop){
			this.stopRequested = stop;
		}
		
		@Override
		public void run(){
			// An interrupt is ignored, so only the stop flag ends the loop.
			while (!stopRequested){
				try{
					sleep(1000);
					appServerIndicator.setConnectionLevel(normalizeLevel(asLevel));
					quoteServerIndicator.setConnectionLevel(normalizeLevel(qsLevel));
					marketServerIndicator.setConnectionLevel(normalizeLevel(msLevel));
				}catch (InterruptedException ie){
				}
			}
		}
	}
		
	/**
	 * Updates first and sleeps after, so the labels are filled as soon as the thread starts.
	 */
	public class RefreshServerTimeWorker extends Thread {
		private boolean stopRequested = false;
		
		public void setStop(boolean stop){
			this.stopRequested = stop;
		}
		
		@Override
		public void run(){
			while (!stopRequested){
				try{
					serverTimeLabel.setText(" " 
							+ FEConst.clientDateTimeWeekdayFormat.format(
									new Date(controlManager.getCurrentServerTime()))
							+ " ");
					
					Calendar loginCal;
					
					// Reading fields from a GMT calendar shows the login time in GMT, not local
					// time; 3723000 ms prints as "(01:02:03)".
					loginCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					loginCal.setTimeInMillis(controlManager.getLoginTimeMillis());
					
					int secondInt = loginCal.get(Calendar.SECOND);
					int miniteInt  = loginCal.get(Calendar.MINUTE);
					int hourInt = loginCal.get(Calendar.HOUR_OF_DAY);
					
					loginTimeLabel.setText("(" 
							+ timeFormat.format(hourInt) + ":"
							+ timeFormat.format(miniteInt) + ":"
							+ timeFormat.format(secondInt)  + ")");
					sleep(1000);
				}catch (NullPointerException ne){
					logger.log(Level.WARNING, "NullPointerException in RefreshServerTimeWorker");
				}catch( Throwable e ){
					logger.log(Level.WARNING, "Err in RefreshServerTimeWorker" + e);
				}
			}
		}
	}
}
