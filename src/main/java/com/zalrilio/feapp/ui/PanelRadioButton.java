/*
 * Builds a labelled row of mutually exclusive radio buttons, one per value, and reads or drives
 * the selection by button text. Each init overload clears the panel and rebuilds the label, the
 * buttons, the ButtonGroup and the text-to-button map in its own layout. A list with one value is
 * selected at once. The accessors assume some init has run, because values and buttonMap are only
 * set there.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.RoundedPanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelRadioButton extends JPanel {
	private Logger logger = Logger.getLogger("PanelRadioButton");
	private String errorMessage;
	/**
	 * Maps each value's toString to its button; a duplicate text keeps only the last button under
	 * that key.
	 */
	private HashMap buttonMap;
	/**
	 * Keeps the order in which getSelected and setRadioButtonEnabled visit the buttons.
	 */
	private ArrayList values;
	private RS resources;

	private ButtonGroup buttonGroup;
	private JLabel label;
	private JPanel buttonPanel;
	public PanelRadioButton(RS resources) {
		this.resources = resources;
	}
	
	/**
	 *  Same as the eight-argument <code>init</code> with <code>bRate</code> set to <code>true</code>.
	 */
	public void init(String labelstring, String errorMessage, int height, int labelWidth, int gap, ArrayList values, ArrayList widthList){
		init(labelstring, errorMessage, height, labelWidth, gap, values, widthList, true);
	}
	
	/**
	 * This method initiates this panel with a JLabel followed by the buttons laid out in a row.
	 * @param labelstring Specifies text of label
	 * @param errorMessage Specifies error message 
	 * @param height Specifies height of button
	 * @param labelWidth Specifies width of label
	 * @param gap Specifies the space after each button
	 * @param values Specifies array of button text 
	 * @param widthList Specifies width of every button
	 * @param bRate Specifies whether a gap is also placed after the label
	 */
	public void init(String labelstring, String errorMessage, int height, int labelWidth, int gap, ArrayList values, ArrayList widthList, boolean bRate){
		// Absolute layout inside buttonPanel: the label sits at x 0, the first button after
		// labelWidth (plus gap when bRate), and each following button after the previous width
		// plus gap. Example: labelWidth 80, gap 5, widths 60 and 70 put the buttons at x 85 and
		// 150. widthList needs an Integer for every value.
		removeAll();
		buttonMap = new HashMap();
		buttonGroup = new ButtonGroup();
		this.errorMessage = errorMessage;
		this.values = values;
		
		int rate = 0;
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// rate is still 0 here, so this strut adds no width but gives the row a height of height.
		add(Box.createRigidArea(new Dimension(rate, height)));

		buttonPanel = new JPanel();
		buttonPanel.setLayout(null);
		
		label = new JLabel(labelstring);
		label.setBounds(rate, 0, labelWidth, height);

		rate += labelWidth;

		buttonPanel.add(label, null);
		if (bRate) rate += gap;
		for (int i = 0; i < values.size(); i++)
		{
			int w = ((Integer)widthList.get(i)).intValue();
			
			JRadioButton radio = new JRadioButton(values.get(i).toString());
			buttonGroup.add(radio);
			buttonMap.put(values.get(i).toString(), radio);
			RoundedPanel roundedPanel = new RoundedPanel(0,2,2,0,0,w-1,height-1,radio.getBackground(),radio.getBackground());
			radio.setOpaque(true);
			roundedPanel.addToCenter(radio,w-2,height-2);
			

			roundedPanel.setBounds(rate, 0, w, height);
			rate = rate + w + gap;
			buttonPanel.add(roundedPanel, null);
			if(values.size() == 1){
				radio.setSelected(true);
			}
			
		}

		add(buttonPanel);

		repaint();
		validate();
	}

	
	public void init(String labelstring, ArrayList values, String errorMessage) {
		init(labelstring, values, errorMessage, true);
	}
	
	/**
	 * Null layout with one equal width for all cells: the label takes x 0, and button i starts at
	 * width plus i times width. Example: width 100 puts buttons at 100, 200 and 300.
	 */
	public void init(String labelstring, ArrayList values, String errorMessage, int width, int height) {	
		try{
			removeAll();
			this.values = values;
			this.errorMessage = errorMessage;
			buttonMap = new HashMap();
			buttonGroup = new ButtonGroup();
			label = new JLabel(labelstring);
			
			setLayout(null);
			

			label.setBounds(0, 0, width, height);
			
			add(label);
			for (int i = 0; i < values.size(); i++) {
				JRadioButton radio = new JRadioButton(values.get(i).toString());
				buttonGroup.add(radio);
				buttonMap.put(values.get(i).toString(), radio);
				
				 radio.setBounds(width+i*width, 0, width, height);
				add(radio);
				
				add(Box.createRigidArea(new Dimension(3, 0)));
				if(values.size() == 1){
					radio.setSelected(true);
				}
							
			}
		}
		catch(Exception e){
			logger.log(Level.WARNING, "Err in init withou size restriction", e);
		}								
		
	}
	
	/**
	 * BoxLayout row in which buttons take their natural size, with 3 pixels after each; isWidget
	 * adds 5 pixels before the label.
	 */
	public void init(String labelstring, ArrayList values, String errorMessage, boolean isWidget) {		
			try{
				removeAll();
				this.values = values;
				this.errorMessage = errorMessage;
				buttonMap = new HashMap();
				buttonGroup = new ButtonGroup();
				label = new JLabel(labelstring);
				
				setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				if (isWidget)
				{
					add(Box.createRigidArea(new Dimension(5, 0)));
				}
				
				add(label);
				for (int i = 0; i < values.size(); i++) {
					JRadioButton radio = new JRadioButton(values.get(i).toString());
					buttonGroup.add(radio);
					buttonMap.put(values.get(i).toString(), radio);
					add(radio);
					
					add(Box.createRigidArea(new Dimension(3, 0)));
					if(values.size() == 1){
						radio.setSelected(true);
					}
				}
			}
			catch(Exception e){
				logger.log(Level.WARNING, "Err in init withou size restriction", e);
			}			
	}	
	
	/**
	 * Returns the text of the first selected button in values order, or null when none is
	 * selected; only with showMsg does it also show errorMessage in a popup.
	 */
	public String getSelected(boolean showMsg) {
		
		String value = null;
		for (int i = 0; i < values.size(); i++) {
			JRadioButton radio = (JRadioButton) buttonMap.get(values.get(i).toString());
			if (radio.isSelected()) {
				value = values.get(i).toString();
				break;
			}	
		}		
		if (value == null && showMsg) {
			new MessagePopup(getParent(), resources.t("Error"), errorMessage, 0, resources,null, 1).show();
		}
		return value;
	}
	
	public void setRadioButtonEnabled(boolean enable){
		for (int i = 0; i < values.size(); i++) {
			JRadioButton radio = (JRadioButton) buttonMap.get(values.get(i).toString());
			radio.setEnabled(enable);
			
		}	
	}
	
	/**
	 * Returns false and changes nothing when no button has this text.
	 */
	public boolean setSelected(String radioButtonText, boolean bSelected){
		JRadioButton radio = (JRadioButton) buttonMap.get(radioButtonText);
		if (radio != null){
			radio.setSelected(bSelected);
			return true;
		}
		return false;
	}
	
	/**
	 * doClick behaves like a user click, so the button's action listeners run; an unknown text
	 * returns false.
	 */
	public boolean doClick(String radioButtonText){
		JRadioButton radio = (JRadioButton) buttonMap.get(radioButtonText);
		if (radio != null){
			radio.doClick();
			return true;
		}
		return false;
	}
	
	public JRadioButton getRadioButton(String text){
		return (JRadioButton) buttonMap.get(text);
	}
}
