/*
 * Runs the print flow for an account statement on its own thread. The user picks a page format,
 * and an AccountStatementPainter is paginated for it and added to a Book with its page count.
 * Printing starts only if the print dialog is confirmed.
 */
package com.zalrilio.feapp.ui.Account;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountStatementPrintThread extends Thread
{
	private Logger logger = Logger.getLogger("AccountStatementPrintThread"); 
	private PrintableStatement statement;
	private AppletMain appletMain;
	private RS resourceStrings;
	
	public AccountStatementPrintThread(AppletMain appletMain, RS resourceStrings, PrintableStatement statement)
	{
		this.statement = statement;
		this.appletMain = appletMain;
		this.resourceStrings = resourceStrings;
	}
	
	public void run()
	{
		Book book = new Book();
		
		PrinterJob job = PrinterJob.getPrinterJob();		
		PageFormat pageFormat = job.pageDialog(job.defaultPage());		
		AccountStatementPainter painter = new AccountStatementPainter(resourceStrings, statement);
		// init must come first, because getTotalPageCount is zero before it.
		painter.init(pageFormat);
		book.append(painter, pageFormat, painter.getTotalPageCount());		
		job.setPageable(book);
				
		if (job.printDialog())
		{
			try 
			{
				job.print();
			}
			catch (PrinterException e) 
			{
				// The user sees a popup on the main frame and the exception is logged.
				MessagePopup popup = new MessagePopup(appletMain.getMainFrame(), resourceStrings.t("Account Statement"), resourceStrings.t("Fail to print account statement"), -1, resourceStrings);
				popup.show();
				logger.log(Level.WARNING, "Error in printing", e);
			}
		}
	}
}
