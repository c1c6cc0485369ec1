/*
 * Runs the calendar's start screen: a clock with a blinking colon, today's date and holiday, a
 * small month grid, a weather panel, and two stacked background images that slide between photos,
 * plus a hidden container that hosts the MonthAct month fragment. onCreate wires the views and
 * adds the fragment, while onResume starts four timers (minute clock, half-second blink, photo
 * flip, midnight refresh) that onPause cancels, so the two must stay paired. Weather flows from
 * resolveLocation through fetchWeatherFor, fetchWeatherByCoords, lookupWoeid and fetchUrl. The
 * JSON reaches applyWeather through the static accessors used by background tasks, is parsed by
 * parseWeather, and is stored in the "setup" and "weather_5day_icon" preferences. Results from
 * child activities and new intents decide whether the month view opens and on which date.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.custom.AutoResizeTextView;
import com.prisania.custom.PhotoView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/***
 * Main activity for this calendar. The purpose of this activity is basically for
 * launching month activity
 *
 */
public class TopViewActivity extends FragmentActivity implements View.OnClickListener, PhotoView.CallBack {
	/** flag to sign up whether month-activity which shows monthly calendar being in forefront (opened)
	    or not (hided) */
	public static boolean	monthOpened = false;

	/**
	 * Back first closes the month view if it is showing. Only a Back with the month view already
	 * gone releases the fragment, clears the static and instance references and finishes.
	 */
	@Override
	public void	onBackPressed	()
	{
		if ((monthLayout != null) && (monthLayout.getVisibility() != View.GONE)) {
			monthLayout.setVisibility(View.GONE);
			monthOpened = false; 
		} else {
			// activityContext serves as the sign that the MonthAct fragment is live; only then is
			// currentFragment cast and told to release its resources.
			if (MonthAct.activityContext != null) {
				((MonthAct) currentFragment).releaseAll();
			}
			// Cleared so that the check above treats the fragment as gone on any later call.
			MonthAct.activityContext = null;
			activeInstance = null;
			monthLayout = null;
			finish();
		}
	}

   /**
    * Preference keys for forecast entries 1 to 4 after today; parseWeather fills key k-1 from
    * forecast entry k.
    */
   static final String[] weatherNextKeys = { "weather_next_code", "weather_next2_code",
    	"weather_next3_code",  "weather_next4_code" };

    // OAuth credentials for the weather query service
    static String consumerKey = "YOUR_CONSUMER_KEY";
    static String consumerSecret = "YOUR_CONSUMER_SECRET";

    /**
     * Walks query.results.channel in the wrapped JSON and fills weather with the current
     * temperature and code, today's high and low, humidity and up to four later forecast codes.
     * Returns 0 on success, -6 for null or empty input and -1 when a JSON key is missing or has
     * the wrong type, in which case the map may already be partly filled.
     */
    private static int parseWeather(String json, HashMap<String, String> weather, String unit) {
    	int retcod = 0;

    	if ((json == null) || json.equalsIgnoreCase("")) {
    		retcod = -6;
    	} else {
    		try {
    			int n;
        		// Drops 21 leading and 3 trailing characters, the wrapper that the
        		// callback=callbackFunction parameter in fetchWeatherByCoords puts around the
        		// JSON; the trailing part includes the newline that fetchUrl appends to each line.
        		json = json.substring(21, json.length() - 3); // removes the function call, leaving just the json
    			JSONObject data = new JSONObject(json);
    			data = data.getJSONObject("query");
    			data = data.getJSONObject("results");
    			data = data.getJSONObject("channel");
    			JSONObject atmosphere = data.getJSONObject("atmosphere");
    			data = data.getJSONObject("item");
    			JSONObject condition = data.getJSONObject("condition");
    			JSONArray forecast = data.getJSONArray("forecast");
    			// Temperatures go through convertTemp with the upper-cased unit, so with unit C a
    			// value of 50 is stored as 10.
    			weather.put("weather_temp",     convertTemp(condition.getString("temp"), unit));
    			weather.put("weather_code",     condition.getString("code"));
    			// Entry 0 of the forecast array is taken as today and supplies the high and low.
    			JSONObject today = forecast.getJSONObject(0);
    			String forecastHigh = today.getString("high");
    			weather.put("weather_high",     convertTemp(forecastHigh, unit));
    			weather.put("weather_low",      convertTemp(today.getString("low"), unit));
    			weather.put("weather_humidity", atmosphere.getString("humidity"));
    			n = forecast.length();
				if ((forecastHigh == null) && (n > 0)) {
    				JSONObject f = forecast.getJSONObject(0);
        			weather.put("weather_high", convertTemp(f.getString("high"), unit));
        			weather.put("weather_low",  convertTemp(f.getString("low"),  unit));
				}
    			// Copies codes for forecast entries 1 up to 4, bounded by the array length. With 5
    			// entries all four next keys are set; with 3 entries only weather_next_code and
    			// weather_next2_code are set, and the missing keys later read as null.
    			for (int k = 1; (k < (weatherNextKeys.length + 1)) && (k < n); ++k) {
    				JSONObject f = forecast.getJSONObject(k);
    				String code = f.getString("code");
    				weather.put(weatherNextKeys[k-1], code);
    			}
    		} catch (JSONException je) {
   				retcod = -1;
    			je.printStackTrace();
    		}
    	}
    	return retcod;
    }

    /**
     * Returns the raw weather response for a location. When no network is connected it hides the
     * weather panel and returns an empty string, which applyWeather also treats as a reason to
     * hide the panel.
     */
    private String fetchWeatherFor(Location loc) {
        String json;

    	double lat = loc.getLatitude();
    	double lon = loc.getLongitude();
    	if (isNetworkAvailable(getApplicationContext())) {
    		json = fetchWeatherByCoords(lat, lon);
    	} else {
    		View parent = findViewById(R.id.clock_weather);
    		parent.setVisibility(View.GONE);
    		json = "";
    	}
    	return json;
    }

	/**
	 * Trims the text and escapes only spaces, as %20, which is what the query strings built here
	 * contain; other reserved characters pass unchanged. Returns null only when an exception
	 * occurs, for example when url is null.
	 */
	public static String encodeUrl(String url)
    {
        try {
            return new String(url.trim().replace(" ", "%20"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /** converts a Fahrenheit value to Celsius unless the unit is "F" */
    static String convertTemp(String fahrenheit, String unit) {
    	// Any unit other than an exact upper-case F is treated as Celsius, which is why callers
    	// pass weatherUnit.toUpperCase().
    	if (unit.equals("F")) {
    		return fahrenheit;
    	}
    	// Example: 50 gives (50 - 32) / 1.8 = 10.0, rounded to 10. A non-numeric string throws
    	// NumberFormatException to the caller.
    	float celsius = (Float.parseFloat(fahrenheit) - 32f) / 1.8f;
    	return String.valueOf(Math.round(celsius));
    }

    private LayoutInflater		inflater;
    /*package*/ TextView		weekLabel;
    /** recycle old bitmap */
    private void recycleBitmap(ImageView iv) {
    	// Only the bitmap of the view's image drawable is recycled, and the cast expects that
    	// drawable to be a BitmapDrawable; a view with no drawable is left alone.
    	if ((iv != null) && (iv.getDrawable() != null)) {
    		Bitmap old = ((BitmapDrawable) iv.getDrawable()).getBitmap();
    		if (old != null) {
    			old.recycle();
    		}
    	}
    }

    // accessors used by the background tasks
    static void deliverWeather(TopViewActivity activity, String json) {
    	// Static entry point for the background task that fetched the JSON; it forwards the text
    	// to applyWeather on the given activity.
    	activity.applyWeather(json);
    }

    /**
     * Static entry point that lets a background task run the blocking fetch for a location.
     */
    static String weatherForLocation(TopViewActivity activity, Location location) {
    	return activity.fetchWeatherFor(location);
    }
    
    /** check whether network is available or not (for weather information) */
    public static boolean isNetworkAvailable(Context c) {
        // Reads the currently active network; null means there is no default network, which is
        // reported as unavailable.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

	/**
	 * Resolves the location id for the weather query. It asks the query service for places
	 * matching the address text from addressFor, parses the XML reply, and returns the text of the
	 * first woeid element, or an empty string when parsing fails or no such element exists.
	 */
	private String lookupWoeid(double lat, double lon) {
		String woeid;
        String query = "http://query.yahooapis.com/v1/public/yql?q=select * from geo.places where text='" +
        "geo.places.Name = " + addressFor(lat, lon) + "'";
        Document doc = parseXml(fetchUrl(query));
        if ((doc != null) && (doc.getElementsByTagName("woeid") != null) &&
        	(doc.getElementsByTagName("woeid").item(0) != null)) {
        	woeid = doc.getElementsByTagName("woeid").item(0).getTextContent();
        } else {
        	woeid = "";
        }
        return woeid;
	}

    /** display weather information on the screen */
    private void applyWeather(String w) {
    	SharedPreferences settings = this.getSharedPreferences("setup", MODE_PRIVATE);
    	// An empty response, produced when there is no network or no location, hides the weather
    	// panel rather than showing stale values.
    	if ((w == null) || w.equalsIgnoreCase("")) {
    		hideWeather();
    	} else {
    		HashMap<String, String> weatherData = new HashMap<String, String>();
    		// Any non-zero code from parseWeather discards the partly filled map, so nothing
    		// half-parsed is shown.
    		if (parseWeather(w, weatherData, weatherUnit.toUpperCase()) != 0) weatherData = null;
    		if (weatherData == null) {
    			hideWeather();
    			return;
    		}
    		weatherTemp = weatherData.get("weather_temp");
    		weatherCode = weatherData.get("weather_code");
    		weatherHigh = weatherData.get("weather_high");
    		weatherLow = weatherData.get("weather_low");
    		weatherHumidity = weatherData.get("weather_humidity");
			// prefs is the "setup" preference file opened in onCreate, so onCreate must have run
			// before weather arrives. These puts are committed together with the icon codes
			// further down.
			SharedPreferences.Editor _editor = prefs.edit();
			_editor.putString( "weather_temp" , weatherTemp );
			_editor.putString( "weather_code" , weatherCode );
			_editor.putString( "weather_high" , weatherHigh );
			_editor.putString( "weather_low" , weatherLow );
			_editor.putString( "weather_humidity" , weatherHumidity );
			_editor.putString( "weather_unit" , weatherUnit );
    		// degreeSymbol is chosen alongside weatherUnit in fetchWeatherByCoords, so the symbol
    		// matches the unit used for conversion.
    		weatherTempText.setText(weatherTemp + degreeSymbol);
    		weatherHighText.setText(weatherHigh + degreeSymbol);
    		weatherLowText.setText(weatherLow + degreeSymbol);
    		weatherHumidityText.setText("(" + weatherHumidity + "%)");
            // The icon is looked up by name, ic_weather followed by the condition code; a code
            // with no such drawable leaves the previous icon in place.
            String weatherCodeIcon = "ic_weather" + weatherCode;
	    	int resId = getResources().getIdentifier(weatherCodeIcon, "drawable", getPackageName());
	    	if (resId != 0) {
	    		Drawable d = getApplicationContext().getResources().getDrawable(resId);
	    		if (d != null) {
	    			weatherIcon.setImageDrawable(d);
	    		}
	    	}

	    	//Weather 5days
	        weatherNextCode = weatherData.get("weather_next_code");
	        weatherNext2Code = weatherData.get("weather_next2_code");
	        weatherNext3Code = weatherData.get("weather_next3_code");
	        weatherNext4Code = weatherData.get("weather_next4_code");

			_editor.putString( "Weather icon today" , weatherCode );
			_editor.putString( "Weather icon next today" , weatherNextCode );
			_editor.putString( "Weather icon today2" , weatherNext2Code );
			_editor.putString( "Weather icon today3" , weatherNext3Code );
			_editor.putString( "Weather icon today4" , weatherNext4Code );
			_editor.commit();


			// The five-day icon file is cleared first, so keys for days that have passed do not
			// remain.
			SharedPreferences.Editor editor = this.getSharedPreferences("weather_5day_icon", MODE_PRIVATE).edit();
			editor.clear();

			int keyTime = 0;
	        Calendar cal = Calendar.getInstance();
	        // Keys are dates as yyyymmdd integers, and each pass advances the calendar by one day.
	        // Calendar is lenient by default, so day 32 of a 31-day month rolls over to the 1st of
	        // the next month. Day 0 gets today's code and days 1 to 4 get the next codes, which
	        // are null when the forecast had fewer entries.
	        for ( int j = 0; j < 5; ++j ) {
	        	keyTime = cal.get(Calendar.YEAR) * 10000 +(1+cal.get(Calendar.MONTH)) * 100 + cal.get(Calendar.DATE);
		        switch (j) {
		        	case 0: editor.putString( String.valueOf( keyTime ), weatherCode ); break;
		        	case 1: editor.putString( String.valueOf( keyTime ), weatherNextCode ); break;
		        	case 2: editor.putString( String.valueOf( keyTime ), weatherNext2Code ); break;
		        	case 3: editor.putString( String.valueOf( keyTime ), weatherNext3Code ); break;
		        	case 4: editor.putString( String.valueOf( keyTime ), weatherNext4Code ); break;
			    }
			    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
	        }
	        editor.commit();

    	}
    }

	/**
	 * Copies inpath to outpath in 1024-byte chunks and returns true. On any failure it closes both
	 * streams, swallows close errors and rethrows the original exception, so the method never
	 * returns false.
	 */
	private boolean copyFile(String inpath, String outpath)
	throws java.io.IOException {
		InputStream fip = null;
		FileOutputStream fop = null;
		byte[] buf = new byte[1024];
		int len;
		boolean ret = true;
		try {
			fip = new FileInputStream(inpath);
			fop = new FileOutputStream(outpath);
			while ((len = fip.read(buf)) > 0) {
				fop.write(buf, 0, len);
			}
			fip.close();
			fop.close();
		} catch (Exception e) {
			try {
				if (fip != null) {
					fip.close();
				}
				if (fop != null) {
					fop.close();
				}
			} catch (Exception e1) {
			}
			throw e;
		}
		return ret;
	}

    /**
     * The "Weather Unit" flag, true by default, selects Celsius with the degree Celsius sign;
     * otherwise it selects Fahrenheit with its sign. Both fields must be set here because
     * applyWeather reads them when the response arrives.
     */
    private String fetchWeatherByCoords(double lat, double lon) {
    	SharedPreferences settings = this.getSharedPreferences("setup", MODE_PRIVATE);
    	boolean mode = settings.getBoolean("Weather Unit", true);
    	if (mode) {	
    		this.weatherUnit = "c";
        	degreeSymbol = "\u2103";
    	} else {	
    		this.weatherUnit = "f";
        	degreeSymbol = "\u2109";
    	}

    	String woeid = lookupWoeid(lat, lon);

    	// Asks for JSON inside a callback wrapper, which is exactly what the fixed substring in
    	// parseWeather removes.
    	String query = "https://query.yahooapis.com/v1/yql?" + "q=select * from weather.forecast where woeid = "
    				   + woeid + "&format=json&callback=callbackFunction";

    	return fetchUrl(query);
    }

    /**
     * Signs a GET with the consumer key, the consumer secret and an empty token, runs it, and
     * returns the body with a newline after every line. Any protocol, I/O or signing failure, or a
     * missing entity, yields an empty string, never null.
     */
    private static String fetchUrl(String url) {
        HttpClient httpclient = new DefaultHttpClient();
        String response = "";
        
        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        consumer.setTokenWithSecret("", "");

        url = encodeUrl(url);
        HttpGet request = new HttpGet(url);
        try {
            consumer.sign(request);

            HttpEntity entity = httpclient.execute(request).getEntity();
            if (entity != null) {
            	InputStream inputStream = entity.getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) { 
                    stringBuilder.append(line + "\n"); 
                	response = stringBuilder.toString();
                } 
                return response;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
        return "";
    }
    
    /**
     * Parses the XML text into a DOM without expanding entity references. Returns null when the
     * parser cannot be created or the text is not well-formed, which lookupWoeid checks for.
     */
    private Document parseXml(String xml) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setExpandEntityReferences(false);
        DocumentBuilder builder;
        Document dom = null;
        try {
            builder = dbf.newDocumentBuilder();
            dom = builder.parse(new ByteArrayInputStream(xml.getBytes()));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dom;
    	
    }
    
	/**
	 * Picks a last known location and returns weather JSON for it, or an empty string when none is
	 * found. GPS is tried first; without a GPS fix, the network provider is used if enabled,
	 * otherwise the passive provider. When no provider yields a location, the weather panel is
	 * hidden, a NetworkListenerTask is created, and the empty result keeps applyWeather from
	 * showing the panel.
	 */
	final
	String	resolveLocation	()
	{
        String json;
        
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        new GpsListenerTask(this);

        // Get a good inital fix from gps if possible, else a low res location if
        // it has been used previously
        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation != null) {
        	json = fetchWeatherFor(lastLocation);
        } else {
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (network_enabled) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastLocation != null) {
                	return fetchWeatherFor(lastLocation);
                }
                hideWeather();
            } else {
            	lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (lastLocation != null) {
                	return fetchWeatherFor(lastLocation);
                }
                hideWeather();
            }
            new NetworkListenerTask(this);
            json = "";
        }
        return json;
	}

	/**
	 * Location most recently used for weather, set by resolveLocation.
	 */
	Location			lastLocation;
    /**
     * Values from the last successful parse, also written to the "setup" preferences.
     */
    String				weatherCode, weatherHigh, weatherLow, weatherTemp, weatherHumidity;
    String 				weatherNextCode, weatherNext2Code, weatherNext3Code, weatherNext4Code;
    /**
     * Either "c" or "f", set in fetchWeatherByCoords and upper-cased before conversion.
     */
    private String		weatherUnit;
    private ImageView	weatherIcon;
    private TextView	weatherTempText, weatherHighText, weatherLowText, weatherHumidityText;
    private String		degreeSymbol;
    /**
     * Hides the whole weather container; onCreate and onActivityResult make it visible again when
     * "On Weather Info" is on.
     */
    private void hideWeather() {
        View parent = findViewById(R.id.clock_weather);
        parent.setVisibility(View.GONE);
    }
	Handler				handler;
	/**
	 * The "setup" preference file, opened in onCreate and written by applyWeather.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

    /**
     * Reads the ten stored pack counters from "setup" and reports a purchase when any one of them
     * equals its expected value. The result is also saved as "flg have purchase" on every call.
     */
    private boolean checkPurchases () { /* check in app purchases previously */
    	boolean have_purchased = false;
    	SharedPreferences prefs = getSharedPreferences("setup", MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	int PackAllPurchased = prefs.getInt("PackAll purchased", 0);
    	int Pack1Purchased = prefs.getInt("Pack1 purchased", 0);
    	int Pack2Purchased = prefs.getInt("Pack2 purchased", 0);
    	int Pack3Purchased = prefs.getInt("Pack3 purchased", 0);
    	int Pack4Purchased = prefs.getInt("Pack4 purchased", 0);
    	int Pack5Purchased = prefs.getInt("Pack5 purchased", 0);
    	int Pack6Purchased = prefs.getInt("Pack6 purchased", 0);
    	int Pack7Purchased = prefs.getInt("Pack7 purchased", 0);
    	int Pack8Purchased = prefs.getInt("Pack8 purchased", 0);
    	int Pack9Purchased = prefs.getInt("Pack9 purchased", 0);
    	if (PackAllPurchased == 18 || Pack1Purchased == 1 || Pack2Purchased == 2 || 
    			Pack3Purchased == 4 || Pack4Purchased == 6 || Pack5Purchased == 8 || Pack6Purchased == 10 || 
    					Pack7Purchased == 12 || Pack8Purchased == 14 || Pack9Purchased == 16) {
    		have_purchased = true;
    	}
    	prefsEditor.putBoolean("flg have purchase", have_purchased);
		prefsEditor.commit();
		return have_purchased;
    }

    /**
     * Returns address text for the coordinates. The first lookup is used when it gives a non-empty
     * result; otherwise the formatted address is used, with commas, semicolons and colons turned
     * into spaces before the text goes into the lookupWoeid query. The result is null when both
     * lookups fail.
     */
    String addressFor(double lat, double lon) {
    	String city = null;

		try {
			city = GeoLookup.lookupAddress(getApplicationContext(), lat, lon);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if ((city == null) || city.equals("")) {
    		try {
    			city = GeoLookup.getFormattedAddress(lat, lon);
    			city = city.replace(",", " ");
    			city = city.replace(";", " ");
    			city = city.replace(":", " ");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
		return city;
	}

    /**
     * Two stacked background views; new pictures alternate between them, so one slides in while
     * the other slides out.
     */
    ImageView					imageA;
    private ImageView			imageB;
    private LinearLayout		monthLayout;
    private Fragment			currentFragment;
    boolean						firstRun = true;
    /**
     * True while imageB holds the current picture.
     */
    private boolean				flipped = false;
    // background image only used when having the reader and set
    private boolean				initialBg = true;

    /**
     * Gesture states reported by PhotoView through onCallback.
     */
    final private int			stateNone = 0;
    final private int			stateTap = 1;
    final private int			stateSwipeLeft = 2;
    final private int			stateSwipeRight = 3;
    final private int			stateFour = 4;
    private int					lastState = stateNone;
    private boolean				setTimerOnResume = true;
    /**
     * Set from a child activity's result; 1 means open the month view on the returned date.
     */
    private int					toCalendar = 0;
    

	/**
	 * Any gesture other than a tap cancels the running photo timer, schedules a fresh one and
	 * flips once right away. A right swipe goes backwards; every other non-tap state goes
	 * forwards.
	 */
	@Override
	public void	onCallback	(int state)
	{
		if (state != stateTap)
		{
			if (photoFlipTimer != null)
				photoFlipTimer.cancel();
			boolean forward = true;
			if (state == stateSwipeRight)
				forward = false;
			schedulePhotoFlip(forward);
			flipBackground(forward);
		}
	}

	private MonthTouchListener	touchListener	= null;
	private AdSelector	adSelector;

	public void	setTouchListener	(MonthTouchListener listener)
	{
		this.touchListener = listener;
	}
	
	/**
	 * Starts a daemon timer that runs DelayedShowTask every 10 seconds, first after 10 seconds,
	 * but only when AlarmSettings.photoChange is 0. Otherwise photoFlipTimer is left as it was.
	 */
	void	schedulePhotoFlip	(boolean forward)
	{
		// schedule photo flipping
 		if (AlarmSettings.photoChange == 0) {
			photoFlipTimer = new Timer(true);
			photoFlipTimer.scheduleAtFixedRate(new DelayedShowTask(this,forward), 10000, 10000);
		}
	}
	
	void	startPhotoFlip	() {
		
		schedulePhotoFlip(true);
	}

	/**
	 * Creates the MonthAct fragment inside monthLayout, passing intDay only when it is non-zero.
	 * currentFragment is kept so other methods can cast it to MonthAct, and monthLayout must be
	 * found before this runs.
	 */
	public void	showCalendarFragment () {
		Fragment	monthFragment = new MonthAct();
		Bundle bundle = new Bundle();
		if (this.intDay != 0) {
			bundle.putInt("intDay", this.intDay);
		}
		monthFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(monthLayout.getId(), monthFragment);
		fragmentTransaction.attach(monthFragment);

		fragmentTransaction.commit();
		currentFragment = monthFragment;
	}

	/**
	 * Handles results from the child activities. A RESULT_OK bundle can ask for a month refresh or
	 * a jump to a date, and request codes 201 and 202 reload the months, the weather visibility
	 * and the current month page.
	 */
	@Override
	protected void onActivityResult (int request, int result, Intent data)
	{
		super.onActivityResult(request, result, data);
		int toYear = 0, toMonth = 0, toDate = 0;

		// Reset on every result, so an earlier result cannot reopen the month view.
		toCalendar = 0;  // 0:no mode, 1: register mode
		if (result == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				toCalendar = bundle.getInt("toCalendar", 0);
				bundle.getInt("clock", 0);
				toYear = bundle.getInt("toYear", 0);
				toMonth = bundle.getInt("toMonth", 0);
				toDate = bundle.getInt("toDate", 0);
				int refresh = bundle.getInt("refresh", 0);
				if ((refresh == 1) && (MonthAct.hostActivity != null)) {
					((MonthAct) currentFragment).updateAllMonths();
				}
			}
		}
		// The options menu starts photo settings with 202; both codes reread the weather switch
		// because the settings may have changed it.
		if (request == 201 || request == 202) {
	    	SharedPreferences settings = this.getSharedPreferences("setup", MODE_PRIVATE);
	        if (MonthAct.hostActivity != null) {
	        	((MonthAct) currentFragment).updateAllMonths();
	        }
			boolean mode = settings.getBoolean("On Weather Info", true);
			if (mode) {	
				View parent = this.findViewById(R.id.clock_weather);
				parent.setVisibility(View.VISIBLE);
				new StringLoadTask(this).execute();
			} else {
				this.hideWeather();
			}
			// currentFragment is cast directly here, so showCalendarFragment must have run first.
			MonthPage mth = ((MonthAct) currentFragment).getCurrentMonth(); 
			if (mth != null)
				mth.loadInBackground();	
		}
		// toMonth is passed as Calendar's zero-based month field. A toYear of 0 only opens the
		// month view without selecting a date.
		if (toCalendar == 1) {  // on register calendar event mode
			showMonth();
			Calendar cal = Calendar.getInstance();
			if (toYear != 0) {
				cal.set(toYear, toMonth, toDate);
				((MonthAct) currentFragment).selectDate(cal);
			}
		}
	}

	/**
	 * Date on which to open the month view, as yyyymmdd with a one-based month, or 0 for none.
	 */
	private int	intDay;

	private TextView	hourText;
	private TextView	minuteText;
	TextView	blinkView;
	boolean	blinkVisible;
	private TextView	dateSummary;
    private MarqueeView	marquee;
	private AutoResizeTextView	holidayText;
	private PhotoView		photoView;
	LinearLayout	calendarButton;
	LinearLayout	leftPanel;
	LinearLayout	rightPanel;
	private Animation		inAnim;
	private Animation		outAnim;

	// update background image randomly
	public void updateBackground ()
	{
		// Does nothing before onCreate has found the image views.
		if (imageA == null) return;
		// Both old bitmaps are recycled before the new background is loaded.
		recycleBitmap(imageA);
		recycleBitmap(imageB);
		this.currentBackground = BackgroundImages.getCurrentBackground(this);
		boolean anim = true;
		// The first call only shows the picture in imageA. Later calls alternate targets: when
		// flipped becomes true imageB slides in over imageA, and the next call reverses this.
		if (initialBg) {
			initialBg = false;
            imageA.setBackgroundDrawable(new BitmapDrawable(currentBackground));
            if(anim == true){
    			imageA.startAnimation(inAnim);
            }
		} else {
			flipped = !flipped;
			if (flipped) {
	            imageB.setBackgroundDrawable(new BitmapDrawable(currentBackground));
	            if(anim == true){
	        		imageB.startAnimation(inAnim);
	    			imageA.startAnimation(outAnim);
	            }
			} else {
	            imageA.setBackgroundDrawable(new BitmapDrawable(currentBackground));
	            if(anim == true){
	        		imageB.startAnimation(outAnim);
	    			imageA.startAnimation(inAnim);
	            }
			}
		}
	}

    /**
     * All four timers are created in onResume and cancelled and cleared in onPause.
     */
    private Timer 			blinkTimer;
    private Timer			clockTimer;
    Timer			photoFlipTimer;
    private Timer 			midnightTimer;
    //	bitmap loaded for either side-
    private Bitmap			currentBackground;
    private Bitmap			nextBackground;

	/**
	 * Resource ids of the 6 by 7 mini-month grid, row by row with Sunday first; dayCells holds the
	 * matching views in the same order.
	 */
	private int dayCellIds[] = {
			R.id.day_0_0, R.id.day_0_1, R.id.day_0_2, R.id.day_0_3, R.id.day_0_4, R.id.day_0_5, R.id.day_0_6,
			R.id.day_1_0, R.id.day_1_1, R.id.day_1_2, R.id.day_1_3, R.id.day_1_4, R.id.day_1_5, R.id.day_1_6,
			R.id.day_2_0, R.id.day_2_1, R.id.day_2_2, R.id.day_2_3, R.id.day_2_4, R.id.day_2_5, R.id.day_2_6,
			R.id.day_3_0, R.id.day_3_1, R.id.day_3_2, R.id.day_3_3, R.id.day_3_4, R.id.day_3_5, R.id.day_3_6,
			R.id.day_4_0, R.id.day_4_1, R.id.day_4_2, R.id.day_4_3, R.id.day_4_4, R.id.day_4_5, R.id.day_4_6,
			R.id.day_5_0, R.id.day_5_1, R.id.day_5_2, R.id.day_5_3, R.id.day_5_4, R.id.day_5_5, R.id.day_5_6,
	};
	private TextView dayCells[] = new TextView[42];

	/**
	 * Fills the grid for the current month: blanks before the first weekday, then day 1 to the
	 * last day, then blanks up to cell 41, and finally tints today's cell. Example: a 31-day month
	 * starting on Wednesday gives firstDayOfWeek 3, so cells 0 to 2 are blank, day 1 lands in cell
	 * 3, day 31 in cell 33, and cells 34 to 41 are blank; the 15th is highlighted in cell 17.
	 */
	void	fillDayCells	()
	{
		Calendar calendar = Calendar.getInstance();
		// get current date, which is cursor position
		int curPos = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the column of the 1st.
		int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;  // first day to put on day cell
		// Holds yyyymm00, so adding a day number gives the yyyymmdd key used by holidayCache.
		int monthKey = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH)+1) * 100;
		// get last day, the last day of the month, used for stopper
		Calendar cldr = (Calendar) calendar.clone();
		cldr.set(Calendar.MONTH, cldr.get(Calendar.MONTH) + 1);
		// Day 0 of the next month resolves to the last day of this month through Calendar's
		// lenient handling, giving 28 or 29 for February.
		cldr.set(Calendar.DAY_OF_MONTH, 0);
		int lastDay = cldr.get(Calendar.DAY_OF_MONTH);
		int i, j;
		for (i = 0; i < firstDayOfWeek; i++) {
			dayCells[i].setText("");
			dayCells[i].setBackgroundColor(Color.TRANSPARENT);
		}
		for (j = 1; j <= lastDay; j++, i++) {
			dayCells[i].setText(String.valueOf(j));
			dayCells[i].setBackgroundColor(Color.TRANSPARENT);
			int today = calendar.get(Calendar.DATE) + monthKey;
			int dw = calendar.get(Calendar.DAY_OF_WEEK);
			// Sundays and holidays share the red color. A holiday on a Saturday also turns red
			// because the holiday test comes before the Saturday test.
			if (dw == Calendar.SUNDAY) {	
				int color_sun = getResources().getColor(R.color.sunday_red);
				dayCells[i].setTextColor(color_sun);
			} else if (holidayCache.isHoliday(today)) {
				int color_sun = getResources().getColor(R.color.sunday_red);
				dayCells[i].setTextColor(color_sun);
			} else if (dw == Calendar.SATURDAY) {
				int color_sat = getResources().getColor(R.color.saturday_blue);
				dayCells[i].setTextColor(color_sat);
			} else {
				int color_def = getResources().getColor(R.color.default_black);
				dayCells[i].setTextColor(color_def);
			}
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
		}
		for ( ; i < 42; ++i) {
			dayCells[i].setText("");
			dayCells[i].setBackgroundColor(Color.TRANSPARENT);
		}
		// highlight today cell
		dayCells[curPos + firstDayOfWeek].setBackgroundColor(Color.parseColor("#30000000"));
	}

	@Override
	public boolean	dispatchTouchEvent	(MotionEvent ev)
	{
		// The month listener sees touches only while the month view is visible, and every event
		// still goes through normal dispatch afterwards.
		if ((touchListener != null) && (monthLayout.getVisibility() == View.VISIBLE))
			touchListener.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	void	updateClock	()
	{
		Date dateTm = new Date();
		// Hours in 24-hour local time, zero-padded to two digits, as in 07.
		hourText.setText(String.format("%02d", dateTm.getHours()));
		minuteText.setText(String.format("%02d", dateTm.getMinutes()));
	}

	private HolidayCache	holidayCache;
	private String	dateText;
	private String	weekdayText;

    void	updateDateText ()
    {
		// Builds the date line from today's date and weekday. The weekday color is red on Sunday,
		// blue on Saturday and near-black otherwise.
		this.dateText = DateFormats.formatTodayDate();
		this.weekdayText = DateFormats.formatTodayWeekday();
		int dow = DateFormats.getTodayWeekday();
		this.defaultColor = "#101010";
		if (dow == Calendar.SUNDAY) {
			this.weekdayColor = "#FF0000";
		} else if (dow == Calendar.SATURDAY) {
			this.weekdayColor = "#0000FF";
		} else {
			this.weekdayColor = "#101010";
		}
		// Must run before the markup is formatted, because a holiday overrides weekdayColor with
		// red.
		this.updateHolidayText();

		// markupTemplate takes four values in order: default color, date text, weekday color and
		// weekday text.
		Spanned markup = Html.fromHtml(String.format(AlarmSettings.markupTemplate, defaultColor,
									   dateText, weekdayColor, weekdayText ));
		this.dateSummary.setText(markup);
    }

    /** write holiday name into the holiday label */
    void	updateHolidayText () {
	
	// With holiday syncing off, the label text is cleared but its visibility is left unchanged.
	if (AlarmSettings.syncHolidays == 0) {
	    this.holidayText.setText("");
	} else {
	    String text;
	    // if today is any holiday, write its name into the holiday label
	    text = this.holidayCache.getHolidayName(DateFormats.todayAsInt());
	    if (text == null) {
		this.holidayText.setVisibility(View.GONE);
		this.holidayText.setText("");
	    } else {
		this.holidayText.setVisibility(View.VISIBLE);
		this.holidayText.setText(text);
		weekdayColor = "#FF0000";
	    }
	}
    }

	/**
	 * On every start, copies databases/my.db under the app's data directory over the calendar.db
	 * path; failures are printed and ignored.
	 */
	void	copyDatabase ()
	{
		String packageDirectory = Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/my.db";
		String fileName = getDatabasePath("calendar.db").getPath();
		try {
			copyFile(packageDirectory, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String	weekdayColor;
	private String	defaultColor;

    @Override
    public void onClick(View view) {
        // Both the calendar button and the date button open the month view and select today.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.calendar_button:
            case R.id.day_clock_date_3:
                monthOpened = true;
                showMonth();
                Calendar curSelMonth = Calendar.getInstance();
                ((MonthAct) currentFragment).selectDate(curSelMonth);
                break;
        }
    }

    /**
     * Shows the month container and gives it focus; it does nothing once monthLayout has been
     * cleared by Back.
     */
    public void showMonth () {
		if (monthLayout != null) {
			monthLayout.setVisibility(View.VISIBLE);
			monthLayout.requestFocus();
		}
    }

    /**
     * Loads the next or previous picture through BackgroundImages and slides it in on the view
     * that is not current, toggling flipped. Like updateBackground, it first recycles both old
     * bitmaps.
     */
    public void	flipBackground (boolean forward) {

        if (imageA != null) {
	    flipped = !flipped;
	    
	    recycleBitmap(imageA);
	    recycleBitmap(imageB);

	    boolean anim = true;
	    this.nextBackground = BackgroundImages.loadBackground(this,forward);
	    if (flipped) {
		imageB.setBackgroundDrawable(new BitmapDrawable(this.nextBackground));
		if (anim == true) {
		    imageB.startAnimation(inAnim);
		    imageA.startAnimation(outAnim);
		}
	    } else {
		imageA.setBackgroundDrawable(new BitmapDrawable(this.nextBackground));
		if (anim == true) {
		    imageB.startAnimation(outAnim);
		    imageA.startAnimation(inAnim);
		}
	    }
        }
    }

	/**
	 * The set-up order matters: settings load first, intDay is read before showCalendarFragment
	 * uses it, prefs is opened before weather can arrive, and the views are found before the
	 * fragment, the ads and the weather task use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkPurchases();
	    // Above API level 9 the main-thread policy permits everything, so the blocking disk and
	    // network calls in this class are not flagged.
	    if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	   
		this.activeInstance = this;
		AlarmSettings.initialized = false;
    	AlarmSettings.loadSettings(this); // this will also create sync manager
		handler = new Handler();

        inAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        outAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	// intDay from the extras is ignored when the activity is relaunched from the
        	// recent-apps list, so an old reminder does not reopen its day.
        	if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
        		intDay = extras.getInt("intDay");
        	} else {
        		intDay = 0;
        	}
        } else {
        	intDay = 0;
        }
		
        copyDatabase();
        startService(new Intent(this, AlarmService.class));

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
    	// find sync manager and reselect calendar
		AlarmSettings.syncManager = null;
		// Clearing the cached sync manager and holidays makes the getters below build them again.
		AlarmSettings.holidays = null;
		CalendarReader cr = AlarmSettings.getSyncManager(this);
		String calendarId = cr.findGoogleCalendarId(); 
		String holidayCalendarId = cr.findHolidayCalendarId(); 
		prefs = getSharedPreferences("setup", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The calendar ids found are stored in "setup" on every start.
		prefsEditor.putString("calendarIdHoliday", holidayCalendarId);
		prefsEditor.putString("calendarId", calendarId);
		prefsEditor.commit();

		// do separate loading for holidays because they are needed earlier
		this.holidayCache = AlarmSettings.getHolidays(this);

        new AssetInstaller(this.activeInstance);

        if (this.activeInstance != null) {
            this.setContentView(R.layout.background);
            photoView = (PhotoView) this.activeInstance.findViewById(R.id.photo);
            photoView.setCallBack(this);
            imageA = (ImageView) this.activeInstance.findViewById(R.id.pictureA);
            imageB = (ImageView) this.activeInstance.findViewById(R.id.pictureB);
            ViewGroup lv = (ViewGroup) this.activeInstance.findViewById(R.id.day_clock_date);
            calendarButton = (LinearLayout) this.findViewById(R.id.calendar_button);
            calendarButton.setOnClickListener(this);

            findViewById(R.id.day_clock_date_3).setOnClickListener(this);
            DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
            int w = dm.widthPixels;
            int h = dm.heightPixels;

            DisplayMetrics dm2 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm2);
            // background pictures are 640x490
            int height = (490 * w)/640;
            imageA.getLayoutParams().width = w;
			imageA.getLayoutParams().height = height;
			imageB.getLayoutParams().width = w;
			imageB.getLayoutParams().height = height;
			lv.getLayoutParams().height = height;
			rightPanel = (LinearLayout) findViewById(R.id.right_panel);
			leftPanel = (LinearLayout) findViewById(R.id.left_panel);
			hourText = (TextView) findViewById(R.id.day_clock_date_1);
			minuteText = (TextView) findViewById(R.id.day_clock_date_2);
			blinkView = (TextView) findViewById(R.id.clock_colon);
			dateSummary = (TextView) findViewById(R.id.date_label);
			holidayText = (AutoResizeTextView) findViewById(R.id.holiday_name);
			weekLabel = (TextView) findViewById(R.id.day_0_7_2);
			// dayCells is filled in the same order as dayCellIds.
			for (int i = 0; i < dayCellIds.length; i++) {
				dayCells[i] = (TextView) this.findViewById(dayCellIds[i]);
			}
			monthLayout = (LinearLayout) activeInstance.findViewById(R.id.calendar_content);
			showCalendarFragment();
			// a reminder's tap (intDay) opens the month on that day
			if (intDay != 0) {
				monthOpened = true;
				showMonth();
			}

            adSelector = new AdSelector(this);

			adSelector.layoutAds(this);

			weatherIcon = (ImageView) findViewById(R.id.weather_icon);
            weatherHighText = (TextView) findViewById(R.id.high_label);
            weatherLowText = (TextView) findViewById(R.id.low_label);
            weatherTempText = (TextView) findViewById(R.id.temp_label);
            weatherHumidityText = (TextView) findViewById(R.id.humidity_label);
	        SharedPreferences settings = this.getSharedPreferences("setup", MODE_PRIVATE);
			boolean mode = settings.getBoolean("On Weather Info", true);
			// With "On Weather Info" on, which is the default, the panel is shown and
			// StringLoadTask starts the weather load; otherwise the panel is hidden.
			if (mode) {	
				View parent = this.findViewById(R.id.clock_weather);
				parent.setVisibility(View.VISIBLE);
				new StringLoadTask(this).execute();
			} else {
				this.hideWeather();
			}
		}	
	}

	/**
	 * Item ids 0 to 4 match the cases in onOptionsItemSelected.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	menu.add(0, 0, 0, R.string.add_menu_title)
    	  .setIcon(R.drawable.ic_menu_add_custom);
    	menu.add(0, 1, 1, R.string.add_menu_blog)
    	   .setIcon(R.drawable.ic_menu_add_custom);
		menu.add(0, 2, 2, R.string.manage_menu_title)
			.setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 3, 3, R.string.setup_menu_title)
			.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 4, 4, R.string.help_menu_title)
			.setIcon(android.R.drawable.ic_menu_help);
        return true;
    }

    /**
     * Starts child activities with request codes 101, 111, 102 and 202; only 202 matches the
     * refresh branch in onActivityResult. New entries get the date selected in the month view when
     * it is showing, otherwise the current time.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                Intent intent = new Intent(this, ScRegAct.class);
                intent.putExtra("op", 1);
                intent.putExtra("title", getText(R.string.add_menu_title).toString());
                if (monthLayout.getVisibility() == View.VISIBLE) {
                    intent.putExtra("date", ((MonthAct) currentFragment).getCurrentMonth().getSelectedDate());
                } else {
                    intent.putExtra("date", new Date());
                }
                startActivityForResult(intent, 101);
                break;
            }
            case 1: {
                Intent intent = new Intent(this, BlogRegAct.class);
                intent.putExtra("op", 1);
                intent.putExtra("title", getText(R.string.add_menu_title).toString());
                if (monthLayout.getVisibility() == View.VISIBLE) {
                    intent.putExtra("date", ((MonthAct) currentFragment).getCurrentMonth().getSelectedDate());
                } else {
                    intent.putExtra("date", new Date());
                }
                startActivityForResult(intent, 111);

                break;
            }
            case 2: {
                Intent intent = new Intent(this, ScListAct.class);
                startActivityForResult(intent, 102);
                break;
            }
            case 3: {  // photo setting
                Intent intent = new Intent(this, PhotoSettingAct.class);
                startActivityForResult(intent, 202);
                break;
            }
            case 4:  // help
                startActivity(new Intent(this, HelpMainAct.class));
                break;
        }
        return true;
	}

    /**
     * Set in onCreate and onResume, and cleared in onPause, onDestroy and by Back.
     */
    private TopViewActivity activeInstance;

    /**
     * Applies the theme resources, where indexes 0 to 2 are backgrounds and index 3 is the text
     * color. It then restarts the timers cancelled in onPause and refreshes the clock, date text
     * and grid at once.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// apply theme backgrounds and text color
    	int[] themeResources = ThemeManager.getThemeResources(this);
    	findViewById(R.id.top_header).setBackgroundResource(themeResources[0]);
    	findViewById(R.id.top_back).setBackgroundResource(themeResources[1]);
    	findViewById(R.id.top_divider).setBackgroundResource(themeResources[2]);
    	((TextView) findViewById(R.id.calender_title)).setTextColor(getResources().getColor(themeResources[3]));
    	((Button) findViewById(R.id.day_clock_date_3)).setTextColor(getResources().getColor(themeResources[3]));
    	this.holidayCache = AlarmSettings.getHolidays(this);
    	this.activeInstance = this;
    	startPhotoFlip();
    	updateBackground();
    	// Update clock at the start of every minute.
    	Long sleepTimeMs = 60L * 1000L - (new Date()).getTime() % (60L * 1000L);
    	clockTimer = new Timer(true);
    	clockTimer.scheduleAtFixedRate(new ActivityRefreshTask(this), sleepTimeMs.longValue(), 60L * 1000L);
    	updateClock();
    	// Update refresh of calendar.
    	Long blinkDelayMs = 500L - ((new Date()).getTime() % 500L);
    	blinkTimer = new Timer(true);
    	blinkTimer.scheduleAtFixedRate(new BlinkTask(this), blinkDelayMs.longValue(), 500L);
    	Date midnight = new Date();
    	midnight.setHours(0);
    	midnight.setMinutes(0);
    	midnight.setSeconds(0);
    	// Local midnight of today, with milliseconds cut by /1000*1000, plus one day minus now
    	// gives the wait until the next midnight; at 23:00 it is 3,600,000 ms. The clamp below
    	// replaces a negative result with 0.
    	Long midnightDelayMs = midnight.getTime() / 1000L * 1000L + 86400000L - System.currentTimeMillis();
    	if (midnightDelayMs.longValue() < 0L) {
    		midnightDelayMs = 0L;
    	}
    	midnightTimer = new Timer(true);
    	midnightTimer.scheduleAtFixedRate(new UpdateTask(this), midnightDelayMs.longValue(), 86400000L);
    	updateDateText();
    	fillDayCells();
    }

    /**
     * Drops the instance reference and recycles both background bitmaps; adSelector.loadAds is
     * called only if ads were set up.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	this.activeInstance = null;
    	recycleBitmap(imageA);
    	recycleBitmap(imageB);
    	if (adSelector != null) {
    		adSelector.loadAds();
    	}
    }

    /**
     * called when the activity is paused
     *  - cancel timers associated with display
     */
    @Override
    protected void onPause() {
    	// Each timer is nulled after being cancelled, so the timers onResume creates are the only
    	// ones running.
    	super.onPause();
    	this.activeInstance = null;

    	if(clockTimer != null){
    		clockTimer.cancel();
    		clockTimer = null;
    	}
    	if(blinkTimer != null){
    		blinkTimer.cancel();
    		blinkTimer = null;
    	}
    	if(photoFlipTimer != null){
    		photoFlipTimer.cancel();
    		photoFlipTimer = null;
    	}
    	if(midnightTimer != null){
    		midnightTimer.cancel();
    		midnightTimer = null;
    	}
    	if(marquee != null){
    		marquee.stop();
    	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
       // Handles a new intent for the running activity: monthClose "1" closes the month view, a
       // non-zero intDay opens it on that date, and any other intent closes it.
       super.onNewIntent(intent);
       if (monthLayout != null) {
	       	Bundle extras = intent.getExtras();
	       	String monthClose = null;
	       	this.intDay = 0;
	       	if (extras != null) {
	       		monthClose = extras.getString("monthClose");
	    		this.intDay = extras.getInt("intDay", 0);
	       	}

	       	if ((monthClose != null) && (monthClose.equals("1"))) {
	         	hideMonth();
	       	} else if (this.intDay != 0) {
	       		showMonth();
	       		Calendar cal = Calendar.getInstance();
	       		// Decodes yyyymmdd: /10000 gives the year, /100 % 100 - 1 gives the zero-based
	       		// month (12 becomes 11), and % 100 gives the day.
	       		cal.set(this.intDay/10000, this.intDay/100%100-1, this.intDay%100);
		       	if (MonthAct.hostActivity != null) {
		       		((MonthAct) currentFragment).selectDate(cal);
		       	}
	       	} else {
	         	hideMonth();
	       	}
       }
    }
    
    /**
     * Counterpart of showMonth; it leaves monthOpened unchanged.
     */
    public void	hideMonth () {
		if (monthLayout != null) {
			monthLayout.setVisibility(View.GONE);
		}
    }

	@Override
	protected void	onUserLeaveHint	()
	{
		super.onUserLeaveHint();
	}

}
