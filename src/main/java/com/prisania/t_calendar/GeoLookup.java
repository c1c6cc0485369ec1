/*
 * Turns a latitude and longitude into an address in two independent ways. getFormattedAddress
 * relies on fetchGeocodeJson, which queries the Google geocoding web service over HTTP on the
 * calling thread, and reads the first result. lookupAddress instead uses the platform Geocoder and
 * joins the lines of its first match. The first returns null on any failure; the second returns
 * null when there is no match and passes Geocoder's IOException on.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLookup {
	
	/**
	 * An empty results array or a missing key throws inside the try. So the null from a non-200
	 * reply and the empty object from a network failure both end as null.
	 */
	public static String getFormattedAddress(double lat, double lng){
		
		JSONObject json = fetchGeocodeJson(lat,lng);
		String address = "";
		
		if(json == null){
			address = null;
		}else{
			try {
				address = ((JSONObject) json.getJSONArray("results").get(0)).getString("formatted_address");
			} catch (JSONException e) {
				e.printStackTrace();
				address = null;
			} catch (Exception e) {
				e.printStackTrace();
				address = null;
			}
		}
		
		return address;
		
	}
	
	public static String lookupAddress(Context context, double lat, double lng) throws IOException{
		
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String country = Locale.getDefault().getCountry();
		// The locale pairs the app's configured language with the device default country.
		Locale locale  = new Locale(language,country);
		
		Geocoder geocoder = new Geocoder(context, locale);  
		List<Address> addresses =  geocoder.getFromLocation(lat, lng, 5);
		
		if(addresses.isEmpty()) {
			return null;
		}else{
			
			Address adres = addresses.get(0);
			String address = "";
			
			// getMaxAddressLineIndex is inclusive, hence the <=. Each line is followed by a space,
			// so the result ends with one.
			for (int i = 0; i <= adres.getMaxAddressLineIndex(); i++) {
				address = address + adres.getAddressLine(i) + " ";
			}
			
			if(adres.getCountryCode().equals("JP")){
				// drop the postal code part
				int startIndex = address.indexOf("\u3012");
				if(startIndex>=0){
					address = address.substring(address.indexOf(" ", startIndex)+1);
				}
				
			}
			
			return address;
		}
	}
	
	public static JSONObject fetchGeocodeJson(double lat, double lng){
		
		HttpGet httpGet = new HttpGet(
				"http://maps.googleapis.com/maps/api/geocode/json?latlng="
						+ lat + "," + lng + "&sensor=false&language=ja");
		
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // 5000 ms for connecting and 5000 ms for waiting on data.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        HttpResponse response;
        String jsonString = null;

        InputStream is = null;
        
        JSONObject json = new JSONObject();
        
        
        try {
        	
            response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                jsonString = EntityUtils.toString(entity);
            } else {
                // A non-200 status gives null. An I/O failure instead leaves jsonString null, the
                // parse below fails, and the empty JSONObject is returned.
                return null;
            }
        } catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            if (is != null) {
                try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        
        try {
			json = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return json;
		
	}
}
