/*
 * Acts as the desktop manager of one JDesktopPane, registering itself in the constructor, and
 * changes how Swing moves, resizes and iconifies that pane's internal frames. While a frame is
 * dragged or resized, a proposed edge within magnetSize pixels of a visible neighbour frame or of
 * the pane border is snapped onto that edge. When a drag ends, the enabled limit flags pull the
 * frame back inside the pane, and the enclosing scroll pane, if any, is resized to fit all frames.
 * Iconified frames get icons laid out in rows from the bottom-left corner, placed by a number read
 * from an InternalFrameWorker that the InternalFrameManager supplies.
 */
package com.zalrilio.feapp.ui.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * The manager provides working space limitation and magnetism 
 * 
 */
public class JInternalFrameManager extends DefaultDesktopManager {
	private Logger logger = Logger.getLogger("JInternalFrameManager");
	
	// Define Limit bound constants
	public static final int  LIMIT_BOUND_ALL    = 0;
	/**
	 * These are the values for the bound argument of setLimitBound and isLimitBound;
	 * LIMIT_BOUND_ALL, which is 0, addresses all four sides at once.
	 */
	public static final int  LIMIT_BOUND_TOP    = 1;
	public static final int  LIMIT_BOUND_LEFT   = 2;
	public static final int  LIMIT_BOUND_BOTTOM = 3;
	public static final int  LIMIT_BOUND_RIGHT  = 4;

	/** Internal components  */
	private JDesktopPane     desktopPane;
	/**
	 * Only iconifyFrame uses this, to find the worker of a frame, and the constructor does not
	 * check it for null.
	 */
	private InternalFrameManager  frameManager;

	/** Limit bounds */
	private boolean limitTop = false; 
	private boolean limitLeft = false;
	private boolean limitBottom = false;
	private boolean limitRight = false; 

	private boolean inScrollPane = false;  // the desktopPane is inside a JScrollPane

	/** magnetic effect on */
	private boolean magnetOn = false;   // magnetic effect is on
	/**
	 * A snap needs a distance strictly below this value and not zero, so with 6 a gap of 1 to 5
	 * pixels snaps while a gap of 6 does not.
	 */
	private int     magnetSize = 6; // pixels distance with neigbor that will trigger the magnification effect

	//---------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------
	public JInternalFrameManager(JDesktopPane desktopPane, InternalFrameManager pFrameManager, boolean magnetOn){
		super();
		if (desktopPane == null) throw new NullPointerException(); 

		this.magnetOn = magnetOn;
		this.desktopPane = desktopPane;
		// From here on, frame operations on the pane go through the overrides below.
		this.desktopPane.setDesktopManager(this); 
		// This is checked only once, so moving the pane into or out of a scroll pane later is not
		// seen by refreshScrollPane.
		inScrollPane = this.desktopPane.getParent() instanceof JViewport 
				&& this.desktopPane.getParent().getParent() instanceof JScrollPane;

		this.frameManager = pFrameManager;
	}  


	//------------------------------------------------------------------
	// (@Override)
	// Finalize the dragging action process of the frame
	//------------------------------------------------------------------ 
	public void endDraggingFrame(JComponent f) {
		if (! (f instanceof JInternalFrame)) return; 

		JInternalFrame frame = (JInternalFrame)f;
		// A value of -1 in both marks that no limit is active, so the frame stays where the drag
		// left it.
		int x, y; x = y = -1;

		// boundary limitation
		if ( limitTop || limitLeft || limitBottom || limitRight) {
			Rectangle b = frame.getBounds();
			Rectangle paneBounds = desktopPane.getBounds();
			x = b.x; y = b.y;
			if( limitTop && b.y < 0 ) y = 0; 
			if( limitLeft && b.x < 0) x = 0; 
			// This runs after the top check, so a frame taller than the pane ends with its bottom
			// on the pane's bottom edge and a negative y; for example, pane height 500 and a frame
			// of height 100 at y 450 give y 400.
			if( limitBottom && b.y+b.height > 0+paneBounds.height ) y = 0 + paneBounds.height - b.height;
			if( limitRight && b.x+b.width > 0+paneBounds.width ) x = 0 + paneBounds.width - b.width;
		}      

		if( x!= -1 || y != -1 ){
			frame.setLocation(x, y);
			desktopPane.repaint();
		}

		// The scroll area is resized after any clamping, so it matches the final frame positions.
		refreshScrollPane();

		super.endDraggingFrame(f);
	}
	
	//------------------------------------------------------------------
	// Determine if two sets ( a1,a2 ) and ( b1,b2 ) has overlap
	//------------------------------------------------------------------
	private boolean overlaps(int a1,int a2,int b1,int b2){ 
		// Each pair is read as a start and a length, and the test asks whether either start lies
		// inside the other closed range, so touching ranges count; for example, (0,10) and (10,5)
		// overlap because 10 lies in 0..10.
		if( a1>=b1 && a1<=b1+b2 || b1>=a1 && b1<=a1+a2 ) return true;
		else return false; 
	}

	//------------------------------------------------------------------
	// (@Override)
	// Dragging of JInternalFrame
	//------------------------------------------------------------------
	public void dragFrame(JComponent f, int x, int y) {
		// p starts as the requested position and each snap rule below overwrites one coordinate,
		// so a later rule wins over an earlier one.
		Point p = new Point(x,y);

		// magnetic effect
		if (magnetOn && f instanceof JInternalFrame ) {
			JInternalFrame frame = (JInternalFrame)f;
			
			// The width and height come from the current bounds while x and y are the proposed
			// ones, because dragging only moves the frame.
			Rectangle b; b = frame.getBounds();
			Rectangle paneBounds = desktopPane.getBounds();
			int fatt = magnetSize;  
			JInternalFrame[] list = desktopPane.getAllFrames();
			// Because the loop starts at index 1, the first frame returned by getAllFrames is
			// never a snap target; the dragged frame and hidden frames are skipped too.
			for( int i=1;i<list.length;i++) {    
				if( frame != list[i] && list[i] != null) {
					if (!list[i].isVisible()) continue;
					// For example, with magnetSize 6 and a neighbour spanning x 100 to 200, a
					// proposed x of 203 is 3 pixels from its right edge, so if the vertical ranges
					// overlap, the frame's left edge is set to 200.
					int x1 = list[i].getBounds().x, y1 = list[i].getBounds().y, 
							w1 = list[i].getBounds().width, h1 = list[i].getBounds().height;
					// snap to the four sides of the neighbouring frame 
					if(overlaps(y,b.height,y1,h1) && (x1+w1)-x!=0 && Math.abs((x1+w1)-x) < fatt ) 
						p.x = x1+w1; 
					// This rule puts the frame's right edge onto the neighbour's left edge, so x
					// becomes x1 minus the frame width.
					if(overlaps(y,b.height,y1,h1) && (x+b.width)-x1!=0 && Math.abs((x+b.width)-x1) < fatt ) 
						p.x = x1-b.width; 
					// These two rules repeat the horizontal ones vertically and require the
					// horizontal ranges to overlap.
					if(overlaps(x,b.width,x1,w1) && (y1+h1)-y!=0 && Math.abs((y1+h1)-y) < fatt ) 
						p.y = y1+h1;
					if(overlaps(x,b.width,x1,w1) && ((y+b.height)-y1)!=0 && Math.abs((y+b.height)-y1) < fatt ) 
						p.y = y1-b.height;
				} 
			}
			// four sides of the desktopPane 
			if( x!=0 && Math.abs(x) < fatt )
				p.x = 0;
			// The pane-border rules run after the neighbour loop, so they override a snap to a
			// frame; the left rule above also catches a small negative x such as -4, and this rule
			// moves the right edge onto the pane width.
			if( ((x+b.width)-0)-paneBounds.width!=0 && Math.abs(((x+b.width)-0)-paneBounds.width)<fatt )
				p.x = 0+paneBounds.width-b.width;
			if( y!=0 && Math.abs(y) < fatt )
				p.y = 0;
			if( ((y+b.height)-0)-paneBounds.height!=0 && Math.abs(((y+b.height)-0)-paneBounds.height)<fatt )
				p.y = 0+paneBounds.height-b.height; 
		} 

		// Move the component to the new location
		super.dragFrame(f, p.x, p.y);
	}
	
	//------------------------------------------------------------------
	// @Override (JInternalFrame)
	//------------------------------------------------------------------
	public void resizeFrame(JComponent f, int locationX, int locationY, int newWidth, int newHeight) {
		// This uses the same snapping as dragFrame, but each rule also changes the width or height
		// so that the opposite edge stays where the resize put it.
		Point p = new Point(locationX,locationY);
		int nWidth = newWidth, nHeight = newHeight; 

		// magnetic effect 
		if (magnetOn && f instanceof JInternalFrame ) {
			JInternalFrame frame = (JInternalFrame)f;

			frame.getBounds();
			Rectangle paneBounds = desktopPane.getBounds();
			int fatt = magnetSize;
			JInternalFrame[] list = desktopPane.getAllFrames();
			// As in dragFrame, index 0 of getAllFrames is not checked.
			for( int i=1;i<list.length;i++) {
				if( frame != list[i] && list[i] != null && list[i].isVisible()) {
					int x1 = list[i].getBounds().x, y1 = list[i].getBounds().y, 
							w1 = list[i].getBounds().width, h1 = list[i].getBounds().height;
					// The left edge snaps onto a neighbour's right edge while the right edge is
					// kept; for example, locationX 203, newWidth 100 and a neighbour right edge at
					// 200 give x 200 and width 103, so the right edge stays at 303.
					if(overlaps(locationY,newHeight,y1,h1) && (x1+w1)-locationX!=0 && Math.abs((x1+w1)-locationX)<fatt ) {
						p.x = x1+w1;
						nWidth = newWidth + (locationX-p.x);            
					}
					// The right edge snaps onto a neighbour's left edge; x is reset to locationX,
					// which also undoes an earlier left snap in the same pass, and the width
					// becomes the distance to x1.
					if(overlaps(locationY,newHeight,y1,h1) && (locationX+newWidth)-x1!=0 && Math.abs((locationX+newWidth)-x1)<fatt ) {
						p.x = locationX;  
						nWidth = x1-p.x;
					}
					// The top and bottom rules mirror the left and right ones, with overlap tested
					// on the new width.
					if(overlaps(locationX,newWidth,x1,w1) &&  (y1+h1)-locationY!=0 && Math.abs((y1+h1)-locationY)<fatt ) {
						p.y = y1+h1; 
						nHeight = newHeight + (locationY-p.y);
					}
					if(overlaps(locationX,newWidth,x1,w1) &&  (locationY+newHeight)-y1!=0 && Math.abs((locationY+newHeight)-y1)<fatt ) {
						p.y = locationY;  
						nHeight = y1-p.y; 
					}
				}
			}
			// controls the four sides of the desktopPane 
			if( locationX!=0 && Math.abs(locationX) < fatt ) {
				p.x = 0; 
				nWidth = newWidth + (locationX-p.x);
			}              
			// The pane-border rules come after the neighbour loop and override it; this one
			// stretches or shrinks the width so the right edge meets the pane width.
			if( ((locationX+newWidth)-0)-paneBounds.width!=0 && Math.abs(((locationX+newWidth)-0)-paneBounds.width)<fatt ) {
				p.x = locationX;  
				nWidth = 0+paneBounds.width-p.x;
			}
			if( locationY!=0 && Math.abs(locationY) < fatt ) {
				p.y = 0;  
				nHeight = newHeight + (locationY-p.y);
			}
			if( ((locationY+newHeight)-0)-paneBounds.height!=0 && Math.abs(((locationY+newHeight)-0)-paneBounds.height)<fatt ) {
				p.y = locationY;  
				nHeight = 0+paneBounds.height-p.y;
			}
		} 

		super.resizeFrame(f, p.x, p.y, nWidth, nHeight);
	}

	//------------------------------------------------------------------
	// Refresh the scroll bars in the JScrollPane according to the new  
	// JInternalFrames on the desktop
	//------------------------------------------------------------------
	public void refreshScrollPane(){
		// This only works when the pane was in a JViewport inside a JScrollPane at construction
		// time.
		if( !inScrollPane) return;
		JScrollPane scrollPane = (JScrollPane)desktopPane.getParent().getParent();
		// If either scroll bar policy is NEVER, the preferred sizes are left unchanged.
		if( scrollPane.getVerticalScrollBarPolicy()==JScrollPane.VERTICAL_SCROLLBAR_NEVER 
				|| scrollPane.getHorizontalScrollBarPolicy()==JScrollPane.HORIZONTAL_SCROLLBAR_NEVER ) return;

		try{
			// Determine the required size for the desktop and its scroll panel container 
			JInternalFrame[] frameList = desktopPane.getAllFrames();
			// Starting from a 0x0 rectangle at the origin keeps (0,0) in the union, so for frames
			// at non-negative coordinates the size runs from the origin to the farthest right and
			// bottom frame edges; with no frames it stays 0x0.
			Rectangle pane = new Rectangle(0,0,0,0);
			for(int i=0;i<frameList.length;i++){
				pane = pane.union(new Rectangle(frameList[i].getBounds()));
			}
			// Both the pane and the viewport get this preferred size, so the scroll pane's layout,
			// redone by validate, sets the scroll bars to cover every frame.
			desktopPane.setPreferredSize( pane.getSize() );
			JViewport viewPort = (JViewport)desktopPane.getParent(); 
			viewPort.setPreferredSize( pane.getSize() );

			// Refresh the scroll panel according to the new size
			scrollPane.invalidate();
			scrollPane.validate();
			desktopPane.repaint();	
		} catch(Throwable e){
			// Any error, including runtime ones, is logged and not rethrown, so endDraggingFrame
			// still reaches its call to the default manager.
			logger.log(Level.WARNING, "Err in refreshScrollPane", e); 
		}
	}
	

	//----------------------------------------------------------------
	// Get-Set methods 
	//----------------------------------------------------------------
	// Turn magnetism on or off
	public void turnMagnetOn(boolean magnetOn) { this.magnetOn = magnetOn; }
	// Get the magnetization state 
	public boolean isMagnetOn() { return magnetOn;}
	// Set the magnetization pixel distance
	public void setMagnetSize(int magnetSize) { this.magnetSize = magnetSize; }
	// Get the magnetization pixel distance 
	public int getMagnetSize() { return this.magnetSize; }
	// Set the activation of a boundary limit 
	public void setLimitBound(int bound, boolean limit) {
		// Unknown bound values are ignored.
		switch ( bound ) {
		case LIMIT_BOUND_ALL: 
			limitTop = limitLeft = limitBottom = limitRight = limit; break;
		case LIMIT_BOUND_TOP:    		
			limitTop = limit; break;
		case LIMIT_BOUND_LEFT:	 
			limitLeft = limit; break;
		case LIMIT_BOUND_BOTTOM: 
			limitBottom = limit; break;
		case LIMIT_BOUND_RIGHT: 
			limitRight = limit; break;
		}
	}

	// Gets the activation of a boundary limit 
	public boolean isLimitBound(int bound) {
		switch ( bound ) {
		case LIMIT_BOUND_ALL: 
			// ALL reports true only when each of the four sides is limited; unknown values give
			// false.
			return limitTop && limitLeft && limitBottom && limitRight;
		case LIMIT_BOUND_TOP:    		
			return limitTop;
		case LIMIT_BOUND_LEFT:	 
			return limitLeft;
		case LIMIT_BOUND_BOTTOM: 
			return limitBottom;
		case LIMIT_BOUND_RIGHT: 
			return limitRight;
		default: return false;
		}
	}
	
	//---------------------------------------------------------------------------------
	// (@Override)
	// Minimize the internal frame 
	//---------------------------------------------------------------------------------
	public void minimizeFrame(JInternalFrame f) {  
			// The frame is brought to the front before the default manager handles the rest.
			f.moveToFront();      
		super.minimizeFrame(f);
	}
	

	//-------------------------------------------------------------------------------
	// (@Override)
	// Iconify the Internal Frame depending on the number of frames minimized
	//-------------------------------------------------------------------------------
	public void iconifyFrame(JInternalFrame f) {
		// calcWorkerMinNumber is called before getBoundsForIconOf reads worker.getMinNumber(), so
		// the icon slot uses the number as it stands after that call.
		InternalFrameWorker worker = frameManager.getInternalFrameWorker(f);
		frameManager.calcWorkerMinNumber(worker); 

	    Container c  = f.getParent();
	    f.getDesktopPane();
	    boolean findNext = f.isSelected();
	    JInternalFrame.JDesktopIcon desktopIcon = f.getDesktopIcon();
	    // The icon is sized and placed before the parent check, so it is positioned even when the
	    // frame has no parent.
	    Rectangle newIconBounds = getBoundsForIconOf(f, worker);
	    desktopIcon.setBounds(newIconBounds.x, newIconBounds.y,
			  newIconBounds.width, newIconBounds.height);
		setWasIcon(f, Boolean.TRUE);
		if (c==null) {
		    return;
		}
		// Putting the icon in the frame's layer keeps its stacking the same as the frame's.
		if (c instanceof JLayeredPane) {    
		    JLayeredPane jLayeredPane = (JLayeredPane)c;
		    int layer = jLayeredPane.getLayer(f);
		    jLayeredPane.putLayer(desktopIcon, layer);
		}
		if (!f.isMaximum()) {
		    // Save original bounds for de-iconify.
		    f.setNormalBounds(f.getBounds());
		}
		// Swapping the frame for its icon in the same container, then repainting the frame's old
		// area, clears the frame from the screen.
		c.remove(f);
		c.add(desktopIcon);
		c.repaint(f.getX(), f.getY(), f.getWidth(), f.getHeight());
		// A vetoed deselection is ignored.
		try { f.setSelected(false); } catch (PropertyVetoException e2) { }
		// Another frame is selected only when the iconified frame held the selection.
		if (findNext) {
		    selectFirstFrame(c); 
		}
	}

	
	//-------------------------------------------------------------------
	// Select the first available frame in the given container
	//-------------------------------------------------------------------
	final void selectFirstFrame(Container c){		
		if (c == null) return; 		
			 
		JInternalFrame res = null;
		// This takes the first JInternalFrame in component order; desktop icons are not
		// JInternalFrames and are passed over, and if none is found nothing is selected.
		for(int i=0;i<c.getComponentCount();i++){
			if( c.getComponent(i) instanceof JInternalFrame ){
				res = (JInternalFrame)c.getComponent(i); 
				break;
			}
		}

		if(res!=null){
			// The frame is moved to the front even if its selection is vetoed.
			try { res.setSelected(true); } catch (PropertyVetoException e4) { }
			res.moveToFront(); 
		}
	}

	
	//-------------------------------------------------------------------------------
	// Repaint the iconified frame and change its position
	//-------------------------------------------------------------------------------
	public void reIconifyFrame(JInternalFrame f, InternalFrameWorker worker) {	   
		// A worker number of 0 leaves the icon unchanged.
		if( worker.getMinNumber() == 0 ) return; 	
	   
	    Container c  = f.getParent();
	    f.getDesktopPane();
	    boolean findNext = f.isSelected();
	    JInternalFrame.JDesktopIcon desktopIcon = f.getDesktopIcon();
	    // The icon is moved to the slot for the current number whether or not the frame is
	    // iconified.
	    Rectangle newIconBounds = getBoundsForIconOf(f, worker);
	    desktopIcon.setBounds(newIconBounds.x, newIconBounds.y,
			newIconBounds.width, newIconBounds.height);
	    
	    // Only an iconified frame goes through the iconify steps again; a frame that iconifyFrame
	    // already removed from its container has no parent, so for it the method stops after
	    // setWasIcon.
	    if( f.isIcon() ) {
		    setWasIcon(f, Boolean.TRUE);
			if (c==null) {
			    return;
			}
			if (c instanceof JLayeredPane) {    
			    JLayeredPane jLayeredPane = (JLayeredPane)c;
			    int layer = jLayeredPane.getLayer(f);
			    jLayeredPane.putLayer(desktopIcon, layer);
			}
			if (!f.isMaximum()) {
			    // Save original bounds for de-iconify.
			    f.setNormalBounds(f.getBounds());
			}
			c.remove(f);
			c.add(desktopIcon);
			c.repaint(f.getX(), f.getY(), f.getWidth(), f.getHeight());
			try { f.setSelected(false); } catch (PropertyVetoException e2) { }
			if (findNext) {
			    selectFirstFrame(c); 
			}
	    }
	}
	
	//-------------------------------------------------------------------------------
    // Gets the location for the desktopIcon of the internalFrame
	//-------------------------------------------------------------------------------
    protected Rectangle getBoundsForIconOf(JInternalFrame f, InternalFrameWorker worker) {
    	JInternalFrame.JDesktopIcon icon = f.getDesktopIcon();
    	Dimension prefSize = icon.getPreferredSize();

	    Rectangle res = desktopPane.getBounds(); 
	   	// Icons start at the bottom-left corner of the pane.
	   	int x = 0, y = res.height - prefSize.height;

	    // The width and height of the desktop icon
	   	int w = prefSize.width, h = prefSize.height;  
	       
	    // We test all positions for icons where they can be drawn
	   	for( int i=1;i<worker.getMinNumber();i++ ) {
	   		// Each number above 1 moves the icon one width to the right, wrapping to x 0 one icon
	   		// height higher when it would pass the right edge; for example, a 500x400 pane and a
	   		// 160x27 icon give (0,373) for number 1, (320,373) for 3 and (0,346) for 4, and
	   		// numbers 0 and 1 both give the first slot.
	   		x = x+w;  
	   		if( x + w > res.width ) {
	   			x = 0; 
	   			y = y - h; 
	   		}
	   	}
	   	
	    return new Rectangle(x, y, w, h);
	}

}
