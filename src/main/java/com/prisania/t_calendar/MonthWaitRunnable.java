package com.prisania.t_calendar;

class MonthWaitRunnable implements Runnable {
	final MonthAct month;

	MonthWaitRunnable(MonthAct month) {
		this.month = month;
	}

	// Waits until the animation has ended, then posts the follow-up work
	@Override
	public void run() {
		// Polls every 100 ms and blocks, so this must not run on the handler's thread.
		while (month.animating) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ie) {
			}
		}
		// The follow-up work runs on the handler's thread.
		month.handler.post(new MonthPrefetcher(this));
	}
}
