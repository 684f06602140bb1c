/*
 * Serves a JTable from a two-dimensional array of display cells kept parallel to actualList, which
 * holds the object behind each row. Table row indices are used directly as actualList indices for
 * selections, so both must keep the same length and order. Sorting pairs each list item with its
 * row, sorts the pairs and writes both back in place, which keeps them aligned. Setting column
 * names marks the structure as changed, so the next data update fires a structure event instead of
 * a data event.
 */
package com.zalrilio.feapp.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * TableModel which extends AbstractTableModel to support 2D array of data and a list of column names.
 *
 */
public class TableModel2DArray extends AbstractTableModel
{

    /**
     * to compare the object
     */
    private static int compare(Object obj1, Object obj2)
    {
    	// Orders nulls first, then uses compareTo when both are Comparable, else toString. Integer
    	// 5 against String "abc" makes compareTo throw ClassCastException, and the catch compares
    	// "5" with "abc" as text.
    	try
    	{
		    if(obj1 == null && obj2 == null)
				return 0;
		    if(obj1 == null)
				return -1;
		    if(obj2 == null)
				return 1;
		    if(obj1 instanceof Comparable && obj2 instanceof Comparable)
				return ((Comparable) obj1).compareTo(obj2);
		    return obj1.toString().compareTo(obj2.toString());
    	}
    	catch(Exception ex)
    	{ 
    		ex.printStackTrace();
    		return obj1.toString().compareTo(obj2.toString());
    	}
    }

    /**
     * Multi-key comparator whose elements are ObjectPairs holding a row array in obj2. The first
     * column in cols with a non-zero comparison decides, giving 1 or -1, inverted when descending.
     * For example, cols [2, 0] with orders [true, false] sorts by column 2 ascending and breaks
     * ties by column 0 descending.
     */
    class SortingComparator implements Comparator
    {
        IntArrayList cols;
        BoolArrayList orders;
        SortingComparator(IntArrayList cols, BoolArrayList orders)
        {
            this.cols = cols;
            this.orders = orders;
        }

        public int compare(Object o1, Object o2)
        {
            ObjectPair op1 = (ObjectPair)o1;
            ObjectPair op2 = (ObjectPair)o2;
            Object[] columns1 = (Object[])op1.obj2;
            Object[] columns2 = (Object[])op2.obj2;
            for(int k = 0; k < cols.size(); k++)
            {
                Object obj1 = columns1[cols.get(k)];
                Object obj2 = columns2[cols.get(k)];
                boolean ascending = orders.get(k);
                int cmp = TableModel2DArray.compare(obj1, obj2);
                if(cmp != 0)
                {
                    return ascending ? (cmp > 0 ? 1 : -1) : (cmp < 0 ? 1 : -1);
                }
            }
            return 0;
        }
    }

    /**
     * to compare the column
     *
     */ 
 
     final class SortingComparator_2 implements Comparator
     {
         IntArrayList sortColumns;
         BoolArrayList sortAscending;
         SortingComparator_2(IntArrayList sortColumns, BoolArrayList sortAscending)
         {
             this.sortColumns = sortColumns;
             this.sortAscending = sortAscending;
         }
         /**
          * Same rule as SortingComparator: the first differing sort column decides, and rows equal
          * on every sort column give 0.
          */
         public final int compare(Object o, Object o1)
         {
             ObjectPair pair = (ObjectPair)o;
             ObjectPair pair1 = (ObjectPair)o1;
             Object aobj[] = (Object[])pair.obj2;
             Object aobj1[] = (Object[])pair1.obj2;
             for(int i = 0; i < sortColumns.size(); i++)
             {
                 Object obj = aobj[sortColumns.get(i)];
                 Object obj1 = aobj1[sortColumns.get(i)];
                 boolean sortAsc = sortAscending.get(i);
                 int cmp = TableModel2DArray.compare(obj, obj1);
                 if(cmp != 0)
                	 return sortAsc ? (cmp > 0 ? 1 : -1) : (cmp < 0 ? 1 : -1);
             }

             return 0;
         }
 
     }

    /**
     * getColumnCount follows this array, not the width of the data rows.
     */
    private String[] columnNames = {"...", "..."};
    /**
     * Next direction per column for the single-column sort calls; true means ascending.
     */
    private boolean[] sortOrderAsc = new boolean[]{true, true};
    /**
     * True until the first data event after the column names change, so JTable rebuilds its
     * columns once.
     */
    private boolean structChanged = true;
    private Object[][] array = null;
    /**
     * Sort calls set on this list, so it must be modifiable.
     */
    private List actualList = null;
    /**
     * Model column indices that isCellEditable reports as editable in every row; null makes all
     * cells read-only.
     */
    private int[] columnButton = null;
    private String sCurrentSortingCol = null;

    public TableModel2DArray()
    {
    }

    public TableModel2DArray(String[] columnNames)
    {
        this(columnNames, null);
    }

    public TableModel2DArray(String[] columnNames, int[] columnButton)
    {
        setColumnNames(columnNames);
        this.columnButton = columnButton;
    }

    public List getActualList()
    {
        return actualList;
    }

    public Class getColumnClass(int c)
    {
        // getValueAt yields null for an empty table or a null cell in row 0, and String is
        // reported then.
        Object obj = getValueAt(0,c);
        // in case data is not loaded fully
        if (obj != null)
        {
    		return obj.getClass();
        }
        // any empty string class instead
        return "".getClass();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int column)
    {
        return columnNames[column].toString();
    }
    
    public void setColumnNames(String[] columnNames)
    {
    	setColumnNames(columnNames, null);
    }

    public void setColumnNames(String[] columnNames, int[] columnButton)
    {
        this.columnNames = columnNames;
        this.columnButton = columnButton;
        // Every column restarts ascending, so the first header click after a rename sorts
        // ascending.
        sortOrderAsc = new boolean[columnNames.length];
        for(int i = 0; i < columnNames.length; i++)
        {
            sortOrderAsc[i] = true;
        }
        this.structChanged = true;
    }

    public void setData(Object[][] array, List actualList)
    {
    	// Passing the same array again fires nothing and keeps the old actualList, even if the
    	// array's contents changed in place.
    	if (this.array == array) return;
        
    	this.array = array;
        this.actualList = actualList;
        
        if (structChanged)
        {
        	fireTableStructureChanged();
        	structChanged = false;
        }
        else fireTableDataChanged();
    }
    
    public void setDataAndAdjustColumnWidth(Object[][] array, List actualList) 
    {
    	if (this.array == array) return;

        this.array = array;
        this.actualList = actualList;
        
        if (structChanged)
        {
        	fireTableStructureChanged();
        	structChanged = false;
        }
        else fireTableDataChanged();
        
        Helper.fireTableRowHeaderChanged(this);
        Helper.adjustColumnsWidth(this, 3, 50);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Writes straight into the array and fires no event.
        array[rowIndex][columnIndex] = aValue;
    }

    public void setRowValueAt(Object[] aValue, int rowIndex)
    {
        // Replaces the whole row, then fires a full data change rather than a single-row update.
        array[rowIndex] = aValue;
        
        if (structChanged)
        {
        	fireTableStructureChanged();
        	structChanged = false;
        }
        else fireTableDataChanged();
    }
    
    public int getRowCount()
    {
        if (array == null) return 0;
        return array.length;
    }
    
    public int getSelectedCount(JTable table)
    {
    	return table.getSelectedRowCount();
    }

    public int getArrayRowCount()
    {
        // Unlike getRowCount, this needs data to be set; a null array throws NullPointerException.
        return array.length;
    }

    public int getArrayColCount()
    {
    	if (array == null || array.length == 0) return 0;
    	return array[0].length;
    }
    
    public Object getSelectedItem(JTable table)
    {
        return getSelectedItem(table.getSelectedRow());
    }
    
    public Object getSelectedItem(int selectedRow)
    {
        // -1 is what JTable reports when nothing is selected.
        return (selectedRow == -1 ? null : actualList.get(selectedRow));
    }

    public Object[] getSelectedItems(JTable table)
    {
        return getSelectedItems(table.getSelectedRows());
    }
    
    public ArrayList getSelectedList(JTable table)
    {
    	return GenUtil.asArrayList(getSelectedItems(table.getSelectedRows()));
    }

    public Object[] getSelectedItems(int[] selectedRows)
    {
        Object[] selectedObjects = new Object[selectedRows.length];
        for(int i = 0; i < selectedRows.length; i++)
        {
            selectedObjects[i] = actualList.get(selectedRows[i]);
        }
        
        return selectedObjects;
    }

    public Object[] getSelectedItems(JTable table, Object[] selectedObjects)
    {
        return getSelectedItems(table.getSelectedRows(), selectedObjects);
    }
    
    public Object[] getSelectedItems(int[] selectedRows, Object[] selectedObjects)
    {
        // Fills the caller's array in place, so it must hold at least selectedRows.length
        // elements.
        List dataAsList = actualList;
        
        for(int i = 0; i < selectedRows.length; i++)
        {
            selectedObjects[i] = dataAsList.get(selectedRows[i]);
        }
        
        return selectedObjects;
    }
    
    public Object getValueAt(int row, int col)
    {
    	try
    	{
    		// Any failure, including a null array or an index out of range, yields null instead of
    		// an exception.
    		return array[row][col];
    	}
    	catch(Throwable e)
    	{
    		return null;
    	}
    }

    public String getValueAt(int row)
    {
        // Joins the cells with single spaces, for example "a b c" for three columns; a null cell
        // appears as "null".
        StringBuffer buff = new StringBuffer(15 * columnNames.length);
        for(int c = 0; c < columnNames.length - 1; c++)
        {
            buff.append(array[row][c]);
            buff.append(' ');
        }
        buff.append(array[row][columnNames.length - 1]);
        return buff.toString();
    }
    
    public Object[] getRowDataAt(int row)
    {
        // Copies only as many cells as there are column names.
        Object[] buff = new Object[columnNames.length];
        for(int c = 0; c < columnNames.length; c++)
        {
            buff[c] = array[row][c];
        }
        return buff;
    }
    
    public String[] getColumnNames()
    {
        return columnNames;
    }

    public Object[][] getValueArray()
    {
        return array;
    }

    public void addMouseListenerToHeaderInTable(JTable table)
    {
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = tableView.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX gives -1 past the last column, and that click is ignored; the
                // second click of a double click does not sort again.
                if (e.getClickCount() == 1 && column != -1)
                {
                	sCurrentSortingCol = columnModel.getColumn(column).getHeaderValue().toString();
                    sort(column);
                }
            }
        };

        // Add the listener to the table header
        final JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
        
        // Compose the tool tip text
        String toolTip = th.getToolTipText();
        if(toolTip != null && toolTip.endsWith("</html>"))
        {
            toolTip = toolTip.substring(0, toolTip.length() - "</html>".length()) + "<br>";
        }
        else if(toolTip != null)
        {
            toolTip = "<html>" + toolTip;
        }
        else
        {
            toolTip = "<html>";
        }
        toolTip += "Click on the column header to sort the data ascendingly<br>and click on the column header again to sort descendingly.</html>";
    }
    
    public void sort(int col)
    {
    	if (array == null || actualList == null) return;

    	// Sorts in the stored direction, then flips it: the first call on a column sorts
    	// ascending, the next descending.
    	boolean ascending = sortOrderAsc[col];
        sortOrderAsc[col] = !ascending;
        
        sort(IntArrayList.asList(new int[] {col}), BoolArrayList.asList(new boolean[] {ascending}));
    }
    
    public void sort(int col, boolean alterOrder)
    {
    	if (array == null || actualList == null) return;
    	
    	boolean ascending = sortOrderAsc[col];
    	if (alterOrder) sortOrderAsc[col] = !ascending;
        
        sort(IntArrayList.asList(new int[] {col}), BoolArrayList.asList(new boolean[] {ascending}));
    }
    
    public void sort(IntArrayList cols, BoolArrayList orders)
    {
        // Returns without data, without sort keys, or with at most one item.
        if(array == null || actualList == null || cols.size() == 0 || actualList.size() <= 1) return;

        // actualList needs at least array.length items; item i is paired with row i.
        ObjectPair tempData[] = new ObjectPair[array.length];
        for(int i = 0; i < array.length; i++)
        {
        	tempData[i] = new ObjectPair(actualList.get(i), array[i]);
        }
        
        // Arrays.sort on objects is stable, so rows equal on all keys keep their relative order.
        Arrays.sort(tempData, new SortingComparator(cols, orders));
        
        for(int i = 0; i < array.length; i++)
        {
        	actualList.set(i, tempData[i].obj1);
            array[i] = (Object[])tempData[i].obj2;
        }
        
        fireTableDataChanged();
    }
    
    public boolean isCellEditable(int row, int col) 
    {
    	if (columnButton == null) return false;
    	
    	int i = columnButton.length;
    	while(i-- > 0)
    	{
    		if (col == columnButton[i]) return true;
    	}
    	
    	return false;
    }

    public String getCurrentSortingCol() 
    {
        // Only header clicks set this; it stays null before the first click.
        return sCurrentSortingCol;
    }
    
}
