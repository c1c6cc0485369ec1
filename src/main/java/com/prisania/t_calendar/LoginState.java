package com.prisania.t_calendar;

/**
 * The Facebook action BlogDetailAct runs once login or publish permission arrives.
 */
enum LoginState {
	NONE, POST_PHOTO, POST_STATUS_UPDATE;

	/**
	 * The state saved under its name; NONE when nothing was saved.
	 */
	static LoginState fromKey(String name) {
		return name == null ? NONE : valueOf(name);
	}
}
