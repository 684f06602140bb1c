/*
 * Keeps the column layout of a table in one of three modes and pushes it into a TableModel2DArray.
 * The four-argument init stores two alternative name lists for modes 1 and 2, while the
 * three-argument init stores a single list and switches to mode 3. The current mode picks the
 * visible column names and the name-to-index map. Each switch sends the visible names and the
 * button column positions to the model. The constructor starts in mode 1, so setTableMode(2) must
 * be called before the four-argument init for the table to open in mode 2.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.util.TableModel2DArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class TableConfig {
	
	private TableModel2DArray model;
	
	/**
	 * Selects the visible list: 1 or 2 for the two-list layout, 3 for the single-list layout.
	 */
	private int mode;
	/**
	 * Cursor for getNextVisibleColunmName; -1 means the next call returns the first visible name.
	 */
	private int visibleIndex;
	private String[] columnNamesMode2;
	private String[] columnNamesMode1;
	private String[] columnNamesMode3;
	private HashMap columnIndexMode2;
	private HashMap columnIndexMode1;
	private HashMap columnIndexMap; // generalised

	private String[] buttonColumnNames;	
	private String[] visibleColumnNames; // visible only
	
	public TableConfig(String tableName) {
		Logger logger = Logger.getLogger(tableName + "table Config");
		this.mode = 1;
		this.visibleIndex = -1;		
	}

	public void init(String[] columnNames, String[] buttonColumnNames, TableModel2DArray model) {
		this.columnNamesMode3 = columnNames;
		this.buttonColumnNames = buttonColumnNames;
		this.model = model;
		
		this.mode = 3;
		this.visibleColumnNames = columnNamesMode3;
		
		this.model.setColumnNames(columnNamesMode3, this.getButtonColumn());
		
		// mapping
		
		columnIndexMap = new HashMap();
					
		// Walking from the end lets lower indexes overwrite higher ones, so a duplicated name maps
		// to its first position, e.g. {"A","B","A"} gives A -> 0.
		int i = columnNamesMode3.length;
		while (i-- > 0) {
			columnIndexMap.put(columnNamesMode3[i], new Integer(i));
		}
		
		
	}
	public void init(String[] columnNamesMode2, String[] columnNamesMode1, String[] buttonColumnNames, TableModel2DArray model) {
		this.columnNamesMode2 = columnNamesMode2;
		this.columnNamesMode1 = columnNamesMode1;
		this.buttonColumnNames = buttonColumnNames;
		this.model = model;
		
		// Only modes 1 and 2 choose a visible list here; in mode 3 the previous visible names and
		// model columns stay as they were.
		if (this.mode == 2) {
			this.visibleColumnNames = columnNamesMode2;
			this.model.setColumnNames(columnNamesMode2, this.getButtonColumn());
		} else if (this.mode == 1) {
			this.visibleColumnNames = columnNamesMode1;		
			this.model.setColumnNames(columnNamesMode1, this.getButtonColumn());
		}
		
		// mapping
		
		columnIndexMode2 = new HashMap();
					
		int i = columnNamesMode2.length;
		while (i-- > 0) {
			columnIndexMode2.put(columnNamesMode2[i], new Integer(i));
		}
		columnIndexMode1 = new HashMap();
		
		i = columnNamesMode1.length;
		while (i-- > 0) {
			columnIndexMode1.put(columnNamesMode1[i], new Integer(i));
		}
		
		// generalised version
		if (this.mode == 1) {
			// The index map is assigned in modes 1 and 2; in any other mode, getColumnIndex uses
			// whatever map was already set, or fails if none was.
			this.columnIndexMap = columnIndexMode1;
		} else if (this.mode == 2) {
			this.columnIndexMap = columnIndexMode2;
		}						
	}
	
	/**
	 * An unknown name gets null from the map, so intValue throws NullPointerException.
	 */
	public int getColumnIndex(String columnName) {		
		return ((Integer) this.columnIndexMap.get(columnName)).intValue();				
	}
	
	public String getNextVisibleColunmName() {
		this.visibleIndex++;
		// Past the end it keeps returning null until resetPointer is called.
		if (visibleIndex >= this.visibleColumnNames.length) {
			return null;
		} else {
			return this.visibleColumnNames[visibleIndex];
		}		
	}
	
	public void resetPointer() {
		this.visibleIndex = -1;
	}
	
	public int getVisibleColumnCount() {
		return this.visibleColumnNames.length;
	}	

	// sets the table mode (1, 2 or 3) and refreshes the model's column names
	public void setTableMode(int mode) {
		this.mode = mode;
		if (this.mode == 1) {
			this.visibleColumnNames = this.columnNamesMode1;		
			this.columnIndexMap = this.columnIndexMode1;
		} else if (this.mode == 2) {
			this.visibleColumnNames = this.columnNamesMode2;
			this.columnIndexMap = this.columnIndexMode2;
		} else if (this.mode == 3) {
			// Mode 3 leaves the index map as last set, so after mode 1 or 2 it still holds that
			// mode's map.
			this.visibleColumnNames = this.columnNamesMode3;
		}
		if (model != null) {
			model.setColumnNames(this.visibleColumnNames, this.getButtonColumn());		
		}
	}
	
	public int getTableMode() {
		return this.mode;
	}	
	
	
	/**
	 * Maps each button name to its position among the visible names and skips names that are not
	 * visible. Button names are walked backwards, and each is matched at its last visible
	 * position. For example, visible {A, Edit, B, Del} with buttons {Edit, Del} gives [3, 1].
	 * Visible names must be set whenever button names are.
	 */
	public int[] getButtonColumn() {
		if (this.buttonColumnNames == null) {
			return null;
		}
		
		ArrayList alColumnIndex = new ArrayList();
			
		int i = this.buttonColumnNames.length;		
		list1: while (i-- > 0) {
			
			int j = this.visibleColumnNames.length;
			while (j-- > 0) {
				if (this.buttonColumnNames[i].equals(this.visibleColumnNames[j])) {
					alColumnIndex.add(new Integer(j));
					continue list1;
				}	
			}			
		}
		
		int[] output = new int[alColumnIndex.size()];		
		for (int m = 0; m < alColumnIndex.size(); m++) {
			output[m] = ((Integer) alColumnIndex.get(m)).intValue();
		}			
		return output;
	}
	
}
