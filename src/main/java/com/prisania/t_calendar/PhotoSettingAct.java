package com.prisania.t_calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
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
 * The settings: theme, photo import and delete, the photo packs bought through the billing
 * helper, and the Facebook login the diary posts with.
 */
public class PhotoSettingAct extends Activity implements View.OnClickListener {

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
	static final int[] packValues = { 18, 1, 2, 4, 6, 8, 10, 12, 14, 16 };

	Context context;
	BillingHelper billingHelper;
	QueryInventoryFinishedListener consumeListener = new InventoryListener(this);
	PendingAction pendingAction = PendingAction.NONE;
	private CallbackManager callbackManager;
	private Spinner packSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
		AlarmSettings.loadSettings(this);
		setContentView(R.layout.photo_setting);
		context = this;

		Spinner themeSpinner = (Spinner) findViewById(R.id.theme_spinner);
		themeSpinner.setAdapter(spinnerAdapter(R.array.setting_themes));
		themeSpinner.setSelection(ThemeManager.getTheme(this));
		themeSpinner.setOnItemSelectedListener(new ThemeSpinnerListener(this));
		packSpinner = (Spinner) findViewById(R.id.pack_spinner);
		packSpinner.setAdapter(spinnerAdapter(R.array.setting_packs));

		findViewById(R.id.import_button).setOnClickListener(this);
		findViewById(R.id.delete_photos_button).setOnClickListener(this);
		findViewById(R.id.pack_buy_button).setOnClickListener(this);
		findViewById(R.id.facebook_button).setOnClickListener(this);

		// Setup is followed by the inventory query, which stores what was bought.
		onLoginStateChanged(true);
		billingHelper = new BillingHelper(this);
		billingHelper.startSetup(new ConsumeFinishedListener(this));
	}

	private ArrayAdapter<CharSequence> spinnerAdapter(int labels) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, labels, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_button:
			startActivity(new Intent(this, PhotoInport.class));
			break;
		case R.id.delete_photos_button:
			startActivity(new Intent(this, PhotoDeleteAct.class));
			break;
		case R.id.pack_buy_button:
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
	 * Stores the bought pack's value; null (a pack not bought) stores nothing.
	 */
	void handlePurchase(Purchase purchase) {
		if (purchase == null) return;
		SharedPreferences.Editor editor = getSharedPreferences("setup", MODE_PRIVATE).edit();
		for (int i = 0; i < products.length; i++) {
			if (products[i].key.equals(purchase.getSku())) {
				editor.putInt(products[i].value, packValues[i]);
			}
		}
		editor.commit();
	}

	/**
	 * A purchase counts only for one of this screen's products.
	 */
	boolean isPurchaseValid(Purchase purchase) {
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
			if (prefs.getInt(products[i].value, 0) == packValues[i]) bought += labels[i] + "\n";
		}
		((TextView) findViewById(R.id.pack_status)).setText(bought);
	}

	/**
	 * While billing works the buy button is off and the wait sign shows.
	 */
	void onLoginStateChanged(boolean waiting) {
		findViewById(R.id.pack_wait).setVisibility(waiting ? View.VISIBLE : View.GONE);
		findViewById(R.id.pack_buy_button).setEnabled(!waiting);
	}

	void resetPendingAction() {
		pendingAction = PendingAction.NONE;
	}

	void applyTheme() {
		int[] themeResources = ThemeManager.getThemeResources(this);
		findViewById(R.id.header).setBackgroundResource(themeResources[0]);
		((TextView) findViewById(R.id.calender_title)).setTextColor(getResources().getColor(themeResources[3]));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingHelper.dispose();
		billingHelper = null;
	}
}
