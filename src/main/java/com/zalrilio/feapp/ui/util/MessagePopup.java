/*
 * Builds a Swing dialog around either a text label or a caller's panel, with OK, OK plus Cancel,
 * or Close buttons chosen by a JOptionPane option constant, and records which button ended it. The
 * overloaded constructors all delegate to the nine-argument constructor, which wires the buttons,
 * builds a JOptionPane and takes its dialog. If building that throws, it falls back to a
 * BackupPane placed in a dialog from Helper. Callers construct, call show(), and then read isOK()
 * or isClose(). The dialog from JOptionPane.createDialog is modal, so show() returns only once a
 * button handler has disposed it.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MessagePopup {
	/**
	 * Used only to log failures while building the dialog or the fallback pane.
	 */
	private Logger logger = Logger.getLogger("MessagePopup");
	
	private IFXJButton okButton;
	private IFXJButton cancelButton;
	private IFXJButton closeButton;

	/**
	 * Set by OK and cleared by Cancel. Neither flag is ever reset, so a reused instance keeps the
	 * result of its last use.
	 */
	private boolean okPressed = false;
	private boolean closePressed = false;

	private JDialog dialog;
	/**
	 * Stays null when buttonOption is none of the three values checked in the main constructor.
	 */
	private Object[] buttons;
	
	public MessagePopup(Component comp, String title, String content, int buttonOption, RS rs) {
		this(comp, title, content, buttonOption, rs, null);
	}	
	
	public MessagePopup(Component comp, String title, JPanel content, int buttonOption, RS rs) {
		this(comp, title, content, buttonOption, rs, null);
	}	
	
	public MessagePopup(Component comp, String title, String content, int buttonOption, RS rs, Color txtColor) {
		this(comp, title, content, buttonOption, rs, null, JOptionPane.QUESTION_MESSAGE);
	}
	
	public MessagePopup(Component comp, String title, JPanel content, int buttonOption, RS rs,  Color txtColor) {
		this(comp, title, content, buttonOption, rs, null, JOptionPane.QUESTION_MESSAGE);
	}	
	
	public MessagePopup(Component comp, String title, String content, int buttonOption, RS rs, Color txtColor, int message) {
		this(comp, title, content, null, buttonOption, rs, txtColor, message, null);
	}
	
	public MessagePopup(Component comp, String title, String content, int buttonOption, RS rs, Color txtColor, int message, String okt) {
		this(comp, title, content, null, buttonOption, rs, txtColor, message, okt);
	}	
	
	public MessagePopup(Component comp, String title, JPanel content, int buttonOption, RS rs, Color txtColor, int message, String okt) {
		this(comp, title, null, content, buttonOption, rs, txtColor, message, okt);
	}
	
	public MessagePopup(Component comp, String title, JPanel content, int buttonOption, RS rs, Color txtColor, int message) {
		this(comp, title, null, content, buttonOption, rs, txtColor, message, null);
	}
	
	/**
	 * If both content and panel are non-null, the text wins and the panel is ignored. okt, when
	 * given, is a resource key translated through rs.t like the default "OK".
	 */
	public MessagePopup(Component comp, String title, String content, JPanel panel, int buttonOption, RS rs, Color txtColor, int message, String okt) {
		if (okt==null)
			okButton = new IFXJButton(rs.t("OK"));
		else
			okButton = new IFXJButton(rs.t(okt));
		cancelButton = new IFXJButton(rs.t("Cancel"));
		closeButton = new IFXJButton(rs.t("Close"));
		
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				btnOK_actionPerformed();
			}
		});

		// Enter on a focused button fires the same handler as a click, through a key listener
		// added beside the action listener.
		okButton.addKeyListener(new KeyAdapter() {
			public final void keyPressed(KeyEvent e) {
				int k = e.getKeyCode();
				if (k == KeyEvent.VK_ENTER) {
					btnOK_actionPerformed();
				}
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed();
			}
		});

		cancelButton.addKeyListener(new KeyAdapter() {
			public final void keyPressed(KeyEvent e) {
				int k = e.getKeyCode();
				if (k == KeyEvent.VK_ENTER) {
					btnCancel_actionPerformed();
				}
			}
		});
		
		closeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				btnClose_actionPerformed();
			}
		});
		
		closeButton.addKeyListener(new KeyAdapter() {
			public final void keyPressed(KeyEvent e) {
				int k = e.getKeyCode();
				if (k == KeyEvent.VK_ENTER) {
					btnClose_actionPerformed();
				}
			}
		});
	
		// Worked case: OK_CANCEL_OPTION gives the array [okButton, cancelButton], and JOptionPane
		// lays them out in that order.
		if (buttonOption==JOptionPane.OK_OPTION) buttons = new Object[] { okButton };
		else if (buttonOption==JOptionPane.OK_CANCEL_OPTION) buttons = new Object[] { okButton, cancelButton };
		else if (buttonOption == JOptionPane.CLOSED_OPTION) buttons = new Object[] { closeButton };
		
		try {
			JComponent msgComp = null;
			if (content != null) {
				JLabel contentLabel = new JLabel(content);
				if (txtColor != null)
					contentLabel.setForeground(txtColor);
				msgComp = contentLabel;
			} else if (panel != null) {
				msgComp = panel;
			}
			// Because a non-null options array is passed, JOptionPane shows these buttons and not
			// YES_NO buttons. With a null icon, the icon comes from the message type.
			JOptionPane optionPane = new JOptionPane(msgComp, message, JOptionPane.YES_NO_OPTION, null, buttons);
			dialog = optionPane.createDialog(comp, title);
		} 
		catch (Throwable th){
			logger.log(Level.WARNING, "Err in popup message dialog, try to popup using BackupPane", th);
			BackupPane bp = new BackupPane(content, buttons);
			dialog = Helper.createDialog(title, bp, Helper.findParentFrame(comp),true);
			// The measured text width plus 40 of padding, with a floor of 200. A measured 120
			// gives 160, which is raised to 200, and a measured 300 gives 340.
			int wd = Helper.getComponentTextWidth(new JLabel(), content, 200) + 40;
			if (wd < 200) wd = 200;
			bp.setSize(wd, 150);	
			// Centres the dialog using the size just set on bp, so that setSize must come first.
			dialog.setBounds(Helper.getCenterRectangle(bp));
		}
	}

	
	/**
	 * Fallback layout: the message sits in the centre and the buttons in a horizontal row below
	 * it. A button that fails to add is logged and skipped, so the rest still appear.
	 */
	final class BackupPane extends JPanel{
		BackupPane(String msg, Object[] buttons){
			JPanel bpn = new JPanel();
			bpn.setLayout(new BoxLayout(bpn, BoxLayout.X_AXIS));
			this.setLayout(new BorderLayout());
			this.add(new JLabel(msg), BorderLayout.CENTER);
			for (int i =0 ; i < buttons.length; i++){
				try {
					bpn.add((Component)buttons[i]);
				} catch (Throwable th){
					logger.log(Level.WARNING, "Err in BackUpPane", th);
				}
			}
			this.add(bpn, BorderLayout.SOUTH);
		}
	}
	
	public JDialog getJDialog() {
		return dialog;
	}
	
	public void setLocation(int x, int y) {
		dialog.setLocation(x, y);
	}

	public int getHeight() {
		return dialog.getHeight();
	}

	public int getWidth() {
		return dialog.getWidth();
	}

	public int getX() {
		return dialog.getX();
	}

	public int getY() {
		return dialog.getY();
	}
	
	/**
	 * Blocks until a button disposes the dialog when the JOptionPane path built it.
	 */
	public void show() {
		dialog.setVisible(true);
	}

	/**
	 * Each handler sets its flag before dispose, so the flag is ready once show() returns.
	 */
	public void btnOK_actionPerformed() {
		okPressed = true;
		dialog.dispose();
	}

	public void btnCancel_actionPerformed() {
		okPressed = false;
		dialog.dispose();
	}

	public void btnClose_actionPerformed() {
		closePressed = true;
		dialog.dispose();
	}
	
	/**
	 * Returns true only if OK was the last button pressed. Closing from the window frame leaves it
	 * false.
	 */
	public boolean isOK() {
		return okPressed;
	}

	public boolean isClose() {
		return closePressed;
	}
}
