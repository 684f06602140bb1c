/*
 * Shows a server announcement page in a read-only HTML pane, with a "don't pop up again" checkbox
 * and a print button. init builds the announcement URL from session, login and the last
 * announcement ID the user dismissed, then calls refresh, which loads the page with retries and
 * reads its AnnouncementID response header. When the panel is finalized, or the user confirms the
 * checkbox, that ID is saved in user config under the same key init reads. The next init then
 * sends it as sLastID.
 */
package com.zalrilio.feapp.ui.PanelAnnouncement;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PrintableEditPane;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * This class is just a simple Java Panel for Announcement display
 */

public class PanelAnnouncement extends JPanel implements IFXPanel {	

	private Logger logger = Logger.getLogger("PanelAnnouncement"); 
	
    public static final String ANNOUNCEMENT_LAST_GET = "sAnnouncementLastGet";
	public static final String NO_ANNOUNCEMENT = "No Announcement";
    
    private ControlManager controlManager;
    private String announcementUrl;
    private String lastAnnouncementId;
    private String announcementId;
    private String description;    
    private UserConfigHandler userConfigHandler;
    private RS rs;

    private boolean available = false;  // true if announcement is available    
   
    private JPanel panel;
    private JScrollPane scrollPane;
    private PrintableEditPane editPane;   
    private JCheckBox dontShowCheckBox;
    private boolean popupEnabled;  
    private IFXJButton printButton;
        
    public PanelAnnouncement(ControlManager controlManager, RS rs, boolean popupEnabled) {        
        this.controlManager = controlManager;
        this.rs = rs;
        this.popupEnabled = popupEnabled;    
        initComponents();             
    }
    
    public void refresh() {
        
        boolean ok;   // variable that will be true if announcement loaded with out error
        int maxtry = 1;
        int currTry;

        // The retry count comes from the applet. With a value of 3, the loop makes attempts 1, 2
        // and 3, sleeping after each failed attempt except the last. The last failure writes the
        // error text into the pane instead.
        maxtry = controlManager.getApplet().getAnnouncementRetry();

        currTry = 0;
        do {
            currTry++;
            ok = false;  // init that the last try of loading announcement has error
            try {
                // Clearing the pane first means the error message, or the new page, never appears
                // after stale content from an earlier load.
                editPane.setText("");
                
                URL url = new URL(announcementUrl + "&lang=" + controlManager.getApplet().getLanguageCode());
                
                editPane.setPage(url); 
                
                // A second, separate connection to the same URL is opened only to read the
                // AnnouncementID header. finalize later persists this header value.
                URLConnection conn = url.openConnection();
                announcementId = conn.getHeaderField("AnnouncementID");
                // A missing header is stored as an empty string, so finalize's length check skips
                // saving it. It also marks the announcement as unavailable.
                if (announcementId == null) {
                	announcementId = "";
                    available = false;
                }           
                ok = true;
            }
            catch (Exception e){
                if (currTry == maxtry)                                    
                    editPane.setText("Error retrieve Announcement from " + announcementUrl + "!");
                else {
                    try {
                        Thread.sleep(controlManager.getApplet().getAnnouncementSleepTime());
                    }
                    catch (Exception e2) {
                    	logger.log(Level.WARNING, "refresh - Err in sleep", e2);                    	
                    }
                }
                logger.log(Level.WARNING, "refresh - Error retrieve Announcement from " + announcementUrl, e);                
            }
        } while ((currTry + 1 <= maxtry) && (ok == false));       
    }
    
    private void initComponents()
    {
        panel = new JPanel();
        scrollPane = new JScrollPane();       
        editPane = new PrintableEditPane();     
        dontShowCheckBox = new JCheckBox(rs.t("Don't pop up this Dialog Box again"));
        printButton = new IFXJButton(rs.t("Print"));
        printButton.setIcon(Helper.getImageIcon(getClass(), "com/zalrilio/feapp/images/general/Print16.gif"));
        
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {          	
                this_actionPerformed(e);
            }
        });   
        
        dontShowCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                chkRead_actionPerformed(e);
            }          
        });
    
        // Marked available before any load. refresh only ever clears this flag, when the
        // AnnouncementID header is missing.
        available = true; // announcement is available (though we have not retrieved it yet)
        editPane.setEditable(false);
        editPane.setContentType("text/html");
        scrollPane.getViewport().add(editPane);
               
        this.setLayout(new BorderLayout());         
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        panel.add(dontShowCheckBox);
        panel.add(Box.createHorizontalGlue());
        panel.add(printButton);
        
        this.add(panel, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);

        // The checkbox is hidden when the panel is not shown as a popup. It is also hidden when
        // the function control setting isAllowAnnouncementNoShow is false; a missing setting
        // defaults to true.
        if (!this.popupEnabled)
        	dontShowCheckBox.setVisible(false);

        if (!controlManager.getFunctionCtrl().getBoolean("isAllowAnnouncementNoShow", true))
        	dontShowCheckBox.setVisible(false);
        
    }
        
    /**
     * URL-encodes the value as UTF-8. If encoding throws, the failure is logged and the input
     * string is returned unencoded.
     */
    private String encodeUrl(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        }
        catch (Exception e) {
        	logger.log(Level.WARNING, "Err in getEncodedURL", e);
        }
        
        return s;
    }
    
    /**
     * announcementUrl is only built here, so init must run before any call to refresh.
     */
    public void init(ControlManager controlManager) {
        available = true;
        lastAnnouncementId = "";

        userConfigHandler = controlManager.getApplet().getUserConfigHandler();
        
        if (userConfigHandler != null) {
            // The same key is built in finalize, so the ID stored there is the one read back here
            // on the next init.
            String key = UserConfigHandler.getKey("PANEL_SETTING", "ANNOUNCEMENT_LAST_ID", controlManager.getApplet().getInternalFrameManager().getKey(this, "Announcement"));
            lastAnnouncementId = userConfigHandler.getProperty(key, "");
        }

        // A non-popup panel always sends an empty sLastID, so the stored dismissal is ignored in
        // that mode.
        if (!popupEnabled)
        	lastAnnouncementId = "";

        // Platform is the first word of the applet title; for example, "FX Trader" becomes "FX".
        // LoginID and sLastID are URL-encoded, while SessionID is appended as it is.
        announcementUrl = controlManager.getApplet().getURLAnnouncementHost() + "announcement/announcement.asp" +            
            "?SessionID=" + controlManager.getSessionID() + 
            "&Platform=" + firstWord(controlManager.getApplet().getAppletTitle()) +                 
            "&LoginID=" + encodeUrl(controlManager.getLoginID()) + 
            "&sLastID=" + encodeUrl(lastAnnouncementId);
                
        // Registering here lets saveLayout be called by the frame manager; finalize removes the
        // registration.
        controlManager.getApplet().getInternalFrameManager().addLayoutSavingListenerList(this);
        
        refresh();
    }

    /**
     * Closing runs finalize directly, so the unregistering and the ID saving happen at close time.
     */
    public void close() throws Throwable {
        finalize();
    }

    public String getPanelName() {
        return "Announcement";
    }

    public void saveLayout(String layoutType, UserConfigHandler userConfigHandler) throws Exception {
        controlManager.getApplet().getInternalFrameManager().savePositionAndSize(layoutType, this, userConfigHandler);    
    }

    public void initLayout(UserConfigHandler userConfigHandler, String layoutType) {
        // do nothing
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }
    
    public ArrayList getSettingConfigList() {
        return null;
    }

    public void onDesktopFront(Object desktopManager) {
        // do nothing
    }

    public void onOrderListChange() {
        // do nothing
    }

    public boolean isAnnouncementAvailable() {
        return available;
    }

	/**
	 * Trims the string and splits it on single spaces, so "  Web Platform " gives "Web".
	 */
	private String firstWord(String s) {
		String[] words;
        words = s.trim().split(" "); 
        if (words.length > 0)
        	return words[0];
        else
            return "";
	}
    
    public void finalize() throws Throwable {
        super.finalize();

        controlManager.getApplet().getInternalFrameManager().removeLayoutSavingListenerList(this);

    	// The ID is saved only when the user ticked the checkbox in popup mode and refresh
    	// obtained a non-empty AnnouncementID. Saving it makes the next init send it as sLastID.
    	if (dontShowCheckBox.isSelected() && popupEnabled) {        
    	    if ((userConfigHandler != null) && (announcementId != null) && (announcementId.length() > 0)) {        
    	        try {
    	            // Failures while storing the property are logged, so closing still completes.
    	            String key = UserConfigHandler.getKey("PANEL_SETTING", "ANNOUNCEMENT_LAST_ID", controlManager.getApplet().getInternalFrameManager().getKey(this, "Announcement"));
                    userConfigHandler.setProperty(key, announcementId);
    	        }
    	        catch (Exception e) {
                	logger.log(Level.WARNING, "finalize", e);                    
                }
    	    }
    	}
    }
    
    private void this_actionPerformed(ActionEvent e) {        
        editPane.showPrintDialog();
    }

    /**
     * Ticking the checkbox asks for confirmation in a popup. On OK, finalize saves the current
     * announcement ID and the enclosing dialog is disposed. Otherwise the tick is undone, so
     * nothing is saved later.
     */
    private void chkRead_actionPerformed(ActionEvent e) {
        try {
        	MessagePopup messagePopup = new MessagePopup(this.getParent(), rs.t("Announcement"), rs.t("Close"), 2, rs);
            messagePopup.show();
            if (messagePopup.isOK()) {
            	this.finalize();
            	Helper.disposeParentDialog(this);
            }
            else {            	     
            	dontShowCheckBox.setSelected(false);
            }
        }
    	catch (Throwable ex) {
    		logger.log(Level.WARNING, "Err chkRead_actionPerformed", ex);
    	}
    }
}
