/*
 * Drives the diary through the real screens, starting from the month view of TopViewActivity. The
 * test presses buttons, opens each started activity from its intent and hands results back by
 * hand. write creates entries through BlogRegAct, and detail opens them in BlogDetailAct. The day
 * list is polled until the reloaded data shows the expected state. Location, Facebook sharing and
 * Twitter posting run against a shadowed Geocoder, static records on the Facebook classes and
 * TwitterServerStandIn, which the test configures through system properties.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.compat.Compatibility;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The diary's jobs, run from the month view as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	private TopViewActivity top;
	private ListView dayList;
	private File photo;
	/**
	 * The intent that opened the latest BlogDetailAct from the month; tests that go back from a
	 * detail screen pass it to returnTo.
	 */
	private IntentForResult opened;

	@Before
	public void openMonth() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		top = Robolectric.buildActivity(TopViewActivity.class).setup().get();
		// The calendar button switches the top screen to the month view; idling the looper lets
		// the view and its day list be built before dayList is looked up.
		top.findViewById(R.id.calendar_button).performClick();
		ShadowLooper.idleMainLooper();
		dayList = (ListView) top.findViewById(R.id.listView);
		photo = new File(top.getFilesDir(), "photo.jpg");
		// The file's content is known, so the Facebook and Twitter tests can check that the
		// photo's exact bytes were uploaded.
		Files.write(photo.toPath(), "jpeg bytes".getBytes());
	}

	private IntentForResult click(Activity from, int buttonId) {
		from.findViewById(buttonId).performClick();
		// Returns null when the click started no activity for a result.
		return shadowOf(from).getNextStartedActivityForResult();
	}

	private <T extends Activity> T open(Class<T> type, IntentForResult started) {
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// The class check makes a wrong screen fail here, not later with a confusing cast or
		// lookup error.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	private void returnTo(Activity to, IntentForResult started, Activity from) {
		assertTrue(from.isFinishing());
		// The result code and intent come from what the finished screen set, so this only works
		// after that screen has called finish.
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The month's day-list position of the entry with this title (-1: none), once the reloading list has it or lacks it as asked. */
	private int row(String title, boolean present) throws Exception {
		// The list reloads in the background, so this polls up to 1000 times at 10 ms, about 10
		// seconds. When titles repeat the last matching row wins, and after the last try the
		// current finding is returned even if it differs from present.
		for (int wait = 0; ; wait++) {
			ShadowLooper.idleMainLooper();
			int found = -1;
			ListAdapter a = dayList.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				if (a.getItem(i) instanceof EventItem && title.equals(((EventItem) a.getItem(i)).title)) {
					found = i;
				}
			}
			// With present false, -1 ends the wait at once; with present true, a found index does.
			if ((found >= 0) == present || wait == 1000) {
				return found;
			}
			Thread.sleep(10);
		}
	}

	private EventItem item(String title) throws Exception {
		int row = row(title, true);
		return (EventItem) dayList.getAdapter().getItem(row);
	}

	/** Writes an entry from the month footer's diary button; photo may be null, mark -1 keeps the default. */
	private void write(String title, String memo, File photo, int mark) throws Exception {
		// The month footer's right button opens BlogRegAct for a result; started is kept so the
		// saved entry can be returned to the month.
		IntentForResult started = click(top, R.id.footer_right);
		BlogRegAct reg = open(BlogRegAct.class, started);
		if (mark >= 0) {
			reg.findViewById(R.id.mark_button).performClick();
			// The mark dialog's list index picks the mark, and the test then expects
			// Marks.getMarkNames() at that same index.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(mark);
		}
		if (photo != null) {
			IntentForResult pick = click(reg, R.id.photo_button);
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			assertEquals("image/*", pick.intent.getType());
			// The picker is answered as a gallery would answer it, with RESULT_OK and a file URI
			// for the photo.
			shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		}
		((EditText) reg.findViewById(R.id.title_edit)).setText(title);
		((EditText) reg.findViewById(R.id.memo_edit)).setText(memo);
		reg.findViewById(R.id.save_button).performClick();
		returnTo(top, started, reg);
	}

	/** Opens the entry from the month's day list, as a tap on its row does. */
	private BlogDetailAct detail(String title) throws Exception {
		// The item click needs no row view; it starts BlogDetailAct for a result.
		dayList.performItemClick(null, row(title, true), 0);
		opened = shadowOf(top).getNextStartedActivityForResult();
		return open(BlogDetailAct.class, opened);
	}

	private boolean sharedMarkShown(String title) throws Exception {
		int row = row(title, true);
		// getView builds a fresh row for that position so the share icon reflects the entry's
		// current state.
		return dayList.getAdapter().getView(row, null, dayList).findViewById(R.id.imgShareToSns).getVisibility() == View.VISIBLE;
	}

	/** An entry written with title, memo, photo and mark is read back by the month's day list. */
	@Test
	public void savedEntryIsReadBackByTheMonthDayList() throws Exception {
		write("Plain", "no photo", null, -1);
		// With no mark chosen the entry carries the default blog mark, and with no photo its memo
		// field, which holds the image path, is null.
		assertEquals(AlarmSettings.defaultBlogMark, item("Plain").imageName);
		assertNull(item("Plain").memo);

		write("Picnic", "by the river", photo, 3);
		EventItem item = item("Picnic");
		assertEquals("by the river", item.description);
		// The photo comes back as its file path in memo; the text memo is in description.
		assertEquals(photo.getPath(), item.memo);
		assertEquals(Marks.getMarkNames()[3], item.imageName);
		// A new entry has not been shared, so its share icon is hidden.
		assertFalse(sharedMarkShown("Picnic"));
	}

	/** A geocoder that knows the places the test gives it. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Static so each step of the test can change what the shadow answers before pressing
		 * locate again.
		 */
		static List<Address> places;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Answers every coordinate with the preset list.
			return places;
		}
	}

	private static Address place(String country, String line) {
		Address a = new Address(Locale.JAPAN);
		a.setCountryCode(country);
		a.setAddressLine(0, line);
		return a;
	}

	private static Location fix(String provider) {
		Location l = new Location(provider);
		l.setLatitude(35.68);
		l.setLongitude(139.76);
		// Timestamped now, as a fix taken at the moment of the request.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** A GPS fix's address (postal code dropped for Japan); without one, after four retries, the network's; cancel stops it. */
	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void locateWritesTheAddressOfTheFix() throws Exception {
		// The device's compat framework leaves this change off for the app's targetSdkVersion 22, so
		// LocationRunnable's getGpsStatus(null) answers there; Robolectric turns every change on.
		Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(), Collections.singleton(LocationManager.BLOCK_GPS_STATUS_USAGE)));
		// The finally block clears the override, so later tests run with the default compat setup.
		try {
			BlogRegAct reg = open(BlogRegAct.class, click(top, R.id.footer_right));
			// The shadow lets the test deliver a GPS fix and preset a last known network location.
			ShadowLocationManager gps = shadowOf((LocationManager) reg.getSystemService(Activity.LOCATION_SERVICE));
			TextView address = (TextView) reg.findViewById(R.id.address_text);

			PlaceGeocoder.places = Arrays.asList(place("JP", "\u3012100-0001 Tokyo Chiyoda 1-1"));
			locate(reg);
			gps.simulateLocation(fix(LocationManager.GPS_PROVIDER));
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			// The address line is written without its leading postal part and with a trailing
			// space; the progress dialog is gone once the fix has been used.
			assertEquals("Tokyo Chiyoda 1-1 ", address.getText().toString());
			assertNull(shadowOf(reg).getDialogById(7));

			address.setText("");
			PlaceGeocoder.places = Arrays.asList(place("US", "1 Main St"));
			gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER));
			locate(reg);
			// With no GPS fix arriving, the first four 2-second steps write nothing; the fifth
			// falls back to the network's last known location and writes its address.
			for (int i = 0; i < 4; i++) {
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
				assertEquals("", address.getText().toString());
			}
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			assertEquals("1 Main St ", address.getText().toString());
			assertNull(shadowOf(reg).getDialogById(7));

			address.setText("");
			locate(reg);
			// Cancelling dialog 7 before any fix arrives must stop the search: 12 seconds later
			// there is still no address, and reg is no longer registered as a location listener.
			shadowOf(reg).getDialogById(7).cancel();
			ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
			assertEquals("", address.getText().toString());
			assertFalse(gps.getLocationUpdateListeners().contains(reg));
		} finally {
			Compatibility.clearOverrides();
		}
	}

	/** Presses locate (progress dialog 7 shows) and waits for LocationThread to have asked GPS. */
	private void locate(BlogRegAct reg) throws Exception {
		reg.findViewById(R.id.locate_button).performClick();
		// Joining each LocationThread found makes the GPS request finish before the test simulates
		// a fix or advances the clock.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof LocationThread) {
				t.join();
			}
		}
		// Dialog 7 is the progress dialog that stays up while the location is being searched for.
		assertTrue(shadowOf(reg).getDialogById(7).isShowing());
	}

	/** The entry shows; update changes it through BlogRegAct; delete asks, removes it and refreshes the month. */
	@Test
	public void detailShowsUpdatesAndDeletes() throws Exception {
		write("Picnic", "by the river", null, -1);
		BlogDetailAct detail = detail("Picnic");
		assertEquals("Picnic", ((TextView) detail.findViewById(R.id.calender_title)).getText().toString());
		assertEquals("by the river", ((TextView) detail.findViewById(R.id.textMemo)).getText().toString());

		// Update opens BlogRegAct filled with the entry, so its title field starts as "Picnic".
		IntentForResult update = click(detail, R.id.update_button);
		BlogRegAct reg = open(BlogRegAct.class, update);
		EditText title = (EditText) reg.findViewById(R.id.title_edit);
		assertEquals("Picnic", title.getText().toString());
		title.setText("Picnic at noon");
		reg.findViewById(R.id.save_button).performClick();
		returnTo(detail, update, reg);
		// Saving the update also finishes the detail screen, so its result is handed on to the
		// month.
		returnTo(top, opened, detail);
		// The renamed entry is found again, and no row keeps the old title.
		assertTrue(row("Picnic at noon", true) > 0);
		assertEquals(-1, row("Picnic", false));

		detail = detail("Picnic at noon");
		detail.findViewById(R.id.delete_button).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation dialog's positive button performs the delete.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The detail screen answers with refresh set to 1, which makes the month reload and drop
		// the entry.
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("refresh", 0));
		returnTo(top, opened, detail);
		assertEquals(-1, row("Picnic at noon", false));
	}

	/** After login, a text entry posts its title and memo, a photo entry its photo; each is marked shared. */
	@Test
	public void facebookPostMarksTheEntryShared() throws Exception {
		// Clearing the token forces the first click to log in, and clearing the static records
		// isolates this test from earlier ones.
		AccessToken.setCurrentAccessToken(null);
		ShareDialog.shown.clear();
		GraphRequest.posted.clear();
		write("Picnic", "by the river", null, -1);
		write("Lake", "photo day", photo, -1);

		BlogDetailAct detail = detail("Picnic");
		Button feed = (Button) detail.findViewById(R.id.fb_feed);
		feed.performClick();
		// The first click only logs in and relabels the button; the second click posts.
		assertEquals("Post to feed", feed.getText().toString());
		feed.performClick();
		ShareOpenGraphContent post = (ShareOpenGraphContent) ShareDialog.shown.get(0);
		// A text entry is shared as Open Graph content whose diary_share object carries the title
		// and the memo.
		assertEquals("Picnic", post.action.objects.get("diary_share").values.get("og:title"));
		assertEquals("by the river", post.action.objects.get("diary_share").values.get("og:description"));
		assertTrue(sharedMarkShown("Picnic"));

		detail = detail("Lake");
		assertFalse(sharedMarkShown("Lake"));
		// The login is still held, so a single click on the photo entry uploads at once.
		detail.findViewById(R.id.fb_feed).performClick();
		assertEquals("me/photos", GraphRequest.posted.get(0).getGraphPath());
		// The upload to me/photos carries the photo file's exact bytes.
		assertEquals("jpeg bytes", new String(GraphRequest.posted.get(0).getParameters().getByteArray("picture")));
		assertTrue(sharedMarkShown("Lake"));
	}

	private static void tweet(BlogDetailAct detail) throws Exception {
		detail.findViewById(R.id.post_to_twitter).performClick();
		// Polls for up to about 10 seconds while the post runs off the main thread, idling the
		// looper so the result can close postDialog.
		for (int wait = 0; wait < 1000 && detail.postDialog.isShowing(); wait++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(detail.postDialog.isShowing());
	}

	/** Login through the authentication page and the callback, then the post with its photo reaches the server. */
	@Test
	public void twitterPostReachesTheServerAndMarksTheEntryShared() throws Exception {
		TwitterServerStandIn server = new TwitterServerStandIn(0);
		// The server's settings go into the system properties for the app to use, and they are
		// removed again in finally.
		System.getProperties().putAll(server.settings());
		try {
			write("Lake", "photo day", photo, -1);
			BlogDetailAct detail = detail("Lake");
			IntentForResult login = click(detail, R.id.post_to_twitter);
			WebViewActivity web = open(WebViewActivity.class, login);
			WebView page = (WebView) web.findViewById(R.id.webView1);
			// The page signs in and goes to the callback URL, which the WebView offers to ResultUrlClient.
			HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
			c.setInstanceFollowRedirects(false);
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location"));
			returnTo(detail, login, web);
			Button tweet = (Button) detail.findViewById(R.id.post_to_twitter);
			assertEquals("Post to twitter", tweet.getText().toString());
			// After the callback the access token from the server is stored under oauth_token, and
			// the button turns into the posting button.
			assertEquals(TwitterServerStandIn.ACCESS_TOKEN, BlogDetailAct.twitterPrefs.getString("oauth_token", null));

			tweet(detail);
			assertEquals("Posted to Twitter!", ShadowToast.getTextOfLatestToast());
			// The tweet text is the title and memo on two lines, and the photo bytes travel as its
			// media.
			assertEquals("Lake\nphoto day", server.posted.get(0).text);
			assertEquals("jpeg bytes", new String(server.posted.get(0).media));
			assertTrue(sharedMarkShown("Lake"));

			// a token the server refuses: the user is told the post failed
			BlogDetailAct.twitterPrefs.edit().putString("oauth_token", "revoked").commit();
			tweet(detail);
			assertEquals("Failed to post to Twitter", ShadowToast.getTextOfLatestToast());
			// The refused post adds nothing on the server side, so the first post is still the
			// only one recorded.
			assertEquals(1, server.posted.size());
		} finally {
			server.stop();
			System.getProperties().keySet().removeAll(server.settings().keySet());
		}
	}
}
