/*
 * Waits one second, loads events for the range on the current thread, then posts an ItemBuildTask
 * to the activity handler so the list is rebuilt there.
 */
package com.prisania.t_calendar;

class ReloadTask implements Runnable {
	
	final ScListAct activity;
	private final Long startTime;
	private final Long endTime;

	ReloadTask(ScListAct activity, Long startTime, Long endTime) {
		this.activity = activity;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	@Override
	public void run() {

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}

		activity.loadEvents(startTime, endTime);

		activity.handler.post(new ItemBuildTask(this,startTime,endTime));
		
		
		

	}

	
}
