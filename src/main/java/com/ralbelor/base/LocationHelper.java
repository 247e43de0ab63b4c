/*
 * Converts between coordinates and addresses through IKAGeocoder, producing ZlLocation results,
 * and measures the distance between two coordinate pairs. reverseGeocode(Location) calls the
 * coordinate overload and then either copies accuracy and provider onto the address-based result
 * or falls back to the raw fix. geocode looks up place names and keeps only addresses that carry a
 * country code. ZipCodeHandler is a SAX handler that collects postal code, country, coordinates,
 * city and state from XML, using one of two tag vocabularies chosen at construction.
 */
package com.ralbelor.base;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationHelper {
    public final static String LOG_TAG = LocationHelper.class.getSimpleName();

    public static float getDistanceBetween(double lat1, double lng1, double lat2, double lng2)
    {
        // The provider names only satisfy the Location constructor; distanceTo returns metres.
        Location l1 = new Location("mock1");
        l1.setLatitude(lat1);
        l1.setLongitude(lng1);

        Location l2 = new Location("mock2");
        l2.setLatitude(lat2);
        l2.setLongitude(lng2);
        return l1.distanceTo(l2);
    }

    private IKAGeocoder geocoder;

    public ZlLocation reverseGeocode(Location loc) throws IOException{
        ZlLocation myloc = null;
        // A null fix gives null, while a fix with no matching address still gives a ZlLocation
        // built from the raw coordinates.
        if(loc == null) return null;

        double latitude = loc.getLatitude();
        double longitude = loc.getLongitude();
        myloc = reverseGeocode(latitude, longitude);
        if(myloc != null)
        {
            myloc.setAccuracy(loc.getAccuracy());
            myloc.setLocationProvider(loc.getProvider());
        }
        else
        {
            myloc = new ZlLocation(loc);
        }
        return myloc;
    }

    public ZlLocation reverseGeocode(double latitude, double longitude) throws IOException{
        ZlLocation currLoc = null;
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

        // Only the first returned address is used; an empty list gives null, which the caller
        // turns into a raw-location fallback.
        if(addresses.size()>0) {
            Address ad = addresses.get(0);
            currLoc = new ZlLocation(ad);
        }
        return currLoc;
    }

    public List<ZlLocation> geocodePostalCode(String postalCode) throws IOException, SAXException {
        return geocode(postalCode);
    }

    public List<ZlLocation>  geocode(String locationName) throws IOException, SAXException {
        // Null or blank names return an empty list without a geocoder call.
        if(locationName == null || locationName.trim().length() == 0)
            return Collections.emptyList();

        List<ZlLocation> locations = new ArrayList<ZlLocation>();
        List<Address> addresses = geocoder.getFromLocationName(locationName, 5);
        for(Address ad : addresses){
            // Addresses without a country code are dropped, so the result can hold fewer than the
            // five requested.
            if(ad != null && ad.getCountryCode() != null) {
                ZlLocation ml = new ZlLocation(ad);
                locations.add(ml);

                // A Singapore result with no admin area, sub-admin area, locality or postal code
                // gets "Singapore" as both areas, so it still has a place name. The entry is
                // already in the list, so the change shows there.
                if("SG".equals(ml.getCountryCode())
                        && ml.getAdminArea() == null
                        && ml.getSubAdminArea() == null
                        && ml.getLocality()==null
                        && ml.getPostalCode()==null){
                    ml.getAddress().setSubAdminArea("Singapore");
                    ml.getAddress().setAdminArea("Singapore");
                }

            }
        }

        return locations;
    }

    private Context mContext;

    public LocationHelper(Context context) {
        mContext = context;
        geocoder = new IKAGeocoder(context);
    }

    static class ZipCodeHandler extends  DefaultHandler
    {


        public ZipCodeHandler(String service)
        {
            // index picks the column of each tag array: 1 for the lowercase names when the service
            // is "geonames", 0 for the capitalised names otherwise.
            if("geonames".equals(service))
                index=1;
            else
                index=0;
        }
        public String city;
        public String province;
        String countryCode;
        String nearestZipCode;
        String lat;
        String lng;
        StringBuffer text = new StringBuffer();
        private int index;
        String []tag_zip = {"Zip", "postalcode"};
        String []tag_country =  {"Country", "countryCode"};
        String []tag_lat =  {"Latitude", "lat"};
        String []tag_lng =  {"Longitude", "lng"};
        String []tag_city = {"City", "city"};
        String []tag_province = {"State", "state"};

        public void characters(char[] chars, int start, int length)
                throws SAXException {
            // Text is gathered across characters calls, since a parser may split one element's
            // text into several chunks.
            text.append(chars, start, length);
        }

        public void endElement(String uri, String localname, String qname)
                throws SAXException {

            // Example with "geonames": the end of a postalcode element stores the buffered text as
            // nearestZipCode. Each field keeps only its first value, so later matches of the same
            // tag are ignored.
            int idx = index;
            if(tag_zip[idx].equals(localname) && nearestZipCode == null)
            {
                nearestZipCode = text.toString().trim();
            }
            else if(tag_country[idx].equals(localname) && countryCode == null)
            {
                countryCode = text.toString().trim();
            }
            else if(tag_lat[idx].equals(localname) && lat == null)
            {
                lat = text.toString().trim();
            }
            else if(tag_lng[idx].equals(localname) && lng == null)
            {
                lng = text.toString().trim();
            }
            else if(tag_city[idx].equals(localname) && city == null)
            {
                city = text.toString().trim();
            }
            else if(tag_province[idx].equals(localname) && province == null)
            {
                province = text.toString().trim();
            }
            // The buffer is cleared after every end tag, so each element's value holds only the
            // text since the previous end tag.
            text.setLength(0);
        }
    }
}
