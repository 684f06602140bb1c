package com.zalrilio.feapp.ui.util;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;
import javax.swing.text.View;

/**
 * Text area that prints itself through the Printable interface, either by painting the whole
 * component scaled to page width or by walking its text views so no line is split across a page
 * break.
 */
public class PrintableTextArea extends JTextArea implements Printable {

    private Logger logger = Logger.getLogger("PrintableTextArea");
    private MediaSizeName mediaSize = MediaSizeName.ISO_A4;
    private MediaPrintableArea printableArea = new MediaPrintableArea(15, 15, 187, 267, MediaPrintableArea.MM); // A4
    private double pageBottom = 0;
    private double pageOffset = 0;
    /**
     * pageOffset, pageBottom and lastPageIndex carry paging state between successive print calls;
     * a pass ends by resetting them to 0, 0 and -1 once a page has no content, or when a dialog
     * job ends.
     */
    private int lastPageIndex = -1;

    /**
     * Chooses which strategy print() uses; true selects the view-walking printer.
     */
    public boolean printUsingViews = true;

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (printUsingViews) {
            return printUsingViews(g, pageFormat, pageIndex);
        } else {
            return simplePrint(g, pageFormat, pageIndex);
        }
    }

    /**
     * Scales the component so its width fills the imageable width, then shifts it up by one page
     * height per page index. For example, a 400 px wide area on a 468 pt imageable width gives
     * scale 1.17.
     */
    public int simplePrint(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {

        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.black);
        RepaintManager currentManager = RepaintManager.currentManager(this);
        currentManager.setDoubleBufferingEnabled(false);
        Dimension d = this.getSize(); 				 //get size of document
        double panelWidth = d.width;				 //width in pixels
        double panelHeight = d.height;				 //height in pixels
        double pageHeight = pageFormat.getImageableHeight();            //height of printer page
        double pageWidth = pageFormat.getImageableWidth();              //width of printer page
        double scale = pageWidth / panelWidth;

        // Rounding up keeps a final partial page; a component 1000 px high at scale 1.0 on 700 pt
        // pages gives 2 pages.
        int totalNumPages = (int) Math.ceil(scale * panelHeight / pageHeight); //make sure not print empty pages

        if (pageIndex >= totalNumPages) { //return if page requested is beyond the end of data
            return Printable.NO_SUCH_PAGE;
        } else {
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());	//apply left-margin
            // Moving up by pageIndex page heights brings that page's slice of the component into
            // the imageable area.
            g2d.translate(0f, -pageIndex * pageHeight); //scroll down rendered panel if necessary

            //rescale width of rendered panel to fit page width
            g2d.scale(scale, scale);
            this.paint(g2d); //render the panel onto the scaled and scrolled 'g2d'
            return Printable.PAGE_EXISTS;
        }
    }

    /**
     * Counts pages by a dry run of the view-walking printer, or from the component height scaled
     * as in simplePrint, rounded up.
     */
    public int getTotalPageCount(PageFormat pageFormat) {
        int result = 0;
        if (printUsingViews) {
            resetPaging();
            Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            try {
                while (printUsingViews(g2d.create(), pageFormat, result) == Printable.PAGE_EXISTS) {
                    result++;
                }
            } catch (PrinterException ex) {
                logger.log(Level.WARNING, "Err in getTotalPageCount", ex);
            } finally {
                g2d.dispose();
                resetPaging();
            }
            return result;
        }
        double scale = pageFormat.getImageableWidth() / this.getSize().getWidth();
        result = (int) (scale * this.getSize().getHeight() / pageFormat.getImageableHeight());
        if ((scale * this.getSize().getHeight()) % pageFormat.getImageableHeight() > 0) {
            result++;
        }
        return result;
    }

    private void resetPaging() {
        this.pageOffset = 0;
        this.pageBottom = 0;
        this.lastPageIndex = -1;
    }

    /**
     * The print system may call this more than once for the same page, so the offset moves only
     * when pageIndex first goes past lastPageIndex. A repeated call reuses the previous offset and
     * bottom.
     */
    public int printUsingViews(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        int result = Printable.PAGE_EXISTS;
        boolean hasContent = false;

        Dimension d = this.getSize(); 				 //get size of document
        double panelWidth = d.width;				 //width in pixels
        double pageHeight = pageFormat.getImageableHeight();            //height of printer page
        double pageWidth = pageFormat.getImageableWidth();              //width of printer page
        double scale = pageWidth / panelWidth;

        Graphics2D g2d = (Graphics2D) g;
        View rootView = this.getUI().getRootView(this);

        g2d.scale(scale, scale);
        // The clip is divided by scale because it is set after g2d.scale, so it still covers the
        // imageable area in device units.
        g2d.setClip((int) (pageFormat.getImageableX() / scale),
                (int) (pageFormat.getImageableY() / scale),
                (int) (pageFormat.getImageableWidth() / scale),
                (int) (pageFormat.getImageableHeight() / scale));

        // on a new page, shift the offset by the bottom of the previous page
        if (pageIndex > this.lastPageIndex) {
            this.lastPageIndex = pageIndex;
            // Each new page starts where the previous page's last fully fitting view began, or at
            // the full clip height if nothing was cut off.
            this.pageOffset += this.pageBottom;
            this.pageBottom = g2d.getClipBounds().getHeight();
        }

        g2d.translate(g2d.getClipBounds().getX(), g2d.getClipBounds().getY());
        // The negative y offset shifts content already printed above the top of the page.
        hasContent = printView(g2d, new Rectangle(0, (int) -this.pageOffset, (int) this.getMinimumSize().getWidth(), (int) this.getPreferredSize().getHeight()), rootView);
        // If no view reaches below the top of the page, the document is finished; the state is
        // reset so the next print job starts from the top.
        if (!hasContent) {
            result = Printable.NO_SUCH_PAGE;
            this.pageOffset = 0;
            this.pageBottom = 0;
            this.lastPageIndex = -1;
        }

        return result;
    }

    /**
     * Recursively paints only the leaf views that fit wholly on the page. The first leaf that
     * crosses the bottom edge pulls pageBottom up to its top, so the next page starts with it.
     * Returns true if any leaf lies below the top of the page.
     */
    protected boolean printView(Graphics2D g2d, Shape allocation, View view) {
        boolean result = false;

        boolean painted = false;
        //focus on intersect
        Rectangle pageDim = g2d.getClipBounds();
        // Table cell views are treated as leaves so that each cell is painted whole instead of
        // being split into its child views.
        if ((view.getViewCount() > 0) && (!view.getClass().getName().equals("javax.swing.text.html.TableView$CellView"))) { //view is itself a compound-view
            for (int ii = 0; ii < view.getViewCount(); ii++) {
                Shape childAllocation = view.getChildAllocation(ii, allocation);

                if (childAllocation != null) {
                    View childView = view.getView(ii);

                    if (printView(g2d, childAllocation, childView)) {
                        painted = true;
                    }
                }
            }
            return painted;
        } else { //view is atom-view (cannot be broken down further)
            double viewHeight = allocation.getBounds().getHeight();
            double allocationY = allocation.getBounds().getY();
            double allocationMaxY = allocation.getBounds().getMaxY();
            double pageDimY = pageDim.getY();
            double pageDimMaxY = pageDim.getMaxY();
            double pageDimHeight = pageDim.getHeight();


            boolean viewIntersectsCA = allocation.intersects(pageDim);

            if ((allocationMaxY > pageDimY)) { //view is at least partially below top of page

                result = true; //view has not printed off end of page so set to continue (go on to next page)
                // A leaf taller than the page can never fit whole, so it is painted clipped rather
                // than skipped forever.
                if (viewHeight > pageDimHeight && viewIntersectsCA) { //view is very large and can be reasonably sure it straddles both the top and bottom of the page
                    view.paint(g2d, allocation);
                } else if ((allocationY >= pageDimY)) { //view starts at or below top of page

                    if (allocationMaxY <= pageDimMaxY) { //if view is completely within top and bottom of page then safe to print
                        // Leaves that start below a cut already recorded on this page are held
                        // back for the next page, even though they fit here.
                        if (allocationY <= this.pageBottom) {
                            view.paint(g2d, allocation);
                        }
                    } else { //view is such that it would print off end of page
                        if (allocationY < this.pageBottom) {
                            this.pageBottom = allocation.getBounds().getY();
                        }
                    }
                }
            }
        }
        return result;
    }

    public void printWithoutDialog() {
        printWithoutDialog("Java Printing", 1);
    }

    public void printWithoutDialog(int copies) {
        printWithoutDialog("Java Printing", copies);
    }

    /**
     * Prints straight to the default printer on A4 with 15 mm margins; failures are only logged.
     * The wait cursor is always restored because the exception is caught.
     */
    public void printWithoutDialog(String jobName, int copies) {
        // Set cursor to waiting
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        PrinterJob job = null;
        // Create print attributes set
        PrintRequestAttributeSet prAttSet = new HashPrintRequestAttributeSet();
        prAttSet.add(new Copies(copies));
        prAttSet.add(mediaSize);
        prAttSet.add(printableArea);

        job = PrinterJob.getPrinterJob();
        job.setJobName(jobName);
        job.setPrintable(this);
        try {
            job.print(prAttSet);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in printWithoutDialog", ex);
        }

        // Set cursor to default
        setCursor(Cursor.getDefaultCursor());

    }

    public boolean showPrintDialog() {
        return showPrintDialog("Java Printing");

    }

    /**
     * Returns true once the dialog thread has started, not when printing succeeds; the dialogs run
     * on a separate thread.
     */
    public boolean showPrintDialog(String jobName) {
        boolean result = false;

        try {
            new PainterThread(this).start();
            result = true;
        } catch (Exception ex) {
            result = false;
            logger.log(Level.WARNING, "Err in showPrintDialog", ex);
        }
        return result;
    }

    public class PainterThread extends Thread {

        private PrintableTextArea textArea = null;

        public PainterThread(com.zalrilio.feapp.ui.util.PrintableTextArea textArea) {
            this.textArea = textArea;
        }

        @Override
        public void run() {
            Book book = new Book();
            PrinterJob job = PrinterJob.getPrinterJob();
            PageFormat defaultFormat = job.defaultPage();
            PageFormat pageFormat = job.pageDialog(defaultFormat);
            // An unchanged page format is treated as the dialog being cancelled, so accepting the
            // defaults also prints nothing.
            if (pageFormat.equals(defaultFormat)) {
                return;
            }

            // The book's page count comes from getTotalPageCount, which runs the same printer to
            // find where the content ends.
            book.append(textArea, pageFormat, this.textArea.getTotalPageCount(pageFormat));

            job.setPageable(book);

            if (job.printDialog()) {
                try {
                    job.print();
                } catch (PrinterException ex) {
                    logger.log(Level.WARNING, "Err in PainterThread.run", ex);
                }
                textArea.resetPaging();
            }
        }
    }

    public static void main(String[] args) {
        // Create a jframe
        JFrame f = new JFrame("PrintableTextArea");
        JScrollPane sc = new JScrollPane();
        f.getContentPane().setLayout(new java.awt.BorderLayout());
        final PrintableTextArea textArea = new PrintableTextArea();
        sc.getViewport().add(textArea, null);
        f.getContentPane().add(sc, BorderLayout.CENTER);
        // Add a button
        f.getContentPane().add(new JButton(new AbstractAction("PRINT") {

            public final void actionPerformed(ActionEvent e) {
                // show printing dialog
                textArea.showPrintDialog();
            }
        }), BorderLayout.SOUTH);
        // Show frame
        f.setSize(600, 450);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}
