package com.zalrilio.feapp;

import java.awt.EventQueue;

final class LoginWindowWatcher extends Thread {

	final ControlManager controlManager;

	LoginWindowWatcher(ControlManager controlManager) {
		super();
		this.controlManager = controlManager;
	}

	@Override
	public final void run() {
		try {
			while (ControlManager.getAppletOf(controlManager).isLoginWindowShowing())
				Thread.sleep(100L);
		}
		catch (InterruptedException e) {
		}
		finally {
			EventQueue.invokeLater(new Runnable() {
				public final void run() {
					ControlManager.getAppletOf(controlManager).stop();
					ControlManager.getAppletOf(controlManager).initApplet();
					if (ControlManager.getAppletOf(controlManager).isDv())
						System.exit(0);
					else
						ControlManager.getAppletOf(controlManager).popUpLoginDialog();
				}
			});
		}
	}

}
