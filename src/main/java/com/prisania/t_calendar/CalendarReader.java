/*
 * Reads the device's calendars from the calendar provider into a list of CalendarAccount records
 * and picks particular ones from that list. The constructor fills the list at once. refresh builds
 * a new list and swaps it in, so a list already returned by getAccounts is not changed by a later
 * refresh. The find methods scan the list in order and return the first match.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

public class CalendarReader {
	/*
	 * Lightweight class to provide calendar properties/attributes.
	 */

	String[] legacyProjection = new String[] { "_id", // 0
			"_sync_account", // 1
			"_sync_account_type",// 2
			"_sync_id", // 3
			"name", // 4
			"displayName", // 5
			"color", // 6
			"access_level", // 7
			"sync_events", // 8
			"location", // 9
			"timezone", // 10
			"ownerAccount" // 11
	};
	/**
	 * Same twelve columns in the same order as legacyProjection, under the names used from SDK 14
	 * on; readAccounts reads them by index, so both arrays must keep this order.
	 */
	String[] projection = new String[] { "_id", // 0
			"account_name",// 1
			"account_type",// 2
			"_sync_id", // 3
			"name", // 4
			"calendar_displayName", // 5
			"calendar_color", // 6
			"calendar_access_level", // 7
			"sync_events", // 8
			"calendar_location", // 9
			"calendar_timezone", // 10
			"ownerAccount" // 11
	};

	ArrayList<CalendarAccount> accounts = new ArrayList<CalendarAccount>();

	Context context;

	CalendarReader(Context context) {
		// The application context is kept for refresh; the caller's own context is used only for
		// the first read.
		this.context = context.getApplicationContext();
		readAccounts(context, accounts);
	}

	/**
	 * Reads the calendars again; the new list replaces the old one when complete.
	 */
	void refresh() {
		ArrayList<CalendarAccount> fresh = new ArrayList<CalendarAccount>();
		readAccounts(context, fresh);
		accounts = fresh;
	}

	ArrayList<CalendarAccount> getAccounts() {
		return accounts;
	}

	/**
	 * Appends to the given list rather than clearing it, and returns true even when the query
	 * fails; an exception is printed and keeps whatever rows were added before it.
	 */
	boolean readAccounts(Context context, ArrayList<CalendarAccount> accounts) {
		CalendarAccount calendarAccount;
		Uri uri = Uri.parse(CalendarUris.calendarsUri());

		try {
			String[] columns = projection;
			// Below SDK 14 the older column names are queried.
			if (Build.VERSION.SDK_INT < 14) {
				columns = legacyProjection;
			}
			Cursor cursor = context.getContentResolver().query(uri, columns,
					null, null, null);
			// An empty cursor makes moveToFirst false, so no account is added.
			Boolean needNext = cursor.moveToFirst();
			while (needNext) {
				calendarAccount = new CalendarAccount(this);
				calendarAccount.id = cursor.getString(0);
				calendarAccount.accountName = cursor.getString(1);
				calendarAccount.accountType = cursor.getString(2);
				calendarAccount.syncId = cursor.getString(3);
				calendarAccount.calendarName = cursor.getString(4);
				calendarAccount.displayName = cursor.getString(5);
				calendarAccount.color = cursor.getString(6);
				calendarAccount.accessLevel = cursor.getString(7);
				calendarAccount.syncEvents = cursor.getString(8);
				calendarAccount.location = cursor.getString(9);
				calendarAccount.timezone = cursor.getString(10);
				calendarAccount.ownerAccount = cursor.getString(11);
				accounts.add(calendarAccount);
				needNext = cursor.moveToNext();
			} ;
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns the id of the first com.google calendar whose owner equals its
	 * account name; null if none.
	 */
	String findGoogleCalendarId() {
		String result = null;
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).ownerAccount != null) {
				if (accounts.get(i).accountName != null) {
					if (accounts.get(i).ownerAccount
							.equals(accounts.get(i).accountName)) {
						if ("com.google".equals(accounts.get(i).accountType)) {
							result = accounts.get(i).id;
							return result;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the id of the first calendar whose name contains the text in the indexOf check and
	 * whose access level string is exactly "200"; null if none matches or either field is null.
	 */
	String findHolidayCalendarId() {
		String result = null;
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).calendarName != null) {
				if (accounts.get(i).accessLevel != null) {
					if (accounts.get(i).calendarName.indexOf("祝日") >= 0) {
						if (accounts.get(i).accessLevel.equals("200")) {
							result = accounts.get(i).id;
							return result;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the account name of the calendar findGoogleCalendarId picks; null if none.
	 */
	String getAccountName() {
		String id = findGoogleCalendarId();
		// A null id from findGoogleCalendarId matches no entry, so the result is null.
		for (int i = 0; i < accounts.size(); i++) {
			if (id != null && id.equals(accounts.get(i).id)) {
				return accounts.get(i).accountName;
			}
		}
		return null;
	}

}
