package com.prisania.t_calendar;

import java.util.Calendar;

/**
 * Runs on the handler's thread once a page change has settled. It fills the neighbour slots left
 * stale, then unlocks the screen: after a step back only the previous slot is stale, after a
 * step forward only the next one, and after the first page both.
 */
class MonthPrefetcher implements Runnable {
	final MonthWaitRunnable wait;

	MonthPrefetcher(MonthWaitRunnable wait) {
		this.wait = wait;
	}

	@Override
	public void run() {
		MonthAct act = wait.month;
		Calendar calendar = (Calendar) act.currentCal.clone();
		if (act.direction != 2) {
			calendar.add(Calendar.MONTH, -1);
			act.getPrevMonth().showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
			calendar.add(Calendar.MONTH, 1);
		}
		if (act.direction != 1) {
			calendar.add(Calendar.MONTH, 1);
			act.getNextMonth().showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
		}
		act.locked = false;
	}
}
