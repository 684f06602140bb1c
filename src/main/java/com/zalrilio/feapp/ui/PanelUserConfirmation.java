/*
 * Shows a two-column list of label/value pairs above Confirm and Cancel buttons and records which
 * button closed the enclosing dialog. Callers append pairs, call init once to build the layout,
 * show the panel in a dialog and read isOK after it closes.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/*
 * A panel in which the user can choose to confirm or cancel
 */
public class PanelUserConfirmation extends JPanel
{
	/**
	 * Each entry is a two-element array of field name and value, kept in append order.
	 */
	private ArrayList entries;	
	private JPanel formPanel;
	private JPanel buttonPanel;
	private IFXJButton confirmButton;
	private IFXJButton cancelButton;
	/**
	 * Stays false unless Confirm is pressed, so a dialog closed any other way reads as cancelled.
	 */
	private boolean confirmed;	
	private RS resources = null;
	
	public PanelUserConfirmation (RS resources)
	{
		this.resources = resources;
		entries = new ArrayList();
		confirmed = false;
	}
	
	/**
	 * Only pairs appended before init are displayed.
	 */
	public void append (String field, String value)
	{
		String[] as = {field,value};
		entries.add(as);
	}
	
	public void init ()
	{
		this.setLayout(new BorderLayout());
		
		formPanel = new JPanel();
		formPanel.setLayout(new GridLayout(0, 2));
		for (int i=0; i<entries.size(); i++)
		{
			String[] as = (String[]) entries.get(i);
			JLabel fieldLabel = new JLabel(as[0]+": ");
			JLabel valueLabel = new JLabel(as[1]);
			fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
			formPanel.add(fieldLabel);
			formPanel.add(valueLabel);
		}
		// add an empty row
		formPanel.add(new JLabel(" "));
		// With GridLayout(0, 2), these two labels fill one blank row below the entries.
		formPanel.add(new JLabel(" "));
		
		buttonPanel = new JPanel();
		confirmButton = new IFXJButton();
		cancelButton = new IFXJButton();
		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		confirmButton.setText(resources.t("Confirm"));
		buttonPanel.add(confirmButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		cancelButton.setText(resources.t("Cancel"));
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createHorizontalGlue());
		
		confirmButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					onConfirm(ae);
				}
			});
		cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					onCancel(ae);
				}				
			});
				
		this.add(formPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	private void onConfirm(ActionEvent ae)
	{
		confirmed = true;
		Helper.disposeParentDialog(this);		
	}
	
	private void onCancel(ActionEvent ae)
	{
		confirmed = false;
		Helper.disposeParentDialog(this);
	}
	
	public boolean isOK()
	{
		return confirmed;
	}
}
