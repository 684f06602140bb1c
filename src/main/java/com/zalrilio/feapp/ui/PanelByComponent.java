package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ui.util.PanelConst;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * This class can only build multiple columns by row based panel. It can not build by row based pane
 */
public class PanelByComponent extends JPanel
{
    private String[] labels;
    int columnCount; // columnCount is the number so the index is 0 to size -1
    int[] ipadXs;
    int[] ipadYs;
    Insets[] insetsArray;
    private ArrayList componentRows; // each row is an arrayList
    private ArrayList settledOrderList;

    private GridBagConstraints constraints = new GridBagConstraints();
    private ArrayList buttons;

    private boolean boldLabels;
    private RS resources;

    private int layoutMode = NORMAL;

    // Settled order support
    // if Panel is used for settle order panel;
    private ArrayList settleOrderNames;
    private ArrayList settleOrderSettled;
    private JComboBox settleOrderCombo;

    private int columnWidth = 140;
    private int rowHeight = 25;
    private int verticalInset = 0;
    private int horizontalInset = 0;

    private boolean[] rowVisible; // visibility of each row

    // Layout mode 
    public final static int NORMAL = 0;
    public final static int VERTICAL_MARKET_OPEN = 1;
    public final static int VERTICAL_MARKET_SETTLE = 2;

    /**
     * Construct the layout of the Panel, here I set the layout to be GridBagLayout and then add the component to the panel
     * 
     * @param labels It is FX specific, elements of labels are going to be the first row of the table.
     * @param componentRows Each row is an arrayList of compoenent. The row is going to be the orders of the FX order entry form
     * @param ipadXs The padding of each column of the table
     * @param ipadYs Same as ipadXs
     * @param insetsArray Same as ipadXs
     * @param boldLabels Indicate the labels need to appear as bold
     */
    public PanelByComponent(String[] labels, ArrayList componentRows, int[] ipadXs, int[] ipadYs, Insets[] insetsArray, boolean boldLabels,
            RS resources)
    {
        this.resources = resources;

        // No labels means zero columns, so the padding arrays are empty.
        columnCount = labels == null ? 0 : labels.length;

        this.labels = labels; // this is the String[]. It is FX specific, elements of labels are going to be the first row of the table.

        this.componentRows = componentRows; // This is the arrayList who hold other arraylist, each arraylist is the row of the order

        this.ipadXs = ipadXs; // padding x
        this.ipadYs = ipadYs;
        this.insetsArray = insetsArray;

        buttons = new ArrayList();
        this.boldLabels = boldLabels;

        jbInit();
    }

    /**
     * Construct the layout for the panel
     * 
     * @param labels It is FX specific, elements of labels are going to be the first row of the table.
     * @param componentRows Each row is an arrayList of compoenent. The row is going to be the orders of the FX order entry form
     * @param ipadX The padding of each column of the table
     * @param ipadY The padding of each row of the table
     * @param insets The insets of each component in the table
     * @param boldLabels Indicate if labels need to appear in bold
     * @param settledOrderList The list returned by getSettledOrderList
     */
    public PanelByComponent(String[] labels, ArrayList componentRows, int ipadX, int ipadY, Insets insets, boolean boldLabels,
            RS resources, ArrayList settledOrderList)
    {
        this.resources = resources;

        columnCount = labels == null ? 0 : labels.length;

        this.labels = labels;

        this.componentRows = componentRows;

        this.settledOrderList = settledOrderList;

        ipadXs = new int[columnCount];
        ipadYs = new int[columnCount];
        insetsArray = new Insets[columnCount];
        // Every column gets the same padding and the same Insets object.
        for (int i = columnCount; i-- > 0;)
        {
            ipadXs[i] = ipadX;
            ipadYs[i] = ipadY;
            insetsArray[i] = insets;
        }

        buttons = new ArrayList();
        this.boldLabels = boldLabels;

        jbInit();
    }

    /**
     * Construct the panel with absolute layout when layoutMode is not NORMAL
     * 
     * @param labels It is FX specific, elements of labels are going to be the first row of the table.
     * @param componentRows Each row is an arrayList of compoenent. The row is going to be the orders of the FX order entry form
     * @param settleOrderNames Name of each settle order
     * @param settleOrderSettled Whether each settle order is settled
     * @param boldLabels Indicate if labels need to appear in bold
     * @param layoutMode NORMAL, VERTICAL_MARKET_OPEN or VERTICAL_MARKET_SETTLE
     * @param verticalInset Vertical space around each component
     * @param horizontalInset Horizontal space taken from each column width
     * @param columnWidth Width of each column
     * @param rowHeight Height of each row
     * @param settledOrderList The list returned by getSettledOrderList
     */
    public PanelByComponent(String[] labels, ArrayList componentRows, ArrayList settleOrderNames, ArrayList settleOrderSettled,
            boolean boldLabels, RS resources, int layoutMode, int verticalInset, int horizontalInset, int columnWidth,
            int rowHeight, ArrayList settledOrderList)
    {
        this.layoutMode = layoutMode;
        this.columnWidth = columnWidth;
        this.rowHeight = rowHeight;
        this.verticalInset = verticalInset;
        this.horizontalInset = horizontalInset;

        this.settleOrderNames = settleOrderNames;
        this.settleOrderSettled = settleOrderSettled;

        // Reads labels.length before the null check below, so this constructor needs non-null
        // labels; all rows start visible.
        this.rowVisible = new boolean[labels.length]; // This indicate if the row is visible, by default they are visible
        for (int i = 0; i < labels.length; i++)
        {
            this.rowVisible[i] = true;
        }

        this.resources = resources;

        columnCount = labels == null ? 0 : labels.length;

        this.labels = labels;

        this.componentRows = componentRows;

        this.settledOrderList = settledOrderList;

        ipadXs = new int[columnCount];
        ipadYs = new int[columnCount];
        // Padding arrays stay zero-filled because the absolute layout does not read them.
        insetsArray = new Insets[columnCount];

        buttons = new ArrayList();
        this.boldLabels = boldLabels;

        jbInit();
    }

    /**
     * Construct the layout of the Panel: GridBagLayout in NORMAL mode, absolute layout otherwise, then add the components to the panel
     */
    public void jbInit()
    {
        if (layoutMode != NORMAL)
        {
            // Absolute mode places everything with setBounds, so there is no layout manager.
            this.setLayout(null);
            addLabelsAbsolute();
            addComponentsAbsolute();
        }
        else
        {
            this.setLayout(new GridBagLayout());
            constraints = new GridBagConstraints();

            constraints.anchor = GridBagConstraints.FIRST_LINE_START;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            addLabels();
            addComponents();
        }
    }

    /**
     * The first row of the panel, each elements is added to the panel
     */
    private void addLabels()
    {
        if (labels != null)
            for (int i = 0; i < labels.length; i++)
            {
                JLabel lb = new JLabel(labels[i]);
                if (boldLabels)
                    lb.setFont(PanelConst.getBoldFont(resources.getLangCode()));

                // Labels take grid row 0, so component rows start at gridy 1.
                constraints.gridx = i;
                constraints.gridy = 0;

                constraints.ipadx = ipadXs[i];
                constraints.ipady = ipadYs[i];
                constraints.insets = insetsArray[i];
                add(lb, constraints);
            }
    }

    /**
     * The rest of the panel
     */
    private void addComponents()
    {
        for (int i = 0; i < componentRows.size(); i++)
        {
            ArrayList genericRowComponents = (ArrayList) componentRows.get(i);   // Each row is an arrayList
            // gridy carries on from the label row, so row i sits at gridy i+1.
            constraints.gridy = constraints.gridy + 1;

            for (int j = 0; j < genericRowComponents.size(); j++)
            {
                Object comp = genericRowComponents.get(j);
                if (comp instanceof JComponent)
                {
                    constraints.gridx = j;
                    constraints.ipadx = ipadXs[j];
                    constraints.ipady = ipadYs[j];
                    constraints.insets = insetsArray[j];
                    add((JComponent) comp, constraints);
                }
                else
                {
                    constraints.gridx = j;
                    constraints.ipadx = ipadXs[0];
                    constraints.ipady = ipadYs[0];
                    constraints.insets = insetsArray[0];
                    // Non-component entries become a label spanning to the last column, using
                    // column 0's padding; gridwidth is reset afterwards so later cells take one
                    // column.
                    constraints.gridwidth = columnCount - j;
                    add(new JLabel(comp.toString()), constraints);
                    constraints.gridwidth = 1;
                }

                // Buttons are gathered so setEnable can toggle them together.
                if (comp instanceof AbstractButton)
                    buttons.add(comp);
            }
        }
    }

    /**
     * Set component enable
     */
    public void setEnable(boolean flag)
    {
        int i = buttons.size();
        while (i-- > 0)
            ((AbstractButton) buttons.get(i)).setEnabled(flag);
    }

    /**
     * Set visibility of a single column of component
     */
    public void setColumnVisisble(int index, boolean flag)
    {
        int offSet = 0;

        Component comp = null;
        // Relies on add order: labels are children 0 to labels.length-1, then each row's entries
        // in turn, so child positions follow from the row sizes.
        if (labels.length > index)
        {
            comp = getComponent(index);
            if (comp != null)
                comp.setVisible(flag);
        }

        // then deal with components
        offSet += labels.length;
        for (int i = 0; i < componentRows.size(); i++)
        {
            int size = ((ArrayList) componentRows.get(i)).size();
            if (size > index)
            {
                // Child index is the sum of earlier row sizes plus the column, e.g. 3 labels and a
                // first row of 3 give index 5 for column 2 of the second row.
                comp = getComponent(offSet + index);
                if (comp != null)
                    comp.setVisible(flag);
            }
            offSet += size; // Offset increase by compoent count in each row
        }
    }

    public ArrayList getSettledOrderList()
    {
        return settledOrderList;
    }

    public ArrayList getComponentList()
    {
        return componentRows;
    }

    /*==============================================================================================================
     * The following part is about using absolute layout to layout the panel, next 4 section is about vertical layout
     *==============================================================================================================*/

    /**
     * Add labels to the panel
     */
    private void addLabelsAbsolute()
    {
        if (labels != null)
            for (int i = 0; i < labels.length; i++)
            {
                JLabel lb = new JLabel(labels[i]);
                if (boldLabels)
                    lb.setFont(PanelConst.getBoldFont(resources.getLangCode()));

                // In absolute mode labels stack down the first column, one per row height.
                lb.setBounds(0, i * rowHeight, columnWidth, rowHeight);
                add(lb);
            }
    }

    /**
     * Add components to panel
     */
    private void addComponentsAbsolute()
    {
        for (int i = 0; i < componentRows.size(); i++)
        {
            ArrayList genericRowComponents = (ArrayList) componentRows.get(i);   // Each row is an arrayList

            for (int j = 0; j < genericRowComponents.size(); j++)
            {
                Object comp = genericRowComponents.get(j);

                // Transposed layout: each list in componentRows is a column shifted one column
                // width right of the labels, and its entries run down the rows.
                int x = columnWidth;
                int y = j * rowHeight + verticalInset;
                int width = columnWidth - horizontalInset;
                // Vertical inset is taken from both top and bottom, e.g. row 25 and inset 2 gives
                // height 21 starting 2 down.
                int height = rowHeight - 2 * verticalInset;

                if (comp instanceof JComponent)
                {
                    if (layoutMode == VERTICAL_MARKET_SETTLE && comp instanceof JPanel) // For vertical settle layout the panel need to make it taller
                    {
                        ((JComponent) comp).setBounds(x + i * columnWidth, y, width, 2 * height);
                    }
                    else
                        ((JComponent) comp).setBounds(x + i * columnWidth, y, width, height);

                    add((JComponent) comp);
                }
                else
                {
                    JLabel label = new JLabel(comp.toString());
                    label.setBounds(x + i * columnWidth, y, width, height);
                    add(label);
                }

                if (comp instanceof AbstractButton)
                    buttons.add(comp);
            }
        }

        if ((layoutMode == VERTICAL_MARKET_SETTLE) && (!settleOrderNames.isEmpty())) // Call this method to show wrap
        {
            showSettleOrderAvailable();
        }
    }

    /**
     * Change the visibility of one row of component, also changing the layout accordingly of one row visibility change
     * 
     * @param index The row to be made visible or not
     * @param flag true for visible, false for invisible
     */
    public void setRowVisible(int index, boolean flag)
    {
        // An index past the last row is clamped to the last; a negative index still throws.
        if (index > rowVisible.length - 1) // Reset the index if too big
            index = rowVisible.length - 1;

        rowVisible[index] = flag;

        Component rowLabel = getComponent(index);
        if (rowLabel != null)
        {
            if (flag && rowLabel.getBounds().x < 0) // Label
            {
                rowLabel.setBounds(0, rowLabel.getBounds().y, rowLabel.getBounds().width, rowLabel.getBounds().height);
            }
            else if (!flag && rowLabel.isVisible())
            {
                // A hidden row's label is moved left by one column width, out of view, rather than
                // made invisible.
                rowLabel.setBounds(-1 * columnWidth, rowLabel.getBounds().y, rowLabel.getBounds().width, rowLabel.getBounds().height);
            }
        }

        JComponent comp;
        for (int i = 0; i < componentRows.size(); i++) // This is the component
        {
            comp = (JComponent) ((ArrayList) componentRows.get(i)).get(index);
            if (comp != null)
            {
                // Rows are hidden by negating x so they lie off to the left; the sign checks stop
                // a repeat call flipping them back.
                if ((flag && comp.getBounds().x < 0)
                        || (!flag && comp.isVisible() && comp.getBounds().x > 0))
                    comp.setBounds(-1 * comp.getBounds().x, comp.getBounds().y, comp.getBounds().width, comp.getBounds().height);
            }
        }

        // Move the component that is below this row up/down one row height
        for (int i = 0; i < componentRows.size(); i++) // This is the component
        {
            ArrayList genericRowComponents = (ArrayList) componentRows.get(i);   // Each row is an arrayList

            // Every later row in each column moves by one row height so no gap is left; the labels
            // move only once, on the first column.
            for (int j = index + 1; j < rowVisible.length; j++)
            {
                comp = (JComponent) genericRowComponents.get(j);
                Component label = getComponent(j);

                if (flag)
                {
                    if (i == 0 && label != null)
                        label.setBounds(label.getBounds().x,
                                label.getBounds().y + rowHeight,
                                label.getBounds().width,
                                label.getBounds().height);

                    comp.setBounds(comp.getBounds().x, comp.getBounds().y + rowHeight, comp.getBounds().width, comp.getBounds().height);
                }
                else
                {
                    if (i == 0 && label != null)
                        label.setBounds(label.getBounds().x,
                                label.getBounds().y - rowHeight,
                                label.getBounds().width,
                                label.getBounds().height);

                    comp.setBounds(comp.getBounds().x, comp.getBounds().y - rowHeight, comp.getBounds().width, comp.getBounds().height);
                }
            }
        }
    }

    public void showSettleOrderAvailable()
    {
        int col = 1; // column
        int cbCol = 1; // column for check box
        // Reads the first settleOrderNames.size() columns in order, so componentRows must have at
        // least that many.
        for (int i = 0; i < settleOrderNames.size(); i++) // Adjust the position of the components
        {
            ArrayList genericRowComponents = (ArrayList) componentRows.get(i); // Each row is an arrayList
            for (int j = 0; j < genericRowComponents.size(); j++)
            {
                Object comp = genericRowComponents.get(j);

                if (comp instanceof JComponent)
                {
                    int y = ((JComponent) comp).getBounds().y;
                    int width = ((JComponent) comp).getBounds().width;
                    int height = ((JComponent) comp).getBounds().height;

                    ((JComponent) comp).setBounds(col * columnWidth, y, width, height);
                }
            }
            col = col + 1;
            // cbCol ends as 1 plus the number of unsettled orders, e.g. two of three unsettled
            // gives 3.
            if (!((Boolean) settleOrderSettled.get(i)).booleanValue()) // Calculate the column
                cbCol = cbCol + 1; // Shift col by one
        }

        // cbCol should be the column check box need to display, now move the buttons to that column
        if (!buttons.isEmpty())
        {
            ArrayList genericRowComponents = (ArrayList) componentRows.get(componentRows.size() - 1);
            for (int j = 0; j < genericRowComponents.size(); j++)
            {
                Object comp = genericRowComponents.get(j);

                if (comp instanceof AbstractButton)
                {
                    int y = ((AbstractButton) comp).getBounds().y;
                    int width = ((AbstractButton) comp).getBounds().width;
                    int height = ((AbstractButton) comp).getBounds().height;

                    // With no unsettled orders the buttons move to a negative x, off the panel.
                    if (cbCol > 1)
                        ((AbstractButton) comp).setBounds(cbCol * columnWidth, y, width, height);
                    else
                        ((AbstractButton) comp).setBounds(-1 * cbCol * columnWidth, y, width, height);
                }
            }
        }
    }

    public int rowCount()
    {
        // Counts only rows still visible; panels without row tracking report 2.
        if (rowVisible != null)
        {
            int count = 0;
            for (int i = 0; i < rowVisible.length; i++)
            {
                if (rowVisible[i])
                    count++;
            }
            return count;
        }
        else
            return 2; // Default 2 rows
    }

    public int componentListSize()
    {
        return componentRows.size();
    }

    public int maxSettleOrderCount()
    {
        int maxCount = 0;

        // With no combo set, the number of columns is returned instead.
        if (settleOrderCombo == null)
            return componentRows.size();

        // For each combo entry, counts unsettled orders with that exact name and keeps the largest
        // count.
        for (int i = 0; i < settleOrderCombo.getItemCount(); i++)
        {
            int count = 0;
            String currency = (String) settleOrderCombo.getItemAt(i);
            for (int j = 0; j < settleOrderNames.size(); j++)
            {
                String item = (String) settleOrderNames.get(j);
                if ((currency.equals(item)) && (!((Boolean) settleOrderSettled.get(j)).booleanValue()))
                    count++;
            }
            if (count > maxCount)
                maxCount = count;
        }
        return maxCount;
    }
}
