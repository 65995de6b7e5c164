/*
 * Looks up a place on a background thread, by city name or else by coordinates, through a JSON
 * geocoding service, then asks an elevation service for the altitude of the point found.
 * doInBackground fills an Address with the locality, region and country from the first result and
 * with its latitude and longitude. It stores the elevation, as text, in the sub-admin-area field.
 * Any failure in the geocoding step gives null, while a failed elevation request leaves the
 * address without it. onPreExecute and onPostExecute run on the UI thread and write into the text
 * views of globalSettingsPage2, but only while that view is found.
 */
package fr.ixvetia.apps.android;

import android.app.Activity;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocationTask extends AsyncTask<Void, Void, Address> {

	private static final String ELEVATION_URL = "http://maps.googleapis.com/maps/api/elevation/json?locations=%s,%s";
	private static final String CITY_GEOCODE_URL = "http://maps.google.com/maps/api/geocode/json?address=%s&sensor=false";
	private static final String LATLNG_GEOCODE_URL = "http://maps.google.com/maps/api/geocode/json?latlng=%s,%s&sensor=false";

	/**
	 * The system property geocoder.url (e.g. "http://localhost:8642", a stand-in of the same API)
	 * replaces the scheme and host of the service URLs; without it the public hosts are asked.
	 */
	private static String at(String url) {
		String host = System.getProperty("geocoder.url");
		return host == null ? url : url.replaceFirst("^http://[^/]+", host);
	}

	private Activity activityContext;
	private Location location;
	private String city;

	public GetLocationTask (String city, Location location, Activity activityContext)
	{
		this.city = city;
		this.location = location;
		this.activityContext = activityContext;
	}

	@Override
	protected Address doInBackground(Void... params) {
		// A non-null city always wins, and location is only read when city is null. The city name
		// is percent-encoded as UTF-8.
		String url = city != null 
				? String.format(CITY_GEOCODE_URL, Uri.encode(city))
						: String.format(LATLNG_GEOCODE_URL, location.getLatitude(), location.getLongitude());
		// One client serves both the geocoding and the elevation request, and every path out of
		// the method shuts it down.
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(at(url));
		StringBuilder stringBuilder = new StringBuilder(); 
		Address address = null;
		try {
			HttpResponse response =	client.execute(httpGet);
			// Any status other than 200 ends the task with null, before any parsing.
			if (response.getStatusLine().getStatusCode() == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int b;
				// Each byte becomes one char, so a multi-byte UTF-8 name arrives as several chars;
				// the ISO-8859-1 to UTF-8 round trip below turns those back into the original
				// bytes and decodes them properly.
				while ((b = stream.read()) != -1)
					stringBuilder.append((char) b);
			} 
			else {
				client.getConnectionManager().shutdown();
				return null;
			}
			JSONObject jsonObject = new JSONObject(stringBuilder.toString());
			address = new Address(Locale.getDefault());

			// Only the first result is used; an empty results array throws, and the catch turns
			// that into null.
			JSONArray addrComp = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONArray("address_components");
			for (int i=0; i<addrComp.length(); i++)
			{
				JSONObject json = (JSONObject)addrComp.get(i);
				// Only the first entry of each component's types array decides which field it
				// fills; components of other types are ignored.
				String type = ((JSONArray)json.get("types")).getString(0);
				if (type.compareTo("locality") == 0)
				{
					String locality = new String(json.getString("long_name").getBytes("ISO-8859-1"),"UTF-8");
					address.setLocality(locality);							
				}
				else if (type.compareTo("administrative_area_level_1") == 0)
				{
					String adminArea = new String(json.getString("long_name").getBytes("ISO-8859-1"),"UTF-8");
					address.setAdminArea(adminArea);	
				}
				else if (type.compareTo("country") == 0)
				{
					String country = new String(json.getString("long_name").getBytes("ISO-8859-1"),"UTF-8");
					address.setCountryName(country);	
				}
			}

			// Latitude and longitude come from results[0].geometry.location, whatever the query
			// type was.
			double lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
			address.setLatitude(((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
			address.setLongitude(lon);



		} catch (Exception e) {
			e.printStackTrace();
			address = null;
		}
		// The elevation is requested only after a successful geocoding; any error here is
		// swallowed and the address is returned without elevation.
		if (address != null)
			try {
				// Altitude du lieu trouvé
				url = String.format(ELEVATION_URL, address.getLatitude(), address.getLongitude());
				httpGet = new HttpGet(at(url));
				HttpResponse response =	client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) 
				{
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					int b;
					stringBuilder = new StringBuilder();
					while ((b = stream.read()) != -1)
						stringBuilder.append((char) b);

					JSONObject jsonObject = new JSONObject(stringBuilder.toString());

					// The elevation is kept as Double.toString text and parsed back with
					// Double.parseDouble in onPostExecute.
					address.setSubAdminArea(Double.valueOf(((JSONArray)jsonObject.get("results")).getJSONObject(0).getDouble("elevation")).toString());

				}
			} catch (Exception e) {}
		client.getConnectionManager().shutdown();
		return address;
	}

	@Override
	protected void onPreExecute() {
		View v = activityContext.findViewById(R.id.globalSettingsPage2);
		if (v != null)
		{
			TextView tr = (TextView)v.findViewById(R.id.textView2);
			// Opaque ARGB colour for the searching state, reset to black on success and to red on
			// failure.
			tr.setTextColor(0xff8e44ad);
			tr.setText("SEARCH...");
		}
	}

	@Override
	protected void onPostExecute(Address result) {
		View v = activityContext.findViewById(R.id.globalSettingsPage2);
		if (v != null)
		{
			// A result with no locality is shown as no result. On success, the tags of textView4
			// to textView6 hold the latitude, longitude and elevation as Double; without an
			// elevation, textView6 keeps its value.
			if (result == null || result.getLocality() == null)
			{
				TextView tr = (TextView)v.findViewById(R.id.textView2);
				tr.setTextColor(Color.RED);
				tr.setText("NO RESULT");
			}
			else
			{
				((TextView)v.findViewById(R.id.textView2)).setTextColor(Color.BLACK);
				((TextView)v.findViewById(R.id.textView2)).setText(result.getCountryName());	
				((TextView)v.findViewById(R.id.textView3)).setText(result.getLocality());
				((TextView)v.findViewById(R.id.textView4)).setText(String.format(Locale.US,"%02f",result.getLatitude()));
				((TextView)v.findViewById(R.id.textView5)).setText(String.format(Locale.US,"%02f",result.getLongitude()));
				// "%02f" means width 2 with the default six decimals, and Locale.US forces a dot,
				// so 48.856614 prints as "48.856614".
				if (result.getSubAdminArea() != null)
					((TextView)v.findViewById(R.id.textView6)).setText(String.format(Locale.US,"%02f",Double.parseDouble(result.getSubAdminArea())));
				((TextView)v.findViewById(R.id.textView4)).setTag(result.getLatitude());
				((TextView)v.findViewById(R.id.textView5)).setTag(result.getLongitude());
				if (result.getSubAdminArea() != null)
					((TextView)v.findViewById(R.id.textView6)).setTag(Double.parseDouble(result.getSubAdminArea()));
			}
			// This runs only when the settings view is present.
			super.onPostExecute(result);
		}

	}

}
