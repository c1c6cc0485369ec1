/*
 * Runs one ScRegAct operation on its own thread, picked by the task type fixed at construction: 0
 * saves a new event and 1 saves an existing one.
 */
package com.prisania.t_calendar;

class ActivityTaskThread extends Thread{
	
	final ScRegAct activity;

	public ActivityTaskThread(ScRegAct activity, int taskType) {
		super();
		this.activity = activity;
		this.taskType = taskType;
	}

	private int taskType;


	@Override
	public void run() {

		switch(taskType){
		case 0:
			activity.saveNewEvent();
			break;
		case 1:
			activity.saveEvent();
			break;
		// Any task type other than 0 or 1 goes to the activity's event action handler.
		default:
			activity.eventActionHandler.handle();
			break;
		}
	}


}
