/*
 * Worker-thread task that loads a page's data, then posts a MonthRefreshTask to that page's
 * handler.
 */
package com.prisania.t_calendar;

class MonthLoader implements Runnable
{
	final MonthPage month;

	MonthLoader(final MonthPage month)
	{

		this.month = month;
	}

	public void run()
	{

		this.month.loadData();

		this.month.handler.post(new MonthRefreshTask(this));
	}
}
