/*
 * Runnable that keeps a reference to an OdometerTimer; running it does nothing.
 */
package com.lorvebex.gpsodometer;

final class EmptyTask implements Runnable {
	final OdometerTimer timer;

	EmptyTask(OdometerTimer timer) {
		this.timer = timer;
	}

	public final void run() {}
}
