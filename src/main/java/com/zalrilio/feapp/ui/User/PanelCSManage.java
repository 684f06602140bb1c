/*
 * Lists the user's CS logins in a table and lets the user add, delete, refresh or switch the
 * active one. init must run first, because it supplies the ControlManager that refresh and every
 * button handler use, sets up the column configuration and does the first refresh. refresh has
 * ControlManager rebuild its CS list and keeps only entries that have a session ID. It then gives
 * the table model both the cell rows and the matching CSCluster objects, and delete and switch use
 * these to map the selected row back to an entry. Add opens PanelCSAdd in a dialog; add, delete
 * and switch each refresh the table after their change.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXConnectionException;
import com.zalrilio.feapp.RequestWorker.AccountWorker;
import com.zalrilio.feapp.StatusMessageConst;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.TableConfig;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.feapp.util.TableModel2DArray;
import com.zalrilio.model.FXResultSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;

public class PanelCSManage   extends JPanel{
    private static Logger logger = Logger.getLogger("PanelCSManage");  
    /**
     * Translated header names, filled by init. Both arrays hold the same four names, so the full
     * and simple column sets match.
     */
    public String[] allColumnName;
    public String[] simpleColumnName;
    /**
     * Holds the visible column order; refresh walks it once per row to fill the cells.
     */
    private TableConfig tableConfig = new TableConfig("Manage CS");

    private ControlManager controlManager;

    /**
     * While set, a further refresh call returns at once. The finally block in refresh clears it on
     * every exit from its try, including the early return.
     */
    private boolean refreshing;
    private RS resources = null;
    
    private TableModel2DArray tableModel;
    private JScrollPane scrollPane;
    private JTable table;
    private JPanel buttonPanel;
    private IFXJButton addButton;
    private IFXJButton deleteButton;
    private IFXJButton refreshButton;
    private IFXJButton switchButton;        

    public PanelCSManage(RS resources){
        super();
	  this.resources = resources;
	  
        initComponents();
    }
    
    private void initComponents() {
        this.setLayout(new BorderLayout());
        tableModel = new TableModel2DArray();
        table = new JTable(tableModel) {
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);

                // The branch column is looked up by its translated header for every cell rendered.
                // Only that column gets the Chinese font before the shared selection highlighting
                // is applied.
                if( column == getBranchColumnIndex()){
                    c.setFont(PanelConst.chineseFont);
                }

                return Helper.prepareRenderer(this, row, column, c, null); //highlight the selected row
            }

            public boolean getScrollableTracksViewportWidth() {
                // With auto-resize off, the table stretches to fill the viewport when the viewport
                // is wider than its preferred width. Otherwise it keeps its preferred width, so
                // the scroll pane scrolls horizontally. In other modes the default behaviour
                // applies.
                if (autoResizeMode == JTable.AUTO_RESIZE_OFF) {
                    Object parent = getParent();
                    if (parent instanceof JViewport) {
                        Dimension parentSize = ((JViewport)parent).getSize();

                        if (parentSize.getWidth() > getPreferredSize().getWidth()) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                }
                return super.getScrollableTracksViewportWidth();
            }

        };


	 Helper.setTableReorderingAllowed(table, false); //false: disable table customized layout
          table.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          // One row at a time; delete and switch act on the single item that getSelectedItem
          // returns.
          table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
          scrollPane = new JScrollPane();
          scrollPane.getViewport().add(table);
	  
	  buttonPanel = new JPanel();
	  buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

	  addButton = new IFXJButton(resources.t("Add"));
	  addButton.setIcon(Helper.getImageIconAdd(this.getClass()));
	  addButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onAdd(e);
		}
	  });

	  deleteButton = new IFXJButton(resources.t("Delete"));
	  deleteButton.setIcon(Helper.getImageIconDelete(this.getClass()));
	  deleteButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		     onDelete(e);
		}
	  });

	  refreshButton = new IFXJButton(resources.t("Refresh")); 
	  refreshButton.setIcon(Helper.getImageIconRefresh(this.getClass()));
	  refreshButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onRefresh(e);
		}
	  });

	  switchButton = new IFXJButton(resources.t("Switch"));
	  switchButton.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/navigation/Forward16.gif"));
	  switchButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onSwitch(e);
		}
	  });
                    
      buttonPanel.add(Box.createRigidArea(new Dimension(2, 5)));
	buttonPanel.add(addButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(2, 5)));
	buttonPanel.add(deleteButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(2, 5)));
	buttonPanel.add(refreshButton);
      // Glue separates the add, delete and refresh group on the left from switch, which sits at
      // the right edge.
      buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(switchButton);
	  buttonPanel.add(Box.createRigidArea(new Dimension(2, 5)));

      this.add(scrollPane, BorderLayout.CENTER);
	this.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    
    private int getBranchColumnIndex(){
        int columnIndex = 0;

        columnIndex = Helper.getColumnIndex(tableModel, resources.t("Branch"));

        return columnIndex;
    }
     
    public void refresh(){
	  //skip if a refresh is already running
        if (this.refreshing){
            return;
        }
      this.refreshing = true;
        try{
		  // If the list comes back null, the method returns early, the finally still clears the
		  // guard, and the table keeps its previous rows.
		  controlManager.rebuildCSClusterList();
            List csClusterList = controlManager.getCSClusterList();
            
            if (csClusterList == null) {
                return;
            }

              int rowCount = csClusterList.size();
              // Rows are sized to the full list, but entries without a session ID are skipped and
              // rowIndex does not advance; only the filled rows and their entries go to the table.
              Object[][] object2DArray = new Object[rowCount][tableConfig.getVisibleColumnCount()];
              
                int rowIndex = 0;
                List shownList = new java.util.ArrayList();
                
                for (int i = 0; i < csClusterList.size(); i++) {
		    try{
                        CSCluster csCluster = (CSCluster)csClusterList.get(i);                        
                        if( csCluster.getSessionID()==null ) continue;

                        // Status compares each entry's session ID with the current session: a
                        // match shows as Active, anything else as Inactive.
                        String sessionID = controlManager.getSessionID();
                        HashMap rowInfoMap = new HashMap();
                        rowInfoMap.put(resources.t("Login ID"), csCluster.getLoginID());
                        rowInfoMap.put(resources.t("Agent Code"), csCluster.getAgentCode() );
                        rowInfoMap.put(resources.t("Branch"), csCluster.getBranchCompanyName() );                          
                        rowInfoMap.put(resources.t("Status"), ((csCluster.getSessionID().equals(sessionID))? resources.t("Active"):resources.t("Inactive"))); 
				
			     // The config is rewound for each row. The loop then writes one cell per visible
			     // column name until the config returns null, taking each value from the map by
			     // its header, so a visible column with no map entry gets null.
			     tableConfig.resetPointer();
                    String line;
                    int colIndex = 0;
                    line = "";  

                    while (line != null) {
                        if ((line = tableConfig.getNextVisibleColunmName()) != null){
                             object2DArray[rowIndex][colIndex++] = (rowInfoMap.get(line));
                        }
                    }
                    // An entry joins shownList only after its whole row is written. If an
                    // exception is thrown part way, rowIndex does not advance and the next entry
                    // overwrites that partial row from column 0.
                    shownList.add(csCluster);
                    rowIndex++;
		    }catch(Exception ex){
			 logger.log(Level.WARNING, "Error refreshing liquidation list", ex);
		    }
                    
                }
                
                // The list of shown entries goes along with the cell array so a selected row can be
                // mapped back to its CSCluster in delete and switch.
                Object[][] shownArray = new Object[rowIndex][];
                // Example: five entries, two of them lacking a session ID, give a five-row array
                // whose first three rows are copied, matching the three entries in shownList.
                System.arraycopy(object2DArray, 0, shownArray, 0, rowIndex);
                tableModel.setData(shownArray, shownList);
		    Helper.setTableAutoResize(tableModel, 3, 500); //for table auto-resizing
            
	  }
        catch (Exception e) {
            logger.log(Level.WARNING, "Err in refresh", e);
	  }
	finally{
	    this.refreshing = false;
	}
    }

    /**
     * Must be called before any button is used or refresh runs, since controlManager is set only
     * here.
     */
    public void init(ControlManager controlManager) {
        this.controlManager = controlManager;
        java.util.ArrayList allColumnList = new java.util.ArrayList();
        java.util.ArrayList simpleColumnList = new java.util.ArrayList();
      

        allColumnList.add(this.resources.t("Login ID"));
        allColumnList.add(this.resources.t("Agent Code"));
        allColumnList.add(this.resources.t("Branch"));
        allColumnList.add(this.resources.t("Status"));
              

        //Simple column list
        simpleColumnList.add(this.resources.t("Login ID")); 
        simpleColumnList.add(this.resources.t("Agent Code"));  
        simpleColumnList.add(this.resources.t("Branch"));
        simpleColumnList.add(this.resources.t("Status"));        

        allColumnName = new String[allColumnList.size()];
        for (int i = 0; i < allColumnList.size(); i++) {
            allColumnName[i] = allColumnList.get(i).toString();
        }
        simpleColumnName = new String[simpleColumnList.size()];
        for (int i = 0; i < simpleColumnList.size(); i++) {
            simpleColumnName[i] = simpleColumnList.get(i).toString();
        }

        // The column configuration must be in place before refresh, which sizes rows by
        // getVisibleColumnCount and fills them through getNextVisibleColunmName.
        tableConfig.init(allColumnName, simpleColumnName, null, tableModel);

        tableModel.addMouseListenerToHeaderInTable(table);
        try {
            refresh();
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Err in init - refresh", e);
        }
        
        // Applied again here because refresh skips it when it returns early or fails before
        // setData.
        Helper.setTableAutoResize(tableModel, 3, 500); //for table auto-resizing
    }    

    private void onAdd(ActionEvent e) {
      PanelCSAdd p = new PanelCSAdd(controlManager,resources);
      // refresh is called as soon as dialogPopup returns, with no check of how the dialog ended.
      Helper.dialogPopup(this.resources.t("Manage CS") , p, Helper.findParentFrame(this));
        refresh();
    }

    private void onDelete(ActionEvent e){
	  CSCluster selectedCS = (CSCluster)tableModel.getSelectedItem(table);
	  int managNItem = -1;
	  
	// With nothing selected, a hint popup appears and no request is sent.
	if (selectedCS == null) {
		MessagePopup msgPopup = new MessagePopup(this.getParent(), this.resources.t("Manage CS"), this.resources.t("Please select a CS"), -1, this.resources);
		msgPopup.show();
		return;
	  }
			
	  // The popup built with type 2 is read back through isOK, and the delete goes ahead only when
	  // it reports true.
	  MessagePopup msgPopupChChk = new MessagePopup(this, this.resources.t("Manage CS"), this.resources.t("Confirm"), 2, this.resources);
	  msgPopupChChk.show();
	  if (!msgPopupChChk.isOK()) {
	      return;
	  }
	  
	  AccountWorker acctWorker = new AccountWorker(controlManager);
	  
	  try {
	      FXResultSet rs = null;
		// Passes true for both of the flags that PanelCSAdd sends as false and as its override
		// selection.
		rs = acctWorker.manageCSClusterList(controlManager.getSessionID(),controlManager.getBranchCode(), selectedCS.getLoginID(), true, true);
		
		// The table is refreshed before the result is read, so the popup appears over the updated
		// list. A null result set leaves managNItem at -1 for the description.
		refresh();

		if(rs != null){
		    rs.next();
		    managNItem =  rs.getInt("nResult");
		}
		MessagePopup msgPopup = new MessagePopup(this.getParent(), this.resources.t("Manage CS"), StatusMessageConst.getCSClusterListManageDesc(this.resources, managNItem), -1, this.resources);
		msgPopup.show();
                return;
        } catch (FXConnectionException ex) {
            // A lost connection gets the lost-server popup. Other exceptions are only logged, so
            // the user sees no result message and the table may not be refreshed.
            logger.log(Level.WARNING, "FXConnectionException in btnRemove_actionPerformed", ex);
           Helper.popupLostAppServerMessage(this, this.resources);
            return;
        }  catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in btnRemove_actionPerformed", ex);
            return;            
        } 
    }

    private void onRefresh(ActionEvent e){
        refresh();
    }

    private void onSwitch(ActionEvent e) {
	  CSCluster selectedCS = (CSCluster)tableModel.getSelectedItem(table);
	  // Starts at 0, so if switchCS throws, the error popup describes status 0. If refresh throws
	  // after a successful switch, it describes the value switchCS returned.
	  int managNItem = 0;

	  if (selectedCS == null) {
		MessagePopup msgPopup = new MessagePopup(this.getParent(), this.resources.t("Manage CS"), this.resources.t("Please select a CS"), -1, this.resources);
		msgPopup.show();
		return;
	  }
			
	  MessagePopup msgPopupChChk = new MessagePopup(this, this.resources.t("Manage CS"), this.resources.t("Confirm"), 2, this.resources);
	  msgPopupChChk.show();
	  if (!msgPopupChChk.isOK()) {
	      return;
	  }
	  
	  try {
		// The wait cursor is set before switchCS and restored in the finally block on both the
		// success path and the error path.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            managNItem = controlManager.switchCS(selectedCS);//show wait cursor while switching
            refresh();

		MessagePopup msgPopup = new MessagePopup(this.getParent(), this.resources.t("Manage CS"), StatusMessageConst.getCSClusterSetDesc(this.resources, managNItem), -1, this.resources);
		msgPopup.show();
        }  catch (Exception ex) {
            logger.log(Level.WARNING, "Err in btnSwitch_actionPerformed", ex);
		MessagePopup msgPopup = new MessagePopup(this.getParent(), this.resources.t("Manage CS"), StatusMessageConst.getCSClusterSetDesc(this.resources, managNItem), -1, this.resources);
		msgPopup.show();
		return;
        }
	  finally { 
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  }
    }
    
}
