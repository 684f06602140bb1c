/*
 * Keeps track of every open panel window, and enforces per-name limits when a new one is
 * requested. Each window is a worker that wraps a panel in either an internal frame on the desktop
 * or a separate top-level frame, and each is tied to a workspace tab. Creation registers the
 * worker's idx in frameIds, the worker in workerList and a worker/workspace pair in workspaceList,
 * while the closing callbacks drop the idx and the worker. init must run with a ControlManager
 * before any worker is created, because creation and title setup read from it. Saving writes panel
 * bounds, the showing, minimized and popup queues, workspace names and main window bounds into a
 * UserConfigHandler, and restoring reads those keys back, or a bundled default layout, to rebuild
 * the workers in queue order.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXPanelException;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import netscape.javascript.JSObject;

public class InternalFrameManager {
	private Logger logger = Logger.getLogger(InternalFrameManager.class.getSimpleName());
	/**
	 * Upper bound on recentLayouts, enforced by addRecentLayout and by loadRecentLayout when it
	 * reads the stored list.
	 */
	public static final int MAX_RECENT_LAYOUT = 4;
	/**
	 * Limit on open workers that share one name, counted across all workspaces in
	 * createInternalFrameWorker.
	 */
	public static final int MAX_NUMBER_FRAME = 20;
	/**
	 * Tighter limit that applies only to the name "Advanced Option View" and is checked before
	 * MAX_NUMBER_FRAME.
	 */
	public static final int MAX_NUMBER_OPTION_ADVANCED_FRAME = 10;
	/**
	 * Separator for the stored recent-layout list and the main window bounds; split reads it as a
	 * regex, and it contains no special characters.
	 */
	public static final String RECENT_LAYOUT_DELIM = ";;";
	private AppletMain applet;
	private RS resources;
	private ControlManager controlManager;
	/**
	 * Every live worker in insertion order; lookups walk it from the end, so the most recently
	 * added match wins.
	 */
	private List workerList;
	/**
	 * Integer idx of each worker registered by createInternalFrameWorker, removed again by the
	 * closing callbacks.
	 */
	private Set frameIds;
	/**
	 * Names seeded with 1 by initFrameCounts; a name present here skips the already-showing
	 * shortcut in createInternalFrameWorker, and saveLayout zeroes the counts and then counts
	 * saved panels per name.
	 */
	private Map frameCounts;
	/**
	 * Used as a set, so only the presence of a key matters and the Integer value is never read;
	 * the same holds for the next two maps.
	 */
	private Map nonMaximizableFrames;
	private Map nonResizableFrames;
	private Map nonIconifiableFrames;
	/**
	 * Name-to-title overrides passed to worker.init; getFrameTitle returns null for names not
	 * listed.
	 */
	private Map frameTitles;
	/**
	 * Panels that save their own layout; saveLayout casts each entry to both IFXPanel and JPanel,
	 * so a listener must be both.
	 */
	private List layoutSavingListeners;
	/**
	 * Recent layout names, most recent first and at most MAX_RECENT_LAYOUT long; it is the only
	 * collection here without a synchronized wrapper.
	 */
	private LinkedList recentLayouts;
	/**
	 * Index of the workspace tab now shown; new workers join it unless they are restored from
	 * config.
	 */
	private int currentWorkspace = 0;
	/**
	 * frameInWorkspace entries pairing a worker with its workspace index.
	 */
	private List workspaceList;
	/**
	 * Last sequence number handed out by calcWorkerMinNumber; it only grows.
	 */
	private int minNumberCounter = 0;
	
	public InternalFrameManager(AppletMain applet) {

		this.applet = applet;
		this.resources = applet.getResourceBundle();
		this.frameIds = Collections.synchronizedSet(new HashSet());
		this.workerList = Collections.synchronizedList(new ArrayList());
		this.frameCounts = Collections.synchronizedMap(new HashMap());
		this.nonMaximizableFrames = Collections.synchronizedMap(new HashMap());
		this.nonResizableFrames = Collections.synchronizedMap(new HashMap());
		this.nonIconifiableFrames = Collections.synchronizedMap(new HashMap());
		this.layoutSavingListeners = Collections.synchronizedList(new ArrayList());
		this.frameTitles = Collections.synchronizedMap(new HashMap());
		this.recentLayouts = new LinkedList();
		// loadRecentLayout touches only recentLayouts, so it can run before workspaceList is
		// assigned on the next line.
		loadRecentLayout(applet.getUserConfigHandler());
		this.workspaceList = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * controlManager has to be stored first because initFrameTitles and worker creation read it.
	 * Saved state counts as present when either the showing or the minimized queue is non-empty; a
	 * popup queue alone falls through to the default style. Minimized frames are restored before
	 * showing ones, and popups last.
	 */
	public synchronized void init(ControlManager controlManager) {

		this.controlManager = controlManager;		
		initFrameCounts();
		initNonMaximizableFrames();
		initNonResizableFrames();
		initNonIconifiableFrames();
		initFrameTitles();
		String strongLayout = applet.getUserConfigHandler().getProperty("UI_SHOWING_QUEUE", "");
		String minimizedLayout = applet.getUserConfigHandler().getProperty("UI_MINIMIZED_QUEUE", "");
		if (strongLayout.length() > 0 || minimizedLayout.length() > 0) {
			loadMainWindowLayout(applet.getUserConfigHandler());
			initFrameByUserConfig(applet.getUserConfigHandler(), "UI_MINIMIZED_QUEUE");
			initFrameByUserConfig(applet.getUserConfigHandler(), "UI_SHOWING_QUEUE");
			initFrameByUserConfig(applet.getUserConfigHandler(), "UI_POPUP_QUEUE");

		} else {
			initFrameByDefaultStyle();
		}
	}
	/**
	 * Casting the millisecond clock to int keeps only its low 32 bits; the result serves as an idx
	 * when a layout carries none.
	 */
	private int getTimeStamp() {
		return (int) System.currentTimeMillis();
	}
	/**
	 * Walks workerList from the end and returns the key of the first worker whose main panel
	 * equals panelMain. If no worker matches, or a lookup throws (for example, a worker whose main
	 * panel is null makes equals fail), the exception is logged and defaultKey is returned.
	 */
	public String getKey(JPanel panelMain, String defaultKey){  
		String key="";
		try	{
			int index = workerList.size();
			while(index-- > 0){
				InternalFrameWorker workerNametemp = (InternalFrameWorker)workerList.get(index);
				JPanel temp = workerNametemp.getPanelMain();
				if(temp.equals(panelMain)){
					key = workerNametemp.getKey();
					return key;
				}
			}

		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Error in getKey", e);
		}
		return defaultKey;
	}
	/**
	 * A null panel makes the main overload build one with applet.createPanel(name), and a false
	 * flag places the worker in the current workspace.
	 */
	public InternalFrameWorker createInternalFrameWorker(String name,
			InternalFrameLayout iframeLayout) throws FXPanelException {

		return createInternalFrameWorker(name, null, iframeLayout, false, null);
	}

	public InternalFrameWorker createInternalFrameWorker(String name,
			InternalFrameLayout iframeLayout,
			boolean restoreFromUserConfig, UserConfigHandler configHandler)
			throws FXPanelException {

		return createInternalFrameWorker(name, null, iframeLayout,
				restoreFromUserConfig, configHandler);
	}
	public InternalFrameWorker createInternalFrameWorker(String name,
			JPanel panel, InternalFrameLayout iframeLayout)
			throws FXPanelException {

		return createInternalFrameWorker(name, panel, iframeLayout, false, null);
	}
	/**
	 * Returns a new registered worker, or throws FXPanelException when the request is refused. It
	 * refuses in three cases: an existing single-instance panel was brought forward instead, the
	 * name has reached MAX_NUMBER_OPTION_ADVANCED_FRAME ("Advanced Option View" only), or it has
	 * reached MAX_NUMBER_FRAME. When restoreFromUserConfig is true, configHandler must be non-null
	 * because it is read for the workspace index.
	 */
	public InternalFrameWorker createInternalFrameWorker(String name,
			JPanel panel, InternalFrameLayout iframeLayout,
			boolean restoreFromUserConfig, UserConfigHandler configHandler)
			throws FXPanelException {

		int desktopIndex = 0;
		// True when a worker with this name already sits in the current workspace; a restore
		// always leaves it false, so saved duplicates are not merged.
		boolean isAllowOnlyOnePerWorkspace = !restoreFromUserConfig && existPaneWorkspace(name, currentWorkspace);
		boolean isMultiFrame = controlManager.getFunctionCtrl().getBoolean("isAllowMultiInternalFrames");
		// The shortcut applies only to names outside frameCounts that already have a worker, and
		// only when the name is already in this workspace or multiple frames are turned off.
		if(!frameCounts.containsKey(name) && isCurrentShowingFrame(name) && (isAllowOnlyOnePerWorkspace || !isMultiFrame))
		{
			// With multiple frames off and the panel open in another workspace, the existing
			// worker is moved here. For example, if panel P is open in workspace 0 and the user is
			// on workspace 1, its entry is replaced by one for workspace 1, and the lookups below
			// then find it in the current workspace.
			if(!isAllowOnlyOnePerWorkspace && !isMultiFrame)
			{
					InternalFrameWorker worker = getInternalFrameWorker(name);		
					removeWorkspaceList(worker);
					addWorkspaceList(worker, getCurrentWorkspace());				
					applet.getMenu().initMenuWhenLayoutChange();
			}
			// The lookup with true finds the worker through its entry in currentWorkspace, which
			// the branch above guarantees exists.
			Helper.restoreJInternalFrameSizeAndPosition(applet.getDesktop(),getInternalFrameWorker(name, true).getInternalFrame());
						
			((IFXPanel) getInternalFrameWorker(name, true).getPanelMain()).onDesktopFront(null);
			
			// Callers get the exception even though the existing panel was refocused, so nothing
			// new is created.
			throw new FXPanelException("Panel is already showing");
		}
		
		// Counts same-name workers in every workspace, not only the current one.
		int sameNameCount = 0;
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			
			if (worker.getName().equals(name)) {
				sameNameCount++;
			}
		}

		// For example, with 10 "Advanced Option View" workers open, sameNameCount is 10 and 10 >=
		// 10, so the 11th is refused with a dialog.
		if (name.equals("Advanced Option View") && sameNameCount >= MAX_NUMBER_OPTION_ADVANCED_FRAME) {

			JOptionPane.showMessageDialog(applet,
					resources.t("Only %1 %2s can be viewed.",
							Integer.toString(MAX_NUMBER_OPTION_ADVANCED_FRAME),
							name), resources.t("Maximum Reached"),
					JOptionPane.INFORMATION_MESSAGE);

			throw new FXPanelException("Maximum number of frame is reached");
		}
		
		if (sameNameCount >= MAX_NUMBER_FRAME) {

			JOptionPane.showMessageDialog(applet,
					resources.t("Only %1 %2s can be viewed.",
							Integer.toString(MAX_NUMBER_FRAME),
							name), resources.t("Maximum Reached"),
					JOptionPane.INFORMATION_MESSAGE);

			throw new FXPanelException("Maximum number of frame is reached");
		}
	
		// An idx of -1 in the layout means none was saved, so a clock-based idx is generated.
		int idx = (iframeLayout.getIdx() != -1) ? iframeLayout.getIdx() : getTimeStamp();
		InternalFrameWorker worker = null;
		
		if (panel != null) {

			worker = new InternalFrameWorker(this, name, idx, panel, applet.getMainFrame(), iframeLayout);
		} else {

			worker = new InternalFrameWorker(this, name, idx, applet.createPanel(name), applet.getMainFrame(), iframeLayout);
		}

		// The id, the worker and its workspace entry are all registered together, and the close
		// handlers undo all three.
		frameIds.add(new Integer(idx));
		workerList.add(worker);
		// A restored worker goes back to the workspace saved under UI_WORKSPACE for its key,
		// defaulting to "0"; a non-numeric stored value makes parseInt throw NumberFormatException
		// out of this method.
		if (!restoreFromUserConfig) {
			addWorkspaceList(worker, currentWorkspace);
		} else {
			int workspace = Integer.parseInt(configHandler.getProperty(
					UserConfigHandler.getKey("UI_WORKSPACE", worker.getKey()), "0"));
			addWorkspaceList(worker, workspace);
		}		
		// The menu is rebuilt so it lists the new worker.
		applet.getMenu().initMenuWhenLayoutChange();
		return worker;
	}
	/**
	 * Moves the panel's worker out into a top-level frame. The worker for the panel must exist, or
	 * the first call fails with a NullPointerException. The internal frame's desktop x and y are
	 * kept in its internal layout so attachFrame can put it back in the same place.
	 */
	public void detachFrame(JPanel panel){
		
		InternalFrameWorker worker = this.getInternalFrameWorker(panel);
		if(worker.getInternalFrame() != null)
		{
			Rectangle rect = worker.getInternalFrame().getBounds();
			Rectangle rectMainFrame = controlManager.getApplet().getMainFrame().getBounds();
			Rectangle rectDesktop = controlManager.getApplet().getDesktop().getBounds();
			Rectangle rectContent = controlManager.getApplet().getContentPane().getBounds();
			
			InternalFrameLayout iframeLayout = worker.getInternalFrameLayout();
			iframeLayout.setX((int)rect.getX());
			iframeLayout.setY((int)rect.getY());
			
			InternalFrameLayout frameLayout = worker.getFrameLayout();
	        // Converts desktop-relative bounds into screen coordinates. For example, an internal
	        // frame at (100,50) with the main frame at (200,100), a desktop y of 30 and a content
	        // pane y of 20 gives x = 100+200+5 = 305 and y = 50+100+30+20 = 200.
	        frameLayout.setX((int)(rect.getX() + rectMainFrame.getX() + 5) );
	        frameLayout.setY((int)(rect.getY() + rectMainFrame.getY() + rectDesktop.getY() + rectContent.getY()) );
		}	
		
		// The sixth argument is false here, the value initFrameByUserConfig passes for popup
		// entries, so the worker is rebuilt as a top-level frame using its frame layout.
		worker.init(controlManager, null, null, false, true, false, !this.isNonMaximizableFrame(worker.getName()),
				!this.isNonIconifiableFrame(worker.getName()), getFrameTitle(worker.getName()));
		worker.getFrame().validate();
		worker.getFrame().repaint();
	}
	/**
	 * Rebuilds the worker as an internal frame from the layout detachFrame saved. A worker that
	 * belongs to another workspace is hidden at once, so it does not appear over the current one.
	 */
	public void attachFrame(JPanel panel){
		InternalFrameWorker worker = this.getInternalFrameWorker(panel);
		InternalFrameLayout	iframeLayout = worker.getInternalFrameLayout();
				
		worker.init(controlManager, iframeLayout, null, false, true, true, !this.isNonMaximizableFrame(worker.getName()),
				!this.isNonIconifiableFrame(worker.getName()), getFrameTitle(worker.getName()));
		if(getWorkspace(worker) != getCurrentWorkspace()){
			worker.setVisible(false);
		}
		worker.getInternalFrame().validate();
		worker.getInternalFrame().repaint();
		

	}
	/**
	 * A min number of 0 means none has been assigned yet, so each worker gets one number only. The
	 * first worker gets 1 and the next gets 2, no matter how often either one calls this.
	 */
	public void calcWorkerMinNumber(InternalFrameWorker worker){
		if(worker.getMinNumber() == 0){
			minNumberCounter++;
			worker.setMinNumber(minNumberCounter);
		}		
	}
	public void internalFrameActivated(String name, int idx) {
		// The menu identifies a frame by name and idx joined with "@", for example "Chart@42".
		applet.getMenu().activateMenuBarComponent(name + "@" + idx);
	}
	public void internalFrameDeactivated(String name, int idx) {
	}
	/**
	 * Moves a newly iconified frame's icon to PALETTE_LAYER by de-iconifying, changing the layer
	 * and iconifying again, so the icon sits above frames on the default layer. The layer check
	 * makes a repeated call a no-op once the frame is on PALETTE_LAYER, including when the inner
	 * setIcon(true) leads back here. Failures are logged per worker.
	 */
	public void internalFrameIconified(String name, int idx) {
		int index = workerList.size();
		while (index-- > 0) {			
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (worker.getName().equals(name) && (worker.getIdx() == idx)) {
				try{
					if (JLayeredPane.PALETTE_LAYER.intValue() != worker.getInternalFrame().getLayer()){
						worker.getInternalFrame().setIcon(false);
						worker.getInternalFrame().setLayer(JLayeredPane.PALETTE_LAYER);
						worker.getInternalFrame().setIcon(true);
						if (worker.getInternalFrame().isIcon()){
							worker.getInternalFrame().getDesktopIcon().requestFocus(false);
						}
					}

				}catch(Throwable e)
				{
					logger.log(Level.WARNING,"Error in internalFrameIconified",e);
				}
			}
		}
	}
	/**
	 * Puts a restored frame back on DEFAULT_LAYER, reversing internalFrameIconified.
	 */
	public void internalFrameDeiconified(String name, int idx) {
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (worker.getName().equals(name) && (worker.getIdx() == idx)) {
					worker.getInternalFrame().setLayer(JLayeredPane.DEFAULT_LAYER);
			}
		}
	}
	public void internalFrameOpened(String name, int idx) {
	}
	public void internalFrameClosed(String name, int idx) {
	}
	/**
	 * Unregisters and closes every worker matching the name and idx. The backward walk keeps
	 * remove(index) from shifting entries the loop has not yet visited.
	 */
	public void internalFrameClosing(String name, int idx) {
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (worker.getName().equals(name) && (worker.getIdx() == idx)) {
				frameIds.remove(new Integer(worker.getIdx()));
				worker.close();
				workerList.remove(index);
				applet.getMenu().initMenuWhenLayoutChange();
			}
		}
	}	
	public void internalFrameResized(String name, int idx) {
		// Revalidating and repainting the whole desktop makes it lay out again after any frame
		// changes size; moves below are handled the same way.
		controlManager.getApplet().getDesktop().validate();
		controlManager.getApplet().getDesktop().repaint();		
	}	
	public void internalFrameMoved(String name, int idx) {
		controlManager.getApplet().getDesktop().validate();
		controlManager.getApplet().getDesktop().repaint();
	}
	public void internalFrameShown(String name, int idx) {
	}
	public void internalFrameHidden(String name, int idx) {
	}
	public void frameActivated(String name, int idx) {
	}
	public void frameDeactivated(String name, int idx) {
	}
	public void frameIconified(String name, int idx) {
	}
	public void frameDeiconified(String name, int idx) {
	}
	public void frameOpened(String name, int idx) {
	}
	public void frameClosed(String name, int idx) {
	}
	/**
	 * Does the same work as internalFrameClosing, for workers shown as top-level frames.
	 */
	public void frameClosing(String name, int idx) {
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (worker.getName().equals(name) && (worker.getIdx() == idx)) {
				frameIds.remove(new Integer(worker.getIdx()));
				worker.close();
				workerList.remove(index);
				applet.getMenu().initMenuWhenLayoutChange();
			}
		}
	}
	public void frameResized(String name, int idx) {
	}
	public void frameMoved(String name, int idx) {
	}
	public void frameShown(String name, int idx) {
	}
	public void frameHidden(String name, int idx) {
	}
	
	
	/**
	 * Waits for every worker thread before closing anything. A worker that fails to close is
	 * logged and the rest are still closed, and then the list, the menu and all workspace entries
	 * are cleared.
	 */
	public void closeAllWorkers() {
		this.workerThreadListJoin();
		int index = workerList.size();
		while (index-- > 0) {
			try{
				InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
				worker.close();				
			}catch(Exception e){
				logger.log(Level.WARNING,"Error in closeAllWorkers", e);
			}
		}
		
		workerList.clear();
		applet.getMenu().initMenuWhenLayoutChange();
		this.removeAllWorkspaceList();
	}
	/**
	 * Returns the most recently added worker with this name that has an entry in currentWorkspace,
	 * or null when there is none.
	 */
	public InternalFrameWorker getInternalFrameWorker(String name, boolean isCurrentWorkspace) 
	{
		InternalFrameWorker tempWorker = null;
		int index = workerList.size();
		
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);	
			if(worker.getName().equals(name))
			{
				for(int i=0; i < workspaceList.size(); i++)
				{
					if((((frameInWorkspace)workspaceList.get(i)).getIternalFrameWorker().equals(worker)) 
							&& (((frameInWorkspace)workspaceList.get(i)).getWorkspace() == currentWorkspace))
					{
						tempWorker = worker;
						return tempWorker;						
					}					
				}
			}
		}
		return null;
	}
	
	/**
	 * Exact match on both name and idx, searching from the newest worker.
	 */
	public InternalFrameWorker getInternalFrameWorker(String name, int idx) {
		InternalFrameWorker tempWorker = null;
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (worker.getName().equals(name) && worker.getIdx()==idx) {
				tempWorker = worker;
				return tempWorker;
			}
		}
		return null;
	}
	/**
	 * Returns the newest worker with the name, whichever workspace it is in, or null.
	 */
	public InternalFrameWorker getInternalFrameWorker(String name) {
		InternalFrameWorker tempWorker = null;
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);	
			if(worker.getName().equals(name))
			{
				tempWorker = worker;
				return tempWorker;	
			}					
			
		}
		return null;
	}
	/**
	 * Compares by reference with ==, and a null panel always gives null.
	 */
	public InternalFrameWorker getInternalFrameWorker(JPanel panel) {
		InternalFrameWorker tempWorker = null;
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (panel != null && worker.getPanelMain() == panel) {
				tempWorker = worker;
				return tempWorker;
			}
		}
		return null;
	}
	/**
	 * Matches by equals against each worker's internal frame; a null iframe gives null.
	 */
	public InternalFrameWorker getInternalFrameWorker(JInternalFrame iframe) {
		InternalFrameWorker tempWorker = null;
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (iframe != null && worker.getInternalFrame().equals(iframe)) {
				tempWorker = worker;
				return tempWorker;
			}
		}
		return null;
	}
	/**
	 * Matches by equals against each worker's top-level frame; a null frame gives null.
	 */
	public InternalFrameWorker getFrameWorker(JFrame frame) {
		InternalFrameWorker tempWorker = null;
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (frame != null && worker.getFrame().equals(frame)) {
				tempWorker = worker;
				return tempWorker;
			}			
		}
		return null;
	}
	/**
	 * Returns the key of the frontmost saved panel whose key starts with nameFrame, or "" when
	 * nothing matches. saveQueueProperty writes the queue back to front, so scanning from the end
	 * reaches the front first. The match is on a prefix, so "Chart" also matches a key that begins
	 * with "Chart Settings".
	 */
	public String getLatestPanelKey(UserConfigHandler configHandler, String nameFrame) {

		String strongShowing = configHandler.getProperty("UI_SHOWING_QUEUE", "");
		if (strongShowing.length() <= 0) {
			return "";
		}

		String[] studyShowing = strongShowing.split(",");
		int index = studyShowing.length;
		while (index-- > 0) {
			if (studyShowing[index].startsWith(nameFrame)) {
				return studyShowing[index];
			}
		}
		return "";
	}
	/**
	 * True when any worker in any workspace has this name and idx; visibility is not checked.
	 */
	public boolean isCurrentShowingFrame(String name, int idx) {
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (worker.getName().equals(name) && worker.getIdx()==idx) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True when any worker in any workspace has this name.
	 */
	public boolean isCurrentShowingFrame(String name) {
		int index = workerList.size();
		while (index-- > 0) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			if (worker.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Joins the non-empty entries in reverse array order, separated by commas. For example, {"A",
	 * null, "B"} is stored as "B,A", and an array with no entries stores "".
	 */
	private void saveQueueProperty(String[] queue, String key, UserConfigHandler configHandler) throws Exception {

		String queueText = "";
		int index = queue.length;
		while (index-- > 0) {
			if (queue[index] != null && queue[index].length() > 0) {
				queueText += queue[index] + ",";
			}
		}
		if (queueText.length() > 0) {
			queueText = queueText.substring(0, queueText.length() - 1);
		}
		configHandler.setProperty(key, queueText);
	}
	/**
	 * Sets each tracked name's count to value; the keys are copied to an array so the map's live
	 * key view is not iterated while it is updated.
	 */
	private void resetFrameCounts(int value) {

		Object[] keys = frameCounts.keySet().toArray();

		for (int i = 0, len = keys.length; i < len; i++) {

			frameCounts.put(keys[i], new Integer(value));
		}
	}
	/**
	 * Stores a worker's bounds under UI_POS_SIZE as "x,y,width,height,layer,TRUE|FALSE". For
	 * example, a visible internal frame at (10,20) sized 300x200 on layer 0 gives
	 * "10,20,300,200,0,TRUE". A top-level frame always records DEFAULT_LAYER's value. It does
	 * nothing when the handler, the worker or the relevant frame is null.
	 */
	public void savePositionAndSize(String name,JPanel panelMain,UserConfigHandler configHandler) throws Exception
	{
		if (configHandler == null) {
			return;
		}			
		InternalFrameWorker worker =getInternalFrameWorker(panelMain);				
		if (worker == null) {
			return;
		}
		boolean isIframe = worker.isInternalFrame();
		JInternalFrame iframe = worker.getInternalFrame();
		JFrame frame = worker.getFrame();			
		if ((isIframe && iframe == null) || (!isIframe && frame == null)) {
			return;
		}		
		String key = UserConfigHandler.getKey("UI_POS_SIZE", name);
		
		if (isIframe) {
			configHandler.setProperty(key, String.valueOf(iframe.getX()) + ","
					+ String.valueOf(iframe.getY()) + ","
					+ String.valueOf(iframe.getWidth()) + ","
					+ String.valueOf(iframe.getHeight()) + ","
					+ String.valueOf(iframe.getLayer()) + ","
					+ (iframe.isVisible() ? "TRUE" : "FALSE"));
		} else {
			configHandler.setProperty(key, String.valueOf(frame.getX()) + ","
					+ String.valueOf(frame.getY()) + ","
					+ String.valueOf(frame.getWidth()) + ","
					+ String.valueOf(frame.getHeight()) + ","
					+ String.valueOf(JLayeredPane.DEFAULT_LAYER.intValue()) + ","
					+ (frame.isVisible() ? "TRUE" : "FALSE"));
		}		
		// name is compared with worker keys here, so the workspace index is written only when name
		// is a worker key, as in the UI_POS_SIZE lookup.
		String workspaceKey = UserConfigHandler.getKey("UI_WORKSPACE", name);
		for(int i=0;i < workspaceList.size() ; i++){
			frameInWorkspace frameWorkspace=(frameInWorkspace) workspaceList.get(i);
			InternalFrameWorker workerName=frameWorkspace.getIternalFrameWorker();
			if(workerName.getKey().equals(name)){
				String workspaceValue = String.valueOf(frameWorkspace.getWorkspace());
				configHandler.setProperty(workspaceKey, workspaceValue);					

			}
		}
	}
	/**
	 * Writes only the workspace index for the worker whose key equals name, without its bounds.
	 */
	public void saveWorkspaceList(String name,UserConfigHandler configHandler) throws Exception
	{						
		String workspaceKey = UserConfigHandler.getKey("UI_WORKSPACE", name);
		for(int i=0;i < workspaceList.size() ; i++){
			frameInWorkspace frameWorkspace=(frameInWorkspace) workspaceList.get(i);
			InternalFrameWorker workerName=frameWorkspace.getIternalFrameWorker();
			if(workerName.getKey().equals(name)){
				String workspaceValue = String.valueOf(frameWorkspace.getWorkspace());
				configHandler.setProperty(workspaceKey, workspaceValue);					
			}
		}
	}	
	/**
	 * Every entry is followed by the delimiter, so [a, b] is stored as "a;;b;;". The trailing
	 * empty piece disappears on split, and loadRecentLayout skips empty entries anyway.
	 */
	public void saveRecentLayout(UserConfigHandler configHandler) throws Exception {
		if (configHandler == null) {
			return;
		}
		String recentKey = UserConfigHandler.getKey("UI_RECENT_LAYOUT",
				"RECENT_LAYOUT_FILE_LIST");
		StringBuffer recentList = new StringBuffer();
		for (int i = 0; i < recentLayouts.size(); i++) {
			recentList.append(recentLayouts.get(i).toString() + RECENT_LAYOUT_DELIM);
		}
		configHandler.setProperty(recentKey, recentList.toString());
	}
	public void saveLayoutOnExit(UserConfigHandler configHandler) throws Exception{
		if (configHandler == null) {
			return;
		}
		String key = UserConfigHandler.getKey("USER","SAVE_LAYOUT_ON_EXIT");
		configHandler.setProperty(key, String.valueOf(applet.isLayoutSaveOnExit()));
	}
	public void saveConfirmStatus(UserConfigHandler configHandler) throws Exception{
		if (configHandler == null) {
			return;
		}
		String key = UserConfigHandler.getKey("USER","SHOW_CONFIRM_BUTTON");
		configHandler.setProperty(key, String.valueOf(applet.getConfirmButtonShowing()));
	}
	public void saveTicketReplyStatus(UserConfigHandler configHandler) throws Exception{
		if (configHandler == null) {
			return;
		}
		String key = UserConfigHandler.getKey("USER","REPLY_DISPRESS_STATUS");
		configHandler.setProperty(key, String.valueOf(applet.getReplyDepressStatus()));
	}
	/**
	 * These four stay at -1 until findAppletWindowLayout fills them in from the browser.
	 */
	private int windowWidth = -1;
	private int windowHeight = -1;
	private int windowX = -1;
	private int windowY = -1;
	/**
	 * Used only when running in a browser. It first asks the page's getWindowSizePos function for
	 * "width,height,x,y". If that gives no four-part answer, it estimates the position by moving
	 * the window and the size by resizing it. Each probe sits in its own try, so a failure is
	 * logged and the remaining steps still run.
	 */
	public void findAppletWindowLayout()
	{
		if(!applet.isStandalone())
		{
			JSObject window = JSObject.getWindow(applet);
			if(window != null)
			{
				try
				{
					JSObject windowObj = (JSObject) window.getMember("window");
					
					boolean width_height_founded = false;
					Object sizePosObj = null;
					try
					{
						sizePosObj = windowObj.call("getWindowSizePos", null);
					}
					catch(Throwable exp)
					{
						logger.log(Level.WARNING, "findAppletWindowLayout - cannot getWindowSizePos",exp);
					}
					if(sizePosObj != null)
					{
						String[] sizePos= sizePosObj.toString().split(",");
						if(sizePos.length==4)
						{
							// A non-numeric part makes Integer.valueOf throw, and the outer catch
							// logs it.
							windowWidth = Integer.valueOf(sizePos[0]);
							windowHeight = Integer.valueOf(sizePos[1]);
							windowX = Integer.valueOf(sizePos[2]);
							windowY = Integer.valueOf(sizePos[3]);
							width_height_founded = true;
						}
					}
					if(!width_height_founded)
					{
						JSObject selfObj = (JSObject) window.getMember("self");
						try
						{
							// Some browsers expose screenLeft and screenTop, and others screenX
							// and screenY, so a null result falls back to the second pair.
							Object tmpWinScreenX = selfObj.getMember("screenLeft");
							Object tmpWinScreenY = selfObj.getMember("screenTop");
							if(tmpWinScreenX == null)
								tmpWinScreenX = selfObj.getMember("screenX");
							if(tmpWinScreenY == null)
								tmpWinScreenY = selfObj.getMember("screenY");
							
							// The offset after moving to the origin gives the window position
							window.eval("self.moveTo(0,0)");	
							
							Object movedScreenX = selfObj.getMember("screenLeft");
							Object movedScreenY = selfObj.getMember("screenTop");
							if(movedScreenX == null)
								movedScreenX = selfObj.getMember("screenX");
							if(movedScreenY == null)
								movedScreenY = selfObj.getMember("screenY");
							// For example, screenLeft 108 before the move and 8 after it gives
							// windowX = 100.
							windowX = ((Integer)tmpWinScreenX) - ((Integer)movedScreenX);
							windowY = ((Integer)tmpWinScreenY) - ((Integer)movedScreenY);
						}
						catch(Throwable exp)
						{
							logger.log(Level.WARNING, "findAppletWindowLayout - cannot screen info",exp);
						}
						Object innerWidth = null;
						Object innerHeight = null;
						try
						{
							innerWidth = windowObj.getMember("innerWidth");
							innerHeight = windowObj.getMember("innerHeight");
							// A zero innerWidth counts as unavailable, so the documentElement and
							// then the body client sizes are tried next.
							if(innerWidth != null && ((Integer)innerWidth) == 0)
							{
								innerWidth = null;
								innerHeight = null;
							}
						}
						catch(Throwable exp)
						{
							logger.log(Level.WARNING, "findAppletWindowLayout - cannot windo inner info",exp);
						}
						
						JSObject doc = (JSObject) window.getMember("document");
						try
						{
							JSObject docElem = (JSObject) doc.getMember("documentElement");
							if(docElem != null)
							{
								if(innerWidth == null)
									innerWidth = docElem.getMember("clientWidth");
								if(innerHeight == null)
									innerHeight = docElem.getMember("clientHeight");
								if(innerWidth != null && ((Integer)innerWidth) == 0)
								{
									innerWidth = null;
									innerHeight = null;
								}
							}
						}
						catch(Throwable exp)
						{
							logger.log(Level.WARNING, "findAppletWindowLayout - cannot get document info",exp);
						}
						
						try
						{
							JSObject docElem = (JSObject) doc.getMember("body");
							if(docElem != null)
							{
								if(innerWidth == null)
									innerWidth = docElem.getMember("clientWidth");
								if(innerHeight == null)
									innerHeight = docElem.getMember("clientHeight");
								if(innerWidth != null && ((Integer)innerWidth) == 0)
								{
									innerWidth = null;
									innerHeight = null;
								}
							}
						}
						catch(Throwable exp)
						{
							logger.log(Level.WARNING, "findAppletWindowLayout - cannot get body info",exp);
						}
						
						try
						{
							// Resize to half the screen to measure the window decoration size
							JSObject selfScreen = (JSObject) selfObj.getMember("screen");
							Object screenWidth = selfScreen.getMember("width");
							Object screenHeight = selfScreen.getMember("height");
							// For example, a 1920x1080 screen gives a test size of 960x540.
							int testW = ((Integer)screenWidth).intValue() / 2;
							int testH = ((Integer)screenHeight).intValue() / 2;
							window.eval("self.resizeTo("+testW+","+testH+")");
							
							JSObject testWindow = JSObject.getWindow(applet);
							JSObject testWindowObj = (JSObject) testWindow.getMember("window");
							JSObject testDoc = (JSObject) testWindow.getMember("document");
							Object testInnerWidth = null;
							Object testInnerHeight = null;
							try
							{
								testInnerWidth = testWindowObj.getMember("innerWidth");
								testInnerHeight = testWindowObj.getMember("innerHeight");
								if(testInnerWidth != null && ((Integer)testInnerWidth) == 0)
								{
									testInnerWidth = null;
									testInnerHeight = null;
								}
							}
							catch(Throwable exp)
							{
								logger.log(Level.WARNING, "findAppletWindowLayout - get window info",exp);
							}
							
							try
							{
								JSObject docElem = (JSObject) testDoc.getMember("documentElement");
								if(docElem != null)
								{
									if(testInnerWidth == null)
										testInnerWidth = docElem.getMember("clientWidth");
									if(testInnerHeight == null)
										testInnerHeight = docElem.getMember("clientHeight");
									if(testInnerWidth != null && ((Integer)testInnerWidth) == 0)
									{
										testInnerWidth = null;
										testInnerHeight = null;
									}
								}
							}
							catch(Throwable exp)
							{
								logger.log(Level.WARNING, "findAppletWindowLayout -  get document info",exp);
							}
							
							try
							{
								JSObject docElem = (JSObject) testDoc.getMember("body");
								if(docElem != null)
								{
									if(testInnerWidth == null)
										testInnerWidth = docElem.getMember("clientWidth");
									if(testInnerHeight == null)
										testInnerHeight = docElem.getMember("clientHeight");
									if(testInnerWidth != null && ((Integer)testInnerWidth) == 0)
									{
										testInnerWidth = null;
										testInnerHeight = null;
									}
								}
							}
							catch(Throwable exp)
							{
								logger.log(Level.WARNING, "findAppletWindowLayout -  get body info",exp);
							}
							// The gap between the outer size set and the inner size measured is
							// the window decoration. For example, a 944x460 inner size at 960x540
							// gives fix 16x80, and negative values are clamped to 0.
							int fixW = testW - ((Integer)testInnerWidth).intValue();
							int fixH = testH - ((Integer)testInnerHeight).intValue();
							if(fixW < 0)
								fixW = 0;
							if(fixH < 0)
								fixH = 0;
							// The decoration is added to the inner size measured earlier, for
							// example 1200x700 + 16x80 = 1216x780. The window is then resized and
							// moved back to where it was found. A missing size makes these casts
							// throw, which the catch below logs.
							windowWidth = ((Integer)innerWidth).intValue() + fixW;
							windowHeight = ((Integer)innerHeight).intValue() + fixH;
							testWindow.eval("self.resizeTo("+windowWidth+","+windowHeight+")");
							testWindow.eval("self.moveTo("+windowX+","+windowY+")");
						}
						catch(Throwable exp)
						{
							logger.log(Level.WARNING, "Error in findAppletWindowLayout 1",exp);
						}
					}
					
				}
				catch(Throwable exp)
				{
					logger.log(Level.WARNING, "Error in findAppletWindowLayout",exp);
					
				}
			}
		}
	}
	/**
	 * Stores the main frame as "width;;height;;x;;y". For example, 1280x800 at (40,30) is stored
	 * as "1280;;800;;40;;30".
	 */
	public void saveMainWindowLayout(UserConfigHandler configHandler) throws Exception{ 
		String layoutkey = UserConfigHandler.getKey("UI_RECENT_LAYOUT","RECENT_MAIN_LAYOUT");
		Frame frame = applet.getMainFrame();
		int width = frame.getBounds().width;
		int height = frame.getBounds().height;
		int x = frame.getBounds().x;
		int y = frame.getBounds().y;
		
		// A maximized frame stores -1 in place of its size
		String sizeValue = (frame.getExtendedState() == JFrame.MAXIMIZED_BOTH) ? "-1;;-1;;-1;;-1"
			: String.valueOf(width) + RECENT_LAYOUT_DELIM + String.valueOf(height);
		
		// With the maximized value this gives six fields, such as "-1;;-1;;-1;;-1;;0;;0";
		// loadMainWindowLayout reads only the first two to decide whether to maximize.
		String layoutvalue = sizeValue
			+ RECENT_LAYOUT_DELIM + String.valueOf(x) + RECENT_LAYOUT_DELIM + String.valueOf(y);
		
		configHandler.setProperty(layoutkey, layoutvalue);
	}	
	/**
	 * Reads at most MAX_RECENT_LAYOUT stored names and adds them last to first, so the first
	 * stored name ends up at the front. For example, "a;;b;;c" adds c, then b, then a, giving [a,
	 * b, c]. An empty property splits to [""], which is skipped.
	 */
	public void loadRecentLayout(UserConfigHandler configHandler) {
		if (configHandler == null) {
			return;
		}

		String recentKey = UserConfigHandler.getKey("UI_RECENT_LAYOUT",
				"RECENT_LAYOUT_FILE_LIST");

		String recentList = configHandler.getProperty(recentKey, "");

		String[] layouts = recentList.split(RECENT_LAYOUT_DELIM);
		if(layouts == null)
		{
			return;
		}
		int len = Math.min(layouts.length, MAX_RECENT_LAYOUT);
		for (int i = len - 1; i >= 0; i--) {
			if (layouts[i].length() <= 0){continue;}
			addRecentLayout(layouts[i]);
		}
	}
	/**
	 * Needs at least four numeric fields; fewer leaves the frame unchanged, and a non-numeric
	 * field throws into the catch that logs it.
	 */
	public void loadMainWindowLayout(UserConfigHandler configHandler){
				
		try
		{
			String layputkey = UserConfigHandler.getKey(
					"UI_RECENT_LAYOUT","RECENT_MAIN_LAYOUT");
			String configLayout = configHandler.getProperty(layputkey, "");
			String[] strLayout = configLayout.split(RECENT_LAYOUT_DELIM);
			if(strLayout == null || strLayout.length < 4)
			{
				return;
			}
			
			int[] layout = new int[strLayout.length];
			for(int i=0;i< strLayout.length;i++)
			{
				layout[i] = Integer.parseInt(strLayout[i]);
			}
			if(applet != null){
				Frame frame = applet.getMainFrame();
				
				// A negative width or height means the frame was saved maximized, so it is shown
				// and maximized, and the position is ignored.
				if (layout[0] < 0 || layout[1] < 0) {
					frame.setVisible(true);
					frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
				} else {
					frame.setSize(layout[0], layout[1]);
					// Clamps the position onto the screen: a negative x becomes 0, and an x past
					// the screen width becomes screen width minus frame width, but not below 0.
					// For example, x 2500 with width 1000 on a 1920 screen becomes 920; y is
					// handled the same way with height.
					if (layout[2] < 0) {
						layout[2] = 0;
					} else if (layout[2] > Toolkit.getDefaultToolkit().getScreenSize()
							.getWidth()) {
							layout[2] = (int) Math.max(0, Toolkit.getDefaultToolkit().getScreenSize()
									.getWidth() - layout[0]);
						}
					if (layout[3] < 0) {
						layout[3] = 0;
					} else if (layout[3] > Toolkit.getDefaultToolkit().getScreenSize()
							.getHeight()) {
							layout[3] = (int) Math.max(0, Toolkit.getDefaultToolkit().getScreenSize()
									.getHeight() - layout[1]);
						}
					frame.setLocation(layout[2], layout[3]);
					frame.validate();
					frame.repaint();
				}			
			}
			
		}
		catch(Throwable exp)
		{
			logger.log(Level.WARNING, "Error rin loadMainWindowLayout 2",exp);
			
		}
		
	
	}
	/**
	 * Shows the result popup by default.
	 */
	public void saveLayout(UserConfigHandler configHandler, boolean isSaveRecent) {
		saveLayout(configHandler, isSaveRecent, true);
	}
	/**
	 * Saves the full layout. It first blocks until each worker thread has ended, then lets every
	 * listener panel save itself and sorts its key into one of three queues. Each later stage has
	 * its own try, so a failure in one is logged, clears the success flag and does not stop the
	 * stages after it.
	 */
	public synchronized void saveLayout(UserConfigHandler configHandler, boolean isSaveRecent, boolean showMessage) {
		this.workerThreadListJoin();
		
		resetFrameCounts(0);

		// The queues are sized to the worker count, and saveQueueProperty skips unfilled slots.
		String[] iframeShowingList = new String[workerList.size()];
		String[] iframeMinimizedList = new String[workerList.size()];
		String[] iframePopupList = new String[workerList.size()];		
		boolean isIframe;
		int index;
		boolean sucess = true;
		int iframeMinimized = 0, iframePopup = 0;
		int framePosition;
		
		
		int len = layoutSavingListeners.size();
		while (len-- > 0) {
			try {
				IFXPanel lst = (IFXPanel) layoutSavingListeners.get(len);
				String frameName = lst.getPanelName();

				String key = getKey((JPanel) lst, "");
				index = 0;
				// A listener panel with no registered worker returns "" and is skipped.
				if (key.length() <= 0) {
					continue;
				}
				if (frameCounts.containsKey(frameName)) {
					int	frameCount = ((Integer) frameCounts.get(frameName)).intValue() + 1;
					frameCounts.put(frameName, new Integer(frameCount));
				}
				lst.saveLayout(key, configHandler);
				
				// A desktop position other than -1 means the internal frame is on the desktop, and
				// the position sets its slot in the showing queue (0 is frontmost). Otherwise the
				// worker is queued as minimized if it is an internal frame and as a popup if it is
				// not.
				framePosition = applet.getDesktop().getPosition(Helper.findParentInternalFrame((JPanel) lst));
				if (framePosition != -1) {
					iframeShowingList[framePosition] = getKey((JPanel) lst, "");
				} else {
					isIframe = getInternalFrameWorker((JPanel) lst).isInternalFrame();
					if (isIframe) {
						iframeMinimizedList[iframeMinimized++] = getKey(
								(JPanel) lst, "");
					} else {
						iframePopupList[iframePopup++] = getKey((JPanel) lst, "");
					}
				}			
			}catch(Exception e){
				logger.log(Level.WARNING,"Fail to save Layout frame", e);
				sucess = false;
			}
		}
		
		try{
			saveWorkspaceSetting(configHandler);
		}catch (Exception e) {
			logger.log(Level.WARNING,"Fail to save workspace naming", e);
			sucess = false;
		}
		
		try{
			saveQueueProperty(iframeShowingList, "UI_SHOWING_QUEUE",configHandler);
			saveQueueProperty(iframeMinimizedList, "UI_MINIMIZED_QUEUE",configHandler);
			saveQueueProperty(iframePopupList, "UI_POPUP_QUEUE",configHandler);
		}catch (Exception e) {
			logger.log(Level.WARNING,"Fail to save showing and minimized layout queue", e);
			sucess = false;
		}
		
		try{
			applet.saveLookAndFeel();
		}catch (Exception e) {
			logger.log(Level.WARNING,"Fail to save look and feel", e);
			sucess = false;
		}
		
		try{
			saveLayoutOnExit(configHandler);
			saveTicketReplyStatus(configHandler);
			saveConfirmStatus(configHandler);
		}catch (Exception e) {
			logger.log(Level.WARNING,"Fail to save exit, confirm and reply status", e);
			sucess = false;
		}
		
		try{
			if (isSaveRecent) {		
				saveRecentLayout(configHandler);
			}
		}catch (Exception e) {
			logger.log(Level.WARNING,"Fail to save recent layout", e);
			sucess = false;
		}
		
		try{
			saveMainWindowLayout(configHandler);
		}catch (Exception e) {
			logger.log(Level.WARNING,"Fail to save main window layout", e);
			sucess = false;
		}
			
		if (showMessage){
			new MessagePopup(applet.getMainFrame(), resources.t("Save Layout"), (sucess)? resources.t("Layout Saving Success") : resources.t("Layout Saving Fail"), -1, resources, null, 1).show();
		}	
		
	}
	/**
	 * Stores each workspace tab title under its index. The resource key is stored when the title
	 * is a translation, so it can be translated again on load, and the raw title is stored when no
	 * key is found.
	 */
	public void saveWorkspaceSetting(UserConfigHandler configHandler) throws Exception {
		for (int i = 0; i < controlManager.getFunctionCtrl().getInt("nWorkspaceNumber"); i++){
			String workspaceName = resources.getKey(applet.getMenu().getTabbedWorkspaceMenuBar().getTitleAt(i));
			if (workspaceName == null) workspaceName = applet.getMenu().getTabbedWorkspaceMenuBar().getTitleAt(i);
			configHandler.setProperty(UserConfigHandler.getKey("UI_WORKSPACE_NAME", String.valueOf(i)), workspaceName);
		}
	}
	/**
	 * Returns null when no bounds were saved for the key, which makes restore skip that key.
	 */
	public InternalFrameLayout createInternalFrameLayout(UserConfigHandler configHandler, String key) {

		InternalFrameLayout iframeLayout = null;
		String prop = configHandler.getProperty(UserConfigHandler.getKey("UI_POS_SIZE", key), "");
		if (prop.length() > 0) {
			iframeLayout = new InternalFrameLayout(key, prop);
		}
		return iframeLayout;
	}
	/**
	 * Recreates the workers listed in one comma-separated queue. Each key is restored in its own
	 * try, so a key refused by the per-name limits or failing in any other way is logged and
	 * skipped. Only the first non-minimized entry is initialised with the visible flag set,
	 * because visible is cleared after it.
	 */
	public void initFrameByUserConfig(UserConfigHandler configHandler, String frameKey) {
		loadRecentLayout(configHandler);
		boolean visible = true;
		String queue = configHandler.getProperty(frameKey, "");
		if (queue.length() <= 0) {
			return;
		}
		InternalFrameWorker worker = null;
		StringTokenizer st = new StringTokenizer(queue, ",");
		String key = "";
		int total = 0, count = 0;
		while (st.hasMoreTokens()) {
			
			key = st.nextToken();	
			try {
				boolean isMin = frameKey.equals("UI_MINIMIZED_QUEUE");
				boolean isPopup = frameKey.equals("UI_POPUP_QUEUE");
				InternalFrameLayout layout;
				InternalFrameLayout tempLayout;
				if ((layout = createInternalFrameLayout(configHandler, key)) != null) {
					
					tempLayout = layout;
					// Popups are created from a copy of the layout with x and y set to 0 and a
					// true final argument, while init below still receives the saved layout.
					if (isPopup){
						tempLayout = new InternalFrameLayout(layout.getName(), layout.getIdx(), 0 , 0 ,
								layout.getWidth(), layout.getHeight(), layout.getLayer(), true);
					}
					worker = this.createInternalFrameWorker(tempLayout.getName(), tempLayout, true, configHandler);
					
					worker.init(controlManager, layout, configHandler, false, visible && !isMin, !isPopup,
							!this.isNonMaximizableFrame(worker.getName()), !this.isNonIconifiableFrame(worker.getName()), getFrameTitle(worker.getName()));	
					     
					if(!isMin){
						visible = false;
					}
					
					// Minimized entries are iconified after init, unless the frame does not allow
					// it.
					if (isMin && worker.getInternalFrame().isIconifiable()){
						worker.getInternalFrame().setIcon(true);
					}
					
					// Names listed in nonResizableFrames are locked on whichever frame the worker
					// has.
					if(this.isNonResizableFrame(worker.getName())){
						if(worker.getInternalFrame() != null){
							worker.getInternalFrame().setResizable(false);
						}
						if(worker.getFrame() != null){
							worker.getFrame().setResizable(false);
						}
					}
					
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Error in initFrameByUserConfig", e);
			}
		}
		
	}
	/**
	 * Applies the same procedure as initFrameByUserConfig to a queue from the default layout
	 * config, and logs under its own name.
	 */
	public void initFrameByDefaultConfig(UserConfigHandler configHandler, String frameKey) {
		loadRecentLayout(configHandler);
		boolean visible = true;
		String queue = configHandler.getProperty(frameKey, "");
		if (queue.length() <= 0) {
			return;
		}
		InternalFrameWorker worker = null;
		StringTokenizer st = new StringTokenizer(queue, ",");
		String key = "";
		int total = 0, count = 0;
		while (st.hasMoreTokens()) {
			
			key = st.nextToken();	
			try {
				boolean isMin = frameKey.equals("UI_MINIMIZED_QUEUE");
				boolean isPopup = frameKey.equals("UI_POPUP_QUEUE");
				InternalFrameLayout layout;
				InternalFrameLayout tempLayout;
				if ((layout = createInternalFrameLayout(configHandler, key)) != null) {
					
					tempLayout = layout;
					if (isPopup){
						tempLayout = new InternalFrameLayout(layout.getName(), layout.getIdx(), 0 , 0 ,
								layout.getWidth(), layout.getHeight(), layout.getLayer(), true);
					}
					worker = this.createInternalFrameWorker(tempLayout.getName(), tempLayout, true, configHandler);
					
					worker.init(controlManager, layout, configHandler, false, visible && !isMin, !isPopup,
							!this.isNonMaximizableFrame(worker.getName()), !this.isNonIconifiableFrame(worker.getName()), getFrameTitle(worker.getName()));	
					     
					if(!isMin){
						visible = false;
					}
					
					if (isMin && worker.getInternalFrame().isIconifiable()){
						worker.getInternalFrame().setIcon(true);
					}
					
					if(this.isNonResizableFrame(worker.getName())){
						if(worker.getInternalFrame() != null){
							worker.getInternalFrame().setResizable(false);
						}
						if(worker.getFrame() != null){
							worker.getFrame().setResizable(false);
						}
					}
					
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Error in initFrameByDefaultConfig", e);
			}
		}
		
	}
	/**
	 * Returns the live synchronized list, so a caller iterating it has to synchronize on it.
	 */
	public List getWorkerList(){
		return workerList;
	}
	/**
	 * Names listed here may have several frames open and get a per-name count during saveLayout.
	 */
	private void initFrameCounts() {
		frameCounts.put("Chart", new Integer(1));
		frameCounts.put("Account Statement", new Integer(1));
		frameCounts.put("Advanced Quote", new Integer(1));
		frameCounts.put("Advanced Option View", new Integer(1));
	}
	private void initNonMaximizableFrames() {

		nonMaximizableFrames.put("Advanced Quote", new Integer(1));
		nonMaximizableFrames.put("Advanced Option View", new Integer(1));
	}
	public boolean isNonMaximizableFrame(String name) {

		return nonMaximizableFrames.containsKey(name);
	}
	private void initNonResizableFrames() {

		nonResizableFrames.put("Advanced Quote", new Integer(1));
		nonResizableFrames.put("Advanced Option View", new Integer(1));
	}
	public boolean isNonResizableFrame(String name) {

		return nonResizableFrames.containsKey(name);
	}	
	private void initNonIconifiableFrames() {

		nonIconifiableFrames.put("Advanced Quote", new Integer(1));
		nonIconifiableFrames.put("Advanced Option View", new Integer(1));
	}
	public boolean isNonIconifiableFrame(String name) {

		return nonIconifiableFrames.containsKey(name);
	}
	/**
	 * "Advanced Quote" gets an empty title. "Account Summary" gets a demo title when one of
	 * several applet variant checks holds and the channel name contains "Demo Account". It gets a
	 * plain variant title when only isEFX() holds, and otherwise no override.
	 */
	private void initFrameTitles() {

		frameTitles.put("Advanced Quote", "");
		
		if ((controlManager.getApplet().isHorizon() || controlManager.getApplet().isTradeSquare()
				|| controlManager.getApplet().isLEOSET() || controlManager.getApplet().isTKPB() || controlManager.getApplet().isTXSpeed() 
				|| controlManager.getApplet().isEFX()) && controlManager.getApplet().getChannelAddress().getChannelName().contains("Demo Account")) {
			if (controlManager.getApplet().isEFX()) {
				frameTitles.put("Account Summary", resources.t("Account Summary-Demo Account-EFX"));
			} else {
				frameTitles.put("Account Summary", resources.t("Account Summary-Demo Account"));	
			}
			
		} else if (controlManager.getApplet().isEFX()){
			frameTitles.put("Account Summary", resources.t("Account Summary-EFX"));
		}
	}
	public String getFrameTitle(String name) {

		return (String) frameTitles.get(name); 
	}
	/**
	 * Discards all open workers and rebuilds from the default layout named by the "defaultLayout"
	 * function setting. The file is looked up as a classpath resource first and then as "./layout"
	 * plus the name relative to the working directory. If neither is found, a null stream is
	 * passed to init. The stream is closed in finally whatever happens.
	 */
	public void initFrameByDefaultStyle() {
		this.closeAllWorkers();
		UserConfigHandler configHandler = new UserConfigHandler();
		InputStream in = null ;
		try{
			String fileName = applet.getFunctionCtrl().getString("defaultLayout");
			if(fileName != null){				
				in = this.getClass().getResourceAsStream(fileName);
				if (in == null){
					try{
						in = new FileInputStream("./layout"+fileName);
					}catch (Exception e){
						logger.log(Level.WARNING, "Error in initFrameByDefaultStyle", e);
					}
				}
			}	
			configHandler.init(in, "", null, false);	
			applet.initCustomSetting();	
		}finally{
			try {
				if (in != null){in.close();}
			} catch (IOException e) {
				logger.log(Level.WARNING,"FileInputStream close Error", e);
			}
		}
		if (applet != null) {
			if (applet.getMenuMain() != null) {
				JTabbedPane workspace = applet.getMenuMain().getTabbedWorkspaceMenuBar();
				synchronized(workspace){
					for (int i = 0; i < controlManager.getFunctionCtrl().getInt("nWorkspaceNumber"); i++){
						
						// Tabs without a stored name get "Workspace-" followed by their 1-based
						// index. For some applet variants the first two of these defaults are
						// replaced by descriptive titles.
						String workspaceName = configHandler.getProperty(UserConfigHandler.getKey("UI_WORKSPACE_NAME", String.valueOf(i)),"Workspace-"+(i+1));
						if ((applet.isV9() || applet.isTheV9WhiteLabel()) && workspaceName.equalsIgnoreCase("Workspace-1"))
							workspaceName = RS.T("Quote and Trade");
						if ((applet.isV9() || applet.isTheV9WhiteLabel()) && workspaceName.equalsIgnoreCase("Workspace-2"))
							workspaceName = RS.T("Chart and News");						
						
						workspace.setTitleAt(i, resources.t(workspaceName));
						workspace.validate();
						workspace.repaint();
						
					}
				}				
			}

			if (applet.getToolbar() != null) {
				String visibleKey = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_VISIBLILITY", "Toolbar");
				boolean visible = Boolean.parseBoolean(configHandler.getProperty(visibleKey, "true"));
				applet.getToolbar().setVisible(visible);			
			}

			if (applet.getInfobar() != null) {
				String visibleKey = UserConfigHandler.getKey("PANEL_SETTING","SHOWING_VISIBLE", "Account Summary Bar");
				// The info bar is hidden whenever isAgent() is true and isCS() is false, whatever
				// the config says.
				boolean visible = (!controlManager.isAgent() || controlManager.isCS())&& Boolean.parseBoolean(configHandler.getProperty(visibleKey, "true"));
				applet.getInfobar().setVisible(visible);		
			}
		}

		
		if(applet != null){
			Frame frame = applet.getMainFrame();
			
			if(frame.getExtendedState() == JFrame.MAXIMIZED_BOTH
				|| frame.getExtendedState() == JFrame.MAXIMIZED_HORIZ
				|| frame.getExtendedState() == JFrame.MAXIMIZED_VERT)
			{
				// The frame is taken out of any maximized state first, or the setSize below would
				// have no visible effect.
				frame.setExtendedState(JFrame.NORMAL);
			}
			String[] layout = configHandler.getProperty(UserConfigHandler.getKey("UI_RECENT_LAYOUT","RECENT_MAIN_LAYOUT"), "1024;;740;;0;;0").split(RECENT_LAYOUT_DELIM);    	
			frame.setSize(Integer.valueOf(layout[0]).intValue(),Integer.valueOf(layout[1]).intValue());
	    	
	    	// Centres the frame, then moves it right or down to at least the stored x and y. For
	    	// example, a 1024x740 frame on a 1920x1080 screen gives left 448 and top
	    	// (1080-740)/2-15 = 155, and the default stored position of 0,0 leaves that unchanged.
	    	int left = (Toolkit.getDefaultToolkit().getScreenSize().width - frame.getSize().width) / 2;
			int top = (Toolkit.getDefaultToolkit().getScreenSize().height- frame.getSize().height) / 2 - 15;
			
			if (left < Integer.valueOf(layout[2]).intValue()) {
            	left = Integer.valueOf(layout[2]);
            }
            if (top < Integer.valueOf(layout[3]).intValue()) {
            	top = Integer.valueOf(layout[3]);
            }
	    		    	   	
			frame.setLocation(left,top);
			frame.validate();
			frame.repaint();
		}
		// Uses the same queue order as init: minimized, then showing, then popups.
		this.initFrameByDefaultConfig(configHandler, "UI_MINIMIZED_QUEUE");
		this.initFrameByDefaultConfig(configHandler, "UI_SHOWING_QUEUE");		
		this.initFrameByDefaultConfig(configHandler, "UI_POPUP_QUEUE");
		applet.getMenu().initMenuWhenLayoutChange();
					
	}
	/**
	 * Ignores a listener that is already registered, so a panel is saved only once per saveLayout.
	 */
	public void addLayoutSavingListenerList(IFXPanel listener) {
		if (!layoutSavingListeners.contains(listener)) {
			layoutSavingListeners.add(listener);
		}
	}
	public boolean removeLayoutSavingListenerList(IFXPanel listener) {
		return layoutSavingListeners.remove(listener);
	}
	/**
	 * Moves the name to the front and trims the list to MAX_RECENT_LAYOUT. For example, [a,b,c,d]
	 * with c added becomes [c,a,b,d], and adding e then gives [e,c,a,b].
	 */
	public void addRecentLayout(String layout) {

		recentLayouts.remove(layout);
		recentLayouts.add(0, layout);
		int size = recentLayouts.size() - MAX_RECENT_LAYOUT;

		for (int i = 0; i < size; i++) {
			recentLayouts.removeLast();
		}
	}
	/**
	 * Index 0 is the most recent; an out-of-range index throws IndexOutOfBoundsException.
	 */
	public String getRecentLayout(int idx) {
		return recentLayouts.get(idx).toString();
	}
	public int getRecentLayoutCnt(){
		return recentLayouts.size();
	}
	public int getCurrentWorkspace() {
		return currentWorkspace;
	}
	public void setCurrentWorkspace(int workspace) {
		currentWorkspace= workspace;
	}
	/**
	 * Shows internal frames whose workspace equals the new index and hides the rest, leaving
	 * top-level frames visible as they were. The go-to menu and the desktop are then refreshed.
	 */
	public void changeWorkspace(int workspace){
		this.currentWorkspace=workspace;
		for(int i=0; i < workspaceList.size(); i++)
		{
			frameInWorkspace frameWorkspace=(frameInWorkspace) workspaceList.get(i);
			InternalFrameWorker workerName=frameWorkspace.getIternalFrameWorker();
			if(workerName.isInternalFrame()){
				if(frameWorkspace.getWorkspace() == currentWorkspace){
					workerName.setVisible(true);
				}
				else{
					workerName.setVisible(false);
				}
			}
			if(workerName.getInternalFrame() != null){
				workerName.getInternalFrame().validate();
				workerName.getInternalFrame().repaint();
			}
		}
		
		applet.getMenu().initGoToMenu();
		applet.getDesktop().validate();
		applet.getDesktop().repaint();
		applet.validate();
		applet.repaint();
	}	
	/**
	 * Adds an entry without checking for one already present, so createInternalFrameWorker removes
	 * the old entry before moving a worker.
	 */
	public void addWorkspaceList(InternalFrameWorker worker,int workspace)
	{
		frameInWorkspace _workspace=new frameInWorkspace(worker, workspace);
		workspaceList.add(_workspace);
	}	
	/**
	 * Removes entries whose worker is this same instance, matched with ==.
	 */
	public void removeWorkspaceList(InternalFrameWorker worker)
	{
		for(int i=0; i < workspaceList.size(); i++)
		{
			frameInWorkspace frameWorkspace=(frameInWorkspace) workspaceList.get(i);
			InternalFrameWorker workerName=frameWorkspace.getIternalFrameWorker();
			if(workerName == worker){
				workspaceList.remove(i);				
			}			
		}
	}	
	public void removeAllWorkspaceList()
	{
		List tempList=workspaceList;
		// The i-- keeps the index at 0, so each pass removes the new first entry until the list is
		// empty.
		for(int i=0; i < workspaceList.size(); i++)
		{
			frameInWorkspace frameWorkspace=(frameInWorkspace) workspaceList.get(i);
			InternalFrameWorker workerName=frameWorkspace.getIternalFrameWorker();
			workspaceList.remove(i);
			i--;
		}
		for(int i=0; i < tempList.size(); i++)
		{
			frameInWorkspace frameWorkspace=(frameInWorkspace) tempList.get(i);
			InternalFrameWorker workerName=frameWorkspace.getIternalFrameWorker();
				
					
		}

	}	
	/**
	 * True when a worker with this name has an entry for this workspace index.
	 */
	public boolean existPaneWorkspace(String name,int workspace)
	{
		for(int i=0; i < workspaceList.size(); i++)
		{
			frameInWorkspace frameWorkspace=(frameInWorkspace) workspaceList.get(i);
			InternalFrameWorker workername=frameWorkspace.getIternalFrameWorker();			
			if((name.equals(workername.getName())) && (workspace == frameWorkspace.getWorkspace()))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns -1 for a worker with no workspace entry, which attachFrame treats as not current and
	 * hides.
	 */
	public int getWorkspace(InternalFrameWorker worker){
		for(int i=0; i < workspaceList.size(); i++)
		{
			frameInWorkspace frameWorkspace=(frameInWorkspace) workspaceList.get(i);
			if(worker == frameWorkspace.getIternalFrameWorker()){
				return frameWorkspace.getWorkspace();
			}
			
		}
		return -1;
	}
	public List getWorkspaceList() {
		return workspaceList;
	}
	/**
	 * Joins each worker's thread in list order and blocks the caller until they have all ended. An
	 * interruption ends only the wait for that worker, and the loop moves on to the next.
	 */
	public void workerThreadListJoin() {
		for (int index = 0; index < workerList.size(); index++) {
			InternalFrameWorker worker = (InternalFrameWorker) workerList.get(index);
			try {
				worker.getWorkerThread().join();
			} catch (InterruptedException ex) {}
		}
	}
}
