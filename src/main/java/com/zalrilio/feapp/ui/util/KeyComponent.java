package com.zalrilio.feapp.ui.util;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This is an object containing a key and different collections of graphics  
 * elements associate with that key  
 */
public class KeyComponent {
	
	// The object key
	Object key = null;
	
	// The graphical elements associated with the key  
	ArrayList comboBoxes    = new ArrayList(2);
	/**
	 * Each list is untyped and indexed on its own. Index 0 of one type has no link to index 0 of
	 * another type.
	 */
	ArrayList textFields    = new ArrayList(2);
	ArrayList passwordFields= new ArrayList(2);
	ArrayList checkBoxes    = new ArrayList(2);
	ArrayList radioButtons  = new ArrayList(2);
	ArrayList strings       = new ArrayList(2);
	ArrayList lotSpinFields = new ArrayList(2);
		
	
	//-----------------------------------------------------------------	
	// Constructor
	//-----------------------------------------------------------------
	public KeyComponent(Object o){
		this.key = o; 
	}
	
	//-----------------------------------------------------------------	
	// Append JComboBox to collection
	//-----------------------------------------------------------------
	public void appendComboBox(JComboBox jb){
		// Duplicates and nulls are kept, in the order they were appended.
		comboBoxes.add(jb); 
	}
	//-----------------------------------------------------------------	
	// Append JCheckBox to collection
	//-----------------------------------------------------------------
	public void appendCheckBox(JCheckBox jb){
		checkBoxes.add(jb);
	}
	//-----------------------------------------------------------------	
	// Append JTextField to collection
	//-----------------------------------------------------------------
	public void appendTextField(JTextField jb){
		textFields.add(jb); 
	}
	//-----------------------------------------------------------------	
	// Append JPasswordField to collection
	//-----------------------------------------------------------------
	public void appendPasswordField(JPasswordField jb){
		passwordFields.add(jb); 
	}
	//-----------------------------------------------------------------	
	// Append JRadioButton to collection
	//-----------------------------------------------------------------
	public void appendRadioButton(JRadioButton jb){
		radioButtons.add(jb); 
	}
	//-----------------------------------------------------------------	
	// Append String to collection
	//-----------------------------------------------------------------
	public void appendString(String s){
		strings.add(s); 
	}
	//-----------------------------------------------------------------	
	// Append LotSpinField to collection
	//-----------------------------------------------------------------
	public void appendLotSpinField(LotSpinField l){
		lotSpinFields.add(l); 
	}
	
	//-----------------------------------------------------------------	
	// Getters methods
	//-----------------------------------------------------------------
	// Get key
	public Object getKey() { return key; }
	
	// Get JComboBox
	public JComboBox getComboBox(int i){  
		// An index past the end gives null. A negative index is not caught and throws from the
		// list.
		if ( comboBoxes.size() > i ) return (JComboBox)comboBoxes.get(i); 
		else return null;
	}
	
	// Get JCheckBox
	public JCheckBox getCheckBox(int i){
		if ( checkBoxes.size() > i ) return (JCheckBox)checkBoxes.get(i); 
		else return null;
	}
	
	// Get JTextField
	public JTextField getTextField(int i){
		if ( textFields.size() > i ) return (JTextField)textFields.get(i); 
		else return null;
	}
	
	// Get JPasswordField
	public JPasswordField getPasswordField(int i){
		if ( passwordFields.size() > i ) return (JPasswordField)passwordFields.get(i); 
		else return null;
	}
	
	// Get JRadionButton
	public JRadioButton getRadionButton(int i){
		if ( radioButtons.size() > i ) return (JRadioButton)radioButtons.get(i); 
		else return null;
	}
	
	// Get String
	public String getString(int i){
		// toString is called on the stored value, so a null appended with appendString throws
		// here.
		if ( strings.size() > i ) return strings.get(i).toString(); 
		else return null;
	}

	// Get LotSpinField
	public LotSpinField getLotSpinField(int i){
		// The cast matches appendLotSpinField, which only accepts LotSpinField.
		if ( lotSpinFields.size() > i ) return (LotSpinField)lotSpinFields.get(i); 
		else return null;
	}
	
	
}
