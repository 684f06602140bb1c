/*
 * Shows an ordered list in a single-selection JList beside Top, Up, Down and Bottom buttons that
 * move the selected entry, so the list order becomes a sequence the caller reads back. init stores
 * the list and builds the UI. Each move edits the held list in place, then setAll pushes it back
 * into the JList and the moved entry is reselected at its new index. The held list is the same
 * object passed to init, so the caller's own list is reordered and getEditedList returns that
 * object.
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
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * list items with an order and allow user to move up/down the order
 * Order accumulative, thus it provides a sequence of symbol for extenal to make use
 *
 */
public class PanelListSelection extends JPanel
{

  /**
   * setAll maps each position to the item at that position in the current order.
   */
  private HashMap indexMap;

  // items in their current order
  private ArrayList items;

  // ResourceBundle stuff
  private RS resources;

  // components
  private JScrollPane listScroll;
  private JPanel listPanel;
  private JPanel buttonPanel;
  private IFXJButton upButton;
  private IFXJButton downButton;
  private IFXJButton topButton;
  private IFXJButton bottomButton;
  private JList itemList;




  /**
   * The constructor builds no components, so init must run before the moves, setAll or setEnabled,
   * which all use components that buildUI creates.
   */
  public PanelListSelection(RS r, String owner)
  {
    this.resources = r;
    indexMap = new HashMap();
  }

  /**
   * Lays the list scroll pane and the button column side by side; it calls setAll with items, so
   * items must already be set by init.
   */
  private void buildUI()
  {
    listScroll = new JScrollPane();
    listPanel = new JPanel();
    buttonPanel = new JPanel();
    upButton = new IFXJButton(resources.t("Up"));
    // Giving the same 70 by 20 size as preferred, minimum and maximum keeps every button equal in
    // the vertical BoxLayout, which would otherwise let a button grow toward its maximum size.
    upButton.setPreferredSize(new Dimension(70, 20));
    upButton.setMinimumSize(new Dimension(70, 20));
    upButton.setMaximumSize(new Dimension(70, 20));
    
    downButton = new IFXJButton(resources.t("Down"));
    downButton.setPreferredSize(new Dimension(70, 20));
    downButton.setMinimumSize(new Dimension(70, 20));
    downButton.setMaximumSize(new Dimension(70, 20));
    
    topButton = new IFXJButton("Top");
    topButton.setPreferredSize(new Dimension(70, 20));
    topButton.setMinimumSize(new Dimension(70, 20));
    topButton.setMaximumSize(new Dimension(70, 20));
    
    bottomButton = new IFXJButton("Bottom");
    bottomButton.setPreferredSize(new Dimension(70, 20));
    bottomButton.setMinimumSize(new Dimension(70, 20));
    bottomButton.setMaximumSize(new Dimension(70, 20));
    

    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    this.add(listScroll);
    this.add(Box.createRigidArea(new Dimension(2, 10)));
    this.add(buttonPanel);

    // The JList sits inside a white opaque panel that is the scroll pane's view, so the area below
    // the last entry also shows white.
    listScroll.getViewport().add(listPanel);
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
    listPanel.setBackground(Color.WHITE);
    listPanel.setOpaque(true);

    itemList = new JList();
    itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    itemList.setLayoutOrientation(JList.VERTICAL);
    itemList.setSelectionBackground(Color.CYAN.brighter());
    itemList.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    
    listPanel.add(itemList);
    this.setAll(items);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
    buttonPanel.add(topButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 5)));
    buttonPanel.add(upButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 5)));
    buttonPanel.add(downButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 5)));
    buttonPanel.add(bottomButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 5)));
    

    upButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        btnMoveUp_actionPerformed(e);
      }
    });

    downButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        btnMoveDown_actionPerformed(e);
      }
    });
    
    topButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        btnMoveTop_actionPerformed(e);
      }
    });

    bottomButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        btnMoveBottom_actionPerformed(e);
      }
    });

  }

  /**
   * Moves the selected entry one place up by inserting a copy above it and removing the original,
   * which has shifted one index down. For example, selecting index 2 in [a,b,c,d] gives
   * [a,c,b,c,d], then [a,c,b,d], and index 1 is reselected. With no selection (-1), the first
   * entry, or an index past the end, the list stays unchanged.
   */
  public void btnMoveUp_actionPerformed(ActionEvent e)
  {
    // take from selected index, insert 1 up and erase the item.  If select the first one, do nth
    
    int selectedIndex = itemList.getSelectedIndex();
    
    if (selectedIndex <= 0 || selectedIndex > items.size() - 1)
    {
      return;
    }
    else
    {
      items.add(selectedIndex - 1, itemList.getSelectedValue());
      items.remove(selectedIndex + 1);
      // setListData installs a new model, which clears the selection, so the index is set again
      // afterwards.
      setAll(items);
      itemList.setSelectedIndex(selectedIndex - 1);

    }
  }

  /**
   * Uses the same insert-then-remove steps with insertion at 0: selecting index 2 in [a,b,c,d]
   * gives [c,a,b,c,d], removing index 3 gives [c,a,b,d], and index 0 is reselected.
   */
  public void btnMoveTop_actionPerformed(ActionEvent e)
  {
    // take from selected index, insert at the top and erase the item.  If select the first one, do nth
   
    int selectedIndex = itemList.getSelectedIndex();

    if (selectedIndex <= 0 || selectedIndex > items.size() - 1)
    {
      return;
    }
    else
    {
      items.add(0, itemList.getSelectedValue());
      items.remove(selectedIndex + 1);
      setAll(items);
      itemList.setSelectedIndex(0);

    }
  }
  
  /**
   * Inserts the copy two places on, past the next entry, then removes the original at its
   * unshifted index. Selecting 1 in [a,b,c,d] gives [a,b,c,b,d], then [a,c,b,d], and 2 is
   * reselected. The guard returns when nothing is selected or the entry is last, where the add
   * index would pass the list size.
   */
  public void btnMoveDown_actionPerformed(ActionEvent e)
  {
    int selectedIndex = itemList.getSelectedIndex();
    

    // calculate position from index+1
    if (selectedIndex < 0 || selectedIndex >= items.size() - 1)
    {
      return;
    }
    else
    {
     
      items.add(selectedIndex + 2, itemList.getSelectedValue());
      items.remove(selectedIndex);

      setAll(items);
      
      itemList.setSelectedIndex(selectedIndex + 1);
    }
  }


  /**
   * Appends a copy, then removes the original: selecting 1 in [a,b,c,d] gives [a,b,c,d,b], then
   * [a,c,d,b], and the last index is reselected. Returns when nothing is selected or the entry is
   * already last.
   */
  public void btnMoveBottom_actionPerformed(ActionEvent e)
  {
    int selectedIndex = itemList.getSelectedIndex();
    

    // append at the end, then erase the original; the last one stays
    if (selectedIndex < 0 || selectedIndex >= items.size() - 1)
    {
      return;
    }
    else
    {
     
      items.add(itemList.getSelectedValue());
      items.remove(selectedIndex);

      setAll(items);
      itemList.setSelectedIndex(items.size() - 1);
    }
  }
  
  /**
   * Keeps a reference to the given list as the working order and copies its entries into an array
   * for the JList model. Every move calls this so the view and items stay in step, which the moves
   * rely on when they take getSelectedValue as the entry at the selected index.
   */
  public void setAll(ArrayList list)
  {
    this.items = list;

    Object[] labels = new Object[list.size()];
    for (int i = 0; i < list.size(); i++)
    {
      labels[i] = list.get(i);
      indexMap.put(i, list.get(i));
    }

    itemList.setListData(labels);

  }

  public ArrayList getEditedList()
  {
    return this.items;
  }

  /**
   * Only selCurrs is kept; it becomes the working order before buildUI runs.
   */
  public void init(ArrayList currs, ArrayList selCurrs, ArrayList hiddenCurrs)
  {
    this.items = selCurrs;
    buildUI();
  }


  /**
   * Passes the enabled state to each child of listPanel, which holds the JList, so the list
   * follows the panel's state.
   */
  @Override
  public void setEnabled(boolean b)
  {
    super.setEnabled(b);

    for (int i = 0; i < listPanel.getComponentCount(); i++)
    {
      Component c = listPanel.getComponent(i);
      c.setEnabled(b);
    }
  }

}
