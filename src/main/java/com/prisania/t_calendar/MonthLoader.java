package com.prisania.t_calendar;

/**
 * Loads data on a worker thread and posts the screen update to the month's handler.
 */
class MonthLoader implements Runnable
{
	final Month4 month;

	MonthLoader(final Month4 month4)
	{

		this.month = month4;
	}

	public void run()
	{

		this.month.loadData();

		this.month.handler.post(new MonthRefreshTask(this));
	}
}
