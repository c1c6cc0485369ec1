/*
 * Drives the settings screen the way a user reaches it: each test opens it from the top screen's
 * menu, works its views, and usually returns so the top screen receives the result and resumes. It
 * then checks what was left in the "setup" preferences, in AlarmSettings' static fields and on the
 * top screen. The @Before method builds both activities and stores their controllers, the start
 * record and the preferences in fields that backToTop and the helpers rely on. Photo picking,
 * import, deletion and billing are driven through the activities they start, with a BillingHelper
 * subclass that answers a purchase inside the click.
 */
package com.prisania.t_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cooliris.media.CropImage;
import com.facebook.AccessToken;
import com.prisania.t_calendar.billing.AppContext;
import com.prisania.t_calendar.billing.util.BillingHelper;
import com.prisania.t_calendar.billing.util.IabResult;
import com.prisania.t_calendar.billing.util.OnIabPurchaseFinishedListener;
import com.prisania.t_calendar.billing.util.Purchase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Kept so that backToTop can restart and resume the same top activity after the settings
	 * close.
	 */
	ActivityController<TopViewActivity> topController;
	TopViewActivity top;
	/**
	 * The record of the menu's startActivityForResult; its intent is handed back to the top screen
	 * together with the settings' result.
	 */
	ShadowActivity.IntentForResult request;
	ActivityController<PhotoSettingAct> settingsController;
	PhotoSettingAct settings;
	/**
	 * Opened with mode 0 (private) on the top activity's "setup" file, which is where the
	 * assertions expect the settings to write.
	 */
	SharedPreferences prefs;

	/** The top screen's menu item 3 starts the settings with request 202. */
	@Before
	public void openSettingsFromTopMenu() {
		// The top screen reads calendars while it is created, so the provider for authority
		// com.android.calendar must be registered before the activity is built.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		topController = Robolectric.buildActivity(TopViewActivity.class).setup();
		top = topController.get();
		shadowOf(top).clickMenuItem(3);
		request = shadowOf(top).getNextStartedActivityForResult();
		assertEquals(202, request.requestCode);
		// Pausing and stopping the top screen, as Android does when another activity covers it,
		// keeps the later restart and resume in backToTop in a legal lifecycle order.
		topController.pause().stop();
		// The settings are built from the exact intent the top screen started, so any extras it
		// set reach PhotoSettingAct.
		settingsController = Robolectric.buildActivity(PhotoSettingAct.class, request.intent).setup();
		settings = settingsController.get();
		prefs = top.getSharedPreferences("setup", 0);
	}

	/** Back on the settings; the top screen gets the result of request 202 and resumes. */
	private void backToTop() {
		// Back lets the settings set their result and finish; the shadow's result code and intent
		// are read only after this.
		settings.onBackPressed();
		settingsController.pause().stop().destroy();
		// Restart, then receiveResult, then resume matches Android's order, in which
		// onActivityResult runs before onResume, so the top screen's checks see the result already
		// applied.
		topController.restart();
		shadowOf(top).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		topController.resume();
	}

	/**
	 * Spinner selection callbacks are posted to the main looper, so the looper is drained before
	 * callers look for any effect.
	 */
	private void select(int spinnerId, int position) {
		((Spinner) settings.findViewById(spinnerId)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	/** Chooses the photo at index in PhotoSelectAct, started by the settings' button, and returns there. */
	private void choosePhoto(int buttonId, int index) {
		settings.findViewById(buttonId).performClick();
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		// The picker is built from the intent the settings' button started, so it sees the same
		// extras as in the app.
		PhotoSelectAct select = Robolectric.buildActivity(PhotoSelectAct.class, started.intent).setup().get();
		// The picker fills its list after creation, so the looper is idled before any row is read.
		ShadowLooper.idleMainLooper();
		// Each row holds two photos, left and right, so index 4 is row 2 on the left and index 3
		// is row 1 on the right.
		View row = ((ListView) select.findViewById(R.id.photo_select_list)).getChildAt(index / 2);
		// Each 640 x 490 photo is decoded for the picker's 240 x 200 slot, which halves it.
		assertEquals(320, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.photo_select_left)).getDrawable()).getBitmap().getWidth());
		// Even indexes press the left button and odd ones the right; the confirm button then sets
		// the picker's result.
		row.findViewById(index % 2 == 0 ? R.id.photo_select_left_button : R.id.photo_select_right_button).performClick();
		select.findViewById(R.id.photo_select_button).performClick();
		// The result is delivered with the request intent the settings started, so it reaches
		// their onActivityResult like the real answer would.
		shadowOf(settings).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/**
	 * Decodes a bundled drawable so the test can compare it pixel for pixel with sameAs.
	 */
	private Bitmap photo(int id) {
		return BitmapFactory.decodeResource(top.getResources(), id);
	}

	@Test
	public void themeSpinnerThemesSettingsAndTopScreen() {
		// Theme position 2 is expected to colour the title upsidedown_green at once on the
		// settings and, after the result, on the top screen.
		select(R.id.theme_spinner, 2);
		assertEquals(2, ThemeManager.getTheme(settings));
		int green = top.getResources().getColor(R.color.upsidedown_green);
		assertEquals(green, ((TextView) settings.findViewById(R.id.calender_title)).getCurrentTextColor());
		backToTop();
		assertEquals(green, ((TextView) top.findViewById(R.id.calender_title)).getCurrentTextColor());
		assertEquals(R.drawable.upsidedown_calendar_small, shadowOf(top.findViewById(R.id.top_header).getBackground()).getCreatedFromResId());
	}

	@Test
	public void chosenPhotosAreStoredAndShown() {
		// Index 4 is expected to be stored as d5.jpg and index 3 as d4.jpg, so the stored file
		// numbers run one above the zero-based index.
		choosePhoto(R.id.photo_calendar_button, 4);
		assertTrue(photo(R.drawable.d5).sameAs(BackgroundImages.getDefaultBackground(settings)));
		choosePhoto(R.id.photo_top_button, 3);
		// started with no extras, the picker marks its first photo
		PhotoSelectAct bare = Robolectric.buildActivity(PhotoSelectAct.class).setup().get();
		ShadowLooper.idleMainLooper();
		// A disabled button marks the photo already chosen; here it is the left photo of row 0.
		assertFalse(((ListView) bare.findViewById(R.id.photo_select_list)).getChildAt(0).findViewById(R.id.photo_select_left_button).isEnabled());
		// Ticking this box is expected to store photo_change as 1, so the chosen top photo stays
		// instead of being flipped by the timer.
		settings.findViewById(R.id.photo_change_check).performClick();
		backToTop();
		assertEquals("d5.jpg", prefs.getString("photo_calendar", ""));
		assertEquals("d4.jpg", prefs.getString("photo_top", ""));
		assertEquals(1, AlarmSettings.photoChange);
		// The kept top photo shows on the picture the resume flipped to.
		Bitmap shown = ((BitmapDrawable) top.findViewById(R.id.pictureB).getBackground()).getBitmap();
		assertTrue(photo(R.drawable.d4).sameAs(shown));
	}

	@Test
	public void weatherUnitAreaSyncAndHolidaysAreStored() {
		// Shown first so that the weather box being gone afterwards can only come from unticking
		// weather in the settings.
		top.findViewById(R.id.clock_weather).setVisibility(View.VISIBLE);
		settings.findViewById(R.id.weather_check).performClick();
		select(R.id.unit_spinner, 1);
		settings.findViewById(R.id.area_button).performClick();
		// Item 2 of the area dialog is expected to be Tokyo; the index, not the name, is what
		// lands under weather_area.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Tokyo", ((TextView) settings.findViewById(R.id.area_button)).getText().toString());
		settings.findViewById(R.id.sync_check).performClick();
		settings.findViewById(R.id.holiday_check).performClick();
		backToTop();
		assertEquals(View.GONE, top.findViewById(R.id.clock_weather).getVisibility());
		// The true defaults make these asserts fail if the keys were never written.
		assertFalse(prefs.getBoolean("On Weather Info", true));
		assertFalse(prefs.getBoolean("Weather Unit", true));
		assertEquals(2, prefs.getInt("weather_area", 0));
		// One click each on the sync and holiday boxes is expected to leave both static flags at
		// 0.
		assertEquals(0, AlarmSettings.syncEnabled);
		assertEquals(0, AlarmSettings.syncHolidays);
	}

	@Test
	public void soundListHoldsBundledSoundsAndChoiceIsStored() {
		Spinner sounds = (Spinner) settings.findViewById(R.id.sound_spinner);
		// The first two entries are the bundled sounds, and beep.wav must already sit in the files
		// folder when the settings open.
		assertEquals("Chime", sounds.getItemAtPosition(0));
		assertEquals("Beep", sounds.getItemAtPosition(1));
		assertTrue(new File(top.getFilesDir(), "beep.wav").isFile());
		select(R.id.sound_spinner, 1);
		settings.findViewById(R.id.sound_play_button).performClick();
		backToTop();
		assertEquals(1, prefs.getInt("tvSound", 0));
		assertEquals("Beep", AlarmSettings.tvSoundTitle);
		// The URL is the assert message, so a failure prints the path that was found.
		assertTrue(AlarmSettings.tvSoundUrl, AlarmSettings.tvSoundUrl.endsWith("/files/beep.wav"));
	}

	/** A billing helper that sells the asked pack, or the given sku when set. */
	static class PaidBilling extends BillingHelper {
		/**
		 * Sku the fake purchase reports; null makes it echo whichever sku was asked for.
		 */
		final String sku;

		PaidBilling(PhotoSettingAct activity, String sku) {
			super(activity);
			this.sku = sku;
		}

		@Override
		public void launchPurchaseFlow(Activity activity, String asked, int requestCode, OnIabPurchaseFinishedListener listener) {
			// Answers synchronously with result code 0, so the listener finishes within
			// performClick and its effects can be asserted on the next line.
			listener.onPurchaseFinished(new IabResult(0, "paid"), new Purchase(sku != null ? sku : asked));
		}
	}

	@Test
	public void billingAnswersUnpaidAndAPaidPackStoresItsValue() {
		// The wait indicator is expected hidden while no purchase runs.
		assertEquals(View.GONE, settings.findViewById(R.id.pack_wait).getVisibility());
		select(R.id.pack_spinner, 3);
		// This first click goes through the activity's own billingHelper; the test expects it to
		// leave the button enabled, store no pack and add no photo name.
		settings.findViewById(R.id.pack_buy_button).performClick();
		assertTrue(settings.findViewById(R.id.pack_buy_button).isEnabled());
		assertFalse(prefs.contains("Pack3 purchased"));
		assertFalse(prefs.getBoolean("flg have purchase", true));
		assertEquals(0, ((AppContext) top.getApplication()).getPhotoNames().size());

		// A purchase reporting a different sku than the one asked for must not be counted as pack
		// 3.
		settings.billingHelper = new PaidBilling(settings, "other_pack");
		settings.findViewById(R.id.pack_buy_button).performClick();
		assertFalse(prefs.contains("Pack3 purchased"));

		settings.billingHelper = new PaidBilling(settings, null);
		settings.findViewById(R.id.pack_buy_button).performClick();
		// Pack 3 is expected to be stored as 4, to show its name in pack_status and to add d3.jpg
		// to AppContext's photo names.
		assertEquals(4, prefs.getInt("Pack3 purchased", 0));
		assertEquals("Photo pack 3", ((TextView) settings.findViewById(R.id.pack_status)).getText().toString().trim());
		assertEquals(Arrays.asList("d3.jpg"), ((AppContext) top.getApplication()).getPhotoNames());
		// A newly created top screen is expected to read the stored pack and set "flg have
		// purchase".
		Robolectric.buildActivity(TopViewActivity.class).create();
		assertTrue(prefs.getBoolean("flg have purchase", false));
	}

	@Test
	public void facebookButtonLogsIn() {
		// Cleared first, so the token read afterwards can only come from the button's login.
		AccessToken.setCurrentAccessToken(null);
		settings.findViewById(R.id.facebook_button).performClick();
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile"));
		// After a plain login no follow-up action is expected to stay pending.
		assertEquals(PendingAction.NONE, settings.pendingAction);
	}

	private File photoFolder() {
		// The folder on external storage where imported photos are expected to be saved and from
		// which the delete screen lists them.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.prisania/koinu_calendar");
	}

	private void writePng(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap of the given size, written as PNG at quality 100, gives a file that
			// decodes back to the same width and height.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void importedPhotoIsCroppedAndSavedOrNoStorageIsTold() throws Exception {
		// Before the storage state is set to mounted, PhotoInport is expected to answer with the
		// m_inport_nosd dialog instead of picking.
		settings.findViewById(R.id.import_button).performClick();
		Robolectric.buildActivity(PhotoInport.class, shadowOf(settings).getNextStartedActivity()).setup();
		AlertDialog noSd = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(top.getString(R.string.m_inport_nosd), shadowOf(noSd).getTitle().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.findViewById(R.id.import_button).performClick();
		PhotoInport inport = Robolectric.buildActivity(PhotoInport.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// With storage mounted, the import first asks for an image through ACTION_GET_CONTENT.
		ShadowActivity.IntentForResult pick = shadowOf(inport).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picked = new File(top.getCacheDir(), "picked.png");
		writePng(picked, 800, 600);
		// Returning the PNG's file Uri as RESULT_OK is expected to make PhotoInport start
		// CropImage on it.
		shadowOf(inport).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(inport).getNextStartedActivityForResult();
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		// Handing CropImage's result back is expected to make PhotoInport save the picture and
		// finish.
		shadowOf(inport).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertTrue(inport.isFinishing());
		// Saved photos end in .png.xx, which this filter selects.
		File[] saved = photoFolder().listFiles((dir, name) -> name.endsWith(".png.xx"));
		assertEquals(1, saved.length);
		Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
		// The 800 x 600 source is expected to come out 480 x 400, the same 6:5 shape as the
		// picker's 240 x 200 slot, at twice its size.
		assertEquals(480, image.getWidth());
		assertEquals(400, image.getHeight());
	}

	@Test
	public void deletingAPhotoRemovesItsFileAndRowOrNoStorageIsTold() throws Exception {
		// Same check as for import: without mounted storage the delete screen shows the RR_22
		// dialog.
		settings.findViewById(R.id.delete_photos_button).performClick();
		Robolectric.buildActivity(PhotoDeleteAct.class, shadowOf(settings).getNextStartedActivity()).setup();
		assertEquals(top.getString(R.string.RR_22), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photoFolder().mkdirs();
		// Three photos plus a text file, so the list must skip the file that is not a photo.
		for (String name : new String[] { "photo1.png.xx", "photo2.png.xx", "photo3.png.xx" }) {
			writePng(new File(photoFolder(), name), 48, 40);
		}
		new File(photoFolder(), "notes.txt").createNewFile();
		settings.findViewById(R.id.delete_photos_button).performClick();
		PhotoDeleteAct delete = Robolectric.buildActivity(PhotoDeleteAct.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) delete.findViewById(R.id.listView);
		// Three photos fill two rows at two per row; notes.txt is not counted.
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds names 0 and 1, so its btn_delete2 deletes name 1.
		String chosen = delete.fileNames.get(1);
		list.getChildAt(0).findViewById(R.id.btn_delete2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(top.getString(R.string.W_24), shadowOf(confirm).getTitle().toString());
		// Only the W_24 dialog's positive button deletes; the looper is then idled for the list
		// refresh.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(photoFolder(), chosen).exists());
		// Two photos remain; the filter leaves notes.txt out of the count.
		assertEquals(2, photoFolder().list((dir, name) -> name.contains(".png")).length);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(delete.fileNames.contains(chosen));
	}
}
