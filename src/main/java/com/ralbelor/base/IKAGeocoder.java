/*
 * Geocodes place names, and reverse-geocodes coordinates, by calling the Google Maps Geocoding web
 * service over HTTPS. The JSON reply is turned into android.location.Address objects. Both public
 * methods build a request URL and hand it to one shared method, which appends the device language
 * and region, reads the whole response, parses each result, and trims the list to maxResults.
 * Network failures reach the caller as IOException. Malformed JSON is only logged, and the method
 * returns whatever addresses were parsed before the error.
 */
package com.ralbelor.base;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.ralbelor.base.util.StringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IKAGeocoder
{

    private static final String LOG_TAG = IKAGeocoder.class.getSimpleName();

    private Context mContext;

    private Geocoder mAndroidGeocoder;

    public IKAGeocoder(Context context)
    {
        this.mContext = context;
        mAndroidGeocoder = new Geocoder(context);
    }

    /**
     * Forward geocoding. locationName is form-encoded with the platform default encoding, so for
     * example "New York" becomes address=New+York in the query.
     */
    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException
    {
    	return getFromLocationNameUsingGoogleHttpApi(locationName, maxResults);
    }

	private List<Address> getFromLocationNameUsingGoogleHttpApi(String locationName, int maxResults)
			throws MalformedURLException, IOException 
	{
		String apiUrl = String.format("https://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false", URLEncoder.encode(locationName));
		return getFromGoogleHttpGeocoder(apiUrl, maxResults);
	}

    /**
     * Reverse geocoding; it returns the service's matches for the point, trimmed to at most
     * maxResults.
     */
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException
    {
        return getFromLocationUsingGoogleHttpApi(latitude, longitude, maxResults);
    }

	/**
	 * %f writes six decimals, so latitude 40.5 and longitude -3.25 become
	 * latlng=40.500000,-3.250000. This request sends sensor=true, while the name lookup sends
	 * sensor=false.
	 */
	private List<Address> getFromLocationUsingGoogleHttpApi(double latitude,
			double longitude, int maxResults) throws MalformedURLException,
			IOException {
		// coordinates need a '.' decimal separator regardless of the device locale
		String apiUrl = String.format(Locale.US, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true", latitude, longitude);
		return getFromGoogleHttpGeocoder(apiUrl, maxResults);
	}

	/**
	 * Adds language and region taken from the default locale; for example, a Spanish-Spain locale
	 * appends &language=es&region=ES. The request URL is logged at debug level. The network read
	 * happens on the calling thread.
	 */
	private List<Address> getFromGoogleHttpGeocoder(String apiUrl, int maxResults)
			throws MalformedURLException, IOException 
	{
		Locale defaultLocale = Locale.getDefault();
		String requestUrl = String.format("%s&language=%s&region=%s", apiUrl, defaultLocale.getLanguage(), defaultLocale.getCountry());
		URL url = new URL(requestUrl);
		Log.d(LOG_TAG, requestUrl);

		// The whole response body is read into one string before any parsing. An HTTP or
		// connection failure surfaces here as IOException.
		String jsonresult = StringUtils.is2s(url.openStream());
		Log.d(LOG_TAG, String.format("got json from: %s", requestUrl));

		ArrayList<Address> addresses = new ArrayList<Address>(); 

		try
		{
			JSONObject json = new JSONObject(jsonresult);

			Object status = json.get("status");
			Log.d(LOG_TAG, String.format("json result status: %s", status));
			// Only a status of OK is parsed. Any other status gives an empty list, not an
			// exception.
			if ("OK".equals(status))
			{

				JSONArray results = json.getJSONArray("results");
				for (int i = 0; i < results.length(); i++)
				{
					JSONObject r = results.getJSONObject(i);

					JSONObject geometry = r.getJSONObject("geometry");

					JSONObject location = geometry.getJSONObject("location");
					double lat = location.getDouble("lat");
					double lon = location.getDouble("lng");

					String streetLine = r.getString("formatted_address");

					JSONArray adComps = r.getJSONArray("address_components");
					
					Address ad = new Address(defaultLocale); 

					ad.setAddressLine(0, streetLine);
					// Each field takes the first component whose types include the given tag,
					// using short_name or long_name as chosen per field. A missing component
					// leaves that field null. A matched component that lacks the name key throws
					// JSONException, which ends the loop with the addresses already added.
					String adminArea = getShortName(findInResult(adComps, "administrative_area_level_1"));
					String countryCode = getShortName(findInResult(adComps, "country"));
					String countryName = getLongName(findInResult(adComps, "country"));
					String locality = getLongName(findInResult(adComps, "locality"));
					String postalCode = getShortName(findInResult(adComps, "postal_code"));
					String subAdminArea = getShortName(findInResult(adComps, "administrative_area_level_2"));
					String sublocality = getShortName(findInResult(adComps, "sublocality"));
					
					ad.setAdminArea(adminArea);
					ad.setCountryCode(countryCode);
					ad.setCountryName(countryName);
					ad.setLatitude(lat);
					ad.setLocality(locality);
					ad.setLongitude(lon);
					ad.setPostalCode(postalCode);
					ad.setSubAdminArea(subAdminArea);
					ad.setSubLocality(sublocality);

					addresses.add(ad);
				}
			}

		}
		catch (JSONException ex)
		{
			Log.e(LOG_TAG, "json exception", ex);
		}

		// Keeps at most maxResults entries. For example, five results with maxResults 2 return the
		// first two. maxResults must not be negative, because subList(0, -1) throws.
		return addresses.size() > maxResults ? addresses.subList(0, maxResults) : addresses;
	}

	private String getLongName(JSONObject adComp) throws JSONException
	{
		return adComp == null ? null : adComp.getString("long_name");
	}

	private String getShortName(JSONObject adComp) throws JSONException
	{
		return adComp == null ? null : adComp.getString("short_name");
	}

	
	/**
	 * Searches address_components for the first entry whose types array contains type, and returns
	 * that whole component. For example, "country" matches a component typed
	 * ["country","political"]. It returns null when no entry matches.
	 */
	private JSONObject findInResult(JSONArray results, String type) throws JSONException
	{
		final int n = results.length();
		for (int i=0; i < n; i++)
		{
			JSONObject jsonObject = results.getJSONObject(i);
			JSONArray types = jsonObject.getJSONArray("types");
			for (int j=0; j < types.length(); j++)
			{
				if (type.equals(types.getString(j)))
					return jsonObject;
			}
		}
		return null;
	}

}
