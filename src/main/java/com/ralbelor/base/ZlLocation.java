/*
 * Wraps a platform Location together with an optional geocoder Address, so callers can read
 * coordinates and accuracy alongside formatted place names. An instance starts either from an
 * Address or from a sensor Location with no Address. The Address route builds a provider-less
 * Location at the address coordinates with a marker accuracy. Without an Address, every address
 * getter returns null. Names are assembled by ignoreDuplicatesAndConcat and getCityStringShort,
 * and the short city plus admin area from toString also drives equals and hashCode.
 */
package com.ralbelor.base;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralbelor.base.util.StringUtils;

import java.util.HashSet;

/**
 * Convenient class combining {@link Location} and {@link Address}.
 */
public class ZlLocation implements Parcelable {

    /**
     * Accuracy given to address-derived locations; isCoarseLocation compares against it, so a
     * sensor fix reporting exactly this accuracy would also match.
     */
    private static final int NO_ACCURACY = 1976; // Used as a flag to mark a coarse location

    public static final Parcelable.Creator<ZlLocation> CREATOR
            = new Parcelable.Creator<ZlLocation>() {
        @Override
        public ZlLocation createFromParcel(Parcel in) {
            return new ZlLocation(in);
        }

        @Override
        public ZlLocation[] newArray(int size) {
            return new ZlLocation[size];
        }
    };

    /**
     * Scratch set for ignoreDuplicatesAndConcat to skip repeated parts; it is cleared at the start
     * of every call and is not written to the Parcel.
     */
    HashSet<String> mNames = new HashSet<String>();
    Address mAddress;
    private String mUserEnteredLocation;
    private Location mLocation;

    public ZlLocation(Address ad) {
        mAddress = ad;
        // A null provider marks this as not coming from a sensor; isByLocationSensor reports false
        // until setLocationProvider is called.
        mLocation = new Location((String) null);
        mLocation.setLatitude(mAddress.getLatitude());
        mLocation.setLongitude(mAddress.getLongitude());
        mLocation.setAccuracy(NO_ACCURACY);
    }

    public ZlLocation(Location loc) {
        mLocation = loc;
    }

    public ZlLocation(Parcel in) {
        // Reads must follow the writeToParcel order: user-entered text, then Address, then
        // Location.
        mUserEnteredLocation = in.readString();
        mAddress = in.readParcelable(null);
        mLocation = in.readParcelable(null);
    }

    @Override
    public String toString() {
        if (getAdminArea() == null) {
            return getCityStringShort();
        }
        return getCityStringShort() + ", " + getAdminArea();
    }

    /**
     * Joins the non-null parts with single spaces in argument order, dropping exact repeats; e.g.
     * ("Soho", "London", "London", null, "GB") gives "Soho London GB", and no usable parts give an
     * empty string.
     */
    private String ignoreDuplicatesAndConcat(String ... names) {
        String line = "";
        mNames.clear();
        for (String part : names) {
            if ((part != null) && !mNames.contains(part)) {
                if (line.length() > 0) line += " ";
                line += part;
                mNames.add(part);
            }
        }
        return line;
    }

    public String getCountryCode() {
        return mAddress != null ? StringUtils.nullIfEmptyString(mAddress.getCountryCode()) : null;
    }

    public String getCountryName() {
        return mAddress != null ? StringUtils.nullIfEmptyString(mAddress.getCountryName()) : null;
    }

    public String getAdminArea() {
        return mAddress != null ? StringUtils.nullIfEmptyString(mAddress.getAdminArea()) : null;
    }

    public String getSubAdminArea() {
        return mAddress != null ? StringUtils.nullIfEmptyString(mAddress.getSubAdminArea()) : null;
    }

    public String getLocality() {
        return mAddress != null ? StringUtils.nullIfEmptyString(mAddress.getLocality()) : null;
    }

    private String getSubLocality() {
        return mAddress != null ? StringUtils.nullIfEmptyString(mAddress.getSubLocality())  : null;
    }

    public String getPostalCode() {
        return mAddress != null ? StringUtils.nullIfEmptyString(mAddress.getPostalCode()) : null;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * Requires an Address; an instance built from a Location alone has none, and the same holds
     * for setAddressLine.
     */
    public void setPostalCode(String postalCode) {
        mAddress.setPostalCode(postalCode);
    }

    /**
     * Set the location name entered by user that geocode tried to resolve
     * @param locationName The user entered name
     */
    public void setUserEnteredLocation(String locationName) {
        mUserEnteredLocation = locationName;
    }

    /**
     * Get the location name entered by user that geocode tried to resolve
     * @return The user entered name
     */
    public String getUserEnteredLocation() {
        return mUserEnteredLocation;
    }

    @Override
    public boolean equals(Object o) {
        // Only the toString text is compared, so two locations with the same short city and admin
        // area are equal whatever their coordinates.
        if (!(o instanceof ZlLocation)) return false;

        return StringUtils.equals(toString(), o.toString());
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null toString into "null", so hashCode stays consistent with
        // equals.
        return String.valueOf(toString()).hashCode();
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAccuracy(float accuracy) {
        mLocation.setAccuracy(accuracy);
    }

    public void setAddressLine(String value) {
        mAddress.setAddressLine(0, value);
    }

    public String getAddressLine() {
        Address ad = mAddress;
        if (ad == null) return null;

        // getMaxAddressLineIndex is -1 when the Address holds no lines; then a line is composed
        // from sub-locality through country code, most specific first.
        return (ad.getMaxAddressLineIndex() >= 0) ? ad.getAddressLine(0) :
                ignoreDuplicatesAndConcat(getSubLocality(), getLocality(),
                        getSubAdminArea(), getAdminArea(), getCountryCode());
    }

    /**
     * Check if this location is reported as coarse. This is an approximation, and
     * does not guarantee the location is "coarse".
     * @return True if this most likely location report is not precise enough
     */
    public boolean isCoarseLocation() {
        // All three must hold: no postal code, no street, and the accuracy still at the marker set
        // by the Address constructor.
        return getPostalCode() == null && (mAddress == null || mAddress.getThoroughfare() == null) &&
                mLocation.getAccuracy() == NO_ACCURACY;
    }

    public String getCityString() {
        String country = getCountryCode();
        // The full country name is used only when no country code is present.
        if (country == null) {
            country = getCountryName();
        }

        String city = getLocality();
        String postcode = getPostalCode();
        String subAdminArea = getSubAdminArea();
        String subLocality = getSubLocality();
        String[] names = new String [] {subLocality, city, subAdminArea, getAdminArea(), country};
        // With no sub-locality, city or sub-admin area, the postal code takes their place; e.g.
        // postcode "90210", admin area "CA" and code "US" give "90210 CA US".
        if (StringUtils.isNullOrEmpty(subLocality) && StringUtils.isNullOrEmpty(city)
                && StringUtils.isNullOrEmpty(subAdminArea)) {
            names = new String [] {postcode, getAdminArea(), country};
        }
        return ignoreDuplicatesAndConcat(names);
    }

    /**
     * Get a shorter variant of city name
     * @return String representing city name
     */
    public String getCityStringShort() {
        // Returns the first non-empty entry, from most to least specific, or null when all four
        // are empty.
        String [] array = new String[] {getSubLocality(), getLocality(), getSubAdminArea(), getAdminArea()};

        for (String item : array) {
            if (!StringUtils.isNullOrEmpty(item)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserEnteredLocation);
        dest.writeParcelable(mAddress, flags);
        dest.writeParcelable(mLocation, flags);
    }

    public boolean isByLocationSensor() {
        return mLocation.getProvider() != null;
    }

    public void setLocationProvider(String provider) {
        mLocation.setProvider(provider);
    }

    public float getAccuracy() {
        return mLocation.getAccuracy();
    }

    public boolean inSameCity(ZlLocation otherLocation) {
        if (otherLocation == null) return false;

        boolean countryCodeEquals = StringUtils.equals(getCountryCode(), otherLocation.getCountryCode());
        boolean adminAreaEquals = StringUtils.equals(getAdminArea(), otherLocation.getAdminArea());

        // Country code and admin area must agree; after that, either a matching sub-admin area or
        // a matching locality is enough.
        return countryCodeEquals && adminAreaEquals &&
                (StringUtils.equalsButNonNull(getSubAdminArea(), otherLocation.getSubAdminArea()) ||
                        StringUtils.equalsButNonNull(getLocality(), otherLocation.getLocality()));
    }

    public boolean hasAddress() {
        return mAddress != null;
    }

    public int getLatitudeE6() {
        // Scales degrees to microdegrees, and the int cast truncates toward zero; 12.5 becomes
        // 12500000.
        return (int) (getLatitude() * 1E6);
    }

    public double getLatitude() {
        return getLocation().getLatitude();
    }

    public int getLongitudeE6() {
        return (int) (getLongitude() * 1E6);
    }

    public double getLongitude() {
        return getLocation().getLongitude();
    }
}
