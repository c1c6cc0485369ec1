package com.prisania.t_calendar;

/**
 * The action the photo settings screen keeps waiting on a Facebook login.
 */
enum PendingAction {
	NONE
}
