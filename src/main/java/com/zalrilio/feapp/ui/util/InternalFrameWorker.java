/*
 * Hosts one panel either as a JInternalFrame on the applet's desktop or as a separate
 * always-on-top JFrame, and forwards each window and component event of that frame to
 * InternalFrameManager with the panel's name and index. An init overload creates or reuses the
 * frame for the chosen mode, hides the other mode's frame, and applies position, size and layer
 * from a layout. It then queues a WorkerThread on the Swing event queue. That task initializes a
 * new panel, shows the frame, restores the panel layout from user configuration and may bring the
 * frame to front. close() discards both frames, so the next init treats the panel as new.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.IFXPanel;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.UserConfigHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Identity is the pair name and idx. equals, hashCode, toString and getKey all derive from it, so
 * two workers for the same panel slot compare equal whatever state their frames are in.
 */
public class InternalFrameWorker {
	private static Logger logger = Logger.getLogger("InternalFrameWorker");

	/**
	 * Serves as the resource-bundle key for the default title and as the key for the manager's
	 * iconifiability and title lookups. The worker also compares it with News and Limit Order.
	 */
	private String name;

	/**
	 * Tells apart several open instances of the same named panel and is sent with name on every
	 * forwarded event.
	 */
	private int idx;

	private InternalFrameManager frameManager;

	/**
	 * Set by init; the worker uses it to initialize IFXPanel panels and to read the function
	 * control flag.
	 */
	private ControlManager controlManager;

	/**
	 * Taken from controlManager in init and null until then; the show methods and close
	 * dereference it, so init must come first.
	 */
	private AppletMain applet;

	/**
	 * The caller's layout object, kept by reference. In internal-frame mode init writes incoming
	 * coordinates into it, so the caller's object changes too.
	 */
	private InternalFrameLayout internalFrameLayout;

	/**
	 * A distinct instance built from the constructor's layout, so JFrame-mode positions are
	 * written here and never alter internalFrameLayout.
	 */
	private InternalFrameLayout frameLayout;

	/**
	 * Each show method hides the other mode's frame before showing its own. Both frames stay null
	 * until the first init and are set back to null by close().
	 */
	private JInternalFrame internalFrame;

	private JFrame frame;

	// The panel i.e. the Panel panel
	private JPanel panelMain;

	// Reference of the parent frame i.e. the "Frame" frame
	private Frame parentFrame;

	/**
	 * Chooses which frame init, setVisible and the worker act on; each init call overwrites it.
	 */
	private boolean internalFrameMode = true;

	private int minNumber;

	/**
	 * The last task queued by init. This class never starts it; invokeLater runs its run() on the
	 * event dispatch thread.
	 */
	private Thread workerThread;

	public InternalFrameWorker(InternalFrameManager frameManager,
			String name, int idx, JPanel panelMain, Frame parentFrame,
			InternalFrameLayout internalFrameLayout) {
		this.frameManager = frameManager;
		this.name = name;
		this.idx = idx;
		this.panelMain = panelMain;
		this.parentFrame = parentFrame;
		this.internalFrameLayout = internalFrameLayout;
		this.frameLayout = new InternalFrameLayout(internalFrameLayout);
	}

	/**
	 * Switches to JFrame mode. It builds the JFrame once with listeners and icon; on a later call
	 * it puts panelMain back into the existing frame and packs it. bResizable only takes effect at
	 * creation.
	 */
	private void showFrame(boolean bResizable, String title) {
		if (this.internalFrame != null) {
			this.internalFrame.setVisible(false);
		}

		// Creation path; a null title falls back to the resource-bundle text for name.
		if (this.frame == null) {
			// Create a new frame
			if (title != null) {
				this.frame = Helper.createFrame(title, this.panelMain,
						this.parentFrame);
			} else {
				this.frame = Helper.createFrame(applet.getResourceBundle().t(this.name),
						this.panelMain, this.parentFrame);

			}
			this.frame.setResizable(bResizable);
			this.frame.setAlwaysOnTop(true);
			// Each window event goes through a frm_* method, so the manager hears of it tagged
			// with this worker's name and idx.
			this.frame.addWindowListener(new WindowListener() {
				public final void windowOpened(WindowEvent windowevent) {
					frm_frameOpened(windowevent);
				}

				public final void windowClosing(WindowEvent windowevent) {
					frm_frameClosing(windowevent);
				}

				public final void windowClosed(WindowEvent windowevent) {
					frm_frameClosed(windowevent);
				}

				public final void windowIconified(WindowEvent windowevent) {
					frm_frameIconified(windowevent);
				}

				public final void windowDeiconified(WindowEvent windowevent) {
					frm_frameDeiconified(windowevent);
				}

				public final void windowActivated(WindowEvent windowevent) {
					frm_frameActivated(windowevent);
				}

				public final void windowDeactivated(WindowEvent windowevent) {
					frm_frameDeactivated(windowevent);
				}
			});
			this.frame.addComponentListener(new ComponentListener() {

				public final void componentResized(
						ComponentEvent componentevent) {
					frm_componentResized(componentevent);
				}

				public final void componentMoved(ComponentEvent componentevent) {
					frm_componentMoved(componentevent);
				}

				public final void componentShown(ComponentEvent componentevent) {
					frm_componentShown(componentevent);
				}

				public final void componentHidden(ComponentEvent componentevent) {
					frm_componentHidden(componentevent);
				}
			});

			// The icon path is the fixed images folder plus the file name from the function
			// control's windowIcon setting; the reuse branch applies it again.
			this.frame.setIconImage((Helper.getImageIcon(this.getClass(),
					"com/zalrilio/feapp/images/general/"
							.concat(this.applet.getFunctionCtrl().getString(
									"windowIcon")))).getImage());

		} else {
			// Reuse the old frame
			this.frame.getContentPane().add(this.panelMain);
			this.frame.setIconImage((Helper.getImageIcon(this.getClass(),
					"com/zalrilio/feapp/images/general/"
							.concat(this.applet.getFunctionCtrl().getString(
									"windowIcon")))).getImage());

			// Try pack() to resize it
			this.frame.pack();
		}
	}

	/** 
	 * @return return true if it is a new frame. false is a reuse frame.
	 */
	private boolean showInternalFrame(boolean bResizable, boolean bIconifiable,
			String title) {
		// Mirrors showFrame for desktop mode. The return value tells init whether the frame still
		// has to be added to the desktop.
		if (this.frame != null) {
			this.frame.setVisible(false);
		}

		if (this.internalFrame == null) {
			// Create a new frame
			if (title != null) {
				this.internalFrame = Helper.createInternalFrame(title,
						this.panelMain, this.parentFrame);
			} else {
				this.internalFrame = Helper.createInternalFrame(applet.getResourceBundle().t(this.name), this.panelMain,
						parentFrame);
			}

			this.internalFrame.setResizable(bResizable);
			// The maximize button follows the resizable flag; no separate parameter exists for it.
			this.internalFrame.setMaximizable(bResizable);
			this.internalFrame.setIconifiable(bIconifiable);

			this.internalFrame
					.addInternalFrameListener(new InternalFrameListener() {

						public final void internalFrameActivated(
								InternalFrameEvent internalframeevent) {
							frmInternal_internalFrameActivated(internalframeevent);
						}

						public final void internalFrameClosed(
								InternalFrameEvent internalframeevent) {
							frmInternal_internalFrameClosed(internalframeevent);
						}

						public final void internalFrameClosing(
								InternalFrameEvent internalframeevent) {
							frmInternal_internalFrameClosing(internalframeevent);
						}

						public final void internalFrameDeactivated(
								InternalFrameEvent internalframeevent) {
							frmInternal_internalFrameDeactivated(internalframeevent);
						}

						public final void internalFrameDeiconified(
								InternalFrameEvent internalframeevent) {
							frmInternal_internalFrameDeiconified(internalframeevent);
						}

						public final void internalFrameIconified(
								InternalFrameEvent internalframeevent) {
							frmInternal_internalFrameIconified(internalframeevent);
						}

						public final void internalFrameOpened(
								InternalFrameEvent internalframeevent) {
							frmInternal_internalFrameOpened(internalframeevent);
						}
					});

			this.internalFrame.addComponentListener(new ComponentListener() {
				public final void componentResized(
						ComponentEvent componentevent) {
					frmInternal_componentResized(componentevent);
				}

				public final void componentMoved(ComponentEvent componentevent) {
					frmInternal_componentMoved(componentevent);
				}

				public final void componentShown(ComponentEvent componentevent) {
					frmInternal_componentShown(componentevent);
				}

				public final void componentHidden(ComponentEvent componentevent) {
					frmInternal_componentHidden(componentevent);
				}
			});

			return true;
		} else {
			// Reuse the old frame
			this.internalFrame.getContentPane().add(this.panelMain);
			// Reuse path: the frame is packed to its preferred size, and the resizable and
			// iconifiable arguments are not applied again.
			this.internalFrame.pack();
			return false;
		}
	}

	// Window and component listeners for InternalFrames
	// If events are fired against internalFrame, then we should call workspace
	// manager
	// to fire the event agaist parent frame
	public void frmInternal_internalFrameActivated(
			InternalFrameEvent internalframeevent) {
		// Each frmInternal_* handler forwards to the matching InternalFrameManager callback,
		// naming the panel only by name and idx; the event object is not passed on.
		frameManager.internalFrameActivated(name, idx);
	}

	public void frmInternal_internalFrameClosed(InternalFrameEvent internalframeevent) {
		frameManager.internalFrameClosed(name, idx);
	}

	public void frmInternal_internalFrameClosing(
			InternalFrameEvent internalframeevent) {
		frameManager.internalFrameClosing(name, idx);
	}

	public void frmInternal_internalFrameDeactivated(
			InternalFrameEvent internalframeevent) {
		frameManager.internalFrameDeactivated(name, idx);
	}

	public void frmInternal_internalFrameDeiconified(
			InternalFrameEvent internalframeevent) {
		frameManager.internalFrameDeiconified(name, idx);
	}

	public void frmInternal_internalFrameIconified(
			InternalFrameEvent internalframeevent) {
		frameManager.internalFrameIconified(name, idx);
	}

	public void frmInternal_internalFrameOpened(
			InternalFrameEvent internalframeevent) {
		frameManager.internalFrameOpened(name, idx);
	}

	public void frmInternal_componentResized(ComponentEvent componentevent) {
		frameManager.internalFrameResized(name, idx);
	}

	public void frmInternal_componentMoved(ComponentEvent componentevent) {
		frameManager.internalFrameMoved(name, idx);
	}

	public void frmInternal_componentShown(ComponentEvent componentevent) {
		frameManager.internalFrameShown(name, idx);
	}

	public void frmInternal_componentHidden(ComponentEvent componentevent) {
		frameManager.internalFrameHidden(name, idx);
	}

	// Window and component listeners for JFrame
	// If events are fired against frame, then we should call workspace manager
	// to fire the event agaist parent frame
	public void frm_frameActivated(WindowEvent windowevent) {
		// The frm_* handlers do the same for the JFrame, using the manager's frame* callbacks
		// instead of its internalFrame* ones.
		frameManager.frameActivated(name, idx);
	}

	public void frm_frameClosed(WindowEvent windowevent) {
		frameManager.frameClosed(name, idx);
	}

	public void frm_frameClosing(WindowEvent windowevent) {
		frameManager.frameClosing(name, idx);
	}

	public void frm_frameDeactivated(WindowEvent windowevent) {
		frameManager.frameDeactivated(name, idx);
	}

	public void frm_frameDeiconified(WindowEvent windowevent) {
		frameManager.frameDeiconified(name, idx);
	}

	public void frm_frameIconified(WindowEvent windowevent) {
		frameManager.frameIconified(name, idx);
	}

	public void frm_frameOpened(WindowEvent windowevent) {
		frameManager.frameOpened(name, idx);
	}

	public void frm_componentResized(ComponentEvent componentevent) {
		frameManager.frameResized(name, idx);
	}

	public void frm_componentMoved(ComponentEvent componentevent) {
		frameManager.frameMoved(name, idx);
	}

	public void frm_componentShown(ComponentEvent componentevent) {
		frameManager.frameShown(name, idx);
	}

	public void frm_componentHidden(ComponentEvent componentevent) {
		frameManager.frameHidden(name, idx);
	}

	public void init(ControlManager controlManager,
			UserConfigHandler userConfigHandler, boolean bCascade,
			boolean ifShow) {
		// Passes no layout, so the values already held in internalFrameLayout are used unchanged.
		init(controlManager, null, userConfigHandler, bCascade,
				ifShow);
	}

	public void init(ControlManager controlManager,
			InternalFrameLayout intFrameLayout,
			UserConfigHandler userConfigHandler, boolean bCascade,
			boolean ifShow) {
		// Defaults to internal-frame mode and a resizable frame, and asks the manager for
		// iconifiability and title by panel name. A null title from the manager falls back to the
		// resource bundle in the show methods.
		init(controlManager, intFrameLayout, userConfigHandler,
				bCascade, ifShow, true, true,
				!this.frameManager.isNonIconifiableFrame(this.getName()),
				this.frameManager.getFrameTitle(this.getName()));
	}

	public void init(ControlManager controlManager,
			InternalFrameLayout intFrameLayout,
			UserConfigHandler userConfigHandler, boolean bCascade,
			boolean ifShow, boolean isInternalFrameMode, boolean isResizable,
			boolean isIconfiable, String title) {
		this.controlManager = controlManager;
		// Must be assigned before the show methods below, which read the applet's resource bundle
		// and function control.
		this.applet = controlManager.getApplet();
		this.internalFrameMode = isInternalFrameMode;

		// This should be if this is a new panel. so that init will be run only
		// once
		boolean bNewPanel = (this.frame == null && this.internalFrame == null);

		// bNewPanel is computed before this branch because the show methods assign frame or
		// internalFrame. After close() both are null again, so the panel is initialized anew.
		if (this.internalFrameMode) {
			boolean bNewFrame = this.showInternalFrame(isResizable,
					isIconfiable, title);

			// A supplied layout overwrites all six fields of the stored one, and those values stay
			// in effect for later calls made without a layout.
			if (intFrameLayout != null) {
				this.internalFrameLayout.setX(intFrameLayout.getX());
				this.internalFrameLayout.setY(intFrameLayout.getY());
				this.internalFrameLayout.setWidth(intFrameLayout.getWidth());
				this.internalFrameLayout.setHeight(intFrameLayout.getHeight());
				this.internalFrameLayout.setLayer(intFrameLayout.getLayer());
				this.internalFrameLayout.setVisible(intFrameLayout.isVisible());
			}

			// Captured before this frame is positioned, to serve as the reference for cascading.
			final Component topMostFrame = Helper
					.getTopMostComponentFromDesktop(this.applet.getDesktop());

			Helper.setJInternalFrameLocation(this.applet.getDesktop(),
					this.internalFrame, this.internalFrameLayout.getX(),
					this.internalFrameLayout.getY());
			Helper.setJInternalFrameSize(this.applet.getDesktop(),
					this.internalFrame, this.internalFrameLayout.getWidth(),
					this.internalFrameLayout.getHeight());

			// ( Default Top MostOpened Frame postion is approx. 0,0 dimention ,
			// So trying to modify the postion to be little adjusted to topMost
			// one)
			if ((bCascade) && (topMostFrame != null)) {
				// Cascades only near the top-left. A top-most frame at (40, 10) places this one at
				// (70, 40); one at (350, 20) leaves the layout position in place.
				if ((topMostFrame.getX() < 300) && (topMostFrame.getY() < 300)) {
					Helper.setJInternalFrameLocation(this.applet.getDesktop(),
							this.internalFrame, (topMostFrame.getX() + 30),
							(topMostFrame.getY() + 30));
				}
			}

			this.internalFrame.setLayer(this.internalFrameLayout.getLayer());

			// Only a newly created frame is added to the desktop, so a reused one is not added a
			// second time.
			if (bNewFrame) {
				this.applet.getDesktop().add(this.internalFrame);
			}

		} else {
			// JFrame mode positions from frameLayout and sets no layer or cascade.
			this.showFrame(isResizable, title);

			if (intFrameLayout != null) {
				this.frameLayout.setX(intFrameLayout.getX());
				this.frameLayout.setY(intFrameLayout.getY());
				this.frameLayout.setWidth(intFrameLayout.getWidth());
				this.frameLayout.setHeight(intFrameLayout.getHeight());
				this.frameLayout.setLayer(intFrameLayout.getLayer());
				this.frameLayout.setVisible(intFrameLayout.isVisible());
			}

			Helper.setJFrameLocation(this.applet.getDesktop(), this.frame,
					this.frameLayout.getX(), this.frameLayout.getY());
			Helper.setJFrameSize(this.applet.getDesktop(), this.frame,
					this.frameLayout.getWidth(), this.frameLayout.getHeight());
		}

		// Initialize the panel and show the frame on the event dispatch thread
		this.workerThread = new WorkerThread(userConfigHandler, ifShow,
				bNewPanel, this.internalFrameMode ? this.internalFrameLayout
						.isVisible() : this.frameLayout.isVisible());
		// ifShow becomes the worker's bring-to-front flag. Visibility comes from the active mode's
		// layout, so a layout whose visible flag is false leaves the frame hidden after init.
		SwingUtilities.invokeLater(this.workerThread);
	}

	/**
	 * Needs applet, so init must have run. Only an IFXPanel gets its own close(), and any
	 * Throwable from it is logged rather than thrown.
	 */
	public void close() {
		// Hide components
		if (this.frame != null) {
			this.frame.setVisible(false);
			// Nulling the fields is what makes a following init count the panel as new.
			this.frame = null;
		}

		if (this.internalFrame != null) {
			this.internalFrame.setVisible(false);
			this.applet.getDesktop().remove(this.internalFrame);
			this.internalFrame = null;
		}

		// Remove from workspace list
		this.applet.getInternalFrameManager().removeWorkspaceList(this);

		// Release resources
		try {
			if (!(this.panelMain instanceof IFXPanel)) {
				return;
			}

			((IFXPanel) this.panelMain).close();
		} catch (Throwable t) {
			logger.log(Level.WARNING,
					"close() - fail to remove internal frame from mainframe's desktop",
					t);
		}
	}

	/**
	 * Let the workerThread to run this
	 */
	private void initPanel() {
		// Reached through runInitPanel from the worker for the panel named News. The cast is
		// unchecked, so a non-IFXPanel raises ClassCastException, which is logged like any other
		// Exception.
		try {
			((IFXPanel) this.panelMain).init(this.controlManager);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Error in initPanelNews()", ex);
		}
	}

	public JInternalFrame getInternalFrame() {
		return this.internalFrame;
	}

	public JFrame getFrame() {
		return this.frame;
	}

	public String getName() {
		return name;
	}

	public int getIdx() {
		return idx;
	}

	public JPanel getPanelMain() {
		return this.panelMain;
	}

	public Frame getParentFrame() {
		return this.parentFrame;
	}

	public InternalFrameLayout getInternalFrameLayout() {
		return this.internalFrameLayout;
	}

	/**
	 * @return Returns the frameLayout.
	 */
	public InternalFrameLayout getFrameLayout() {
		return this.frameLayout;
	}

	/**
	 * For example, name Quote and idx 2 give Quote@2. The worker passes this key to the panel's
	 * initLayout.
	 */
	public String getKey() {
		return this.name + "@" + this.idx;
	}

	/**
	 * @return Returns the workerThread.
	 */
	public Thread getWorkerThread() {
		return workerThread;
	}

	/**
	 * Frames, layouts and mode play no part in equality; hashCode hashes the same name@idx string,
	 * so the two agree.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (object instanceof InternalFrameWorker) {
			if (((InternalFrameWorker) object).name.equals(this.name)
					&& ((InternalFrameWorker) object).idx == this.idx) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return this.name + "@" + this.idx;
	}

	/**
	 * Get the hash code based on the string.
	 */
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * @return Returns the internalFrameMode.
	 */
	public boolean isInternalFrame() {
		return this.internalFrameMode;
	}

	/**
	 * Acts only on the frame of the current mode, and does nothing before that frame exists or
	 * after close().
	 */
	public void setVisible(boolean p_aFlag) {
		if (this.internalFrameMode && this.internalFrame != null) {
			this.internalFrame.setVisible(p_aFlag);
		} else if (!this.internalFrameMode && this.frame != null) {
			this.frame.setVisible(p_aFlag);
		}
	}

	public int getMinNumber() {
		return minNumber;
	}

	/**
	 * Only stored here; nothing in this class reads it.
	 */
	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
	}

	/**
	 * The body of the task queued by init. Although it extends Thread, invokeLater runs it on the
	 * event dispatch thread. Its flags are final, so a later init cannot change a task that is
	 * already queued.
	 */
	final class WorkerThread extends Thread {
		private final boolean bringToFront;

		private final boolean bNeedInit;

		private final boolean bTobeVisible; // display this frame imediately

		private final UserConfigHandler userConfigHandler;

		public WorkerThread(UserConfigHandler userConfigHandler,
				boolean bringToFront, boolean needInit, boolean isVisible) {
			this.bringToFront = bringToFront;
			this.bNeedInit = needInit;
			this.bTobeVisible = isVisible;
			// With no handler given, a panel that needs init falls back to the applet's handler.
			// Otherwise the argument, even if null, is kept and later passed to initLayout.
			if (userConfigHandler == null && needInit) {
				this.userConfigHandler = applet.getUserConfigHandler();
			} else {
				this.userConfigHandler = userConfigHandler;
			}
		}

		@Override
		public final void run() {
			// Steps run in order: initialize a new panel, size and show the frame, restore the
			// panel layout, then bring to front. Any Exception skips the remaining steps and is
			// logged below.
			try {
				getLogger()
						.info(
								"Initializing the panel: (name)"
										+ getPanelName(InternalFrameWorker.this)
										+ " ,(panelName)"
										+ peekPanelMain(InternalFrameWorker.this)
												.getName() + "(bNeedInit)"
										+ this.bNeedInit);

				// True only when both frames were null at the time init started.
				if (this.bNeedInit) {
					// Newly created panel
					if (getPanelName(InternalFrameWorker.this).equals("News")) {
						// News goes through initPanel; any other panel is initialized only if it
						// implements IFXPanel.
						InternalFrameWorker.runInitPanel(InternalFrameWorker.this);
					} else if (peekPanelMain(InternalFrameWorker.this) instanceof IFXPanel) {
						// Initialize the panel
						((IFXPanel) peekPanelMain(InternalFrameWorker.this))
								.init(getControlManager(InternalFrameWorker.this));
					}
				}

				// -- set if Limit Order UI is view all columns at a time --//
				
				if (isInternalFrameMode(InternalFrameWorker.this)
						&& peekInternalFrame(InternalFrameWorker.this) != null) {
					// When the function control flag isLimitOrderViewAllColumn is true (default
					// false), the panel named Limit Order gets a 950 by 400 preferred size and is
					// packed before being shown.
					if(getControlManager(InternalFrameWorker.this).getFunctionCtrl().getBoolean("isLimitOrderViewAllColumn",false)) {
						if(getPanelName(InternalFrameWorker.this).equals("Limit Order")){
							peekInternalFrame(InternalFrameWorker.this).setPreferredSize(new Dimension(950,400));
							peekInternalFrame(InternalFrameWorker.this).pack();

						}
						
					}						
					peekInternalFrame(InternalFrameWorker.this).setVisible(
							this.bTobeVisible);
				} else if (!isInternalFrameMode(InternalFrameWorker.this)
						&& peekFrame(InternalFrameWorker.this) != null) {
					// Same sizing rule for JFrame mode.
					if(getControlManager(InternalFrameWorker.this).getFunctionCtrl().getBoolean("isLimitOrderViewAllColumn",false)) {
						if(getPanelName(InternalFrameWorker.this).equals("Limit Order")){
							peekFrame(InternalFrameWorker.this).setPreferredSize(new Dimension(950,400));
							peekFrame(InternalFrameWorker.this).pack();
	
						}
						
					}	
					
					peekFrame(InternalFrameWorker.this).setVisible(
							this.bTobeVisible);
				}

				// This is to be done once the frame is show
				
				if (peekPanelMain(InternalFrameWorker.this) instanceof IFXPanel) {
					((IFXPanel) peekPanelMain(InternalFrameWorker.this))
							.initLayout(userConfigHandler, getKey());
				}

				// Bring to front if specified
				if (this.bringToFront) {
					// setSelected can throw PropertyVetoException, which the catch below logs.
					if (isInternalFrameMode(InternalFrameWorker.this)
							&& peekInternalFrame(InternalFrameWorker.this) != null) {
						peekInternalFrame(InternalFrameWorker.this).toFront();
						peekInternalFrame(InternalFrameWorker.this).setSelected(true);
					} else if (!isInternalFrameMode(InternalFrameWorker.this)
							&& peekFrame(InternalFrameWorker.this) != null) {
						peekFrame(InternalFrameWorker.this).toFront();
						peekFrame(InternalFrameWorker.this).requestFocus();
					}
				}

				getLogger()
						.info(
								"Initialized the panel: (name)"
										+ getPanelName(InternalFrameWorker.this)
										+ " ,(panelName)"
										+ peekPanelMain(InternalFrameWorker.this)
												.getName() + "(bNeedInit)"
										+ this.bNeedInit);

			} catch (Exception exp) {
				getLogger().log(
						Level.WARNING,
						"Error in initializing the panel: (name)"
								+ getPanelName(InternalFrameWorker.this)
								+ " ,(panelName)"
								+ peekPanelMain(InternalFrameWorker.this)
										.getName() + "(bNeedInit)"
								+ this.bNeedInit, exp);
			}

		}
	}

	/**
	 * These static accessors let WorkerThread read the outer worker's private fields. Each reads
	 * the live field, so if close() runs before the task, peekFrame and peekInternalFrame return
	 * null and the show steps are skipped.
	 */
	static final AppletMain getApplet(InternalFrameWorker obj) {
		return obj.applet;
	}

	static final Logger getLogger() {
		return logger;
	}

	static final String getPanelName(InternalFrameWorker obj) {
		return obj.name;
	}

	static final JPanel peekPanelMain(InternalFrameWorker obj) {
		return obj.panelMain;
	}

	static final void runInitPanel(InternalFrameWorker obj) {
		obj.initPanel();
	}

	static final ControlManager getControlManager(InternalFrameWorker obj) {
		return obj.controlManager;
	}

	static final boolean isInternalFrameMode(InternalFrameWorker obj) {
		return obj.internalFrameMode;
	}

	static final JInternalFrame peekInternalFrame(InternalFrameWorker obj) {
		return obj.internalFrame;
	}

	static final JFrame peekFrame(InternalFrameWorker obj) {
		return obj.frame;
	}
}
