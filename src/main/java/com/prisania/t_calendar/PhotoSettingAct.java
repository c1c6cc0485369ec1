/*
 * Loads the current choices from AlarmSettings and prefs "setup" into the widgets in onCreate. It
 * keeps the photo names and the weather area in fields while the user changes them, and
 * saveSettings writes everything back on every pause. Purchases run through billingHelper: the buy
 * button launches the purchase flow, handlePurchase records the bought pack's value in the same
 * prefs, and onLoginStateChanged toggles the wait sign and the buy button around each step. The
 * Facebook login result comes back through onActivityResult, which hands every result to
 * callbackManager before handling the photo picker's.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.prisania.t_calendar.billing.util.BillingHelper;
import com.prisania.t_calendar.billing.util.Purchase;
import com.prisania.t_calendar.billing.util.QueryInventoryFinishedListener;

import java.util.Arrays;

/**
 * The settings: theme, the month view's and the top screen's photos, weather, calendar sync and
 * holidays, the reminder sound, photo import and delete, the photo packs bought through the
 * billing helper, and the Facebook login the diary posts with. The choices are stored on pause
 * under the keys of prefs "setup" that AlarmSettings.loadSettings and TopViewActivity read.
 */
public class PhotoSettingAct extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * The photo packs. Each value is the key of prefs "setup" that holds packValues[i] once the
	 * pack is bought, as TopViewActivity.checkPurchases and AppContext read them.
	 */
	final AccountEntry[] products = {
		new AccountEntry("photo_pack_all", "PackAll purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_1", "Pack1 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_2", "Pack2 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_3", "Pack3 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_4", "Pack4 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_5", "Pack5 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_6", "Pack6 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_7", "Pack7 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_8", "Pack8 purchased", AccountType.MANAGED),
		new AccountEntry("photo_pack_9", "Pack9 purchased", AccountType.MANAGED)
	};
	/**
	 * Parallel to products by index: buying products[i] stores packValues[i] under
	 * products[i].value. For example, "photo_pack_3" stores 4 under "Pack3 purchased". The order
	 * must also match R.array.setting_packs, because the pack spinner's position indexes products
	 * and onBillingUpdate indexes those labels with the same i.
	 */
	static final int[] packValues = { 18, 1, 2, 4, 6, 8, 10, 12, 14, 16 };

	Context context;
	/**
	 * Created in onCreate, then disposed and nulled in onDestroy.
	 */
	BillingHelper billingHelper;
	QueryInventoryFinishedListener consumeListener = new InventoryListener(this);
	/**
	 * NONE is its only value, and resetPendingAction puts it back there.
	 */
	PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Receives each activity result in onActivityResult so that the login callback registered in
	 * onCreate runs.
	 */
	private CallbackManager callbackManager;
	private Spinner packSpinner;
	private Spinner unitSpinner;
	private Spinner soundSpinner;
	private NotificationSoundLoader soundLoader;
	private SoundPlayer soundPlayer = new SoundPlayer();
	/**
	 * These are working copies of the saved choices. onActivityResult and the area dialog change
	 * them, and they are written only by saveSettings.
	 */
	private String photoCalendar;
	private String photoTop;
	private int weatherArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before CallbackManager and LoginManager are used on the next
		// lines.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
		// This must run before the AlarmSettings fields are read below for the photos, the area,
		// sync and the sound.
		AlarmSettings.loadSettings(this);
		setContentView(R.layout.photo_setting);
		context = this;

		Spinner themeSpinner = (Spinner) findViewById(R.id.theme_spinner);
		themeSpinner.setAdapter(spinnerAdapter(R.array.setting_themes));
		themeSpinner.setSelection(ThemeManager.getTheme(this));
		themeSpinner.setOnItemSelectedListener(new ThemeSpinnerListener(this));
		packSpinner = (Spinner) findViewById(R.id.pack_spinner);
		packSpinner.setAdapter(spinnerAdapter(R.array.setting_packs));

		// The weather switch and unit are read straight from prefs, both defaulting to true when
		// never saved.
		SharedPreferences prefs = getSharedPreferences("setup", MODE_PRIVATE);
		photoCalendar = AlarmSettings.photoCalendar;
		photoTop = AlarmSettings.photoTop;
		showPhotos();
		((CheckBox) findViewById(R.id.photo_change_check)).setChecked(AlarmSettings.photoChange == 0);
		((CheckBox) findViewById(R.id.weather_check)).setChecked(prefs.getBoolean("On Weather Info", true));
		unitSpinner = (Spinner) findViewById(R.id.unit_spinner);
		unitSpinner.setAdapter(spinnerAdapter(R.array.setting_units));
		// true maps to position 0. saveSettings stores position == 0, so the mapping round-trips.
		unitSpinner.setSelection(prefs.getBoolean("Weather Unit", true) ? 0 : 1);
		weatherArea = AlarmSettings.weatherArea;
		((Button) findViewById(R.id.area_button)).setText(new ArrayLabels(this).getLabel(weatherArea));
		((CheckBox) findViewById(R.id.sync_check)).setChecked(AlarmSettings.syncEnabled != 0);
		((CheckBox) findViewById(R.id.holiday_check)).setChecked(AlarmSettings.syncHolidays != 0);
		// The sounds must be loaded before getTitles and getPaths are used. The two lists are
		// parallel, indexed by the sound spinner's position.
		soundLoader = new NotificationSoundLoader(this);
		soundLoader.loadNotificationSounds();
		soundSpinner = (Spinner) findViewById(R.id.sound_spinner);
		soundSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, soundLoader.getTitles()));
		// indexOf gives -1 when the saved URL is not among the loaded sounds, and Math.max then
		// falls back to the first entry.
		soundSpinner.setSelection(Math.max(0, soundLoader.getPaths().indexOf(AlarmSettings.tvSoundUrl)));

		findViewById(R.id.photo_calendar_button).setOnClickListener(this);
		findViewById(R.id.photo_top_button).setOnClickListener(this);
		findViewById(R.id.area_button).setOnClickListener(this);
		findViewById(R.id.sound_play_button).setOnClickListener(this);
		findViewById(R.id.import_button).setOnClickListener(this);
		findViewById(R.id.delete_photos_button).setOnClickListener(this);
		findViewById(R.id.pack_buy_button).setOnClickListener(this);
		findViewById(R.id.facebook_button).setOnClickListener(this);

		// Setup is followed by the inventory query, which stores what was bought.
		onLoginStateChanged(true);
		// The buy button stays off with the wait sign shown until handlePurchase calls
		// onLoginStateChanged(false).
		billingHelper = new BillingHelper(this);
		billingHelper.startSetup(new ConsumeFinishedListener(this));
	}

	/**
	 * Builds a spinner adapter from a string-array resource, using the platform's spinner and
	 * drop-down layouts.
	 */
	private ArrayAdapter<CharSequence> spinnerAdapter(int labels) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, labels, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Shows the chosen photos small beside their buttons.
	 */
	private void showPhotos() {
		((ImageView) findViewById(R.id.photo_calendar_image)).setImageBitmap(BitmapLoader.loadBitmap(photoCalendar, this));
		((ImageView) findViewById(R.id.photo_top_image)).setImageBitmap(BitmapLoader.loadBitmap(photoTop, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_calendar_button:
		case R.id.photo_top_button:
			// PhotoSelectAct hands "op" back, which tells which of the two photos was chosen.
			boolean top = v.getId() == R.id.photo_top_button;
			Intent intent = new Intent(this, PhotoSelectAct.class);
			// The top photo asks with OP_PHOTOINBOX and the month photo with OP_PHOTOIMPORT.
			// onActivityResult defaults a missing "op" to OP_PHOTOIMPORT, so such a result updates
			// the month photo.
			intent.putExtra("op", top ? PhotoSelectAct.OP_PHOTOINBOX : PhotoSelectAct.OP_PHOTOIMPORT);
			intent.putExtra("photo", top ? photoTop : photoCalendar);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			break;
		case R.id.area_button:
			// This activity is the list's click listener, so the picked index arrives in
			// onClick(DialogInterface, int).
			new AlertDialog.Builder(this).setItems(R.array.area_labels, this).show();
			break;
		case R.id.sound_play_button:
			// The selected position indexes the paths list, which is parallel to the titles shown
			// in the spinner.
			soundPlayer.play(soundLoader.getPaths().get(soundSpinner.getSelectedItemPosition()));
			break;
		case R.id.import_button:
			startActivity(new Intent(this, PhotoInport.class));
			break;
		case R.id.delete_photos_button:
			startActivity(new Intent(this, PhotoDeleteAct.class));
			break;
		case R.id.pack_buy_button:
			// The button is disabled while the flow runs. The spinner position picks the product,
			// so a spinner with more labels than products would overrun the array.
			onLoginStateChanged(true);
			billingHelper.launchPurchaseFlow(this, products[packSpinner.getSelectedItemPosition()].key, 10001,
					new PurchaseListener(this));
			break;
		case R.id.facebook_button:
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
			break;
		default:
			break;
		}
	}

	/**
	 * The area chosen in the area list.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index into R.array.area_labels is kept only in the field here. It is stored when
		// saveSettings runs on pause.
		weatherArea = which;
		((Button) findViewById(R.id.area_button)).setText(new ArrayLabels(this).getLabel(which));
	}

	/**
	 * Stores the choices under the keys AlarmSettings.loadSettings and TopViewActivity read, and
	 * has AlarmSettings read them again.
	 */
	void saveSettings() {
		// Called from onPause, so the choices are stored however the screen is left.
		SharedPreferences.Editor editor = getSharedPreferences("setup", MODE_PRIVATE).edit();
		editor.putString("photo_calendar", photoCalendar);
		editor.putString("photo_top", photoTop);
		// This is inverted: a checked box stores 0, matching onCreate, which checks the box when
		// photoChange is 0.
		editor.putInt("photo_change", ((CheckBox) findViewById(R.id.photo_change_check)).isChecked() ? 0 : 1);
		editor.putBoolean("On Weather Info", ((CheckBox) findViewById(R.id.weather_check)).isChecked());
		editor.putBoolean("Weather Unit", unitSpinner.getSelectedItemPosition() == 0);
		editor.putInt("weather_area", weatherArea);
		editor.putInt("sync", ((CheckBox) findViewById(R.id.sync_check)).isChecked() ? 1 : 0);
		editor.putInt("sync_holiday", ((CheckBox) findViewById(R.id.holiday_check)).isChecked() ? 1 : 0);
		// The one spinner position stores the index, the title and the URL together, read from the
		// parallel lists.
		int sound = soundSpinner.getSelectedItemPosition();
		editor.putInt("tvSound", sound);
		editor.putString("tvSoundTitle", soundLoader.getTitles().get(sound));
		editor.putString("tvSoundUrl", soundLoader.getPaths().get(sound));
		// commit writes synchronously, so the loadSettings call below sees the new values.
		editor.commit();
		AlarmSettings.initialized = false;
		AlarmSettings.loadSettings(this);
	}

	/**
	 * Stores the bought pack's value and shows it; null (a pack not bought) stores nothing.
	 */
	void handlePurchase(Purchase purchase) {
		if (purchase == null) return;
		SharedPreferences.Editor editor = getSharedPreferences("setup", MODE_PRIVATE).edit();
		// Every product whose key equals the SKU gets its value written. An SKU that matches none
		// writes nothing, but the status refresh and the re-enable still run.
		for (int i = 0; i < products.length; i++) {
			if (products[i].key.equals(purchase.getSku())) {
				editor.putInt(products[i].value, packValues[i]);
			}
		}
		editor.commit();
		// The status list is refreshed first, then the wait sign is hidden and the buy button
		// turned back on.
		onBillingUpdate();
		onLoginStateChanged(false);
	}

	/**
	 * A purchase counts only for one of this screen's products.
	 */
	boolean isPurchaseValid(Purchase purchase) {
		// The purchase must not be null, since getSku is called on it straight away.
		for (int i = 0; i < products.length; i++) {
			if (products[i].key.equals(purchase.getSku())) return true;
		}
		return false;
	}

	/**
	 * Lists the packs bought.
	 */
	void onBillingUpdate() {
		SharedPreferences prefs = getSharedPreferences("setup", MODE_PRIVATE);
		String[] labels = getResources().getStringArray(R.array.setting_packs);
		String bought = "";
		for (int i = 0; i < products.length; i++) {
			// A pack counts as bought only when its stored value equals its packValues entry
			// exactly. The default 0 matches none of them, so unbought packs are left out, and the
			// result is one label per line.
			if (prefs.getInt(products[i].value, 0) == packValues[i]) bought += labels[i] + "\n";
		}
		((TextView) findViewById(R.id.pack_status)).setText(bought);
	}

	/**
	 * While billing works the buy button is off and the wait sign shows.
	 */
	void onLoginStateChanged(boolean waiting) {
		// waiting true shows the wait sign and disables the buy button, and false hides the sign
		// and enables the button.
		findViewById(R.id.pack_wait).setVisibility(waiting ? View.VISIBLE : View.GONE);
		findViewById(R.id.pack_buy_button).setEnabled(!waiting);
	}

	void resetPendingAction() {
		pendingAction = PendingAction.NONE;
	}

	void applyTheme() {
		// Index 0 of the theme resources is the header background and index 3 the title color. The
		// theme is applied on every onResume.
		int[] themeResources = ThemeManager.getThemeResources(this);
		findViewById(R.id.header).setBackgroundResource(themeResources[0]);
		((TextView) findViewById(R.id.calender_title)).setTextColor(getResources().getColor(themeResources[3]));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, not only request 1, so that the Facebook login's own request
		// reaches its callback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.getIntExtra("op", PhotoSelectAct.OP_PHOTOIMPORT) == PhotoSelectAct.OP_PHOTOINBOX) {
				photoTop = data.getStringExtra("fname");
			} else {
				// The month view shows the new photo from its next refresh.
				photoCalendar = data.getStringExtra("fname");
				// The new month photo is set as the default background right away, before the
				// settings are saved.
				BackgroundImages.setDefaultBitmap(BitmapLoader.loadScaledBitmap(photoCalendar, this, 640));
			}
			showPhotos();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving happens before the sound player is released, so nothing is lost if playback was
		// running.
		saveSettings();
		soundPlayer.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is disposed here and the field nulled so it is not used after destroy.
		billingHelper.dispose();
		billingHelper = null;
	}
}
