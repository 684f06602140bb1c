/*
 * Polls every 100 ms until the applet's login window is no longer showing, or until the thread is
 * interrupted. It then stops and reinitializes the applet on the Swing event thread, and either
 * exits the JVM when isDv() is true or shows the login dialog again.
 */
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
			while (controlManager.getApplet().isLoginWindowShowing())
				Thread.sleep(100L);
		}
		catch (InterruptedException e) {
		}
		finally {
			EventQueue.invokeLater(new Runnable() {
				public final void run() {
					controlManager.getApplet().stop();
					controlManager.getApplet().initApplet();
					if (controlManager.getApplet().isDv())
						System.exit(0);
					else
						controlManager.getApplet().popUpLoginDialog();
				}
			});
		}
	}

}
