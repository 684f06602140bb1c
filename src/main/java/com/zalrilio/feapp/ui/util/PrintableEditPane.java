/*
 * Extends JEditorPane so its content can be printed and activated hyperlinks open in an external
 * browser. print dispatches on the printUsingViews flag. The view path walks the text View tree,
 * painting only leaf views on the current page and raising the page bottom so a leaf is not cut.
 * simplePrint paints the whole pane scaled to the page width and shifted per page. The view path
 * keeps paging state in three fields shared by getTotalPageCount, print and the dialog thread, so
 * that state is reset before each run.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.util.BareBonesBrowserLaunch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.View;

public class PrintableEditPane extends JEditorPane implements Printable {
    private Logger logger = Logger.getLogger("PrintableEditPane");
    
    /**
     * A4 with 15 mm left and top margins, a width of 187 mm and a height of 297 minus 30, that is
     * 267 mm.
     */
    private MediaSizeName mediaSize = MediaSizeName.ISO_A4;
    private MediaPrintableArea printableArea =
            new MediaPrintableArea((float) 15.0,//Left
            (float) 15.0,// Top
            (float) 187.0,//Width
            (float) (297-(15*2)),//Height
            MediaPrintableArea.MM);
    
    /**
     * These three fields carry paging state between print calls. printUsingViews resets them when
     * it returns NO_SUCH_PAGE, and the dialog path resets them before each job.
     */
    private double pageHeight = 0;
    private double pageOffset = 0;
    private int lastPage = -1;
    
    /**
     * Read on every print call; when false, simplePrint and the height-based page count are used
     * instead.
     */
    public boolean printUsingViews = true;
    
    public PrintableEditPane() {
        super();
        // If getURL yields nothing usable or the launch fails, the Throwable is caught and logged,
        // so a bad link never escapes the listener.
        this.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public final void hyperlinkUpdate(HyperlinkEvent event) {
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String url = "";
                    try {
                        url = event.getURL().toExternalForm();
                        BareBonesBrowserLaunch.openURL(url);                        
                    } catch (Throwable th) {
                        logger.log(Level.WARNING, "PrintableEditPane - Error to open url: " + url, th);
                    }
                }
            }
        });        
        
    }
    
    @Override
    public int print(Graphics g, PageFormat pf, int pageNumber)
    throws PrinterException {
        if (printUsingViews) {
            return printUsingViews(g, pf, pageNumber);
        } else {
            return simplePrint(g, pf, pageNumber);
        }
    }
    
    /**
     * Pages are bands of the pane's height once it is scaled to the page width. Example: a 600 by
     * 1800 pixel pane on a page 450 wide and 700 high gives scale 0.75, a scaled height of 1350
     * and ceil(1350 / 700) = 2 pages, so page index 2 returns NO_SUCH_PAGE.
     */
    public int simplePrint(Graphics g, PageFormat pf, int pageNumber)
            throws PrinterException {
        
        Graphics2D g2 = (Graphics2D) g;
        
        g2.setColor(Color.black);
        
        // Double buffering is turned off so paint draws straight into the printer graphics.
        RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
        Dimension d = this.getSize(); //get size of document
        double panelWidth = d.width; //width in pixels
        double panelHeightReal = d.height; //height in pixels
        // This local shadows the pageHeight field, which this path never touches.
        double pageHeight = pf.getImageableHeight(); // paper page imageable height
        
        double scale = pf.getImageableWidth() / panelWidth; //scale factor
        double pageCount = Math.ceil( scale * panelHeightReal / pageHeight );
        
        if (pageNumber >= (int) pageCount) {
            return NO_SUCH_PAGE;
        }
        
        // Both translations come before scale, so the page shift is in page units: page 1 of the
        // example moves the origin up by 700.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        
        //but only translate the height we've already printed
        g2.translate(0f, -pageNumber * pageHeight);
        // scale the page so the width fits...
        g2.scale(scale,scale);
        
        
        this.paint(g2);
        
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Counts pages by a dry run of printUsingViews, or, for simplePrint, from the height scaled
     * to the page width, rounded up.
     */
    public int getTotalPageCount(PageFormat pf) {
        int pageCount = 0;
        if (printUsingViews) {
            // State is cleared before the dry run so counting starts at the first page, and
            // cleared again in finally so the real print also starts clean.
            pageOffset = 0;
            pageHeight = 0;
            lastPage = -1;
            // A 1 by 1 image supplies throwaway graphics. Each call gets its own copy from create
            // because printUsingViews scales, clips and translates what it is given, and those
            // changes would otherwise pile up.
            Graphics2D g2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            try {
                while (printUsingViews(g2.create(), pf, pageCount) == PAGE_EXISTS) {
                    pageCount++;
                }
            } catch (PrinterException e) {
                logger.log(Level.WARNING, "Err in getTotalPageCount", e);
            } finally {
                g2.dispose();
                pageOffset = 0;
                pageHeight = 0;
                lastPage = -1;
            }
            return pageCount;
        }
        // Truncating and then adding one for any remainder gives the ceiling: 1350 / 700 is 1,
        // plus 1 for the remainder of 650, so 2.
        double scaledHeight = getSize().getHeight() * pf.getImageableWidth() / getSize().getWidth();
        pageCount=(int)(scaledHeight/pf.getImageableHeight());
        if((scaledHeight%pf.getImageableHeight())>0){
            pageCount++;
        }
        return pageCount;
    }
    
    /**
     * The clip is the imageable area divided by the scale, so its height is one page expressed in
     * pane pixels.
     */
    public int printUsingViews( Graphics g, PageFormat pf, int page ) throws PrinterException {
        
        Dimension d = this.getSize(); //get size of document
        double panelWidth = d.width; //width in pixels
        
        double panelHeightPP = pf.getImageableHeight();// paper page imageable height
        double scale = pf.getImageableWidth() / panelWidth; //scale factor
        
        Graphics2D g2d = (Graphics2D) g;
        
        View rootView = this.getUI().getRootView(this);
        
        g2d.scale(scale, scale);
        
        g2d.setClip( (int)(pf.getImageableX() / scale),
                (int)(pf.getImageableY() / scale),
                (int)(pf.getImageableWidth() / scale),
                (int)(pf.getImageableHeight() / scale));
        
        // The offset advances only on the first call for a new page index, because a printer may
        // call print several times for one page. The offset adds the previous page height, which
        // printView may have cut short. Example: with a clip height of 800, a leaf spanning 780 to
        // 820 cuts page 0 at 780, so page 1 starts at offset 780.
        if (page > lastPage)
        {
            lastPage = page;
            pageOffset += pageHeight;
            pageHeight = g2d.getClipBounds().getHeight();
        }
        // After this shift the clip starts at 0, which is what printView's comparisons with
        // pageHeight rely on.
        g2d.translate(g2d.getClipBounds().getX(),g2d.getClipBounds().getY());
        
        // Placing the root view at minus pageOffset lifts everything already printed above the
        // clip; the preferred height lays out the whole document.
        Rectangle allocation = new Rectangle(0, (int)-pageOffset, (int)this.getMinimumSize().getWidth(), (int)this.getPreferredSize().getHeight());
        
        if (printView(g2d, allocation, rootView)){
            return PAGE_EXISTS;
        } else {
            // Resetting here lets the next job or dry run start again from page 0.
            pageOffset = 0;
            pageHeight = 0;
            lastPage = -1;
            return NO_SUCH_PAGE;
        }
    }
    
    /**
     * Returns true when any leaf under view ends below the top of the clip, that is, when content
     * remains for this page or later ones.
     */
    protected boolean printView(Graphics2D g2d, Shape allocation, View view){
        boolean pageExists = false;
        Rectangle clipRect = g2d.getClipBounds();
        
        // table cells are painted as a whole rather than descended into
        if (view.getViewCount() > 0 && !view.getClass().getName().equals("javax.swing.text.html.TableView$CellView")) {
            for (int i = 0; i < view.getViewCount(); i++) {
                Shape childAllocation = view.getChildAllocation(i, allocation);
                if (childAllocation != null) {
                    if (printView(g2d, childAllocation, view.getView(i))){
                        pageExists = true;
                    }
                }
            }
        } else {
            // The leaf cases run in order. A leaf taller than the page that touches it is painted
            // and left to the clip. One starting above the page was printed earlier and is
            // skipped. One fitting inside is painted only if it starts at or above the cut. One
            // crossing the bottom pulls the cut up to its top so the next page begins with it.
            double viewHeight = allocation.getBounds().getHeight();
            double viewStart = allocation.getBounds().getY();
            double viewEnd = allocation.getBounds().getMaxY();
            double clipStart = clipRect.getY();
            double clipEnd = clipRect.getMaxY();
            double clipHeight = clipRect.getHeight();
            boolean viewTooBig = allocation.intersects(clipRect);
            
            if (viewEnd > clipStart) {
                pageExists = true;
                if (viewHeight > clipHeight && viewTooBig) {
                    view.paint(g2d, allocation);
                } else if (viewStart < clipStart) {
                } else if (viewEnd <= clipEnd) {
                    if (viewStart <= pageHeight) {
                        view.paint(g2d, allocation);
                    }
                }else if (viewStart < pageHeight){
                    pageHeight = allocation.getBounds().getY();
                }
            }
        }
        return pageExists;
    }
    
    
    public void printWithoutDialog() {
        printWithoutDialog("Java Printing", 1);
    }
    
    public void printWithoutDialog(int copies) {
        printWithoutDialog("Java Printing", copies);
    }
    
    /**
     * Prints with the A4 attributes and no dialog. The exception is caught, so the wait cursor is
     * restored whether print returns or fails.
     */
    public void printWithoutDialog(String jobTitle, int copies) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        PrintRequestAttributeSet printAttrs = new HashPrintRequestAttributeSet();
        printAttrs.add(new Copies(copies));
        printAttrs.add(mediaSize);
        printAttrs.add(printableArea);
        
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(jobTitle);
        job.setPrintable(this);
        
        try {
            job.print(printAttrs);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in printWithoutDialog", e);
        }
        
        this.setCursor(Cursor.getDefaultCursor());
    }
    
    public boolean showPrintDialog() {
        return showPrintDialog("Java Printing");
    }
    
    /**
     * Returns true once the thread starts, without reporting whether the job printed or was
     * cancelled; it returns false only if creating or starting the thread fails.
     */
    public boolean showPrintDialog(String jobTitle) {
        try {
            Thread t = new PainterThread(this);
            t.start();
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Err in showPrintDialog", e);
            return false;
        }
    }
    
    public class PainterThread extends Thread {
        private PrintableEditPane owner;
        
        public PainterThread(PrintableEditPane owner) {
            this.owner = owner;
        }
        
        @Override
        public void run() {
            Book book = new Book();
            PrinterJob job = PrinterJob.getPrinterJob();
            
            PageFormat pf = job.defaultPage();
            PageFormat pfEdit = job.pageDialog(pf);
            
            // the page dialog returns the original format when cancelled
            if (pfEdit.equals(pf)) {
                return;
            }
            
            // The page count comes from getTotalPageCount, which follows the chosen printer.
            book.append(
                    this.owner,
                    pfEdit,
                    this.owner.getTotalPageCount(pfEdit));
            
            job.setPageable(book);
            if (job.printDialog()) {
                // The state is cleared right before printing so the job starts from page 0.
                this.owner.pageOffset = 0;
                this.owner.pageHeight = 0;
                this.owner.lastPage = -1;
                try {
                    job.print();
                } catch (PrinterException e) {
                    logger.log(Level.WARNING, "Err in PainterThread.run", e);
                }
            }
        }
    }
    
    
    
    /**
     * Demo entry point: a frame with a scrollable PrintableTextArea and a PRINT button that calls
     * its showPrintDialog. Closing the frame exits the JVM.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame("PrintableTextArea");
        JScrollPane jsp = new JScrollPane();
        Container cp = f.getContentPane();
        cp.setLayout(new BorderLayout());
        final PrintableTextArea textArea = new PrintableTextArea();
        jsp.getViewport().add(textArea, null);
        cp.add(jsp, BorderLayout.CENTER);
        JButton b = new JButton(new AbstractAction("PRINT") {
            @Override
            public void actionPerformed(ActionEvent e) {
                textArea.showPrintDialog();
            }
        });
        cp.add(b, BorderLayout.SOUTH);
        f.setSize(600, 450);
        f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}
