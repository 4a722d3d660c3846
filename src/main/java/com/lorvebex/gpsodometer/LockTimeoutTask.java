/*
 * Sleeps just over five seconds on whatever thread runs it, then refreshes the widgets. An
 * interrupt is printed, and the refresh then happens early.
 */
package com.lorvebex.gpsodometer;

/**
 * Ends the classic widget's 5 s unlock: once it has passed, the refresh relocks the widget.
 */
final class LockTimeoutTask implements Runnable {
	final MyApp app;

	LockTimeoutTask(MyApp app) {
		this.app = app;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(5100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		app.refreshWidgets();
	}
}
