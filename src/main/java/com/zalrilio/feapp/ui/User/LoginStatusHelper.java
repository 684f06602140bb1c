/*
 * Builds and fills two Swing panels for connection feedback. The status panel stacks a failure
 * heading, a read-only log of status lines, an attempt counter, and an OK button that passes the
 * panel to Helper.disposeParentDialog. The progress panel puts a label beside a bar that ranges
 * from 0 to 100. Callers take the panels through the getters, append status lines with either
 * appendLoginStatus overload, and reset or advance the progress bar while connecting.
 */
package com.zalrilio.feapp.ui.User;

import com.zalrilio.feapp.FunctionControl;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LoginStatusHelper {
    private RS resources;
	private JPanel loginStatusPanel;
	private JPanel failurePanel;
	private JPanel statusRowPanel;
	private JLabel attemptLabel;
	private JTextArea statusArea;
	private JScrollPane statusScroll;
	private JPanel buttonPanel;
	private IFXJButton okButton;
	/**
	 * Counts the lines appended through either appendLoginStatus overload; it only grows, and its
	 * value is shown in attemptLabel.
	 */
	private int attemptCount;
	
	private JPanel progressPanel = new JPanel();
	private JLabel progressLabel = new JLabel();
	private JProgressBar progressBar = new JProgressBar(0, 100);
	
	public LoginStatusHelper(RS rs) {
		this.resources = rs;

		loginStatusPanel = new JPanel();
		failurePanel= new JPanel();
		statusRowPanel = new JPanel();
		attemptLabel = new JLabel();
		statusArea = new JTextArea();
		statusScroll = new JScrollPane();
		buttonPanel = new JPanel();
		okButton = new IFXJButton(resources.t("OK"));

		attemptCount = 0;

		progressPanel = new JPanel();
		progressLabel = new JLabel();
		progressBar = new JProgressBar(0, 100);

		// Layout needs every component created above, so it runs last.
		layoutComponents();
	}

	private void layoutComponents() {

		loginStatusPanel.setLayout(new BoxLayout(loginStatusPanel, BoxLayout.Y_AXIS));

		loginStatusPanel.add(Box.createRigidArea(new Dimension(50, 20)));
		failurePanel.setLayout(new BoxLayout(failurePanel, BoxLayout.X_AXIS));
		failurePanel.add(new JLabel(resources.t("Network Failure")));
		failurePanel.add(Box.createHorizontalGlue());
		loginStatusPanel.add(failurePanel);

		loginStatusPanel.add(Box.createRigidArea(new Dimension(50, 15)));

		statusArea.setEditable(false);
		statusArea.setBackground(okButton.getBackground());
		statusScroll.setBorder(null);
		statusScroll.getViewport().add(statusArea);
		loginStatusPanel.add(statusScroll);

		statusRowPanel.setLayout(new BoxLayout(statusRowPanel, BoxLayout.X_AXIS));
		statusRowPanel.add(attemptLabel);
		statusRowPanel.add(Box.createHorizontalGlue());
		loginStatusPanel.add(statusRowPanel);

		loginStatusPanel.add(Box.createRigidArea(new Dimension(40, 15)));

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalGlue());
		loginStatusPanel.add(buttonPanel);

		okButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnPnlLoginStatusOK_actionPerformed(e);
				}
			});

		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));
		progressPanel.add(progressLabel);
		progressPanel.add(progressBar);
		progressPanel.add(Box.createRigidArea(new Dimension(5, 1)));
		
	}

	/**
	 * Appends a status line padded with dots to 70 characters.
	 */
	public void appendLoginStatus(String status, String result)
	{
		StringBuffer dots = new StringBuffer();
		// Example: a 64-character status gets 6 dots before the result, while a status of 70 or
		// more characters gets none, because the loop body never runs for a count of zero or
		// below.
		int dotsRequired = 70 - status.length();
		while(dotsRequired-- > 0)
			dots.append(".");
			
		// Every appended line counts as one more attempt, so the label shows the total number of
		// lines appended.
		attemptCount++;
		attemptLabel.setText(resources.t("Connection try", String.valueOf(attemptCount)));
		statusArea.append((status + dots.toString() + result + "\n"));
	}

	public void appendLoginStatus(String status, Exception err) {

		String msg = null;

		// Maps the failure to a translated message. Null means no connection at all, the listed
		// exception types get fixed texts, and anything else falls back to the exception's own
		// toString. These types are unrelated classes, so the order of the checks does not change
		// the result.
		if (err == null)
			msg = resources.t("No connection is available");
		else if (err instanceof SocketTimeoutException) {
			msg = resources.t("Server busy");
		}
		else if (err instanceof NullPointerException) {
			msg = resources.t("Connection Fail");
		}
		else if (err instanceof SocketException) {
			msg = resources.t("Connection Failure");
		}
		else if (err instanceof SSLHandshakeException) {
			// Handshake fail.
			msg = resources.t("SSL handshake fail");
		}
		else {
			msg = err.toString();
		}

		// Goes through the string overload, so this call also pads the line and advances the
		// attempt counter.
		appendLoginStatus(status, msg);
	}

	public void btnPnlLoginStatusOK_actionPerformed(ActionEvent e) {
		Helper.disposeParentDialog(loginStatusPanel);
	}

	public JPanel getLoginStatusPanel() {
		return loginStatusPanel;
	}


	public void resetProgressStatus(String host, String port) {
		// port is already a String, so String.valueOf leaves it as it is; port "443" gives the
		// translated Connecting to text followed by host:443, with three spaces on each side.
		progressLabel.setText("   " + resources.t("Connecting to") + " " + host
			+ ":" + String.valueOf(port) + "   ");
		progressBar.setValue(0);
	}

	/**
	 * Set login status label on login
	 */
	public void resetProgressStatus(String host, String port, FunctionControl fnCtrl) {
		// true is the default passed to getBoolean. When the flag reads true, the host:port
		// variant is used; otherwise the label leaves the address out.
		boolean isLoginShowIP = fnCtrl.getBoolean("isLoginShowIP", true);
		if (isLoginShowIP) {
			resetProgressStatus(host, port);
			return;
		}
			
		progressLabel.setText("   " + resources.t("Connecting to") + "   ");
		progressBar.setValue(0);
	}
	
	/**
	 * JProgressBar's default model clamps values outside 0 to 100 to the nearest bound.
	 */
	public void setProgressBarValue(int v) {
		progressBar.setValue(v);
	}


	public JPanel getProgressPanel() {
		return progressPanel;
	}
	
	public JProgressBar getProgressBar() {
		return progressBar;
	}
	
}
