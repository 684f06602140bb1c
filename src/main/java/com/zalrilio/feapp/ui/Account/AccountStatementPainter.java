/*
 * Lays out and prints an account statement as pages of Swing tables followed by a summary. init
 * measures the header by calling the drawing methods with a null Graphics. paginate then splits
 * each selected table model into row chunks, and addTableChunk stores each chunk as a
 * PrintableJTable in the per-page list pages. On the first print call, and again whenever the
 * PageFormat object changes, renderPagesOffscreen lays the chunk tables out in a hidden frame and
 * fixes the print time. drawPage then draws the header, the page's tables and, on lastPageIndex,
 * the summary. init must run before printing, because pages, pageCount and lastPageIndex are only
 * set there.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.FEConst;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class AccountStatementPainter implements Printable
{
	private static Logger logger = Logger.getLogger("AccountStatementPainter"); 
	
	/**
	 * Font sizes double as line heights: the drawing methods advance by getSize() of these fonts,
	 * so measured and drawn heights agree.
	 */
	private final Font textFont, boldTextFont, tableFont, amountFont, pageFont, titleFont;
	private PrintableStatement statement;
	private PageFormat pageFormat;
	/**
	 * One ArrayList of PrintableJTable chunks per page, in page order; filled by paginate and read
	 * by drawPage and renderPagesOffscreen.
	 */
	private ArrayList pages;
	/**
	 * pageCount can exceed pages.size() by one when the summary needs a page of its own;
	 * lastPageIndex is the page that gets the summary.
	 */
	private int pageCount = 0, lastPageIndex;
	private JFrame frame;
	/**
	 * Set by renderPagesOffscreen, so it holds the time of the first print call rather than of
	 * init.
	 */
	private String printTime;
	private RS resourceStrings;
	/**
	 * Parallel to the model list built in preparePages: index k holds the title of model k.
	 */
	private ArrayList sectionTitles;
	
	/**
	 * Copy of a table model prepared for printing, with amount columns formatted as text and
	 * optionally the column names as a first data row. It also carries the height reserved for it
	 * on the page and its section title. It reads the outer resourceStrings and tableFont.
	 */
	public class PrintableJTable
	{
		private JTable table;
		private TableModel2DArray model;
		private int tableHeight;
		private String tableTitle;
		
		PrintableJTable(TableModel2DArray model, String title, boolean bShowColNames)
		{
			this.model = new TableModel2DArray(model.getColumnNames());
			this.tableTitle = title;
			Object[][] data;
			
			// The names go into row 0 and each source row i moves to row i+1, so the printed table
			// shows its header as an ordinary row; 3 source rows give a 4-row array.
			if (bShowColNames)
			{				
				data = new Object[model.getRowCount()+1][model.getColumnCount()];
					
				for (int j = model.getColumnCount(); j-- > 0; )
					data[0][j] = model.getColumnName(j);
					
				for (int i = model.getRowCount(); i-- > 0; )
				{					
					for (int j = model.getColumnCount(); j-- > 0; )
					{
						// Values in these localized amount columns are cast to BigDecimal and
						// formatted by Helper.format, so those columns must hold BigDecimal
						// values; this branch checks more column names than the one below.
						if (this.model.getColumnName(j).equals(resourceStrings.t("P/L"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Comm."))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Floating P/L"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Interest"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Interest swap"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("CFD-Interest"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("CFD-Interest swap"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Rollover Charge-Interest"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Rollover Charge-Interest swap"))
							)
							data[i+1][j] = Helper.format((BigDecimal) model.getValueAt(i,j));
 						else
							data[i+1][j] = model.getValueAt(i,j);
					}
				}
			}
			else
			{
				// Rows keep their indexes and only the P/L, Comm. and Floating P/L columns are
				// formatted.
				data = new Object[model.getRowCount()][model.getColumnCount()];
					
				for (int i = model.getRowCount(); i-- > 0; )
				{					
					for (int j = model.getColumnCount(); j-- > 0; )
					{
						if (this.model.getColumnName(j).equals(resourceStrings.t("P/L"))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Comm."))
							|| this.model.getColumnName(j).equals(resourceStrings.t("Floating P/L"))
							)
							data[i][j] = Helper.format((BigDecimal) model.getValueAt(i,j));
						else
							data[i][j] = model.getValueAt(i,j);
					}
				}	
			}
			
			this.model.setData(data, null);
			// With auto-resize off, the table stretches to fill its viewport only when the
			// viewport is wider than its preferred width; otherwise it keeps that width.
			this.table = new JTable(this.model) 
				{
					@Override
					public final boolean getScrollableTracksViewportWidth() 
					{
						if (autoResizeMode == AUTO_RESIZE_OFF) 
						{
							Container p = getParent();
										
							if (p instanceof JViewport)
								if (((JViewport)p).getSize().getWidth() > getPreferredSize().getWidth())
									return true;
								else
									return false;
							else
								return super.getScrollableTracksViewportWidth();
						} 
						else 
							return super.getScrollableTracksViewportWidth();				
					}
				};
			
			// Row 0 is skipped when it holds column names. For each amount column the shared
			// default renderer of that column's class is right-aligned, which affects every other
			// column of that class in this table too.
			for (int i = 0; i < this.model.getRowCount(); i++)
			{
				if (bShowColNames && i == 0)
					continue;
				
				for (int j = this.model.getColumnCount(); j-- > 0; )
				{	
					if (this.model.getColumnName(j).equals(resourceStrings.t("P/L"))
						|| this.model.getColumnName(j).equals(resourceStrings.t("Comm."))
						|| this.model.getColumnName(j).equals(resourceStrings.t("Floating P/L"))
						)					
					{
						DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)table.getDefaultRenderer(table.getColumnClass(j));
						renderer.setHorizontalAlignment(SwingConstants.RIGHT);						
					}
				}
			}

			Helper.setTableAutoResize(this.model, 3, 500);
			table.setFont(tableFont);
		}
		
		public void setTableHeight(int tableHeight)
		{
			this.tableHeight = tableHeight;
		}
		
		public JTable getTable()
		{
			return table;
		}
		
		public int getRowCount()
		{
			return model.getRowCount();
		}
		
		public int getTableHeight()
		{
			return tableHeight;
		}
		
		public String getTableTitle()
		{
			return tableTitle;
		}
	}
	
	/**
	 * amountFont takes its family from Helper.getCurrencySymbolFont at 9 points and is used for
	 * the summary lines; the other fonts follow the language code.
	 */
	public AccountStatementPainter(RS resourceStrings, PrintableStatement statement)
	{		
		this.statement = statement;
		this.resourceStrings = resourceStrings;
		textFont = PanelConst.getFont(resourceStrings.getLangCode(), Font.PLAIN, 10);
		boldTextFont = PanelConst.getFont(resourceStrings.getLangCode(), Font.BOLD, 10);
		tableFont = PanelConst.getFont(resourceStrings.getLangCode(), Font.PLAIN, 15);
		amountFont = new Font(Helper.getCurrencySymbolFont(resourceStrings.getLangCode()).getName(), Font.PLAIN, 9);
		pageFont = PanelConst.getFont(resourceStrings.getLangCode(), Font.PLAIN, 8);
		titleFont = PanelConst.getFont(resourceStrings.getLangCode(), Font.BOLD, 16);
		lastPageIndex = 0;
	}
	
	/**
	 * Builds pages and sets pageCount and lastPageIndex for the given format, using the drawing
	 * methods in measuring mode.
	 */
	private void preparePages(PageFormat pageFormat)
	{
		int pageHeight = (int) pageFormat.getImageableHeight();

		// The first page's table area starts below the header plus two text lines. With a 16-point
		// title and 10-point text the header measures 16+16+10+20 = 62, so offsetH is 82.
		int top = drawHeader(null, pageFormat, 0, 0);
		// Used only to read column width, row height and row margin for paginate; it is built from
		// the outstanding model even when FX orders are not shown.
		PrintableJTable temp = new PrintableJTable(statement.getOutstandingTableModel(), "temp table", false);
		JTable aTable = temp.getTable();
		ArrayList tableModels = new ArrayList();
		sectionTitles = new ArrayList();
		
		// Titles and models are added in pairs so sectionTitles.get(k) matches tableModels.get(k)
		// in paginate.
		if (statement.isShowFXOrder())
		{
			sectionTitles.add(resourceStrings.t("Outstanding Orders"));
			tableModels.add(statement.getOutstandingTableModel());
			sectionTitles.add(resourceStrings.t("Liquidation"));
			tableModels.add(statement.getLiquidationTableModel());
		}

		if (statement.getEFPTableModel() != null)
		{
			sectionTitles.add(resourceStrings.t("EFP"));
			tableModels.add(statement.getEFPTableModel());
		}
		
		if (statement.isShowOptionOrder())
		{
			sectionTitles.add(resourceStrings.t("Outstanding Option Orders"));
			tableModels.add(statement.getOptionOutstandingTableModel());
			sectionTitles.add(resourceStrings.t("Option Liquidation"));
			tableModels.add(statement.getOptionLiquidationTableModel());
		}
		
		pageCount = paginate(tableModels, (double)aTable.getColumnModel().getTotalColumnWidth(), aTable.getRowHeight(), aTable.getRowMargin(), top+textFont.getSize()*2, pageFormat);
		lastPageIndex = pageCount - 1;
					
		int tableHeight = 0;
			
		// Only when pages has a list at index pageCount - 1 does the last page hold tables;
		// paginate may have moved on to an empty final page. Each table adds its height plus the
		// 10-point gap drawPage leaves after it.
		if (pages.size() == pageCount)
		{
			ArrayList pageTables = (ArrayList) pages.get(pageCount - 1);
			for (int j = 0; j < pageTables.size(); j++)
				tableHeight += ((PrintableJTable) pageTables.get(j)).getTableHeight() + 10;
		}
		
		// The last page holds its header, its tables and the summary, plus the client code and
		// print time when it is also the first page. If this is more than one full page, one
		// extra page is added so the summary still fits.
		int reportHeight = drawHeader(null, pageFormat, 0, 0);
		if (pageCount == 1)
		{
			reportHeight += drawClientCode(null, pageFormat, 0, 0);
			reportHeight += drawPrintTime(null, pageFormat, 0, 0);
		}
		reportHeight += tableHeight;
		reportHeight += drawSummary(null, pageFormat, 0, 0);
		
		if (reportHeight > pageHeight)
		{
			pageCount++;
			lastPageIndex++;
		}
	}
	
	/**
	 * Pagination is computed for this format only; printing with another format reuses these
	 * pages.
	 */
	public void init(PageFormat pageFormat)
	{
		preparePages(pageFormat);
	}
	
	/**
	 * Puts every chunk table in its own scroll pane inside a vertical panel, shows it in a frame
	 * placed 200 pixels below the screen, then disposes it. Showing the frame makes Swing lay out
	 * the tables so they have sizes when renderTable paints them. It also records printTime, which
	 * drawPrintTime needs.
	 */
	private void renderPagesOffscreen()
	{		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));			
				
		for (int k = 0; k < pages.size(); k++)
		{
			ArrayList pageTables = (ArrayList) pages.get(k);
			for (int j = 0; j < pageTables.size(); j++)
			{
				JTable table = ((PrintableJTable) pageTables.get(j)).getTable();
				JScrollPane scrollPane = new JScrollPane();				
				scrollPane.getViewport().add(table);
				panel.add(scrollPane);
			}
		}		
		
		printTime = resourceStrings.t("Print At") + ": " + FEConst.clientDateTimeFormat.format(new Date());
		frame = new JFrame();
		frame.getContentPane().add(panel);
		frame.setSize(new Dimension(900,200));
		frame.setLocation(0,(int)screenSize.getHeight()+200);
		frame.setVisible(true);		
		frame.dispose();
	}
	
	/**
	 * Walks each model's rows with a running height cursorH and returns the page count. Rows and
	 * the two-row header are scaled when a model is wider than the page: a 936-wide table on a
	 * 468-wide page gives scale 0.5, so a 16-point row counts as 8. Each section also starts with
	 * one text line for its title.
	 */
	private int paginate(ArrayList tableModels, double totalColumnWidth, int rowHeight, int rowMargin, int offsetH, PageFormat pageFormat)
	{
		pages = new ArrayList();
		double pageW = pageFormat.getImageableWidth();
		double cursorH = 0, pageH = pageFormat.getImageableHeight()-offsetH;
		double scale = 1.0;
			
		if (totalColumnWidth >= pageW) 
			scale = pageW / totalColumnWidth;

		double totalRowHeight = (double)rowHeight * scale;
		int numPages = 0;
				
		for (int k = 0; k < tableModels.size(); k++)
		{
			TableModel2DArray model = (TableModel2DArray)tableModels.get(k);
			double tableWidth = (double)new PrintableJTable(model, "temp table", false).getTable().getColumnModel().getTotalColumnWidth();
			// Scale is recomputed per model, so the width argument only affects the initial value.
			scale = tableWidth >= pageW ? pageW / tableWidth : 1.0;
			totalRowHeight = (double)rowHeight * scale;
			int rows = 0;
			int restartRowIndex = 0;
			cursorH += textFont.getSize();
			cursorH += totalRowHeight + totalRowHeight; //Header
			String sectionTitle = (String) sectionTitles.get(k);
				
			for (int i = 0; i < model.getRowCount(); i++)
			{			
				cursorH += totalRowHeight;
				rows++;
							
				// When the next row would not fit, the rows so far become a chunk on page
				// numPages, of height rows*rowHeight + two text lines + 10. The cursor restarts at
				// the header height on the next page. That page's usable height is the imageable
				// height minus only the header, so 648 gives 586 there against 566 on page 0.
				if ((cursorH + totalRowHeight) > pageH)       
				{
					// Only the chunk starting at row 0 carries the section title; continuation
					// chunks get an empty title, which drawPage skips.
					addTableChunk(model, restartRowIndex==0?sectionTitle:"", numPages, restartRowIndex, rows, (totalRowHeight*rows)+textFont.getSize()+textFont.getSize()+10);
					restartRowIndex += rows;
					cursorH = totalRowHeight+totalRowHeight; //Header
					rows = 0;
					numPages++;
					pageH = pageFormat.getImageableHeight()-drawHeader(null, pageFormat, 0, 0);
				}
			}

			//Remainder
			if (rows > 0)
			{
				addTableChunk(model, restartRowIndex==0?sectionTitle:"", numPages, restartRowIndex, rows, (totalRowHeight*rows)+textFont.getSize()+textFont.getSize()+10);
				// After the leftover rows a 10-point gap is added; if that reaches the bottom,
				// later sections start on the next page.
				cursorH += 10;
				if (cursorH >= pageH)
				{
					cursorH = totalRowHeight+totalRowHeight; //Header
					numPages++;
				}				
			}
		}
		
		// numPages is the index of the last page reached, so the count is one more; an empty model
		// list still yields one page.
		return numPages+1;
	}
	
	/**
	 * numPages never exceeds pages.size(), because it only grows by one after a chunk is stored,
	 * so the else branch appends exactly at index numPages. Rows restartRowIndex to
	 * restartRowIndex+rows-1 are copied into a new model and wrapped with the column names as its
	 * first row, and the height is rounded up.
	 */
	private void addTableChunk(TableModel2DArray model, String tableTitle, int numPages, int restartRowIndex, int rows, double tableHeight)
	{
		ArrayList pageTables;
		
		if (pages.size() > numPages)
			pageTables = (ArrayList) pages.get(numPages);
		else
		{
			pageTables = new ArrayList();
			pages.add(pageTables);
		}			
			
		Object[][] data = new Object[rows][model.getColumnCount()];
								
		for (int i = restartRowIndex; i < restartRowIndex+rows; i++)
			for (int j = 0; j < model.getColumnCount(); j++)
				data[i-restartRowIndex][j] = model.getValueAt(i, j);
								
		TableModel2DArray tableModel = new TableModel2DArray(model.getColumnNames());
		tableModel.setData(data, null);
		PrintableJTable newTable = new PrintableJTable(tableModel, tableTitle, true);
		newTable.setTableHeight((int)Math.ceil(tableHeight));
		pageTables.add(newTable);
	}

	/**
	 * this.pageFormat starts null, so the first call always renders offscreen; later calls with
	 * the same PageFormat object skip it.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		if (this.pageFormat != pageFormat)
		{
			renderPagesOffscreen();
			this.pageFormat = pageFormat;
		}

		if (pageIndex >= pageCount) return Printable.NO_SUCH_PAGE;
		
		drawPage(g, pageFormat, pageIndex);

		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Draws the title with the right-aligned trade date on one baseline, then the branch name and
	 * phone centred in grey, and returns the height used. Space for each line is reserved even
	 * when g or the value is null, so the height is 62 with the default sizes whatever the
	 * statement holds.
	 */
	private int drawHeader(Graphics g, PageFormat pageFormat, int x, int y)
	{
		double charWidth;
		FontMetrics fontMetrics;
		int tx;		
		int ty;
		double pageWidth = pageFormat.getImageableWidth();
		
		//Title
		ty = y+titleFont.getSize();
		
	    if (g != null)
		{
			g.setFont(titleFont);
			g.setColor(Color.black);
			fontMetrics = g.getFontMetrics();
			
			tx = x;
															
			g.drawString(statement.getTitle(), tx, ty);
			
			g.drawString(statement.getTradeDate(), x+(int)pageWidth-fontMetrics.stringWidth(statement.getTradeDate()), ty);	
		}
		
		ty = ty + titleFont.getSize();
		
		if (g != null && statement.getBranchCompanyName() != null)
		{
			g.setFont(textFont);
			g.setColor(Color.GRAY);
			fontMetrics = g.getFontMetrics();
			
			charWidth = fontMetrics.stringWidth(statement.getBranchCompanyName());			
			tx = x+(int)pageWidth/2-(int)charWidth/2;			
															
			g.drawString(statement.getBranchCompanyName(), tx, ty);			
		}
		
		ty = ty + textFont.getSize();
		
		if (g != null && statement.getBranchPhone() != null)
		{
			g.setFont(textFont);
			g.setColor(Color.GRAY);
			fontMetrics = g.getFontMetrics();
			
			charWidth = fontMetrics.stringWidth(statement.getBranchPhone());			
			tx = x+(int)pageWidth/2-(int)charWidth/2;			
															
			g.drawString(statement.getBranchPhone(), tx, ty);			
		}
		
		ty = ty + textFont.getSize()*2;		
					
		return ty - y;
	}
	
	/**
	 * Advances two text lines whether or not it draws, matching the measurement in preparePages.
	 */
	private int drawClientCode(Graphics g, PageFormat pageFormat, int x, int y)
	{
		int tx;		
		int ty = y;
		
	    if (g != null)
		{
			g.setFont(textFont);
			g.setColor(Color.BLACK);
						
			tx = x;
															
			g.drawString(resourceStrings.t("Account No.") + ": " + statement.getClientCode(), tx, ty);
		}
		
		ty = ty + textFont.getSize()*2;		
					
		return ty - y;
	}
	
	/**
	 * printTime is null until renderPagesOffscreen has run; measuring with a null Graphics does
	 * not read it.
	 */
	private int drawPrintTime(Graphics g, PageFormat pageFormat, int x, int y)
	{
		int tx;		
		int ty = y;
		
	    if (g != null)
		{
			g.setFont(textFont);
			g.setColor(Color.BLACK);
						
			tx = x;
															
			g.drawString(printTime, tx, ty);
		}
		
		ty = ty + textFont.getSize()*2;		
					
		return ty - y;
	}	
	
	/**
	 * Right-aligns the title to valueLeft and the value to valueRight, both measured in
	 * amountFont; nothing is drawn when g is null.
	 */
	private void drawSummaryLine(String title, String value, Graphics g, int x, int y, int valueLeft, int valueRight)
	{
		int titleMeasurement;
		int valueMeasurement;
			
	   	if (g != null)
    	{
    		g.setFont(amountFont);
	    	g.setColor(Color.black);
	    			
	    	FontMetrics fontMetrics = g.getFontMetrics();
	    			
	    	titleMeasurement = valueLeft - fontMetrics.stringWidth(title);
	    	valueMeasurement = valueRight - fontMetrics.stringWidth(value);
	    			  		
	    	g.drawString(title, titleMeasurement, y);
	    	
	    	g.drawString(value, valueMeasurement, y); 
    	}
	}
	
	private int drawSummary(Graphics g, PageFormat pageFormat, int x, int y)
	{
		int mod, mod2;
		FontMetrics fontMetrics = null;
		ArrayList summaryList;
		String title, value;
		int valueLeft = x + 100;
		int valueRight = valueLeft + 100;

		int ty = y;
		summaryList = statement.getSummaryList();
		
		if (g != null)
		{		
			g.setFont(boldTextFont);
			g.setColor(Color.black);
			fontMetrics = g.getFontMetrics();	
								
			g.drawString(resourceStrings.t("Summary"), x, ty);
		}
								
		ty += boldTextFont.getSize()*2;
				
		if (g != null)
		{		
			g.setFont(amountFont);
			g.setColor(Color.black);
			fontMetrics = g.getFontMetrics();				
		}
		
		for (int i = 0; i < summaryList.size(); i++)
		{
			Object[] summaryOfTheDay = (Object[]) summaryList.get(i);
			title = summaryOfTheDay[0].toString();
			value = summaryOfTheDay[1].toString();
			
			try
			{
				value = Helper.format(new BigDecimal(value));			
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Error in renderSummary method" + e);
			}
						
			if (title.startsWith(resourceStrings.t("Balance")))
			{	
				if (g != null)
		    	{
		    		// Number of underscore glyphs that fit across the 200 points from x to
		    		// valueRight.
		    		mod = (valueRight - x)/fontMetrics.stringWidth("_");
	    			
		    		for (int j = 0; j < mod; j++)
		    			g.drawString("_", x+j*fontMetrics.stringWidth("_"), ty);
		    	}
				
				ty = ty + amountFont.getSize()+2;
				drawSummaryLine(title, value, g, x, ty, valueLeft, valueRight);
				ty = ty + amountFont.getSize()+2;
				
		    	if (g != null)
		    	{
		    		mod2 = (valueRight - valueLeft)/fontMetrics.stringWidth("=");
	    			
		    		for (int k = 0; k < mod2; k++)
		    			g.drawString("=", valueLeft+k*fontMetrics.stringWidth("="), ty);
		    	}
		    	
		    	ty = ty + amountFont.getSize()+2;				
			}
			else
			{
				drawSummaryLine(title, value, g, x, ty, valueLeft, valueRight);
				ty = ty + amountFont.getSize()+2;				
			}				
		}		
		
		return ty - y;
	}
	
	/**
	 * Draws the header, client code and print time on page 0 only, a centred page footer, the
	 * page's table chunks, then the summary on lastPageIndex.
	 */
	private void drawPage(Graphics g, PageFormat pageFormat, int pageIndex)
	{		
		g.setFont(textFont);
		g.setColor(Color.black);
		FontMetrics fontMetrics = g.getFontMetrics();

		int tx, ty;
		int x = (int)pageFormat.getImageableX();
		int y = (int)pageFormat.getImageableY();				
		ty = y+drawHeader(g, pageFormat, x, y);
		double pageHeight = pageFormat.getImageableHeight()-textFont.getSize();
		double pageWidth = pageFormat.getImageableWidth();
		
		if (pageIndex == 0)
			ty = ty + drawClientCode(g, pageFormat, x, ty);

		if (pageIndex == 0)
			ty = ty + drawPrintTime(g, pageFormat, x, ty);
		
		g.setFont(pageFont);
		g.setColor(Color.BLACK);		
		fontMetrics = g.getFontMetrics();		
		String display = "Page: " + (pageIndex+1) + " of " + pageCount;
		// Centring uses the width of a fixed sample string, not of display.
		int displayWidth = fontMetrics.stringWidth("Page 2 of 2");
		tx = x+(int)pageWidth/2-displayWidth/2;
				
		// The footer baseline sits one text line above the bottom of the imageable area.
		g.drawString(display, tx, y+(int)pageHeight);			

		//Draw the tables.
		try
		{	
			// An extra page added for the summary has no list in pages, so it gets only header,
			// footer and summary.
			if (pages.size() > pageIndex)
			{
				ArrayList pageTables = (ArrayList) pages.get(pageIndex);
				
				for (int i = 0; i < pageTables.size(); i++)
				{
					PrintableJTable table = (PrintableJTable) pageTables.get(i);
					
					if (table.getTableTitle().length() > 0)
					{
						g.setFont(boldTextFont);
						g.setColor(Color.BLACK);		
						fontMetrics = g.getFontMetrics();
						g.drawString(table.getTableTitle(), x, ty);
						ty = ty + boldTextFont.getSize();
					}
					
					// offsetH is relative to the imageable origin because renderTable translates
					// there itself. ty then advances by the height reserved in paginate plus 10,
					// the same sum preparePages used.
					renderTable(table, ty-y, g, pageFormat, pageIndex);
					ty = ty + table.getTableHeight() + 10;
				}
			}
		}
		catch (Exception e)
		{
			// A failure while drawing tables is logged and the rest of the page, including the
			// summary, is still drawn.
			logger.log(Level.WARNING, "Error in renderPage", e);
		}
		
		if (pageIndex == lastPageIndex)
			drawSummary(g, pageFormat, x, ty);
	}
	
	/**
	 * Translates to offsetH below the imageable origin and clips to the scaled width and to the
	 * whole rows that fit above the bottom. It then scales, paints, and undoes scale and
	 * translations in reverse order so later drawing uses page coordinates. Example: a 16-point
	 * row with margin 1 at scale 0.5 is 8.5 high, so 600 points leave room for 70 rows.
	 */
	public void renderTable(PrintableJTable aTable, int offsetH, Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		JTable table = aTable.getTable();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setFont(tableFont);
		g2d.setColor(Color.black);
								
		int fontHeight = g2d.getFontMetrics().getHeight();
		double pageHeight = pageFormat.getImageableHeight()-fontHeight;
		double pageWidth = pageFormat.getImageableWidth();
		double scale = 1.0;
					
		double totalColumnWidth = (double)table.getColumnModel().getTotalColumnWidth();

		if (totalColumnWidth >= pageWidth) 
			scale = pageWidth/totalColumnWidth;

		double scaledColumnWidth = totalColumnWidth*scale;		
		double scaledTableRowHeight = (double)(table.getRowHeight()+table.getRowMargin())*scale;		
		Double rowsPerPageDouble = new Double((pageHeight-(double)offsetH) / scaledTableRowHeight);
		int rowsPerPage = rowsPerPageDouble.intValue();		
		
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2d.translate(0,offsetH);
		g2d.setClip(-2,-2,(int)Math.ceil(scaledColumnWidth)+2,(int)Math.ceil(rowsPerPage*scaledTableRowHeight)+2);		
			
		g2d.scale(scale, scale);
		table.paint(g2d);
		g2d.scale(1/scale, 1/scale);		
		g2d.translate(0,-1*offsetH);
		g2d.translate(-1*pageFormat.getImageableX(), -1*pageFormat.getImageableY());
	}	
	
	/**
	 * Valid only after init, and includes any extra summary page.
	 */
	public int getTotalPageCount()
	{
		return pageCount;
	}
}
