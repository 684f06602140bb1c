/*
 * Popup panel in which the user picks a font family and size and applies it to the applet's UI. OK
 * applies the chosen font and closes the enclosing dialog, Apply applies it and keeps the panel
 * open, and Cancel closes without applying. The chooser starts from the font PanelConst gives for
 * the current language code and offers fixed family and point-size lists.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ui.util.NwFontChooserS;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.Helper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PanelMenuPopupFontSelection extends JPanel
{

  // main applet
  private AppletMain applet;

  // ResourceBundle stuff
  private RS resources;

  private NwFontChooserS fontChooser;

  private JPanel buttonPanel;
  private IFXJButton okButton;
  private IFXJButton applyButton;

  private IFXJButton cancelButton;

  public PanelMenuPopupFontSelection(AppletMain applet)
  {
    this.applet = applet;
    resources = this.applet.getResourceBundle();
    buildUI();
  }


  private void buildUI()
  {
    buttonPanel = new JPanel();
    okButton = new IFXJButton(resources.t("OK"));
    cancelButton = new IFXJButton(resources.t("Cancel"));
    applyButton = new IFXJButton(resources.t("Apply"));

    // Both lists are passed as string arrays; the families offered are this fixed set, not the
    // fonts installed on the system.
    fontChooser = new NwFontChooserS(resources, PanelConst.getFont(resources.getLangCode()), 
    		new String[] {"Arial","Dialog","Lucida Sans","Microsoft Sans Serif","Tahoma","Times New Roman","Verdana"}
    		,new String[] {"8","9","10","11","12","13","14","15","16","17","18","19","20","22","24","26","28","30","32","34","36","38","40","48"}  	
    );

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(fontChooser);
    this.add(Box.createRigidArea(new Dimension(5, 10)));
    this.add(buttonPanel);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    // Leading glue pushes the three buttons to the right edge; the rigid areas leave 10 pixel gaps
    // between them and 15 after the last.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(applyButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
    

    okButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        confirmSelection(e);
      }
    });

    cancelButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        cancelSelection(e);
      }
    });

    applyButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
    	  applyFont(e);
      }
    });
 
    
  }

  /**
   * Applies the selection the same way as applyFont, then always closes the dialog; with no font
   * selected it only closes, leaving the UI font unchanged.
   */
  private void confirmSelection(ActionEvent e)
  {
	 
	  if(fontChooser.getSelectedFont() != null) {
		  applet.setUIFont( fontChooser.getSelectedFont() );
		  applet.refreshUIFont( fontChooser.getSelectedFont() );
		  AppletMain.setFontOfAllChildrenComponents( applet.getMainFrame(), fontChooser.getSelectedFont() );
	  }
	  
	  Helper.disposeParentDialog(this);
	  
  }

  private void cancelSelection(ActionEvent e)
  {
    Helper.disposeParentDialog(this);
  }
  
  /**
   * Hands the selected font to the applet through setUIFont and refreshUIFont, then to
   * AppletMain.setFontOfAllChildrenComponents with the main frame. A null selection does nothing,
   * and the dialog stays open so further fonts can be tried.
   */
  private void applyFont(ActionEvent e)
  {
	 
	  if(fontChooser.getSelectedFont() != null) {
		  applet.setUIFont( fontChooser.getSelectedFont() );
		  applet.refreshUIFont( fontChooser.getSelectedFont() );
		  AppletMain.setFontOfAllChildrenComponents( applet.getMainFrame(), fontChooser.getSelectedFont() );
	  } 
	  
  }

  
  
  
}
