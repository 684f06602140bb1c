package com.zalrilio.feapp;

import com.zalrilio.feapp.util.UserConfigHandler;

import java.util.ArrayList;

/**
 * all panel extend this Panel
 */
public interface IFXPanel {
	
	/**
	 * Initialized the panel with control manager.
	 * @param relatedControlManager
	 */
	public void init(ControlManager relatedControlManager);
	
	/**
	 * Close the panel.
	 * @throws Throwable
	 */
	public void close() throws Throwable;
	
	/**
	 * Notify when the order list changed.
	 */
	public void onOrderListChange();
	
	/**
	 * Get the name of panel
	 */
	public String getPanelName();
	
	/**
	 * Save the layout
	 * @param layoutName
	 */
	public void saveLayout(String layoutName, UserConfigHandler configHandler) throws Exception;
	
	/**
	 * Init the layout
	 * @param userConfigHandler
	 */
	public void initLayout(UserConfigHandler userConfigHandler, String layoutName);
	
	/**
	 * Set description of this panel (in case there are multiple panel of the same class, 
	 * this desc can be used as a flag to let panel know which layout it should render its layout.
	 * @param desc
	 */
	public void setDescription(String desc);
	
	/**
	 * Return the desc set previously
	 */
	public String getDescription();
	
	/**
	 * Return a list of UserConfig (name-value pair) that can be used to define and modify the 
	 * component configuration of a panel.
	 */
	public ArrayList getSettingConfigList();
	
	/**
	 * Notify the panel about its frame being brought to the front.
	 * @param frame
	 */
	public void onDesktopFront(Object frame);

}
