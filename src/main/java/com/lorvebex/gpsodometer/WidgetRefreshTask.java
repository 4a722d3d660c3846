/*
 * Runnable that calls refreshWidgets on the given OdometerTimer's app.
 */
package com.lorvebex.gpsodometer;

final class WidgetRefreshTask implements Runnable {
	final OdometerTimer timer;

	WidgetRefreshTask(OdometerTimer timer) {
		this.timer = timer;
	}

	public final void run() {
		this.timer.app.refreshWidgets();
	}
}
