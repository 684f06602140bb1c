package com.zalrilio.feapp.ui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label followed by a combo box of choices. The combo box always starts with a blank prompt
 * entry at index 0, so nothing is chosen until the user picks a value; the values follow from
 * index 1 in the order given.
 */
public class PanelComboBox extends JPanel {
	private Logger logger = Logger.getLogger("PanelComboBox");
	// the blank entry at index 0
	private static final String PROMPT = " ";
	private String errorMessage;
	private RS resources;

	private JLabel label;
	private JComboBox comboBox;
	private JPanel comboPanel;

	public PanelComboBox(RS resources) {
		this.resources = resources;
	}

	/**
	 * Same as the seven-argument <code>init</code> with <code>bRate</code> set to <code>true</code>.
	 */
	public void init(String labelstring, ArrayList values, String errorMessage, int labelWidth, int gap, int height) {
		init(labelstring, values, errorMessage, labelWidth, gap, height, true);
	}

	/**
	 * This method initiates this panel with a JLabel of a fixed width followed by the combo box.
	 * @param labelstring Specifies text of label
	 * @param values Specifies the choices
	 * @param errorMessage Specifies the message shown as the combo box's tool tip
	 * @param labelWidth Specifies width of label
	 * @param gap Specifies the space after the label
	 * @param height Specifies height of the row
	 * @param bRate Specifies whether the gap is placed after the label
	 */
	public void init(String labelstring, ArrayList values, String errorMessage, int labelWidth, int gap, int height, boolean bRate) {
		// A repeat call to init rebuilds the panel from scratch.
		removeAll();
		this.errorMessage = errorMessage;
		// The error message must be stored before createComboBox, which reads it for the tool tip.
		// values must not be null.
		createComboBox(values.toArray());

		// rate is the running x offset, in pixels, of the next part in the null-layout panel.
		int rate = 0;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// This invisible strut has zero width and only fixes the panel's height.
		add(Box.createRigidArea(new Dimension(rate, height)));

		comboPanel = new JPanel();
		comboPanel.setLayout(null);

		label = new JLabel(labelstring + ": ");
		// The label is held to labelWidth, so longer text is cut off.
		label.setBounds(rate, 0, labelWidth, height);
		rate += labelWidth;
		comboPanel.add(label, null);
		// With bRate false the combo box starts right after the label, with no gap.
		if (bRate) rate += gap;

		// The combo box keeps its preferred width, which follows its widest entry.
		int w = comboBox.getPreferredSize().width;
		comboBox.setBounds(rate, 0, w, height);
		rate += w;
		comboPanel.add(comboBox, null);
		// a null layout has no size of its own, so the panel is given the room its parts take
		comboPanel.setPreferredSize(new Dimension(rate, height));
		add(comboPanel);

		repaint();
		validate();
	}

	/**
	 * The label and the combo box side by side at their natural sizes.
	 */
	public void init(String labelstring, Object[] values, String errorMessage) {
		try {
			removeAll();
			// As in the other init, the message must be stored before the combo box reads it.
			this.errorMessage = errorMessage;
			createComboBox(values);
			label = new JLabel(labelstring + ": ");

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(label);
			add(Box.createRigidArea(new Dimension(3, 0)));
			add(comboBox);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Err in init without size restriction", e);
		}
	}

	private void createComboBox(Object[] values) {
		comboBox = new JComboBox();
		comboBox.addItem(PROMPT);
		for (int i = 0; i < values.length; i++) {
			comboBox.addItem(values[i]);
		}
		comboBox.setToolTipText(errorMessage);
	}

	public JComboBox getComboBox() {
		return comboBox;
	}

	/**
	 * Returns the chosen value, or null while the prompt entry or nothing is selected. This must
	 * not be called before one of the init methods.
	 */
	public Object getSelected() {
		if (comboBox.getSelectedIndex() <= 0) {
			return null;
		}
		return comboBox.getSelectedItem();
	}

	/**
	 * Selects the entry at index; index 0 is the prompt entry and an index out of range changes
	 * nothing.
	 */
	public void setSelected(int index) {
		// Indexes count the prompt, so the value given at position i is at index i + 1.
		if (index >= 0 && index < comboBox.getItemCount()) {
			comboBox.setSelectedIndex(index);
		}
	}

	public void setComboBoxEnabled(boolean enable) {
		comboBox.setEnabled(enable);
	}
}
