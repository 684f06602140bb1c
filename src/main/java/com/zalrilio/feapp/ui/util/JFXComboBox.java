package com.zalrilio.feapp.ui.util;

import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

// Combo box whose popup rows are sized to the height of the list font
public class JFXComboBox extends JComboBox {

	public JFXComboBox(ComboBoxModel aModel) {
		super(aModel);
		doAddListener();
	}

	public JFXComboBox(final Object[] items) {
		super(items);
		doAddListener();
	}

	public JFXComboBox(Vector items) {
		super(items);
		doAddListener();
	}

	public JFXComboBox() {
		super();
		doAddListener();
	}   

	public void doAddListener() {
		this.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent arg0) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
			}

			// Before each popup opens, sets the list's fixed cell height to the font height of the
			// list's own font.
			public void popupMenuWillBecomeVisible(PopupMenuEvent evnt) {
				Accessible popup = null;
				JComboBox cBox = null;

				try {
					cBox = (JComboBox) evnt.getSource();
					popup = cBox.getUI().getAccessibleChild(cBox, 0);

					if(!(popup instanceof ComboPopup)) {
						return;
					}

					// Any failure is swallowed, and the popup then opens with default row heights.
					JList list = ((ComboPopup) popup).getList();
					double height = list.getFontMetrics(list.getFont()).getHeight();
					list.setFixedCellHeight((int)height);
				} catch (Throwable err) {
					// Ignore here
				}
			}
		});
	}
}
