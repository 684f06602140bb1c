package com.zalrilio.feapp.market.chart;

import com.zalrilio.chart.TA.FXTAChart;
import com.zalrilio.chart.TA.PointValueListener;
import com.zalrilio.chart.TA.StudySelectedListener;
import com.zalrilio.chart.TA.ZoomListener;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FunctionControl;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.StreamProductTradingListener;
import com.zalrilio.feapp.ui.JLongMenu;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UtilWorker;
import com.zalrilio.market.common.MessageConst;
import com.zalrilio.model.FXCurrencyPair;
import com.zalrilio.model.FXLimitOpen;
import com.zalrilio.model.FXOrder;
import com.zalrilio.model.servermodel.FXClientProductParamEx;
import com.zalrilio.model.servermodel.FXOrderEx;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;

/**
 * This is a control panel for the chart
 */
public class PanelTAChartControl extends JPanel
	implements ZoomListener, AdjustmentListener,     StreamProductTradingListener,
		PointValueListener, StudySelectedListener, IFXPanel,
		MessageConst.QuoteData_Interval

{
	static private Logger logger = Logger.getLogger("PanelTAChartControl");
	
	private Font font = new Font("Arial", Font.PLAIN, 10);
	private int barWidth = 1;
	private int barSpacing = 1;
	private boolean showGrid = true;
	private boolean hidden = false;
	private Locale[] locales = {new Locale("en", "US"), new Locale("zh", "TW")};
	
	private JPopupMenu popupMenu =new JPopupMenu();
	
	private HashMap studyMap = new HashMap();
	private HashMap colorMap = new HashMap();
	private ArrayList studyList = new ArrayList();
	
	private RS resources;

	private JMenu studyMenu;
	private JMenuItem addStudyItem2;
	private JMenuItem detachMenuItem;
	
	private JMenu buyOrderMenu;
	private JMenuItem addLimitOpenItem;
	private JMenuItem addLimitSettleItem;
	private JMenu limitSettleMenu;
	
	private JMenuItem aboutItem;
	private JMenuItem extraMenuItem;
	
	// outstanding order list
	private List outstandingOrders;
	private List limitOpenOrders;
	
	// more control
	private boolean chartReady = false;
	private boolean updating = false;

    private BorderLayout borderLayout = new BorderLayout();
    private FXTAChart    chart = new FXTAChart() {
    	@Override
    	protected final void processMouseEvent(MouseEvent e) {
    		// mouse presses go to the panel first; it decides whether the chart still gets them
    		boolean fire = true;
    		if(e.getID() == MouseEvent.MOUSE_PRESSED) {
    			// Only presses are routed to the panel first. If the panel returns false, the
    			// chart never sees the press, so its own press handling is skipped.
    			fire = PanelTAChartControl.dispatchMouseEvent(PanelTAChartControl.this, e);
    		}
    		
    		if(fire) {
    			super.processMouseEvent(e);
    		}
    	}
    };
	private JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
	private JPanel chartPanel = new JPanel();
	private JPanel controlPanel = new JPanel();
	private JLabel statusLabel = new JLabel();
	private JMenuBar menuBar = new JMenuBar();
	private JLongMenu currencyMenu = new JLongMenu();
	private ArrayList chartAnnotations = new ArrayList();
	private JMenuItem chartCommandItem = new JMenuItem();
	private JMenuItem copyClipboardItem;
	private JMenuItem chartOptionItem;
	private JMenuItem exportDataItem = new JMenuItem();
	private JMenuItem[] currencyButtons;
	
	private JMenu chartMenu = new JMenu();
	private JCheckBoxMenuItem gridItem3 = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem axisItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem legendItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem limitOrderCheck = new JCheckBoxMenuItem();
	private JMenu menuModeMenu = new JMenu();
	private JRadioButtonMenuItem chartRadioItem = new JRadioButtonMenuItem();
	private JMenu chartTypeMenu = new JMenu();
	private JMenu lineMenu = new JMenu();
	private JLongMenu extraLongMenu = new JLongMenu();
	private JMenu drawViewMenu = new JMenu();

	private JPanel buttonPanel = new JPanel();

	private ControlManager controlManager;
	private RepairThread repairThread;

	private boolean placeAtBottom;

	private Map currencyPairMap;

	private String qsDescription;

	private String productName;

	private Integer marketCode;

	private FunctionControl functionControl;

	private JFrame frame = null;

	private JPanel basePanel;

	private JPanel bottomPanel;

	private String[] intervalNames2;
	
	private void addAlternating(JPanel panel, JPanel panel2, int counter, Component c) {
		// Even counters go to the first panel and odd counters to the second, splitting items into
		// two alternating columns.
		if( counter % 2 == 0 ) {
			panel.add( c );
		} else {
			panel2.add( c );
		}
	}
	
    public void setupMainLayout()
    {
        // Children are cleared first because each branch adds its own set of components into the
        // same BorderLayout regions.
        removeAll();
        setLayout(borderLayout);
        
        // There are three layouts: the loading message only, the "not available" message with the
        // menu bar, or the chart with its scroll bar. The menu strip goes on top only in menu-bar
        // mode, and the button panel on the left only when the axis item is checked.
        if( chartReady ) { // chart loading
            statusLabel.setText( resources.t("Loading") + " ...");
            add(controlPanel, BorderLayout.CENTER);
        	
        } else if( updating ) {
        	statusLabel.setText( resources.t("Chart data of \"%1\" is not available", productName));
        	
            add(chartPanel, BorderLayout.NORTH);
            add(controlPanel, BorderLayout.CENTER);
        	
        } else {
            JPanel panel = new JPanel();
        	panel.setLayout( new BorderLayout() );
        	
            panel.add(chart, BorderLayout.CENTER);
            panel.add(scrollBar, BorderLayout.SOUTH);
            
            add(panel, BorderLayout.CENTER);
    		if( !chartRadioItem.isSelected() )
    			add(chartPanel, BorderLayout.NORTH);
    		
    		if( axisItem.isSelected() )
    			add( buttonPanel, BorderLayout.WEST );
        }

        validate();
        repaint();
    }
	
	/**
	 * Initilial the chart
	 * @param controlManager
	 * @param frame
	 */
	public void init(ControlManager controlManager, JFrame frame, boolean placeAtBottom)
	{
		this.controlManager = controlManager;
		this.placeAtBottom = placeAtBottom;
		
		// product prefixes that set the order of the currency list
		intervalNames2 = functionControl.getString("tradableOrderList").split(",");

		if( functionControl.getBoolean("hideChartMenuMode")) {
			chartMenu.remove(menuModeMenu);
		}
		
		if( !functionControl.getBoolean("isShowLimitOrderInChart", false) ) {
			legendItem.setVisible(false);
			limitOrderCheck.setVisible(false);
		}
		
		this.frame = frame;
		
		// The previous repair thread is stopped before a new one starts, so repeated init() calls
		// never leave two running.
		if( repairThread != null )
			repairThread.stopRepair();
		repairThread = new RepairThread();
		repairThread.start();
		
		buildCurrencyButtons( controlManager.getProductParamList() );

		boolean configureChart = false;
		
		int lastIndex = 0;
		String currencyName = null;
		
		for( int i=0; currencyButtons != null && i < currencyButtons.length; i++ ) {
			if( currencyButtons[i] != null && currencyButtons[i].isSelected() ) {
				currencyName = currencyButtons[i].getText();
				
				break;
			}
		}
		
		// This confirms that the selected name still names a button. If the loop reaches the last
		// button without a match, the name is cleared, which makes init() configure the chart from
		// scratch.
		for( int i=0; currencyName != null && i < currencyButtons.length; i++ ) {
			if( currencyButtons[i] != null && currencyButtons[i].getText().equals(currencyName) ) {
				lastIndex = i;
				
				break;
			}
			
			if( i == currencyButtons.length - 1)
				currencyName = null;
		}
		
		// If no product is carried over, there is no previous chart state, so the default chart
		// settings are applied.
		if( currencyName == null )
			configureChart = true;
		
		if( configureChart ) {
			configureChart();
		}
		
		// If there are no buttons, nothing is selected and productName, qsDescription and
		// marketCode keep their old values.
		if( currencyButtons.length > 0 ) {
			// If no earlier selection survived, lastIndex stays 0 and the first product is shown.
			currencyButtons[lastIndex].setSelected( true );
			
			productName = currencyButtons[lastIndex].getText();
			qsDescription = (String) ((Object[]) currencyPairMap.get(productName))[1];
			marketCode = (Integer) ((Object[]) currencyPairMap.get(productName))[0];
			
			// Because || short-circuits, once one list reports an update the remaining lists are
			// not initialised here. Any update leads to a single chart refresh.
			if( (initOutstandOrderList(true) || initLimitOpenList(true) || initLimitSettleList(true)) )
				chart.updateChart();
		}
		
		rebuildMenus();
		
		// listen to settings
		controlManager.getApplet().getInternalFrameManager().removeCustomSettingSavingListenerList(this);
		// The removal and the addition use different listener lists. Only the layout-saving list
		// gets this panel.
		controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
		
		controlManager.getMarketControlManager().addChartListener(this);
    }	

	private void configureChart()
	{
		chart.setChartDataFormat(2, 4);
		// Index 0 of locales is en_US.
		chart.setLocale(1, locales[0]);

		chart.setServerTimeZone(controlManager.getServerTimeZone());
		chart.setTimeZone(TimeZone.getDefault());
		
		chart.setFont(font);
        if (controlManager != null)
		{
			chart.setDataFont(controlManager.getApplet().getCurrentFont().deriveFont(11f));
		}

		// The starting interval is set once here. A chart that is being kept is not reset.
		chart.setTimeInterval((byte) 6);
		
		// These toggles are only used when the grid is off, so this ensures the grids are shown
		// without flipping them off when they are already on.
		if( !chart.getShowGridState() )
			chart.toggleShowGrid();
		
		if( !chart.getShowVerticalGridState() )
			chart.toggleShowVerticalGrid();
		
		chart.enableCrossHair(true);
		
		chart.setNewLabelStyle(true);
		
		setThemeColorMode(barWidth);
	}
	
	/**
	 * Build the currency buttons
	 * @param productParamList
	 */
	private synchronized void buildCurrencyButtons(List productParamList ) {
		List qsDescriptions=null, productCode=null, productMarketCodeList=null;
		
		chartAnnotations.clear();
		
		currencyPairMap = new HashMap();
		
		// visibility per product description
		HashMap visibilityMap = new HashMap();
		List allProductParams = controlManager.getProductParamList();
		if ( allProductParams != null && allProductParams.size() != 0) {
			int val;
			for( int i=0; i < allProductParams.size(); i++ ) {
				FXClientProductParamEx fxProduct =  (FXClientProductParamEx)allProductParams.get(i); 
				try
				{
					if(controlManager.isAgent()) {
						fxProduct.getFXRowSet().getString("sClientCode").equals("");
					}
				} catch(Throwable t) {;}
				
				try
				{
					val = fxProduct.getFXRowSet().getInt("nVisibility");                            
					// Visibility codes 2 and 3 count as visible. Every other value, and any read
					// failure below, counts as hidden.
					if (val==2 || val==3) {
	                	visibilityMap.put( fxProduct.getDescription() , new Boolean(true));
	                } else {
	                	visibilityMap.put( fxProduct.getDescription(), new Boolean(false));
	                }
				}
				catch(Throwable t)
				{
					logger.log(Level.WARNING, "Err in initCurrList - checking visibility - set to false", t);
					visibilityMap.put( fxProduct.getDescription(), new Boolean(false));
				}
			}
		
			if (productParamList != null && productParamList.size() != 0) {
				qsDescriptions=new ArrayList();
				productCode=new ArrayList();
				productMarketCodeList = new ArrayList();
				// Products are regrouped by the first prefix in tradableOrderList that their QS
				// description starts with, in prefix order. Unmatched products follow in their
				// original order. For example, with prefixes "EUR,USD", the list USDJPY, GBPUSD,
				// EURUSD becomes EURUSD, USDJPY, GBPUSD.
				if(intervalNames2.length > 0) {
					List tempList = new ArrayList();
					
					List unintendedList = new ArrayList();
					// rearrange the product pair
					HashMap groupControlMap = new HashMap();
					for( int m=0; m < productParamList.size(); m++ ) {
						String qsDescription = ((FXClientProductParamEx) productParamList.get(m)).getQSDescription();
						
						FXClientProductParamEx fxProductParam = (FXClientProductParamEx) productParamList.get(m);
						
						boolean fi = false;
						// Only the first matching prefix counts, so a product is never placed in
						// two groups.
						for ( int i=0; i < intervalNames2.length; i++ ) {
							if( qsDescription.startsWith(intervalNames2[i]) ) {
								ArrayList list = (ArrayList) groupControlMap.get(intervalNames2[i]);
								if( list == null ) {
									list = new ArrayList();
									groupControlMap.put(intervalNames2[i], list);
								}
								
								list.add(fxProductParam);
								
								fi = true;
								
								break;
							}
						}
						
						if( !fi ) {
							unintendedList.add(fxProductParam);
						}
					}
						
					for ( int i=0; i < intervalNames2.length; i++ ) {
						ArrayList list = (ArrayList) groupControlMap.get(intervalNames2[i]);
						if( list != null && list.size() > 0 )
							tempList.addAll( list );
					}
				
					productParamList = new ArrayList();
					productParamList.addAll(tempList);
					productParamList.addAll(unintendedList);
				}
				
				for ( int i=0; i < productParamList.size(); i++ ) {
					FXClientProductParamEx fxProductParam = (FXClientProductParamEx) productParamList.get(i);
					
					// A product gets a button only if it is marked visible and its QS description
					// has not already been added, so duplicates collapse to the first occurrence.
					if( ((Boolean) visibilityMap.get(fxProductParam.getQSDescription())).booleanValue()
							&& !productCode.contains(fxProductParam.getQSDescription()) ) {
						qsDescriptions.add(fxProductParam.getQSDescription());
						
						productCode.add(fxProductParam.getQSDescription());
						productMarketCodeList.add(new Integer(fxProductParam.getMarketCode()));
					}
				}
				
			} else if( controlManager != null && controlManager.getProductQSDescriptionList() != null && !controlManager.getProductQSDescriptionList().
	            isEmpty())
	        {
	            qsDescriptions = new ArrayList(controlManager.getProductQSDescriptionList().
	                                           size());
	            productCode = new ArrayList(controlManager.getProductQSDescriptionList().
	                                              size());
	            productMarketCodeList = new ArrayList(controlManager.getProductQSDescriptionList().
	            		size());
	            
	            for (int i = 0; i < controlManager.getProductQSDescriptionList().size(); i++) {
					if( ((Boolean) visibilityMap.get(controlManager.getProductQSDescriptionList().get(i))).booleanValue() ) {
		                qsDescriptions.add(controlManager.getProductQSDescriptionList().get(i));
		                productCode.add(controlManager.getProductQSDescriptionList().get(i));
		                productMarketCodeList.add(controlManager.getProductMarketCodeList().get(i));
					}
	            }
	        } else {
	        	logger.warning("Currency pair is not found ...");
	        	
	            qsDescriptions = new ArrayList();
	            productCode = new ArrayList();
	            productMarketCodeList = new ArrayList();
	        }

			// There is one radio item per visible product. The array may be empty when nothing is
			// visible.
			currencyButtons = new JRadioButtonMenuItem[qsDescriptions.size()];
			
			ButtonGroup currencyGroup=new ButtonGroup();
			
			for ( int i = 0; i < qsDescriptions.size(); i++ ) {
				Integer p = (Integer) productMarketCodeList.get(i);
				// Each map value is {market code, QS description}. init() reads index 0 as the
				// Integer market code and index 1 as the description.
				currencyPairMap.put(productCode.get(i), new Object[] {p, qsDescriptions.get(i)});
				currencyButtons[i] = new JRadioButtonMenuItem( (String)productCode.get(i),
						productName != null && productName.equals(productCode.get(i)) );
				chartAnnotations.add(currencyButtons[i]);
				currencyGroup.add(currencyButtons[i]);
				
		  		currencyButtons[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						reloadChart(PanelTAChartControl.this);
					}
		  		});
			}
		}
	}
	
	// re construct the menus
	private void rebuildMenus() {
		currencyMenu.removeAll();
		
		// In chart-radio mode, every menu lives in the popup and the menu strip is taken off the
		// panel. Otherwise, the order and study items go in the popup and the rest go into a menu
		// bar placed at the top.
		if( chartRadioItem.isSelected() ) {
			
			currencyMenu.setText( resources.t("Currency") );
			studyMenu.removeAll();
			studyMenu.add( basePanel );
			
			studyMenu.addSeparator();
			studyMenu.add( addStudyItem2 );
			studyMenu.add( detachMenuItem );
			studyMenu.add( buyOrderMenu );
			
			studyMenu.addSeparator();
			studyMenu.add( bottomPanel );
			studyMenu.addSeparator();
			
			studyMenu.add( addLimitOpenItem );
			studyMenu.add( addLimitSettleItem );
			studyMenu.add( limitSettleMenu );

			studyMenu.addSeparator();
			studyMenu.add(aboutItem);
			studyMenu.add(extraMenuItem);
	
			popupMenu.removeAll();
			popupMenu.add(currencyMenu);
			popupMenu.add(chartTypeMenu);
			popupMenu.add(lineMenu);
			popupMenu.add( studyMenu );
			popupMenu.addSeparator();
			
			popupMenu.add(extraLongMenu);
			popupMenu.add( drawViewMenu );
			popupMenu.addSeparator();
			
			popupMenu.add(chartMenu);
			popupMenu.add(chartCommandItem);
			popupMenu.add(chartOptionItem);
			popupMenu.add(copyClipboardItem);

	        if( functionControl.getBoolean("newChartFeature_v1", false))
	        	popupMenu.add(exportDataItem);
			
			// The strip is added again when the other mode rebuilds the menus.
			remove(chartPanel); // waiting for another adding
			
		} else {
			currencyMenu.setText( resources.t("Curr.") );
			
			currencyMenu.add(chartCommandItem);
			currencyMenu.add(chartOptionItem);
			currencyMenu.add(copyClipboardItem);
	        if( functionControl.getBoolean("newChartFeature_v1", false))
	        	currencyMenu.add(exportDataItem);
			currencyMenu.addSeparator();
			
			popupMenu.removeAll();
			popupMenu.add( basePanel );
			
			popupMenu.addSeparator();
			popupMenu.add( addStudyItem2 );
			popupMenu.add( detachMenuItem );
			popupMenu.add( buyOrderMenu );
			
			popupMenu.addSeparator();
			popupMenu.add( bottomPanel );
			
			popupMenu.addSeparator();
			popupMenu.add( addLimitOpenItem );
			popupMenu.add( addLimitSettleItem );
			popupMenu.add( limitSettleMenu );

			popupMenu.addSeparator();
			popupMenu.add(aboutItem);
			popupMenu.add(extraMenuItem);
			
			menuBar.removeAll();
			menuBar.add(currencyMenu);
			menuBar.add( chartMenu );
			menuBar.add(chartTypeMenu);
			menuBar.add(lineMenu);
			menuBar.add( extraLongMenu );
			menuBar.add( drawViewMenu );
			
			chartPanel.removeAll();
			// A single-cell grid lets the menu bar fill the full width of the strip.
			chartPanel.setLayout(new GridLayout(1,1));
			chartPanel.add(menuBar);
			
			add(chartPanel, BorderLayout.NORTH);
		}
		
		// Currency radio items always come last in the currency menu, after any command items
		// added above.
		for( int i=0; i < chartAnnotations.size(); i++ ) {
			currencyMenu.add((JMenuItem) chartAnnotations.get(i));
		}

		validate();
		repaint();
	}
	
	// Re get the list status
	public void refreshOutstandingOrderList() {
		// The chart is repainted only when the list reports a change.
		if( initOutstandOrderList(false) )
			chart.updateChart();
	}

	private ArrayList outstandingLines = new ArrayList();
	private Color highlightColor = Color.ORANGE;
	public boolean initOutstandOrderList(boolean forced) {
		boolean updated = false;
		
		try {
			if( forced )
				outstandingOrders = null;
		
			if(gridItem3.isSelected() && controlManager != null) {
				List currentOutstandingOrders = controlManager.getOutstandingOrderList();
				
				// Lines are redrawn on the first pass (or after a forced reset) and whenever the
				// manager hands back a different list object. The same reference means the lines
				// already drawn stay as they are.
				if( outstandingOrders == null || (outstandingOrders != null
				  && currentOutstandingOrders != null
				  && outstandingOrders != currentOutstandingOrders)) {

					// This is true when the order count changed. Any drawn line below also sets it
					// true, so the result is false only when nothing changed in size and nothing
					// was drawn.
					updated = (outstandingOrders != null && outstandingOrders.size() != currentOutstandingOrders.size());
					
					this.clearPrimaryHorizontalLines();
					FXOrder order;
	
					for ( int i = 0; i < currentOutstandingOrders.size(); i++ )
					{
						if( (order = (FXOrder) currentOutstandingOrders.get(i)) == null )
							continue;
						
						// Orders whose market does not map to the shown product's QS description
						// are skipped, so only the displayed product's orders are drawn.
						FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(order.getMarketCode());
						if( !(this.qsDescription != null && fxCurrencyPair != null && fxCurrencyPair.getQSDescription() != null &&
						  fxCurrencyPair.getQSDescription().equals(qsDescription)) )
							continue;
						
						// In agent mode each label starts with the client code, so lines from
						// different clients can be told apart.
						String orderDesp = controlManager.isAgent() ? order.getClientCode().concat(":") : "";
		                  
		                  // option type is here
		                  if( order.getOrderType() == 8 ) {
		                	  // Order type 8 is labelled through the option buy/sell name, using
		                	  // the row's nOptionType. Every other type is labelled as open buy or
		                	  // sell by side.
		                	  orderDesp = orderDesp.concat(resources.t(UtilWorker.getOptionBuySellName(order.getSide(),((FXOrderEx) order).getFXRowSet().getInt("nOptionType"))));
		                  } else
		                	  orderDesp = orderDesp.concat(order.getSide()==0?resources.t("[[Open]] [[Buy]]"):resources.t("[[Open]] [[Sell]]"));
		                  
		                  orderDesp = orderDesp.concat("#").concat(String.valueOf(order.getOutstandingSize())).concat("@");

		                  orderDesp = orderDesp.concat(String.valueOf(Helper.formatDecimal(order.getPrice(), fxCurrencyPair)));
		
						orderDesp = orderDesp.concat("(").concat(String.valueOf(order.getOrder())).concat(")");
		                  
						Object horLine = chart.drawHorizontalLineAtValue(					
								  orderDesp,
								  Math.round(order.getPrice().doubleValue() * Math.pow(10.0, fxCurrencyPair.getDecimal())),
								  chart.getForeground(),
								  true,
								  true);
		    					
						outstandingLines.add( horLine );
		
						updated = true;
					}
				}
				
				// The list reference is remembered so the next refresh can tell whether the
				// manager supplied a new list.
				outstandingOrders = currentOutstandingOrders;
			} else if( forced ) {
				this.clearPrimaryHorizontalLines();
			}
		} catch( Throwable t ) {
			logger.log(Level.WARNING, "Error in initOutstandOrderList", t);
		}
		
		return updated;
	}
	
	// Re get the list status
	public void refreshLimitOpenList() {
		if( initLimitOpenList(false) )
			chart.updateChart();
	}

	private ArrayList histogramList = new ArrayList();
	public boolean initLimitOpenList(boolean forced) {
		boolean updated = false;
		
		try {
			if( forced )
				limitOpenOrders = null;
		
			if(legendItem.isSelected() && controlManager != null) {
				List currentLimitOpenOrders = controlManager.getLimitOpenList();
				
				// unchanged list: nothing to redraw
				if( limitOpenOrders != null && !(limitOpenOrders != null
				  && currentLimitOpenOrders != null
				  && limitOpenOrders != currentLimitOpenOrders)) {
					return updated;
				}
				
				// This is true when the order count changed. It also becomes true below as soon as
				// any line is drawn.
				updated = (limitOpenOrders != null && limitOpenOrders.size() != currentLimitOpenOrders.size());
				
				this.clearSecondaryHorizontalLines();
				FXLimitOpen limitOpen;

				for ( int i = 0; i < currentLimitOpenOrders.size(); i++ )
				{
					if( (limitOpen = (FXLimitOpen) currentLimitOpenOrders.get(i)) == null )
						continue;
					
					FXCurrencyPair fxCurrencyPair = controlManager.getFXCurrencyPair(limitOpen.getMarketCode());
					if( !(this.qsDescription != null && fxCurrencyPair != null && fxCurrencyPair.getQSDescription() != null &&
					  fxCurrencyPair.getQSDescription().equals(qsDescription)) )
						continue;
					
					// The limit price and the stop price each get their own highlighted line, so a
					// single limit-open order can draw two lines.
					if( limitOpen.getLimitPrice() != null )
					{
						String orderDesp = "";
						
						orderDesp = orderDesp.concat(controlManager.isAgent()?limitOpen.getClientCode().concat(":"):"");
                  
						orderDesp = orderDesp.concat(limitOpen.getSide()==0?resources.t("[[Limit Open]] [[Buy]]"):resources.t("[[Limit Open]] [[Sell]]")).concat("#");
		                  
						orderDesp = orderDesp.concat(String.valueOf(limitOpen.getSize())).concat("@ LP:");

						orderDesp = orderDesp.concat(String.valueOf(Helper.formatDecimal(limitOpen.getLimitPrice(), fxCurrencyPair)).concat("(").concat(String.valueOf(limitOpen.getTicket())).concat(")"));
						
						Object horLine = chart.drawHorizontalLineAtValue(					
								  orderDesp,
								  Math.round(limitOpen.getLimitPrice().doubleValue() * Math.pow(10.0, fxCurrencyPair.getDecimal())),
								  highlightColor,
								  true,
								  true);
		    					
						histogramList.add( horLine );
	
						updated = true;
					}
					
					if( limitOpen.getStopPrice() != null )
					{
						String orderDesp = "";
						orderDesp = orderDesp.concat(controlManager.isAgent()?limitOpen.getClientCode().concat(":"):"");
                  
						orderDesp = orderDesp.concat(limitOpen.getSide()==0?resources.t("[[Limit Open]] [[Buy]]"):resources.t("[[Limit Open]] [[Sell]]")).concat("#");
		                  
						orderDesp = orderDesp.concat(String.valueOf(limitOpen.getSize())).concat("@ SP:");

						orderDesp = orderDesp.concat(String.valueOf(Helper.formatDecimal(limitOpen.getStopPrice(), fxCurrencyPair)).concat("(").concat(String.valueOf(limitOpen.getTicket())).concat(")"));

						Object horLine = chart.drawHorizontalLineAtValue(					
								  orderDesp,
								  Math.round(limitOpen.getStopPrice().doubleValue() * Math.pow(10.0, fxCurrencyPair.getDecimal())),
								  highlightColor,
								  true,
								  true);
		    					
						histogramList.add( horLine );
	
						updated = true;
					}
				
				}
				
				limitOpenOrders = currentLimitOpenOrders;
			} else if( forced ) {
				this.clearSecondaryHorizontalLines();
			}
		} catch( Throwable t ) {
			logger.log(Level.WARNING, "Error in initLimitOpenList", t);
		}
		
		return updated;
	}
	
	// Re get the list status
	public void refreshLimitSettleList() {
		if( initLimitSettleList(false) )
			chart.updateChart();
	}

}
