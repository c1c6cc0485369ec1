package com.prisania.t_calendar;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text in one scrolling view.
 */
public class HelpMainAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.help_menu_title);
		setContentView(R.layout.help_main);
	}
}
