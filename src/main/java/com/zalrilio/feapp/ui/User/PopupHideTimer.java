package com.zalrilio.feapp.ui.User;

import javax.swing.Popup;

/**
 * Worker class to auto hide the caps lock popup of the login panel.
 * The popup is hidden after 8 seconds, or at once when this thread is interrupted.
 *
 */
final class PopupHideTimer extends Thread {
	/**
	 * @param panelLogin login panel that owns the popup
	 */
	PopupHideTimer(PanelLogin panelLogin) {
		// Started by the login panel; the panel interrupts it to hide the popup early.
		super();
		this.panelLogin = panelLogin;
	}

	@Override
	public final void run() {
		try {
			sleep(8000L);
		}
		catch (Throwable e) {
			if (PanelLogin.getCapsLockPopup(panelLogin) != null) {
				PanelLogin.getCapsLockPopup(panelLogin).hide();
				// The reference is cleared on both paths so the panel can tell that no popup is
				// showing.
				PanelLogin.setCapsLockPopup(panelLogin, (Popup) (null));
			}
			return;
		}

		if (PanelLogin.getCapsLockPopup(panelLogin) != null) {
			PanelLogin.getCapsLockPopup(panelLogin).hide();
			PanelLogin.setCapsLockPopup(panelLogin, (Popup) (null));
		}
		return;
	}

	private final PanelLogin panelLogin;
}
