/*
 * Notice panel showing a label whose text is chosen by language, a Download button that opens a
 * link in the desktop browser, and a Close button that disposes the enclosing dialog. Both the
 * notice text and the link are read by key from the applet's function control.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.util.Helper;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelNotice extends JPanel
{
  private Logger logger = Logger.getLogger("PanelNotice");
  private RS resources;

  private AppletMain applet;

  private IFXJButton downloadButton = new IFXJButton();
  private IFXJButton closeButton = new IFXJButton();
  private BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
  private JLabel noticeLabel = new JLabel();
  private JPanel textPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();

  /**
   * Any exception while building is logged and not rethrown, leaving the panel with whatever
   * components were added before the failure.
   */
  public PanelNotice(AppletMain applet)
  {
    super();
    try
    {
      this.applet = applet;
      resources = applet.getResourceBundle();
      buildUI();
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, "Err in constructor", e);
    }
  }

  private void buildUI() throws Exception
  {
    this.setLayout(layout);
    downloadButton.setText(resources.t("Download"));
    closeButton.setText(resources.t("Close"));
    
    // Language codes en, zh_TW, zh_GB and ja each map to their own key; any other code leaves the
    // label empty.
    String noticeText = "";
    
    if("en".equals(resources.languageCode)){
    	noticeText = applet.getFunctionCtrl().getString("noticeDetailsEN");
    }else if("zh_TW".equals(resources.languageCode)){
    	noticeText = applet.getFunctionCtrl().getString("noticeDetailsTW");
    }else if("zh_GB".equals(resources.languageCode)){
    	noticeText = applet.getFunctionCtrl().getString("noticeDetailsGB");
    }else if("ja".equals(resources.languageCode)){
    	noticeText = applet.getFunctionCtrl().getString("noticeDetailsJP");
    }
    
    noticeLabel.setText( noticeText );

    downloadButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        download(e);
      }
    });
    closeButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        close(e);
      }
    });

    this.textPanel.add(noticeLabel, null);
    this.buttonPanel.add(downloadButton, null);
    this.buttonPanel.add(closeButton, null);

    this.add(textPanel, null);
    this.add(buttonPanel, null);
  }

 
  
  /**
   * A missing or empty link returns without action; otherwise the string is parsed into a URI and
   * handed to the default browser. A malformed link, an unsupported desktop or a browse failure
   * throws, and that exception is logged instead of reaching the caller.
   */
  private void download(ActionEvent e)
  {   
		try{
			String noticeDownloadLink = applet.getFunctionCtrl().getString("noticeDownloadLink");
			if(noticeDownloadLink==null || noticeDownloadLink.isEmpty())
			{
				return;
			}
			URI dLink = URI.create(noticeDownloadLink);
			final Desktop desktop = Desktop.getDesktop();
			desktop.browse(dLink);
		}catch(Exception ex){
			logger.log(Level.WARNING, "Err in btnDownload_actionPerformed", ex);
		}
  }

  private void close(ActionEvent e)
  {
    // Disposes the dialog found above this panel, closing the whole window rather than just this
    // panel.
    Helper.findParentDialog(this).dispose();
  }
}
