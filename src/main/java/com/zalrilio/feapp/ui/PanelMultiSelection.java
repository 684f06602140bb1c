/*
 * Shows one checkbox per item in a scrolling white column with Select All and Select None buttons,
 * and reports which items are chosen. init stores the full, selected and hidden lists and builds
 * the UI. buildUI's call to setAll creates the checkboxes and records each one in boxMap under the
 * item's string. getSelectedList then walks the full list in its original order and returns the
 * items whose boxes are ticked or hidden.
 */
package com.zalrilio.feapp.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 
 *         used for many-many selection UI
 * 
 *         Hidden entries are preselected and always count as selected
 */
public class PanelMultiSelection extends JPanel
{

  // all available currs, for reference purpose
  private ArrayList items;
  /**
   * Items whose box starts ticked.
   */
  private ArrayList selectedItems;
  /**
   * Items whose box is ticked and hidden; they appear in every result of getSelectedList.
   */
  private ArrayList hiddenItems;

  public static String CURR = "Quote-Curr.";

  // ResourceBundle stuff
  private RS resources;

  // components
  private JScrollPane listScroll;
  
  private JPanel checkPanel;
  private JPanel buttonPanel;
  private IFXJButton selectAllButton;
  private IFXJButton selectNoneButton;

  /**
   * Maps the raw item text to its checkbox, while the box's label is the translation from
   * resources.
   */
  private HashMap boxMap;

  /**
   * No components exist until init runs buildUI, so setAll, getSelectedList and setEnabled need
   * init first.
   */
  public PanelMultiSelection(RS r, String owner)
  {
    this.resources = r;
    boxMap = new HashMap();
  }

  private void buildUI()
  {
    listScroll = new JScrollPane();
    checkPanel = new JPanel();
    buttonPanel = new JPanel();
    selectAllButton = new IFXJButton(resources.t("Select All"));
    selectNoneButton = new IFXJButton(resources.t("Select None"));

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(listScroll);
    this.add(Box.createRigidArea(new Dimension(2, 10)));
    this.add(buttonPanel);

    listScroll.getViewport().add(checkPanel);
    checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
    checkPanel.setBackground(Color.WHITE);
    checkPanel.setOpaque(true);

    this.setAll(items, selectedItems, hiddenItems);
    
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(selectAllButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 1)));
    buttonPanel.add(selectNoneButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 1)));

    selectAllButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          selectAll(e);
        }
      });

    selectNoneButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          selectNone(e);
        }
      });

  }

  /**
   * Rebuilds all checkboxes from scratch, clearing the map and the panel first so repeated calls
   * do not stack boxes. Membership is tested with each item's toString value, so the visible and
   * hidden lists must hold matching strings. If an item appears twice, the panel gets two boxes
   * but the map keeps only the later one.
   */
  public void setAll(ArrayList quoteCurrs, ArrayList visibleCurrs, ArrayList hiddenCurrs)
  {
    boxMap.clear();
    checkPanel.removeAll();
    
    for (int i = 0; i < quoteCurrs.size(); i++)
    {
      String curr = (quoteCurrs.get(i)).toString();
      JCheckBox b = new JCheckBox(resources.t(curr));
      
      b.setOpaque(true);
      b.setBackground(Color.WHITE);

      if (visibleCurrs.contains(curr))
      {
        b.setSelected(true);
      }
      
      if(hiddenCurrs.contains(curr))
      {
        // preselect before hide
        b.setSelected(true);
        // Hidden boxes are ticked first so their state reads as selected; getSelectedList also
        // counts any invisible box whether or not it is ticked.
        b.setVisible(false);
      }
      
      checkPanel.add(b);
      boxMap.put(curr, b);
    }
  }

  private void selectAll(ActionEvent e)
  {
    Object[] set = boxMap.values().toArray();
    // Counts down from the last index to 0; order does not matter because every box, hidden ones
    // included, gets the same state.
    for(int i=set.length;i-->0;)
    {
      JCheckBox t = (JCheckBox) set[i];
      t.setSelected(true);
    }
  }

  /**
   * Unticks every box, hidden ones too, yet hidden items still appear in getSelectedList because
   * it checks visibility.
   */
  private void selectNone(ActionEvent e)
  {
    Object[] set = boxMap.values().toArray();
    for (int i = set.length; i-- > 0;)
    {
      JCheckBox t = (JCheckBox) set[i];
      t.setSelected(false);
    }
  }

  /**
   * Walks the full item list from init rather than the map, so the result keeps the original
   * order; for example, items [A,B,C] with B hidden and only C ticked give [B,C].
   */
  public ArrayList getSelectedList()
  {
    ArrayList l = new ArrayList();
    for(int i=0;i<items.size();i++)
    {
      String s = items.get(i).toString();
      JCheckBox t = (JCheckBox) boxMap.get(s);
      
      if(t.isSelected()
          || (!t.isVisible())         // invisible as default, not choosable in UI, thus it should be appended
          ) 
      {
        l.add(s);
      }
    }
    
    return l;
  }
  
  public void init(ArrayList items, ArrayList selectedItems, ArrayList hiddenItems)
  {
    this.selectedItems = selectedItems;
    this.items = items;
    this.hiddenItems = hiddenItems;
    
    buildUI();
  }
  
  @Override
  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    
    for(int i=0;i<this.checkPanel.getComponentCount();i++)
    {
      Component c = this.checkPanel.getComponent(i);
      c.setEnabled(b);
    }
  }
  

}
