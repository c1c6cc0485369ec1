package com.prisania.t_calendar;

/**
 * Removes, off the service's thread, the local events whose calendar event is gone.
 */
class EventSyncTask implements Runnable {
	final AlarmService service;

	EventSyncTask(AlarmService service) {
		this.service = service;
	}

	@Override
	public void run() {
		new CalendarEventManager(service).removeOrphanedEvents();
	}
}
