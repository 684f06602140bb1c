/*
 * Lays out label/value pairs from a two-column Object array and keeps each value component in a
 * map keyed by its label object, so getValueAt and setValueAt can reach it later. The first init
 * builds one horizontal row panel per entry of columns inside a one-column grid. The other init
 * places the pairs at fixed pixel bounds. One of them must run before the accessors find anything.
 */
package com.zalrilio.feapp.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelGeneral
    extends JPanel {
    private Logger logger = Logger.getLogger("PanelGeneral");
    public static final int xPad = 5;
    public static final int yPad = 3;

    private HashMap valueComponents;
    public static int maxWidth = 1000;
    public static int maxHeight = 760;
    private RS resources;

    public PanelGeneral(RS resources) {
        valueComponents = new HashMap();
        this.resources = resources;
    }

    public void init(Object[][] contents, int[]columns) {
    	try {
	    	int index=0;
	    	this.setLayout(new java.awt.GridLayout(0,1));
	    	
	    	if(columns!=null){
	    	// index runs across all rows, so contents needs at least as many entries as the counts
	    	// in columns add up to. Example: columns {2,3} reads entries 0 to 4. Any exception is
	    	// logged, and the rows added so far stay on the panel.
	    	for(int row = 0; row<columns.length;row++){
	    		JPanel p = new JPanel();
	    		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	    		for(int col = 0; col<columns[row];col++){
	    			
	    			// A null label shows as N/A without a colon. Any other label gets ": "
	    			// appended.
	    			JLabel label = new JLabel(contents[index][0] != null ? contents[index][0].toString() + ": " : resources.t("N/A"));
			        JComponent valueComp;
			        // JPanel values are added as they are. Any other value becomes bold text with
			        // a trailing space.
			        if(contents[index][1] instanceof JPanel){
			            valueComp = (JPanel)contents[index][1];
			        }
			        else {
			            valueComp = new JLabel(contents[index][1] != null ? contents[index][1].toString() + " " : resources.t("N/A"));
			            valueComp.setFont(valueComp.getFont().deriveFont(Font.BOLD));
			        }
			        
			        // Map keys are the label objects, so a repeated label replaces the earlier
			        // entry, and only the last component with that label can be updated.
			        valueComponents.put(contents[index][0], valueComp);
		        index++;
	            
			        p.add(label);
			        p.add(valueComp);
			        p.add(Box.createRigidArea(new Dimension(20,25)));
	    		
	    		} // end of col
	    		this.add(p);
	    		
	    	} // end of row
	    	}// end of if columns!=null
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Err in init", e);
        }
    }
    
    public void init(Object[][] contents, int rows, int textWidth, int textHeight) {
        try {
	    	setLayout(null);
	        // Each label is textWidth wide and its value 3×textWidth wide. Example: textWidth 100,
	        // textHeight 20 and rows 3 give a 400×60 panel, with the third row at y=40.
	        setBounds(0, 0, textWidth*4, rows*textHeight);
	    	if(rows != 0){
	    	for(int i=0; i< rows; i++){
	    			JLabel label = new JLabel(contents[i][0] != null ? contents[i][0].toString() + ": " : resources.t("N/A"));
			        JComponent valueComp;
			        if(contents[i][1] instanceof JPanel){
			           
			        	valueComp = (JPanel)contents[i][1];
			        }
			        else {
			            valueComp = new JLabel(contents[i][1] != null ? contents[i][1].toString() + " " : resources.t("N/A"));
			            valueComp.setFont(valueComp.getFont().deriveFont(Font.BOLD));
			        }
			        
			        valueComponents.put(contents[i][0], valueComp);
			        this.add(label);
			        label.setBounds(0, i*textHeight, textWidth, textHeight);
			        this.add(valueComp);
			        valueComp.setBounds(textWidth, i*textHeight, 3*textWidth, textHeight);

	    	} // end of i
	    	}// end of if rows!=0
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Err in init", e);
        }
    }

    
    public Object getValueAt(Object key) {
        return valueComponents.get(key);
    }

    /**
     * Only values shown as JLabels are updated, and JPanel values are left alone. value must not
     * be null when the key maps to a label, because its toString is called.
     */
    public void setValueAt(Object key, Object value) {

        if(valueComponents.get(key) instanceof JLabel){
            ((JLabel)valueComponents.get(key)).setText(value.toString());
        }

    }
}
