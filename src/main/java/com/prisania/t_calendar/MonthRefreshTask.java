/*
 * Runs on the page's handler after loading. It applies the background, fills the cells, reselects
 * the chosen cell, and only then marks the page loaded.
 */
package com.prisania.t_calendar;

class MonthRefreshTask implements Runnable
{
	final MonthLoader loader;

	MonthRefreshTask(final MonthLoader loader)
	{

		this.loader = loader;
	}

	public void run()
	{

		this.loader.month.updateBackground();
		this.loader.month.populateCells(this.loader.month.days, this.loader.month.dayDataSet);
		this.loader.month.onClick(this.loader.month.cells[this.loader.month.selectedCell]);

		this.loader.month.loaded = true;
	}
}
