package com.zalrilio.feapp.ui.util;

import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Window menu actions on the internal frames of the desktop: tile, cascade, minimize all and close
 * all. Only frames that are showing (not iconified) are tiled or cascaded.
 */
public final class DesktopUtils
{
    private static Logger logger = Logger.getLogger("DesktopUtils");

    // offset between two cascaded frames
    private static final int CASCADE_OFFSET = 24;

    private DesktopUtils()
    {
    }

    /**
     * Arranges the showing frames in a grid filling the desktop, as near to square as the frame
     * count allows; the last row takes the frames left over.
     */
    public static void tileWindows(JDesktopPane desktop)
    {
        JInternalFrame[] frames = getShowingFrames(desktop);
        if (frames.length == 0)
        {
            return;
        }
        // For example, 5 frames give cols = ceil(sqrt 5) = 3 and rows = ceil(5 / 3) = 2. The first
        // row holds 3 frames a third of the width each, and the last row holds 2 frames half the
        // width each.
        int cols = (int) Math.ceil(Math.sqrt(frames.length));
        int rows = (int) Math.ceil((double) frames.length / cols);
        int width = desktop.getWidth();
        // Integer division can leave a few pixels free at the bottom and right edges.
        int height = desktop.getHeight() / rows;
        int index = 0;
        for (int r = 0; r < rows; r++)
        {
            // frames of this row: the full column count, or what is left for the last row
            int inRow = Math.min(cols, frames.length - index);
            int w = width / inRow;
            for (int c = 0; c < inRow; c++)
            {
                // A maximized frame is restored first, so the bounds set next become its normal
                // size.
                restore(frames[index]);
                frames[index].setBounds(c * w, r * height, w, height);
                index++;
            }
        }
    }

    /**
     * Stacks the showing frames from the top left corner, each one offset from the one before,
     * with the frame that was in front left in front.
     */
    public static void cascadeAll(JDesktopPane desktop)
    {
        JInternalFrame[] frames = getShowingFrames(desktop);
        if (frames.length == 0)
        {
            return;
        }
        // Every frame gets two thirds of the desktop's width and height.
        int width = desktop.getWidth() * 2 / 3;
        int height = desktop.getHeight() * 2 / 3;
        int x = 0;
        int y = 0;
        // getAllFrames lists the front frame first, so the walk runs from the back frame forward
        for (int i = frames.length; i-- > 0;)
        {
            restore(frames[i]);
            // When the next frame would stick out past the desktop, the stack starts again at the
            // top left corner.
            if (x + width > desktop.getWidth() || y + height > desktop.getHeight())
            {
                x = 0;
                y = 0;
            }
            frames[i].setBounds(x, y, width, height);
            // Bringing each frame forward from back to front leaves the frame that was in front on
            // top again.
            frames[i].toFront();
            x += CASCADE_OFFSET;
            y += CASCADE_OFFSET;
        }
    }

    /**
     * Iconifies every showing frame that can be iconified.
     */
    public static void minimizeAll(JDesktopPane desktop)
    {
        JInternalFrame[] frames = getShowingFrames(desktop);
        for (int i = 0; i < frames.length; i++)
        {
            if (frames[i].isIconifiable() && !frames[i].isIcon())
            {
                try
                {
                    frames[i].setIcon(true);
                }
                catch (PropertyVetoException e)
                {
                    logger.log(Level.INFO, "minimize vetoed - " + frames[i].getTitle());
                }
            }
        }
    }

    /**
     * Closes every visible frame (iconified or not) that can be closed, as its close button would;
     * the frame's own close handling decides whether it is hidden or disposed.
     */
    public static void closeAll(JDesktopPane desktop)
    {
        // Takes all frames, not only the showing ones, so iconified frames are closed as well.
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++)
        {
            if (frames[i].isVisible() && frames[i].isClosable())
            {
                frames[i].doDefaultCloseAction();
            }
        }
    }

    /**
     * Counts first so the array is sized exactly, then fills it in desktop order.
     */
    private static JInternalFrame[] getShowingFrames(JDesktopPane desktop)
    {
        JInternalFrame[] all = desktop.getAllFrames();
        int count = 0;
        for (int i = 0; i < all.length; i++)
        {
            if (all[i].isVisible() && !all[i].isIcon())
            {
                count++;
            }
        }
        JInternalFrame[] frames = new JInternalFrame[count];
        count = 0;
        for (int i = 0; i < all.length; i++)
        {
            if (all[i].isVisible() && !all[i].isIcon())
            {
                frames[count++] = all[i];
            }
        }
        return frames;
    }

    private static void restore(JInternalFrame frame)
    {
        if (frame.isMaximum())
        {
            try
            {
                frame.setMaximum(false);
            }
            catch (PropertyVetoException e)
            {
                logger.log(Level.INFO, "restore vetoed - " + frame.getTitle());
            }
        }
    }
}
