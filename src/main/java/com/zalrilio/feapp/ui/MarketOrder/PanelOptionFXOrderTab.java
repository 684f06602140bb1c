/*
 * Builds a panel whose content is chosen by its panel name and by the "isFXMode" and
 * "isOptionMode" flags read from the function control. When both flags are set, the FX-side panel
 * and a PanelOptionOrder sit together in a tabbed pane. When only one flag is set, that panel
 * alone fills the centre. The constructor only stores arguments, so init must run before anything
 * is shown; it also registers the panel for layout saving. Order-list events reach only the child
 * panels that init actually created.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.UserConfigHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Contains tabbed panel for FX/Option mode.
 * One panel for FX, another panel for option.
 */
public class PanelOptionFXOrderTab extends JPanel implements IFXPanel
{

	private Logger logger = Logger.getLogger("Outstanding Orders");
	private String panelName;
	private JTabbedPane tabbedPane;

	private ControlManager controlManager;
	private String description;

	/**
	 * These child panels stay null unless the panel name and mode flags selected them;
	 * onOrderListChange relies on those null checks.
	 */
	private PanelOptionOrder optionOrderPanel;
	private PanelOutstandingOrder outstandingOrderPanel;
	private PanelLiquidation liquidationPanel;
	private PanelTradingLog tradingLogPanel;
	private RS resourceStrings;
	private PanelMarketOrderRequote requotePanel;

	public PanelOptionFXOrderTab(RS resourceStrings,String panelName)
	{
		this.resourceStrings = resourceStrings;
		this.panelName = panelName;
	}


	/**
	 * The manager is stored first because initTabs reads the mode flags through it. A failure
	 * while building is logged rather than thrown, so the panel can be left partly built but still
	 * registered for layout saving.
	 */
	public void init(ControlManager controlManager)
	{
		this.controlManager = controlManager;
		try
		{
			initTabs();
		}
		catch(Exception oEx)
		{
			logger.log(Level.WARNING, "Cannot init PanelOptionFXOrderTab", oEx);
		}

		controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
	}


	private void initTabs() throws Exception
	{
		this.setLayout(new BorderLayout());
		// The names are matched exactly and without translation. A name other than these four, or
		// neither mode flag set, leaves the panel with no content.
		if(panelName.equals("Outstanding Orders"))
		{
			// If both modes are on, both panels are shown as tabs with the FX-side tab first. If
			// only one mode is on, that panel goes straight into the centre with no tab strip.
			if(controlManager.getFunctionCtrl().getBoolean("isFXMode") &&
				controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				// WRAP_TAB_LAYOUT puts tabs on extra rows rather than scrolling them.
				tabbedPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.WRAP_TAB_LAYOUT);

				outstandingOrderPanel = new PanelOutstandingOrder(true, resourceStrings, controlManager);
				outstandingOrderPanel.init(controlManager);
				// Each section passes its own name to PanelOptionOrder, so the option panel
				// differs between sections.
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Outstanding Option");
				optionOrderPanel.init(controlManager);
				// Tab titles go through resourceStrings.t and appear translated, while panelName
				// is still compared in its raw form.
				tabbedPane.add(resourceStrings.t("Outstanding Orders"), outstandingOrderPanel);
				tabbedPane.add(resourceStrings.t("Outstanding Orders - Option"),optionOrderPanel);
				add(tabbedPane, BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isFXMode"))
			{
				outstandingOrderPanel = new PanelOutstandingOrder(true, resourceStrings, controlManager);
				outstandingOrderPanel.init(controlManager);
				add(outstandingOrderPanel, BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Outstanding Option");
				optionOrderPanel.init(controlManager);
				add(optionOrderPanel,BorderLayout.CENTER);
			}
		}

		// These are separate ifs rather than else-ifs, but the four names are distinct, so at most
		// one section runs.
		if(panelName.equals("Liquidation"))
		{
			if(controlManager.getFunctionCtrl().getBoolean("isFXMode") &&
				controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				tabbedPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.WRAP_TAB_LAYOUT);

				liquidationPanel = new PanelLiquidation(resourceStrings);
				liquidationPanel.init(controlManager);
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Settled Option");
				optionOrderPanel.init(controlManager);

				tabbedPane.add(resourceStrings.t("Liquidation"), liquidationPanel);
				tabbedPane.add(resourceStrings.t("Liquidation - Option"), optionOrderPanel);

				add(tabbedPane, BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isFXMode"))
			{
				liquidationPanel = new PanelLiquidation(resourceStrings);
				liquidationPanel.init(controlManager);
				add(liquidationPanel,BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Settled Option");
				optionOrderPanel.init(controlManager);
				add(optionOrderPanel,BorderLayout.CENTER);
			}
		}

		if(panelName.equals("Trading Log"))
		{
			if(controlManager.getFunctionCtrl().getBoolean("isFXMode") &&
				controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				tabbedPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.WRAP_TAB_LAYOUT);

				tradingLogPanel = new PanelTradingLog(resourceStrings);
				tradingLogPanel.init(controlManager);
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Trading Log Option");
				optionOrderPanel.init(controlManager);

				tabbedPane.add(resourceStrings.t("Trading Log"), tradingLogPanel);
				tabbedPane.add(resourceStrings.t("Trading Log - Option"), optionOrderPanel);

				add(tabbedPane, BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isFXMode"))
			{
				tradingLogPanel = new PanelTradingLog(resourceStrings);
				tradingLogPanel.init(controlManager);
				add(tradingLogPanel,BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Trading Log Option");
				optionOrderPanel.init(controlManager);
				add(optionOrderPanel,BorderLayout.CENTER);
			}
		}

		if(panelName.equals("Requote"))
		{
			if(controlManager.getFunctionCtrl().getBoolean("isFXMode") &&
				controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				tabbedPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.WRAP_TAB_LAYOUT);


				requotePanel = new PanelMarketOrderRequote(resourceStrings);
				requotePanel.init(controlManager);
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Requote Option");
				optionOrderPanel.init(controlManager);

				tabbedPane.add(resourceStrings.t("Requote"), requotePanel);
				tabbedPane.add(resourceStrings.t("Requote - Option"), optionOrderPanel);

				add(tabbedPane, BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isFXMode"))
			{
				requotePanel = new PanelMarketOrderRequote(resourceStrings);
				requotePanel.init(controlManager);
				add(requotePanel,BorderLayout.CENTER);
			}
			else if(controlManager.getFunctionCtrl().getBoolean("isOptionMode"))
			{
				optionOrderPanel = new PanelOptionOrder(resourceStrings,"Requote Option");
				optionOrderPanel.init(controlManager);
				add(optionOrderPanel,BorderLayout.CENTER);
			}
		}
	}


	/**
	 * Removes the listener registrations on the manager. The frame-manager call undoes the
	 * registration that init made.
	 */
	public void close() throws Throwable
	{
		controlManager.removeOrderListListener(this);
		controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);
	}


	public String getPanelName()
	{
		return panelName;
	}


	/**
	 * Only the position and size are saved through the frame manager; initLayout is empty, so no
	 * other layout state is restored here.
	 */
	public void saveLayout(String layoutSetId, UserConfigHandler userConfig) throws Exception
	{
		controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layoutSetId, this, userConfig);
	}


	public void initLayout(UserConfigHandler userConfig, String layoutId)
	{
	}


	public void setDescription(String description)
	{
		this.description = description;
	}


	public String getDescription()
	{
		return description;
	}


	public ArrayList getSettingConfigList()
	{
		return null;
	}


	public void onDesktopFront(Object comp)
	{
	}



	/**
	 * Forwards the event to every child panel that was created, with the option panel first. In
	 * the tabbed case that is two panels, otherwise one or none.
	 */
	public void onOrderListChange()
	{
		if(optionOrderPanel != null)
			optionOrderPanel.onOrderListChange();

		if(outstandingOrderPanel != null)
			outstandingOrderPanel.onOrderListChange();

		if(liquidationPanel != null)
			liquidationPanel.onOrderListChange();

		if(tradingLogPanel != null)
			tradingLogPanel.onOrderListChange();

		if (requotePanel != null)
			requotePanel.onOrderListChange();

	}


}
